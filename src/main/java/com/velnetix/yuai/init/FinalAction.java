/*
 * Collects fixed string identifiers, most of them named as actions, so that the code sending a
 * name and the code listening for it share one constant instead of repeating the literal. Each
 * value is compared as a whole string. Most values start with the prefix com.velnetix.yuai, but
 * System_CALL_IN_ACTION starts with a different one, so it cannot be matched by that prefix.
 */
package com.velnetix.yuai.init;

/**
 * Only public static final fields, so nothing here holds state or needs an instance.
 */
public class FinalAction {
	
	/**系统来电监听ACTION*/
	public static final String System_CALL_IN_ACTION = "com.abo.yuai.telephony.call_in.action";
	
	/**耳机插入状态ACTION**/
	public static final String EARPHONE_INSERTION_ACTION = "com.velnetix.yuai.Earphone.insertion.action";
	/**耳机拔出状态ACTION**/
	public static final String EARPHONE_PULL_OUT = "com.velnetix.yuai.Earphone.pull.out.action";
	/**关闭匹配好友的界面**/
	public static final String CLOSE_MATCH_FRIEND_ACTION = "com.velnetix.yuai.matcha.activity.close";
	/**Msg_Receiver_Action**/
	public static final String Msg_Receiver_Action = "com.velnetix.yuai.message_receiver_action";
	/**SPEAKINT_RtpReceivedFailed_ACTION**/
	public static final String SPEAKINT_RtpReceivedFailed_ACTION = "com.velnetix.yuai.speaking_rtpreceive_failed_action";
	/**消息发送失败监听ACTION**/
	public static final String Msg_SEND_FAILURE_ACTION = "com.velnetix.yuai.message_send_failure_action";
	/**消息已读ACTION**/
	public static final String Msg_UPDATE_READ_STATE_ACTION = "com.velnetix.yuai.message_state_update_action";
	/**返回桌面*/
	public static final String BBS_TAB_SWITCH_CLOSE = "com.velnetix.yuai.return_desktop";
	/**帖子跟帖ACTION*/
	public static final String Read_Reply_Count_Action = "com.velnetix.yuai.read_count_action";
	/**当前程序录音权限被系统呼叫关闭了**/
	public static final String SoundRecord_MuteCheck_Action = "com.velnetix.yuai.record_sound_mute_check_action";
	/**填写完成用户信息ACTION*/
	public static final String Fill_USERINFO_SUCCESS_ACTION = "com.velnetix.yuai.user.filluser.success";
	/**登录成功ACTION*/
	public static final String LOGIN_SUCCESS_ACTION = "com.velnetix.yuai.user.login";
	/**用户聊天室内麦序状态action*/
	public final static String CHAT_ROOM_MUTE_STATE_UPDATE_ACTION = "com.velnetix.yuai.chat_room_mute_state_update_action";
	/**用户聊天室内麦序状态*/
	public final static String CHAT_ROOM_MUTE_STATE = "com.velnetix.yuai.chat_room_mute_state";
	/**当前通话提示*/
	public final static String CURRENT_PLAY_SIGN_CALL_IN = "com.velnetix.yuai.playing.calling";
	/**app升级action*/
	public static final String APP_UPGRADE_START = "com.velnetix.yuai.service.upgrade_start";
	/**app升级action*/
	public static final String APP_UPGRADE_STOP = "com.velnetix.yuai.service.upgrade_stop";
	/**app升级action*/
	public static final String APP_UPGRADE_DOWNING = "com.velnetix.yuai.service.upgrade_downing";
	/**
	 * This value and the next differ only after receiver_newmsg_get_userinfo_, one ending in id
	 * and the other in success.
	 */
	public static final String RECEIVER_NEW_MSG_GETUSERINFO_ID = "com.velnetix.yuai.receiver_newmsg_get_userinfo_id";
	public static final String RECEIVER_NEW_MSG_GETUSERINFO_SUCCESS = "com.velnetix.yuai.receiver_newmsg_get_userinfo_success";
	public static final String JPUSH_RELOAD_BBS_PLANT = "com.velnetix.yuai.jpush_reload_bbs_plant";
	/**
	 * Unlike the names around it, this value ends in black_type_key; it sits beside
	 * BLACK_OPERA_SUCCESS under the same black prefix.
	 */
	public static final String BLACK_OPERA_TYPE_KEY = "com.velnetix.yuai.black_type_key";
	public static final String BLACK_OPERA_SUCCESS = "com.velnetix.yuai.black_opera";
	/**
	 * These three gift constants have values built on send_parent rather than on gift, so code
	 * must use the constants, not a string formed from their names.
	 */
	public static final String SEND_GIFT_SUCCESS_ADD_INTIMACY = "com.velnetix.yuai.send_parent_success_add_intimacy";
	public static final String SEND_GIFT_SUCCESS_ACTION = "com.velnetix.yuai.send_parent_success_action";
	public static final String SEND_GIFT_MESSAGE_INFO = "com.velnetix.yuai.send_parent_messageinfo";
	/**
	 * New constants should keep the com.velnetix.yuai prefix and a value unlike all the others,
	 * since two equal values could not be told apart.
	 */
	public static final String FRIEND_DELETE_SUCCESS_REMOVE_MESSAGE = "com.velnetix.yuai.friend_delete_success_remove_message";
}
