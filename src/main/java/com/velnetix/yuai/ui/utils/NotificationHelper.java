/*
 * Builds Android status-bar notifications and posts them through the system NotificationManager,
 * which is fetched fresh from the application context on every call. inSpeakingNotify posts the
 * call notification under a fixed id. It uses a custom RemoteViews layout that shows a "00:00"
 * timer and a head image, and tapping it reopens the calling activity. notificationShow turns an
 * incoming MessageBody into a chat notification whose id is the sender's user id, so a later
 * message from the same user replaces the earlier notification. setLatestEventInfo writes title,
 * text and tap intent into the notification for the chat path.
 */
package com.velnetix.yuai.ui.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.db.DB_Message;
import com.velnetix.yuai.init.AppConfig;
import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.ui.activity.call.SpeakingActivity;
import com.velnetix.yuai.ui.activity.chat.ChattingActivity;
import com.velnetix.yuai.ui.activity.chat.MessageBody;

import java.util.UUID;

public class NotificationHelper {
	
	/**
	 * Fixed id of the call notification; passing it to cancel removes it. Chat notifications use
	 * the user id as their id, so both kinds share one id space.
	 */
	public static final int  inSpeakingNotifyId = 1;
	
	/**
	 * Returns the system NotificationManager, not an instance of this class, looked up again on
	 * each call.
	 */
	public static NotificationManager getInstance(){
		Context context = AppContext.getInstance().getApplication();
		return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static void cancelAll(){
		getInstance().cancelAll();
	}
	
	public static void cancel(int nofinceId){
		getInstance().cancel(nofinceId);
	}
	
	public static void notify(int notifyId, Notification notification) {
		getInstance().notify(notifyId,notification);
	}
	
	/**
	 * 语音通话中
	 */
	public static void inSpeakingNotify(final SpeakingActivity context,final Bitmap bitmap){
		
		String speakStr = StringUtils.getResourcesString(R.string.notification_speaking_text);
		
		Notification notification = new Notification(R.drawable.app_icon,speakStr, System.currentTimeMillis()); 

		notification.icon = R.drawable.app_icon;  
		
		// The controller receives the notification before the lines below set its flags and
		// content view.
		context.callingController.setNotification(notification);
		
		// Plain assignment, so any flags set earlier on this object are replaced by
		// FLAG_AUTO_CANCEL alone.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		notification.contentView = new RemoteViews(context.getPackageName(),R.layout.notification);  
			  
		notification.contentView.setTextViewText(R.id.tv_notification_time, "00:00");
		
		// RemoteViews calls setImageBitmap on the head image view with the given bitmap.
		notification.contentView.setBitmap(R.id.iv_headimage,"setImageBitmap",bitmap);
			
		// Targets the calling activity's own class with MAIN/LAUNCHER, with request code 0 and no
		// PendingIntent flags.
		Intent notificationIntent = new Intent(context, context.getClass()); 		
		notificationIntent.setAction(Intent.ACTION_MAIN);  
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,0);		
		notification.contentIntent = contentIntent;		
		
		NotificationHelper.notify(inSpeakingNotifyId, notification);
	}
	
	
	public static void notificationShow(MessageBody messageBody){
		// A null message posts nothing.
		if(messageBody==null)
			return;
		
		CharSequence msgBody = "";
		CharSequence tickerText;	// 状态栏显示的提示
		CharSequence contentTitle;	// 通知栏标题
		
		long user_id = 0;

		// Only a positive userID produces a notification; zero or negative ids fall through and
		// post nothing.
		if(messageBody.userID>0){
			
			user_id = messageBody.userID;
			
			JsonLookUserInfoBean.BasicsLookUserInfo userInfo = null;	
			
			// The unread count comes from the message database and is used only in the body text
			// for ordinary users.
			int messageCount = DB_Message.getMessageNotReadCount(user_id);
			
			if(messageBody.baseUserInfo != null){
				userInfo=messageBody.baseUserInfo;
				// An empty nickname, or no user info at all, falls back to the numeric id as the
				// title.
				if(!StringUtils.stringEmpty(userInfo.nickname))
					contentTitle = userInfo.nickname;
				else
					contentTitle = String.valueOf(messageBody.userID);
			}else{
				contentTitle = String.valueOf(messageBody.userID);
			}
			
			// For the special account, commType 0 shows the message text and 1 shows a voice
			// placeholder; any other type leaves the body empty. Other users get a count, e.g. 3
			// unread gives "有3条新消息".
			if(user_id == AppConfig.XIAO_MISHU_ID){
				
				if(messageBody.commType==0){
					msgBody = messageBody.msg_body;
				}else if(messageBody.commType==1){
					msgBody = "[语音消息]";
				}
			}else{
				msgBody = "有" +messageCount+ "条新消息";
			}
			
			tickerText = contentTitle;
			// 更新通知栏
			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.app_icon, tickerText, when);
			notification.icon = R.drawable.app_icon;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			
			Context application = AppContext.getInstance().getApplication();
			Intent intent = new Intent(application, ChattingActivity.class);
			intent.putExtra("user_id", user_id);
			if(userInfo != null){
				intent.putExtra("userinfo", userInfo);
			}
			// Each chat notification gets a random request code, so FLAG_UPDATE_CURRENT does not
			// overwrite another user's pending extras.
			int reqId = UUID.randomUUID().hashCode();
			PendingIntent pt = PendingIntent.getActivity(application, reqId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			setLatestEventInfo(notification, contentTitle, msgBody, pt);
			// Using the user id as the id keeps one notification per sender. The long is cast to
			// int, so only its low 32 bits are kept.
			notify(((int) user_id), notification);
		}
	}

	/** Notification.setLatestEventInfo is gone from the SDK: set the same title, text and intent. */
	public static void setLatestEventInfo(Notification notification, CharSequence title, CharSequence text, PendingIntent intent) {
		// Title and text go into the notification's extras bundle, and the tap intent goes into
		// contentIntent.
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
		notification.contentIntent = intent;
	}
}
