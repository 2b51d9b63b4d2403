package com.prirabex.voicegames.webapi;

/**
 * 文件上传接口地址: 服务器地址取系统属性 yuai.server, 其次环境变量 YUAI_SERVER,
 * 与 web 调用同一设置; 都没有时无地址, 上传同 web 调用一样失败。
 */
public class ProcolApi {

	private static final String SERVER_PROPERTY = "yuai.server";
	private static final String SERVER_ENV = "YUAI_SERVER";

	private static ProcolApi instance = null;

	public static synchronized ProcolApi getInstance() {
		if (instance == null) {
			instance = new ProcolApi();
		}
		return instance;
	}

	public String getHttpUrl() {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			server = System.getenv(SERVER_ENV);
		}
		if (server == null) {
			server = "";
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + "/api";
	}
}
