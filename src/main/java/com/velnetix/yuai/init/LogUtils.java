/*
 * Writes info-level messages to the Android log under the fixed tag IM_LOGIN.
 */
package com.velnetix.yuai.init;

import android.util.Log;

public class LogUtils {
	public static final String TAG = "IM_LOGIN";
	
	public static void IM_Login_Log(String msg){
		Log.i(TAG, msg);
	}
}
