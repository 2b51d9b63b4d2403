package com.prirabex.voicegames.tool;

import org.apache.commons.codec.binary.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 提交给服务器的文字字段编码
 */
public class Utilis {

	/** UTF-8 文字的 Base64 编码, null 按空串处理 */
	public static String Base64Encode(String str) {
		if (str == null) {
			str = "";
		}
		return Base64.encodeBase64String(str.getBytes(StandardCharsets.UTF_8));
	}
}
