package com.velnetix.yuai.net.utils;

import com.velnetix.yuai.common.MD5Util;

/**
 * 网络请求用的加密工具
 */
public class MyCrptyUtils {

	/** 密码的 MD5, 小写十六进制 */
	public static String MD5(String str) {
		return MD5Util.getMD5String(str);
	}
}
