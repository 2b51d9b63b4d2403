package com.velnetix.yuai.service;

import android.app.Application;
import android.content.Intent;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.json.JsonNewVersionInfo;
import com.velnetix.yuai.ui.activity.chat.MessageBody;

/**
 * Service events share one action and are told apart by the int extra yuai_event_tag: 1 network, 2
 * upgrade, 3 ringtone, 4 IM login, 5 initialize list, 6 new-message user, 10 share success. Tags
 * must stay unique.
 */
public class SendBroadCastToServiceUtils {

	private static void sendInAppBroadcast(Intent intent) {
		Application application = AppContext.getInstance().getApplication();
		// setPackage limits delivery to this app's own receivers.
		intent.setPackage(application.getPackageName());
		application.sendBroadcast(intent);
	}

	public static void sendBroad_NetWorkChanged() {
		Intent intent =  new Intent("com.velnetix.yuai.service.AbaoYuaiService.nofince");
		intent.putExtra("yuai_event_tag",1);
		sendInAppBroadcast(intent);
	}

	public static void sendBroad_AppUpgrade(JsonNewVersionInfo.VersionInfo versionInfo) {
		Intent intent =  new Intent("com.velnetix.yuai.service.AbaoYuaiService.nofince");
		intent.putExtra("version_info",versionInfo);
		intent.putExtra("yuai_event_tag",2);
		sendInAppBroadcast(intent);		
	}
	
	public static void sendBroad_PlayRingtone(int MusicType) {
		Intent intent =  new Intent("com.velnetix.yuai.service.AbaoYuaiService.nofince");
		intent.putExtra("yuai_event_tag",3);
		intent.putExtra("music_type", MusicType);
		sendInAppBroadcast(intent);
	}
	
	public static synchronized void sendBroad_IM_Login(){
		Intent intent =  new Intent("com.velnetix.yuai.service.AbaoYuaiService.nofince");
		intent.putExtra("yuai_event_tag",4);
		sendInAppBroadcast(intent);		
	}
	
	/**
	 * A null message sends nothing. friend_id repeats msg.userID so receivers can read the peer
	 * without unpacking the message.
	 */
	public static void sendBroad_ReceiverMessage(MessageBody msg){
		if(msg!=null){
			Intent intent =  new Intent();
			intent.setAction("com.velnetix.yuai.message_receiver_action");
			intent.putExtra("msg_info", msg);
			intent.putExtra("friend_id", msg.userID);
			sendInAppBroadcast(intent);
		}
	}
	
	public static void sendBroad_MessageFailure(long messageID,long peerID){
		Intent intent =  new Intent();
		intent.setAction("com.velnetix.yuai.message_send_failure_action");
		intent.putExtra("msgid", messageID);
		intent.putExtra("peerid", peerID);
		sendInAppBroadcast(intent);
	}
	
	public static void sendBroad_SharedSuccess(int channelType) {
		Intent intent =  new Intent("com.velnetix.yuai.service.AbaoYuaiService.nofince");
		intent.putExtra("yuai_event_tag",10);
		intent.putExtra("channelType", channelType);
		sendInAppBroadcast(intent);
	}
	
	public static void sendBroad_GetInitializeList() {
		Intent intent =  new Intent("com.velnetix.yuai.service.AbaoYuaiService.nofince");
		intent.putExtra("yuai_event_tag",5);
		sendInAppBroadcast(intent);		

	}
	
	public static void sendBorad_ReceiverMsgGetInfo(long userId) {
		Intent intent =  new Intent("com.velnetix.yuai.service.AbaoYuaiService.nofince");
		intent.putExtra("yuai_event_tag",6);
		intent.putExtra("new_msg_userid", userId);
		sendInAppBroadcast(intent);		

		
	}
}
