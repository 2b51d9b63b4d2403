package com.velnetix.yuai.reveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.velnetix.yuai.R;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.ui.MainActivity;
import com.velnetix.yuai.ui.activity.chat.ChattingActivity;
import com.velnetix.yuai.ui.activity.setting.PublicWebModuleActivity;
import com.velnetix.yuai.ui.utils.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息通知
 */
public class NotificationReceive extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (null != intent) {
			Bundle bundle = intent.getExtras();

			// -1 means there were no extras or the payload could not be parsed. A click then falls
			// through to startApp.
			int type = -1;
			String bundleContent = null;
			if (null != bundle) {
				bundleContent = bundle.getString(JPushInterface.EXTRA_EXTRA);
				type = parseNotificationType(bundleContent);
			}

			// On click, mode 0 opens the chat, mode 3 opens a web page, and anything else launches
			// the main screen.
			if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
					.getAction())) {
				// 通知被点击
				if (type == 0) {
					// 未接来电
					openDidNotCallMessage(context, bundleContent);
				} else if (type == 3) {
					// 打开web view页面
					openWebview(context, bundleContent);
				} else {
					// 启动app
					startApp(context);
				}
			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
				// 通知到达
				if (type == 1) {
					// 对方已经读取消息
					Intent sent = new Intent("com.velnetix.yuai.read_count_action");
					sent.setPackage(context.getPackageName());
					context.sendBroadcast(sent);
				} else if (type == 0) {
					// 未接来电
					Intent sent = new Intent("com.velnetix.yuai.message_state_update_action");
					sent.setPackage(context.getPackageName());
					context.sendBroadcast(sent);
				}
			}
		}
	}

	public int parseNotificationType(String bundleContent) {
		int type = -1;
		if (!StringUtils.stringEmpty(bundleContent)) {
			try {
				JSONObject content = new JSONObject(bundleContent);
				// A negative mode is treated like a missing one. Bad JSON, or a missing or
				// non-integer "mode", is logged and yields -1.
				if (content != null && content.getInt("mode") >= 0) {
					type = content.getInt("mode");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return type;
	}

	public String parseJpushMessageContent(String bundleContent) {
		if (!StringUtils.stringEmpty(bundleContent)) {
			try {
				JSONObject content = new JSONObject(bundleContent);
				if (content != null) {
					// getString throws when "content" is absent, so the method then returns null.
					return content.getString("content");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public String parseJpushMessageTitle(String bundleContent) {
		if (!StringUtils.stringEmpty(bundleContent)) {
			try {
				JSONObject content = new JSONObject(bundleContent);
				if (content != null) {
					return content.getString("title");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void startApp(Context context) {
		Intent mainIntent = new Intent(context, MainActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mainIntent);
	}

	public void openDidNotCallMessage(Context context, String bundleContent) {
		long userId = 0;
		String content = parseJpushMessageContent(bundleContent);

		if (!StringUtils.stringEmpty(content)) {
			try {
				// The content is expected to be a numeric user id. A parse failure or a
				// non-positive id opens nothing.
				userId = Long.parseLong(content);
			} catch (Exception e) {
				userId = 0;
				e.printStackTrace();
			}

			if (userId > 0) {
				// The notification id is the user id cast to int, so large ids wrap: 4294967297
				// becomes 1.
				NotificationHelper.cancel((int) userId);

				// 启动聊天界面
				Intent mainIntent = new Intent(context, ChattingActivity.class);
				// 设置一个userID 在对应的进入
				mainIntent.putExtra("user_id", userId);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mainIntent);
			}
		}
	}
	
	public void openWebview(Context context, String bundleContent) {
		String content = parseJpushMessageContent(bundleContent);
		String title = parseJpushMessageTitle(bundleContent);
		if (!StringUtils.stringEmpty(content)) {
			// An empty title falls back to the app name. Empty content opens no page.
			if (StringUtils.stringEmpty(title)) {
				title = StringUtils.getResourcesString(R.string.app_name);
			}

			// 启动活动界面
			Intent mainIntent = new Intent(context, PublicWebModuleActivity.class);
			mainIntent.putExtra("viewFrom", 3);
			mainIntent.putExtra("title_name", title);
			mainIntent.putExtra("url_path", content);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mainIntent);
		}
	}
}
