/*
 * Decides from android.os.Build values and system info whether the running device needs special
 * audio handling. phoneIsGalaxy_Dev matches a fixed set of Samsung model codes by prefix, exact
 * match or substring, then rejects builds whose ID or host marks a replacement ROM.
 * checkPhoneStreamHaveConvert_Device returns true at once for a few named models; for any other
 * model it lowercases the text from AppUtils.getSystemInfo and searches it for brand and model
 * keywords. Both methods are static and keep no state, so each call reads the build values again.
 */
package com.velnetix.yuai.tool;

import android.os.Build;
import android.util.Log;

import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.StringUtils;

/**
 * 针对特定机型的音频适配判断
 */
public class PhoneAdapter {
	public static final String TAG = "PhoneAdapter";

	/*
	 * 判断是否为需要对扬声器特殊处理的三星 Galaxy 设备
	 * (排除 MIUI、CyanogenMod 等第三方 ROM)
	 */
	public static boolean phoneIsGalaxy_Dev() {

		boolean is_galaxy_dev = false;

		// startsWith covers a whole model family, e.g. "GT-I9300" and "GT-I9305" both match
		// "GT-I930", while each equalsIgnoreCase entry matches one model code, ignoring letter
		// case.
		if (Build.MODEL.startsWith("GT-I930") || Build.MODEL.equalsIgnoreCase("SCH-I939")
				|| Build.MODEL.startsWith("GT-I950")
				|| Build.MODEL.equalsIgnoreCase("SCH-I959")
				|| Build.MODEL.startsWith("GT-N71")
				|| Build.MODEL.startsWith("GT-N70")
				|| Build.MODEL.startsWith("GT-I92")
				|| Build.MODEL.startsWith("GT-I889")
				|| Build.MODEL.startsWith("GT-I900")
				|| Build.MODEL.startsWith("GT-I910")
				|| Build.MODEL.contains("GT-S5660") ||
				Build.MODEL.equalsIgnoreCase("GT-I9008") ||
				Build.MODEL.equalsIgnoreCase("GT-I9000") || Build.MODEL.equalsIgnoreCase("GT-I9003")
				|| Build.MODEL.equalsIgnoreCase("SPH-D700") || Build.MODEL.equalsIgnoreCase("SGH-I897")
				|| Build.MODEL.equalsIgnoreCase("SGH-T959") || Build.MODEL.equalsIgnoreCase("SCH-I500")
				|| Build.MODEL.equalsIgnoreCase("SCH-I400")) {
			// A model match is not enough on its own: any of the listed build IDs, or a host
			// beginning with "cm-build", keeps the result false.
			if (!"MIUI".equalsIgnoreCase(Build.ID) &&
					!"Cyanogen".equalsIgnoreCase(Build.ID)
					&& !"CyanogenMod".equalsIgnoreCase(Build.ID)
					&& !"GRJ22".equalsIgnoreCase(Build.ID)
					&& !Build.HOST.startsWith("cm-build")) {
				is_galaxy_dev = true;
			}
		}

		if (is_galaxy_dev)
			Log.i(TAG, "比较特殊的设备需要对扬声器特殊处理..");
		return is_galaxy_dev;
	}

	/**
	 * 检查是否为需要特殊区分声音流免提的设备
	 */
	public static boolean checkPhoneStreamHaveConvert_Device() {
		// Starts true so that a device matching one of the listed models skips the block below and
		// returns true; any other device ends false unless one of the keyword rules matches.
		boolean isSpecial = true;

		// 列出的机型直接视为特殊设备，其余按系统信息判断
		if (!Build.MODEL.equals("HUAWEI G510-0010")
				&& !Build.MODEL.equals("vivo Y1")
				&& !Build.MODEL.contains("HTC Desire")
				&& !Build.MODEL.contains("HTC Wildfire")
				&& !Build.MODEL.contains("HTC X920e")
				&& !Build.MODEL.equals("HUAWEI G510-0010")
		) {
			String sysinfo_lower = AppUtils.getSystemInfo().toString();
			// Empty system info skips every keyword rule and falls through to false.
			if (!StringUtils.stringEmpty(sysinfo_lower)) {
				sysinfo_lower = sysinfo_lower.toLowerCase();
				// Since && binds tighter than ||, each a && b pair forms one rule. Rules tested
				// with "> 1" only count a keyword found at index 2 or later, so text that begins
				// with "zte" fails that rule while "xx zte v987" passes it. Example: "model:lenovo
				// a820" has "lenovo" at index 6 and no "a668t", so the method returns true.
				if (sysinfo_lower.indexOf("bird") > -1 ||
						sysinfo_lower.indexOf("gionee") > -1 ||
						sysinfo_lower.indexOf("dell") > -1 || // 戴尔
						sysinfo_lower.indexOf("x2011") > -1 ||
						(sysinfo_lower.indexOf("motoroal") > -1
								|| sysinfo_lower.indexOf("moto") > -1)
								&& (sysinfo_lower.indexOf("xt536") > -1
										|| sysinfo_lower.indexOf("xt615") > -1
										|| sysinfo_lower.indexOf("xt531") > -1 || sysinfo_lower
										.indexOf("xt502") > -1) ||
						sysinfo_lower.indexOf("shma") > 1
								&& sysinfo_lower.indexOf("g2") > -1 ||
						sysinfo_lower.indexOf("hisense") > 1
								&& sysinfo_lower.indexOf("t92") == -1 || // 海信
						sysinfo_lower.indexOf("zte") > 1
								&& sysinfo_lower.indexOf("u880") == -1
								&& sysinfo_lower.indexOf("p729cu") == -1
								&& sysinfo_lower.indexOf("n760") == -1
						|| sysinfo_lower.indexOf("lenovo") > 1
								&& sysinfo_lower.indexOf("a668t") == -1
						|| "sony"
								.equals(Build.MANUFACTURER == null ? ""
										: Build.MANUFACTURER
												.toLowerCase())
								&& sysinfo_lower.indexOf("v880") == -1
				) {
					// isSpecial is still true here, so a keyword match returns true.
					return isSpecial;
				}
			}
			// Reached when no keyword rule matched or the system info was empty.
			isSpecial = false;
		}
		return isSpecial;
	}
}
