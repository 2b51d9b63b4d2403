/*
 * Decodes a URL-encoded JSON response and checks its envelope's ret code. It then reports through
 * a ResponseListener: requestSuccess with the response parsed into the caller's class, or
 * requestFailure with the server's code or a local code.
 */
package com.velnetix.yuai.net;

import android.util.Log;

import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.json.JsonBasicsBean;
import com.google.gson.Gson;

import java.net.URLDecoder;

public class ResponseParse {

	public static final String TAG = "Client_Response_TAG";

	/** 服务器返回值成功 */
	public static final int CODE_SUCCESS = 200;
	/** 服务器返回错误,页面 400-500 */
	public static final int CODE_ERROR_CLIENT_LAW = 400;
	/** 服务器返回错误, */
	public static final int CODE_ERROR_SERVICE = 500;
	/** 返回错误,需要重新检测 600 */
	public static final int CODE_ERROR_CHECK = 600;
	/** 未知错误 */
	public static final int CODE_ERROR_Unknown = 700;
	
	/** jni 返回值为空 */
	public static final int CODE_JNI_RESPONSE_EMPTY = 101;
	/** json解析异常 */
	public static final int CODE_JSON_PARSE_EXCEPTION = 102;

	/**
	 * Holder class: the single instance is created the first time getInstance loads the holder.
	 */
	private static class ResponseParseHolder {
		private static final ResponseParse INSTANCE = new ResponseParse();
	}

	public static ResponseParse getInstance() {
		return ResponseParseHolder.INSTANCE;
	}

	public Object parseJsonData(String responseData, Class<?> responseClass,
			ResponseListener responseResult) {
		// Decoding is skipped for null or empty input.
		if (!StringUtils.stringEmpty(responseData)) {
			try {
				responseData = URLDecoder.decode(responseData);
			} catch (Exception e) {
				Log.e(TAG, "编码异常>>>>>>");
				e.printStackTrace();
				responseResult.requestFailure(CODE_JSON_PARSE_EXCEPTION, null);
				return null;
			}
		}
		JsonBasicsBean basics = null;
		Object successObj = null;
		boolean parsedSuccess = false;
		// Gson returns null for null or empty input, which leads to CODE_JNI_RESPONSE_EMPTY below.
		try {
			Gson gson = new Gson();
			basics = gson.fromJson(responseData, JsonBasicsBean.class);
			// A ret value that is not a number throws NumberFormatException, which the catch turns
			// into CODE_JSON_PARSE_EXCEPTION. For example, ret "200" parses the full body into
			// responseClass.
			if (basics != null && CODE_SUCCESS == Integer.parseInt(basics.ret)) {
				successObj = gson.fromJson(responseData,responseClass);
				parsedSuccess = true;
			} else if (basics != null) {
				// Any non-200 ret is passed through as the failure code, together with the
				// server's msg.
				int errorCode = Integer.parseInt(basics.ret);
				responseResult.requestFailure(errorCode, basics.msg);
				
			} else {
				Log.e(TAG, "###Json解析的结果为空###" + responseData);
				responseResult.requestFailure(CODE_JNI_RESPONSE_EMPTY, null);
				// 返回值为空
			}
		} catch (Exception e) {
			responseResult.requestFailure(CODE_JSON_PARSE_EXCEPTION, null);
			e.printStackTrace();
			Log.e(TAG, "###Json解析异常###" + responseData);
			// json解析异常
		}
		// requestSuccess is called outside the try. An exception thrown by the listener therefore
		// reaches the caller instead of becoming a second, failure callback.
		if (parsedSuccess) {
			responseResult.requestSuccess(successObj);
		}
		// Returns the parsed envelope, not the typed object. It is null when decoding failed or
		// the first parse threw or produced nothing.
		return basics;
	}

}
