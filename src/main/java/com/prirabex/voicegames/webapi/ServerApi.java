/*
 * Fetches server and model lists through one shared ServerApi instance. Each wrapper resolves an
 * HttpInterfaceUri endpoint and passes it to a native method returning a String.
 */
package com.prirabex.voicegames.webapi;

import com.velnetix.yuai.net.HttpInterfaceUri;

public class ServerApi {

	public static final String TAG = "ServerApi";

	public static ServerApi getInstance() {
		return ServerJNIHolder.INSTANCE;
	}

	/**
	 * Unlike the AccountApi wrappers, the user id comes from the caller rather than from the login
	 * session.
	 */
	public String getServerList(long userid, int type) {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.SERVER_LIST);
		return GetServerList(uri, userid, type);
	}

	public String getModelList() {
		String uri = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.MODEL_LIST);
		return GetModelList(uri);
	}

	private native String GetModelList(String uri);

	private native String GetServerList(String uri, long userid, int type);

	private static class ServerJNIHolder {
		private static final ServerApi INSTANCE = new ServerApi();
	}

}
