/*
 * Reads SIM state and device identity values from the Android TelephonyManager and secure
 * settings, reaching the system through the application held by AppContext. IMEI, SIM serial and
 * the derived device ID live in static fields that start null and are filled on the first call, so
 * later calls return the stored value without asking the system again. DeviceId builds on GetImei,
 * so both share the same stored IMEI.
 */
package com.velnetix.yuai.tool;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.common.MD5Util;

/**
 * 获取手机信息
 * 
 */
public class Phone {

	/**
	 * 获取SIM卡状态，如 TelephonyManager.SIM_STATE_ABSENT 或
	 * TelephonyManager.SIM_STATE_READY
	 */
	public static int getSimState() {
		TelephonyManager mTelephonyManager = (TelephonyManager) AppContext
				.getInstance().getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);

		return mTelephonyManager.getSimState();
	}

	/**
	 * 获取手机的IMEI号码(缓存)，取不到时为空字符串
	 */
	static String Imei;

	public static String GetImei() {

		if (Imei != null)
			return Imei;

		TelephonyManager tm = (TelephonyManager) AppContext.getInstance()
				.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// A null answer is stored as an empty string, so the field counts as filled and the
		// telephony service is not queried again on later calls.
		Imei = tm.getDeviceId();
		if (Imei == null)
			Imei = "";
		return Imei;
	}

	/**
	 * 获取SIM卡序列号(缓存)，取不到时为空字符串
	 */
	static String Imsi;

	public static String GetImsi() {
		if (Imsi != null)
			return Imsi;

		TelephonyManager tm = (TelephonyManager) AppContext.getInstance()
				.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		Imsi = tm.getSimSerialNumber();
		if (Imsi == null)
			Imsi = "";
		return Imsi;
	}

	/** 本应用实例生成的唯一标识 */
	static String appDeviceId = null;

	/**
	 * 获取设备唯一标识: IMEI 与 AndroidID 拼接后的 MD5
	 */
	public static String DeviceId() {
		if (appDeviceId != null)
			return appDeviceId;
		// get AndroidID
		String m_szAndroidID = Settings.Secure.getString(AppContext
				.getInstance().getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// get IMEI
		String m_imei = Phone.GetImei();
		// With a null Android ID only the IMEI is hashed, and that IMEI can be the empty string
		// stored by GetImei.
		if (m_szAndroidID != null)
			m_imei += m_szAndroidID;
		// The result is stored before returning, so the Android ID is read at most once per
		// process.
		appDeviceId = MD5Util.getMD5String(m_imei);
		return appDeviceId;
	}
}
