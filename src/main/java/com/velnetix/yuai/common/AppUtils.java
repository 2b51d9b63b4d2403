package com.velnetix.yuai.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.velnetix.yuai.R;
import com.velnetix.yuai.tool.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;

/**
 * 应用通用工具类
 */
public class AppUtils {

	/** 两次点击的最短间隔(毫秒) */
	private static final long FAST_CLICK_INTERVAL = 500;
	private static long lastClickTime = 0;
	private static final Random random = new Random();

	/** 启动界面, finishCurrent 为 true 时关闭当前界面 */
	public static void startForwardActivity(Activity activity, Class<?> cls, boolean finishCurrent) {
		startForwardActivity(activity, cls, finishCurrent, null, false);
	}

	public static void startForwardActivity(Activity activity, Class<?> cls, boolean finishCurrent, Bundle bundle) {
		startForwardActivity(activity, cls, finishCurrent, bundle, false);
	}

	public static void startForwardActivity(Activity activity, Class<?> cls, boolean finishCurrent, boolean isAnim) {
		startForwardActivity(activity, cls, finishCurrent, null, isAnim);
	}

	/** isAnim 为 true 时使用打开动画 */
	public static void startForwardActivity(Activity activity, Class<?> cls, boolean finishCurrent, Bundle bundle,
			boolean isAnim) {
		activity.startActivity(forwardIntent(activity, cls, bundle));
		if (isAnim) {
			activity.overridePendingTransition(R.anim.activity_open, 0);
		}
		if (finishCurrent) {
			activity.finish();
		}
	}

	public static void startForwardActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		startForwardActivityForResult(activity, cls, null, requestCode, false);
	}

	public static void startForwardActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
		startForwardActivityForResult(activity, cls, bundle, requestCode, false);
	}

	public static void startForwardActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode,
			boolean isAnim) {
		activity.startActivityForResult(forwardIntent(activity, cls, bundle), requestCode);
		if (isAnim) {
			activity.overridePendingTransition(R.anim.activity_open, 0);
		}
	}

	private static Intent forwardIntent(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}

	/** 显示或隐藏软键盘 */
	public static void KeyBoard(EditText editText, boolean show) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		if (show) {
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/** 版本名称 */
	public static String getApkVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 应用是否不在前台 */
	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return true;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (context.getPackageName().equals(process.processName)) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	/** 防止连续点击 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		lastClickTime = time;
		return interval >= 0 && interval < FAST_CLICK_INTERVAL;
	}

	/** 请求用的随机数 */
	public static int getRandomNumber() {
		return random.nextInt(Integer.MAX_VALUE);
	}

	/** 设备及系统信息 */
	public static StringBuilder getSystemInfo() {
		StringBuilder info = new StringBuilder();
		info.append("MANUFACTURER=").append(Build.MANUFACTURER).append('\n');
		info.append("BRAND=").append(Build.BRAND).append('\n');
		info.append("MODEL=").append(Build.MODEL).append('\n');
		info.append("PRODUCT=").append(Build.PRODUCT).append('\n');
		info.append("DEVICE=").append(Build.DEVICE).append('\n');
		info.append("HARDWARE=").append(Build.HARDWARE).append('\n');
		info.append("DISPLAY=").append(Build.DISPLAY).append('\n');
		info.append("FINGERPRINT=").append(Build.FINGERPRINT).append('\n');
		info.append("RELEASE=").append(Build.VERSION.RELEASE).append('\n');
		info.append("SDK_INT=").append(Build.VERSION.SDK_INT).append('\n');
		return info;
	}

	/** 是否有距离传感器 */
	public static boolean SensorIsAvailable(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null;
	}

	/** 文件的 MD5 是否与给定值一致 */
	public static boolean CheckFileMd5Equals(File file, Context context, String md5) {
		if (file == null || !file.exists() || StringUtils.stringEmpty(md5)) {
			return false;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			return md5.equalsIgnoreCase(MD5Util.toHexString(digest.digest()));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

	/** 安装下载好的安装包 */
	public static void StartInstallAPK(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/** 创建桌面快捷方式 */
	public static void createDeskShortCut(Context context, String name, int iconRes, Class<?> launchClass) {
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.setClass(context, launchClass);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra("duplicate", false);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		context.sendBroadcast(intent);
	}

	/** 删除桌面快捷方式 */
	public static void delShortcut(Context context, String packageName, String name, String className) {
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// className 可以是 getLocalClassName() 得到的相对包名的类名
		String fullClassName = className;
		if (!className.startsWith(packageName + ".")) {
			fullClassName = packageName + (className.startsWith(".") ? "" : ".") + className;
		}
		shortcutIntent.setComponent(new ComponentName(packageName, fullClassName));

		Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		context.sendBroadcast(intent);
	}

	public static int dipToPx(Context context, int dip) {
		return ViewUtils.dip2px(context, dip);
	}
}
