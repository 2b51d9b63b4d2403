/*
 * Maps the numeric interface ids used by callers to "Module.Method" service-name strings.
 */
package com.velnetix.yuai.net;

public class HttpInterfaceUri {
	// 字典表 dictionary
	/** app检查升级 */
	public static final int DICTIONAR_GET_APK_UPGRADE = 23;

	// Activity 活动
	/** 签到列表 活动 */
	public static final int EVENT_LIST = 65;
	
	/** 金币兑换 */
	public static final int GET_EXCHANGE = 85;

	// dictionary
	/** 机型列表 */
	public static final int MODEL_LIST = 37;

	// user
	/** 获取图形验证码 */
	public static final int ACCOUNT_REG_GET_CODE = 1001;
	/** 获取找回密码图形验证码 */
	public static final int ACCOUNT_GETPASS_CODE = 1002;
	/** 检测图形验证码 */
	public static final int ACCOUNT_CHECKCODE = 1003;
	/** 手机注册 */
	public static final int ACCOUNT_REGISTER_BY_MOBILE = 1004;
	/** 通过重置密码 */
	public static final int ACCOUNT_RESET_PASS = 1005;
	/** 手机登录 */
	public static final int ACCOUNT_LOGIN = 1006;
	/** 三方账号 */
	public static final int ACCOUNT_CHECK_THIRD_REGISTER = 1007;
	/** 三方登陆 */
	public static final int ACCOUNT_LOGIN_THIRD = 1008;
	/** 三方注册登陆 */
	public static final int ACCOUNT_GEGISTER_THIRD = 1009;
	/**设置个性签名 */
	public static final int ACCOUNT_SET_SIGN = 1014;

	/**意见反馈 */
	public static final int ACCOUNT_FEED_BACK = 1020;

	/**获取来访和访客数,金币列表 */
	public static final int GET_ACCES_HISTORY_LIST = 1019;
	// 黑名单列表
	public static final int GET_BLACK_LIST = 1021;
	
	/**
	 * Ids fall into two ranges: numbers below 100 for dictionary, activity, event and encryption
	 * calls, and 1001 to 1040 for account and user calls. Declaration order does not follow
	 * numeric order.
	 */
	public static final int SERVER_LIST = 1030; // 服務器列表地址
	
	public static final int FRIEND_REPORT = 1026;
	
	public static final int CHECK_USER_EXIST = 1025;//先通过UsId检查资料是否存在
	public static final int USER_UPLOAD_IMAGE = 1027;//上传相册信息
	public static final int USER_DELETE_IMAGE = 1028;//删除相册信息
	public static final int GET_ONLINE_USERLIST = 1010;//获取在线用户列表
	public static final int LOOK_USERINFO = 1011;//获取个人资料
	public static final int USER_AUTH = 1012;//上传认证信息
	public static final int USER_PRESENT = 1031;//赠送礼物
	public static final int GET_RANKLIST = 1013;//获取排行榜资料
	public static final int SUBMIT_USER_INFO_HEAD = 1015;//提交个人头像和语音接口 
	public static final int USER_FOLLOW_UPDATE = 1016;//关注，倾听她，粉丝列表
	public static final int USER_LOCK = 1017;//挂起操作
	public static final int USER_VIP_SETTING=1024;//特权接口
	public static final int GOLD_HISTORY_LIST = 1018;//金币发、扣
	public static final int USER_NEW_MESSAGE_SETTING=1022;//接收消息设置接口
	public static final int USER_DNDST_SETTING=1023;//关闭连接接口
	public static final int USER_SHARED_OPERA=1037;//分享操作接口
	public static final int IMAGE_VIEW=1032;//相册点击接口
	public static final int IMAGE_LIKE=1033;//相册中图片点赞
	public static final int GALLERY_SORT=1034;//相册编辑
	public static final int IMAGE_LOCK=1035;//相册加锁
	public static final int SET_CALLPRICE=1036;//修改语音拨号时的价格
	public static final int GET_ACCES_HISTORY_COUNT=1038;//返回来访、待邀接口;
	public static final int GET_INITIALIZE_LIST=1029;//初始列表；
	public static final int SEND_MESSAGE_RESPONSE_URL=1039;;//进入聊天界面请求
	/**
	 * Every number from 1001 to 1040 is now taken. A new id must differ from every case value,
	 * because a repeated constant in the switch below does not compile.
	 */
	public static final int GET_FOLLOW_FANS_FENGSI=1040;//获取关注、粉丝、访问
	
	
	/** 加密服务器地址 */
	public static final int PP_Encryption_URL = 61;
	
	/** 接口类型id:string */
	public static String getHttpInterfraceService(int type) {
		// Ids without a case return this empty string rather than null.
		String serviceType = "";
		switch (type) {
		// The module prefixes in use are Passport, Dic, Encryption, Event, User and the lowercase
		// activity.
		case DICTIONAR_GET_APK_UPGRADE:
			serviceType = "Passport.Version";
			break;
		case MODEL_LIST:
			serviceType = "Dic.Getmodel";
			break;
		case PP_Encryption_URL:
			serviceType = "Encryption.encrypt";
			break;
		case EVENT_LIST:
			serviceType = "Event.getEventList";
			break;
		case GET_EXCHANGE:
			serviceType = "activity.exchange";
			break;
		case ACCOUNT_REG_GET_CODE:
			serviceType = "Passport.RegCode";
			break;
		case ACCOUNT_GETPASS_CODE:
			serviceType = "Passport.FindPassword";
			break;
		case ACCOUNT_CHECKCODE:
			serviceType = "Passport.Checkcode";
			break;
		case ACCOUNT_REGISTER_BY_MOBILE:
			serviceType = "Passport.RegisterByMobile";
			break;
		case ACCOUNT_RESET_PASS:
			serviceType = "Passport.SetPassByFind";
			break;
		// For example, getHttpInterfraceService(1006) returns "Passport.LoginMobile".
		case ACCOUNT_LOGIN:
			serviceType = "Passport.LoginMobile";
			break;
		case ACCOUNT_CHECK_THIRD_REGISTER:
			serviceType = "Passport.CheckThird";
			break;
		case ACCOUNT_LOGIN_THIRD:
			serviceType = "Passport.LoginThird";
			break;
		case ACCOUNT_GEGISTER_THIRD:
			serviceType = "Passport.RegisterByThird";
			break;
		case GET_ONLINE_USERLIST:
			serviceType = "User.Onlinelist";
			break;
		case LOOK_USERINFO:
			serviceType = "User.Info";
			break;
		case USER_AUTH:
			serviceType = "User.Auth";
			break;
		case GET_RANKLIST:
			serviceType = "User.BillboardList";
			break;
		// Although the constant name starts with ACCOUNT, this id maps to the User module, not
		// Passport.
		case ACCOUNT_SET_SIGN:
			serviceType = "User.ModifySignVoice";
			break;
		case SUBMIT_USER_INFO_HEAD:
			serviceType = "User.ModifyInfo";
			break;
		case USER_FOLLOW_UPDATE:
			serviceType = "User.Concern";
			break;
		case USER_LOCK:
			serviceType = "User.Block";
			break;
		case GOLD_HISTORY_LIST:
			serviceType = "User.GoldcoinHistorylist";
			break;
		case GET_ACCES_HISTORY_LIST:
			serviceType = "User.Visitlist";
			break;
		case ACCOUNT_FEED_BACK:
			serviceType = "User.FeedBack";
			break;
		case GET_BLACK_LIST:
			serviceType = "User.Blocklist";
			break;
		case USER_NEW_MESSAGE_SETTING:
			serviceType = "User.Notify";
			break;
		case USER_DNDST_SETTING:
			serviceType = "User.Dndst";
			break;
		case USER_VIP_SETTING:
			serviceType = "User.Privilege";
			break;
		case CHECK_USER_EXIST:
			serviceType = "User.Exist";
			break;
		case FRIEND_REPORT:
			serviceType = "User.Report";
			break;
		case USER_UPLOAD_IMAGE:
			serviceType = "User.UploadImage";
			break;
		case USER_DELETE_IMAGE:
			serviceType = "User.DeleteImage";
			break;
		// Both this id and SERVER_LIST are declared among the user ids but map to the Dic module.
		case GET_INITIALIZE_LIST:
			serviceType = "Dic.Initialize";
			break;
		case SERVER_LIST:
			serviceType = "Dic.ServerList";
			break;
		case USER_PRESENT:
			serviceType = "User.Present";
			break;
		case IMAGE_VIEW:
			serviceType = "User.ImageView";
			break;
		case IMAGE_LIKE:
			serviceType = "User.Like";
			break;
		case GALLERY_SORT:
			serviceType = "User.GallerySort";
			break;
		case IMAGE_LOCK:
			serviceType = "User.ImageLock";
			break;
		case SET_CALLPRICE:
			serviceType = "User.Callprice";
			break;
		case USER_SHARED_OPERA:
			serviceType = "User.Share";
			break;
		case GET_ACCES_HISTORY_COUNT:
			serviceType = "User.Visitcount";
			break;
		// SEND_MESSAGE_RESPONSE_URL maps to "User.Upload".
		case SEND_MESSAGE_RESPONSE_URL:
			serviceType = "User.Upload";
			break;
		case GET_FOLLOW_FANS_FENGSI:
			serviceType = "User.Concernlist";
			break;
		default:
			break;
		}
		return serviceType;
	}
	
}
