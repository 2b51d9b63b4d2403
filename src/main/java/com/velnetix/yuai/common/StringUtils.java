package com.velnetix.yuai.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.init.AppConfig;
import com.velnetix.yuai.init.LoginUserSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public final class StringUtils {

	/** 渠道号在 AndroidManifest.xml 中的 meta-data 名称 */
	private static final String CHANNEL_META_NAME = "UMENG_CHANNEL";
	/** 未配置渠道时的渠道号 */
	private static final int DEFAULT_CHANNEL_CODE = 0;

	private static final Pattern LOGIN_PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern REGISTER_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	private StringUtils() {
	}

	/** 是否为 null 或空串 */
	public static boolean stringEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String getResourcesString(int resId) {
		return AppContext.getInstance().getApplication().getResources().getString(resId);
	}

	public static String getResourcesString(int resId, Object... formatArgs) {
		return AppContext.getInstance().getApplication().getResources().getString(resId, formatArgs);
	}

	public static int getResourceColor(int colorId) {
		return AppContext.getInstance().getApplication().getResources().getColor(colorId);
	}

	/** 渠道号: 读取 AndroidManifest.xml 中的 UMENG_CHANNEL, 没有时为 0 */
	public static int getChannelCode() {
		try {
			AppContext app = AppContext.getInstance().getApplication();
			ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.containsKey(CHANNEL_META_NAME)) {
				return Integer.parseInt(String.valueOf(metaData.get(CHANNEL_META_NAME)).trim());
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return DEFAULT_CHANNEL_CODE;
	}

	/** 把可序列化对象的列表转成字符串保存 */
	public static String ListTotring(List<?> list) throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
		objectStream.writeObject(list);
		objectStream.close();
		return Base64.encodeToString(byteStream.toByteArray(), Base64.NO_WRAP);
	}

	/** ListTotring 的逆过程 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> StringToList(String str)
			throws StreamCorruptedException, IOException, ClassNotFoundException {
		byte[] data = Base64.decode(str, Base64.NO_WRAP);
		ObjectInputStream objectStream = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			return (List<T>) objectStream.readObject();
		} finally {
			objectStream.close();
		}
	}

	/** 分享标题, 按当前用户性别选择 */
	public static String getShareTitle() {
		if (LoginUserSession.getInstance().getCurrentSex() == AppConfig.SEX_FEMALE) {
			return getResourcesString(R.string.share_title_girl);
		}
		return getResourcesString(R.string.share_title_boy);
	}

	/** 分享内容, 按当前用户性别选择 */
	public static String getShareContent() {
		if (LoginUserSession.getInstance().getCurrentSex() == AppConfig.SEX_FEMALE) {
			return getResourcesString(R.string.share_content_girl);
		}
		return getResourcesString(R.string.share_content_boy);
	}

	/** 系统消息在会话列表中的显示文字 */
	public static String getSystemCommondByStr(String msgBody, int sendType) {
		if (stringEmpty(msgBody)) {
			return "[系统消息]";
		}
		return msgBody;
	}

	/** 登录手机号格式: 1 开头的 11 位数字 */
	public static boolean loginPhoneFormat(String phone) {
		return !stringEmpty(phone) && LOGIN_PHONE.matcher(phone).matches();
	}

	/** 注册手机号格式: 13x-19x 开头的 11 位手机号 */
	public static boolean registerPhoneFormat(String phone) {
		return !stringEmpty(phone) && REGISTER_PHONE.matcher(phone).matches();
	}
}
