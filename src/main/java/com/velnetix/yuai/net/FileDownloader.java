package com.velnetix.yuai.net;

import android.util.Log;

import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载: 下载到 FileManager 对应类型的目录, 成功后回调 (1, 文件完整路径)。
 * 下载失败时不回调。
 */
public class FileDownloader {

	public static final String TAG = "FileDownloader";
	/** 下载成功的回调事件 */
	private static final int DOWNLOAD_SUCCESS = 1;
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	public FileDownloader() {
	}

	/** 在调用线程中同步下载 */
	public void downLoadFile(String fileUrl, FileManager.FileType fileType, String saveName, FastCallBack callBack) {
		if (StringUtils.stringEmpty(fileUrl) || StringUtils.stringEmpty(saveName)) {
			return;
		}
		String folder = FileManager.getInitModelFullDir(fileType);
		if (StringUtils.stringEmpty(folder)) {
			Log.e(TAG, "no folder for " + fileType);
			return;
		}
		File target = new File(folder + saveName);
		// 先写入临时文件, 完成后再改名, 读缓存的一方不会读到一半的文件
		File temp = new File(folder + saveName + "." + Thread.currentThread().getId() + ".down");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(fileUrl).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "download failed, http " + code + " " + fileUrl);
				return;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.flush();
			} finally {
				out.close();
				in.close();
			}
			if (target.exists()) {
				target.delete();
			}
			if (!temp.renameTo(target)) {
				Log.e(TAG, "rename failed " + target);
				return;
			}
		} catch (IOException e) {
			Log.e(TAG, "download failed: " + fileUrl + " " + e);
			return;
		} finally {
			if (temp.exists()) {
				temp.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (callBack != null) {
			callBack.callback(DOWNLOAD_SUCCESS, target.getAbsolutePath());
		}
	}
}
