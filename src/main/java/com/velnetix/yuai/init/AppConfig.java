/*
 * Gathers app-wide settings as static fields: file names, size limits, sex codes, default profile
 * values and state for a floating window. Three avatar path fields are built once, when the class
 * is first loaded, by passing the Image file type and a file name to
 * FileManager.getInitModelFullDir, so the first use of any field here runs that call. Fields
 * without final, such as the defaults, album sizes, head sizes and isFirstRelease, can be
 * reassigned by any code, and the new value is then seen app-wide.
 */
package com.velnetix.yuai.init;

import android.os.CountDownTimer;

import com.velnetix.yuai.file.FileManager;

import java.util.HashMap;

/** 项目配置文件*/
public class AppConfig {

	/**
	 * Holds DEVELOPER_MODE, fixed at false; being final, it cannot be switched at runtime.
	 */
	public static class Config {
		public final static boolean DEVELOPER_MODE = false;
	}

	/**
	 * Two string keys kept together; their values share one prefix and differ only in the last
	 * segment, so matching must use the whole string.
	 */
	public static class Extra {
		public final static String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
		public final static String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
	}
	
	/**文件加解密密钥**/
	public static final String Encryption_Key = "ENCRYPTION_KEY_PLACEHOLDER";
	/**默认验证码长度**/
	public static final int codeSize = 5;
	/**默认生日*/
	public static String defaultBirthday = "1995-01-01";
	/**默认闲置时间*/
	public static String defaultFreeTime = "01:00-12:00";
	/**默认年龄*/
	public static int defaultAge = 20;
	/**升级安装包文件名后缀**/
	public final static String AppUpgrade = "_voicegame.apk";
	/**默认使用头像图**/
	public final static String Avatar_Rect = "avatar_rect.jpg";
	/**临时头像图**/
	public final static String Avatar_TEMP = "avatar_temp.jpg";
	/**认证审核头像图**/
	public final static String Avatar_Auth = "avatar_take_certification.jpg";
	/**签名录音结果**/
	public static final String RecorderSave = "recorder_sign_result";
	/**BBS跟帖录音**/
	public static final String BBsReplyRecordTemp = "recorder_reply_temp.g729";
	/**系统签名的录音**/
	public static final String signRecorderTemp = "recorder_sign_temp.g729";
	
	/**聊天室标签资源文件**/
	public static final String roomTagsJson = "room_tags_json.txt";
	
	/*公共文件路径*/
	/** 默认使用头像图存储路径 */
	public final static String AVATAR_RECT_FILE = FileManager.getInitModelFullDir(FileManager.FileType.Image, Avatar_Rect);
	/** 零时头像图存储路径 */
	public final static String AVATAR_TEMP_FILE = FileManager.getInitModelFullDir(FileManager.FileType.Image, Avatar_TEMP);
	/** 认证审核头像存储路径 */
	public final static String AVATAR_Auth_FILE = FileManager.getInitModelFullDir(FileManager.FileType.Image, Avatar_Auth);
	
	/**男性资源文件**/
	public static final String Assets_Male_Name = "male";
	/**女性资源文件**/
	public static final String Assets_Female_Name = "female";
	
	/**举报选择的图片**/
	public static final String REPORT_SELECT_PHOTO = "report_select.jpg";
	
	/**女性*/
	public final static int SEX_FEMALE = 1;
	/**男性*/
	public final static int SEX_MALE = 0;
	
	/**圆角幅度*/
	public static final int IMAGE_ROUND = 20;
	/**头像输出尺寸*/
	public static final int AVATAR_SIZE = 1000;
	
	/**小秘书的ID*/
	public static final long XIAO_MISHU_ID = 10000;
	
	/**相册大小**/
	public static int albumCount = 16;
	/**VIP相册大小**/
	public static int vip_albumCount = 50;
	/**男性头像大小*/
	public static int maleHeadSize = 10;
	/**女性头像大小*/
	public static int femaleHeadSize = 10;
	/**最小头像大小*/
	public static int minHeadSize = 10;
	/**是否是第一次安装运行应用*/
	public static boolean isFirstRelease = true;
	
	/**
	 * The three SMS strings are not final, so code can replace them at runtime.
	 */
	public static String smsSignName = "语爱交友";
	public static String smsCodeWord = "验证码";
	public static String smsShortSignName = "语爱";
	
	
	/*
     * 管理浮窗内容
     */
/**********************************start**********************************/
	/**计时结束标识*/
	public static final long TIMER_OVER = 888;
	/**
	 * Static and shared app-wide; both maps are keyed by a long, and nothing in this class fills
	 * or clears them, so entries stay until code elsewhere removes them.
	 */
	public static HashMap<Long, Long> mTimeHashmap = new HashMap<>();
	public static HashMap<Long, CountDownTimer> mCountDownTimerMap = new HashMap<>();
	/**默认浮窗项停留时长*/
	public static long ITEM_TIMER_COUNT = 10000;
/***********************************end***********************************/
}
