/*
 * Fetches app upgrade information through one shared DictionariesApi instance. getAppUpgrade
 * resolves the upgrade endpoint and passes it to a native method with platform 1 and the caller's
 * current version.
 */
package com.prirabex.voicegames.webapi;

import com.velnetix.yuai.net.HttpInterfaceUri;

public class DictionariesApi {

	public static DictionariesApi getInstance() {
		return DictionariesJNIHolder.INSTANCE;
	}

	public String getAppUpgrade(int version) {
		String uu = HttpInterfaceUri
				.getHttpInterfraceService(HttpInterfaceUri.DICTIONAR_GET_APK_UPGRADE);
		int plat = 1;
		return GetAppUpgrade(uu, plat, version);
	}

	private native String GetAppUpgrade(String uri, int plat, int curver);

	private static class DictionariesJNIHolder {
		private static final DictionariesApi INSTANCE = new DictionariesApi();
	}
}
