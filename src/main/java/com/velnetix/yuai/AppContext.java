package com.velnetix.yuai;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;

import com.prirabex.voicegames.voip.ImSession;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.velnetix.yuai.common.ScreenUtils;
import com.velnetix.yuai.db.DB_MyUsers;
import com.velnetix.yuai.db.DataBaseForSQLite;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.reveiver.AppReceiver;
import com.velnetix.yuai.service.AbaoYuaiService;
import com.velnetix.yuai.service.AlarmReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用程序 Application: 全局单例, 启动时初始化数据库、目录、图片加载、原生库、推送服务、
 * 广播接收、后台服务及心跳闹钟; 记录所有打开的界面以便统一关闭。
 */
public class AppContext extends Application {

	public static final String TAG = "AppContext";

	/** 心跳闹钟间隔(毫秒) */
	private static final long PING_INTERVAL = 60 * 1000L;

	private static AppContext instance = null;

	private final List<Activity> activityList = new ArrayList<Activity>();
	private ExecutorService globalThreadPools = null;
	private AppReceiver appReceiver = null;

	public static AppContext getInstance() {
		return instance;
	}

	public AppContext getApplication() {
		return this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		DataBaseForSQLite.initAppContext(this);
		FileManager.initAppDir();
		initImageLoader(this);
		initScreenSize();
		loadNativeLibrary();
		JPushInterface.init(this);
		registerAppReceiver();
		try {
			startService(new Intent(this, AbaoYuaiService.class));
		} catch (IllegalStateException e) {
			// 后台状态下系统不允许启动服务, 由心跳闹钟再次唤起
			Log.w(TAG, "service not started in background: " + e);
		}
		startPingAlarm();
	}

	/** 全局线程池 */
	public synchronized ExecutorService getGlobalThreadPools() {
		if (globalThreadPools == null) {
			globalThreadPools = Executors.newCachedThreadPool();
		}
		return globalThreadPools;
	}

	private void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	private void initScreenSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ScreenUtils.screenWidth = dm.widthPixels;
	}

	/** 加载 ImSession 类即加载原生库, 网络接口的原生方法都由它提供 */
	private void loadNativeLibrary() {
		try {
			Class.forName("com.prirabex.voicegames.voip.ImSession", true, getClassLoader());
		} catch (Throwable e) {
			Log.e(TAG, "native library not loaded: " + e);
		}
	}

	private void registerAppReceiver() {
		appReceiver = new AppReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(appReceiver, filter);
	}

	/** 定时唤起服务并发送心跳 */
	private void startPingAlarm() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) {
			return;
		}
		Intent intent = new Intent(this, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + PING_INTERVAL, PING_INTERVAL, pendingIntent);
	}

	/** 界面创建时登记 */
	public void addActivity(Activity activity) {
		synchronized (activityList) {
			if (!activityList.contains(activity)) {
				activityList.add(activity);
			}
		}
	}

	/** 界面销毁时注销 */
	public void removeActivity(Activity activity) {
		synchronized (activityList) {
			activityList.remove(activity);
		}
	}

	/** 关闭所有已打开的界面 */
	public void finishAllActivity() {
		List<Activity> activities;
		synchronized (activityList) {
			activities = new ArrayList<Activity>(activityList);
			activityList.clear();
		}
		for (Activity activity : activities) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 退出登录: 清除登录信息及保存的账号密码, 关闭所有界面 */
	public void exitApp() {
		DB_MyUsers.deleteAllData();
		AppSharedData.setSinaWeiboUserToken(null);
		LoginUserSession.ResetLoginInfo();
		finishAllActivity();
		// 释放Im的登录
		ImSession.GetInstance().LoginOut();
		ImSession.GetInstance().Close();
	}
}
