// Stand-in for the Umeng social SDK, which can't be had here. No platform app or account exists
// to sign in with, so authorisation always succeeds on the main looper, as the SDK reports its
// results: the platform's user id is made from the platform and this device (the same device gets
// the same id again), and the profile is a plain one in the form each platform's SDK returns and
// AppStartController parses, so the third-party login goes on to the app's own server.
package com.umeng.socialize;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_GET_PROFILE = 2;

	private static UMShareAPI instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	/** Nothing is started in another app, so no result comes back here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final String uid = platformUserId(activity, platform);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Map<String, String> data = new LinkedHashMap<String, String>();
				data.put("uid", uid);
				data.put("access_token", uid);
				listener.onComplete(platform, ACTION_AUTHORIZE, data);
			}
		});
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final String uid = platformUserId(activity, platform);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, ACTION_GET_PROFILE, profile(platform, uid));
			}
		});
	}

	/** Values hold no comma or '=', which the app's parser splits on. */
	private static Map<String, String> profile(SHARE_MEDIA platform, String uid) {
		Map<String, String> data = new LinkedHashMap<String, String>();
		String tail = uid.substring(0, 4);
		switch (platform) {
		case WEIXIN:
		case WEIXIN_CIRCLE:
			data.put("openid", uid);
			data.put("nickname", "微信用户" + tail);
			data.put("sex", "1");
			break;
		case SINA:
			JSONObject user = new JSONObject();
			try {
				user.put("idstr", uid);
				user.put("screen_name", "微博用户" + tail);
				user.put("gender", "m");
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			data.put("result", user.toString());
			break;
		default:
			data.put("openid", uid);
			data.put("screen_name", "QQ用户" + tail);
			data.put("gender", "男");
			break;
		}
		return data;
	}

	private static String platformUserId(Context context, SHARE_MEDIA platform) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (device == null) {
			device = String.valueOf(Build.FINGERPRINT);
		}
		return UUID.nameUUIDFromBytes((platform.name() + ":" + device).getBytes()).toString().replace("-", "");
	}
}
