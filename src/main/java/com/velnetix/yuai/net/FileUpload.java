package com.velnetix.yuai.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * 表单文件上传 (multipart/form-data POST)
 */
public class FileUpload {

	public static final String TAG = "FileUpload";
	private static final String LINE_END = "\r\n";
	private static final String TWO_HYPHENS = "--";
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;

	/**
	 * 上传文字字段及文件(字段名 -> 本地文件路径), 返回服务器应答内容; 失败时返回 null。
	 * 在调用线程中同步执行。
	 */
	public static String formFileUpload(String actionUrl, Map<String, String> params, Map<String, String> files) {
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(actionUrl).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setChunkedStreamingMode(0);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder part = new StringBuilder();
					part.append(TWO_HYPHENS).append(boundary).append(LINE_END);
					part.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
							.append(LINE_END);
					part.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
					part.append(LINE_END);
					part.append(entry.getValue() == null ? "" : entry.getValue());
					part.append(LINE_END);
					out.write(part.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			if (files != null) {
				for (Map.Entry<String, String> entry : files.entrySet()) {
					File file = new File(entry.getValue());
					String contentType = URLConnection.guessContentTypeFromName(file.getName());
					if (contentType == null) {
						contentType = "application/octet-stream";
					}
					StringBuilder part = new StringBuilder();
					part.append(TWO_HYPHENS).append(boundary).append(LINE_END);
					part.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
							.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
					part.append("Content-Type: ").append(contentType).append(LINE_END);
					part.append(LINE_END);
					out.write(part.toString().getBytes(StandardCharsets.UTF_8));
					InputStream in = new FileInputStream(file);
					try {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
					out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
				}
			}
			out.write((TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END).getBytes(StandardCharsets.UTF_8));
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "upload failed, http " + code);
				return null;
			}
			return readBody(conn.getInputStream());
		} catch (IOException e) {
			Log.e(TAG, "upload failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readBody(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			return new String(body.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
