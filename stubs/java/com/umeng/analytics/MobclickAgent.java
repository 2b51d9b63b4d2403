// Stand-in for the Umeng analytics SDK, which can't be had here. Analytics only: it sends and
// records nothing. Only the members the app calls are present.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onKillProcess(Context context) {
	}
}
