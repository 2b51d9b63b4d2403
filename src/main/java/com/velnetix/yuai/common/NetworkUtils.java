package com.velnetix.yuai.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.velnetix.yuai.AppContext;

/**
 * 网络工具类
 */
public class NetworkUtils {

	/** 当前是否有可用网络 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connManager = (ConnectivityManager) AppContext.getInstance().getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			return false;
		}
		NetworkInfo info = connManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 当前网络是否为 2G */
	public static boolean netStateIs2G(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			return false;
		}
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return true;
			default:
				return false;
		}
	}

	/** 网络地址对应的本地缓存文件名: 地址最后一段(不含参数) */
	public static String getNetUrlNameBy(String url) {
		return getLastPathName(url);
	}

	/** 本地图片上传时使用的文件名: 路径最后一段 */
	public static String getUploadImageUrlNameBy(String path) {
		return getLastPathName(path);
	}

	private static String getLastPathName(String path) {
		if (StringUtils.stringEmpty(path)) {
			return "";
		}
		String name = path;
		int queryIndex = name.indexOf('?');
		if (queryIndex > -1) {
			name = name.substring(0, queryIndex);
		}
		int hashIndex = name.indexOf('#');
		if (hashIndex > -1) {
			name = name.substring(0, hashIndex);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		if (StringUtils.stringEmpty(name)) {
			name = MD5Util.getMD5String(path);
		}
		return name;
	}
}
