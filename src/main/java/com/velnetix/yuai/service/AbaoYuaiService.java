/*
 * Runs as a long-lived started service that turns broadcasts from the IM layer, the call layer and
 * the app itself into work. That work covers IM login and retry, heartbeat pings, incoming-call
 * screens, voice-engine setup, message storage and notifications, and upgrade downloads. onCreate
 * registers the receiver and a phone-state listener, then launches three background fetches.
 * onStartCommand moves the service to the foreground. Static state (the telephony manager, the
 * media engine, the keyguard lock and the upgrade flag) is reached by other classes through static
 * methods, so telephonyCallStateIsRinging needs onCreate to have run first. A Timer drives login
 * retries: it starts on login failure and is cancelled on success, kick-off or destroy.
 */
package com.velnetix.yuai.service;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.db.DB_City;
import com.velnetix.yuai.db.DB_Message;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.init.LogUtils;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonBasicsBean;
import com.velnetix.yuai.json.JsonBasicsModelListBean;
import com.velnetix.yuai.json.JsonInitializeListBean;
import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.json.JsonNewVersionInfo;
import com.velnetix.yuai.json.JsonOneSelfUserInfo;
import com.velnetix.yuai.media.MessageSoundManager;
import com.velnetix.yuai.media.MyRingAudio;
import com.velnetix.yuai.media.PhoneNofinceAudio;
import com.velnetix.yuai.net.GetServerIp;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.net.UpgradeDownloader;
import com.velnetix.yuai.reveiver.AppReceiver;
import com.velnetix.yuai.reveiver.MyPhoneStateListener;
import com.velnetix.yuai.ui.MainActivity;
import com.velnetix.yuai.ui.activity.call.Calling_In_Activity;
import com.velnetix.yuai.ui.activity.call.Calling_Out_Activity;
import com.velnetix.yuai.ui.activity.call.MatchingActivity;
import com.velnetix.yuai.ui.activity.call.SpeakingActivity;
import com.velnetix.yuai.ui.activity.chat.ChatUserBasicsInfoUtils;
import com.velnetix.yuai.ui.activity.chat.MessageBody;
import com.velnetix.yuai.ui.utils.CallInWindow;
import com.velnetix.yuai.ui.utils.InitializeUtils;
import com.velnetix.yuai.ui.utils.NotificationHelper;
import com.umeng.analytics.MobclickAgent;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;
import com.prirabex.voicegames.webapi.ServerApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.webrtcdemo.MediaEngine;

public class AbaoYuaiService extends Service {

	public static final String TAG = "AbaoYuaiService";
	/**
	 * Action for requests aimed at this service; the int extra under broadcastEvengTag picks the
	 * task in AppServerReceiver: 1 ping, 2 upgrade, 3 ring, 4 IM login, 5 gift/medal list, 6 fetch
	 * sender info, 10 share report; any other value is ignored.
	 */
	public static final String SERVER_NOFINCE_ACTION = "com.velnetix.yuai.service.AbaoYuaiService.nofince";
	/**
	 * Set to System.currentTimeMillis() when the service is created; it is public and static, so
	 * other code can read or change it.
	 */
	public static long lastApplicationActiveTime = 0;
	public static final String broadcastEvengTag = "yuai_event_tag";

	/**
	 * TalkID of the last call answered with UserAlerting. While a call screen is up, a repeat
	 * talkrecvcall with the same id is answered UserAlerting again and a different id gets
	 * UserBusy; -1 matches no call until one is answered.
	 */
	private int currentTalkId = -1;
	private AppServerReceiver appServerReceive = null;

	/** 电话监听 */
	private static TelephonyManager manager;
	/**
	 * Registered for call-state changes in onCreate and detached with LISTEN_NONE in onDestroy.
	 */
	private MyPhoneStateListener phoneStateListener = null;

	/**
	 * Created lazily by getEngine and set back to null by stopEngine, so every session started
	 * after a stop gets a fresh engine.
	 */
	private static MediaEngine mediaEngine = null;

	/**
	 * Set true when the downloader callback reports event 2, and false on event 1 or when a temp
	 * APK with the wrong MD5 is deleted; read through NewVersionUpgradeing.
	 */
	private static boolean currentUpgradeing = false; // 当前下载更新包的标识
	/**
	 * Held from claaInKeyguardManager until reenableKeyguard; null means this service has not
	 * disabled the keyguard.
	 */
	private static KeyguardManager.KeyguardLock keyguardLock; // 来电时解除的锁屏

	/** 来电铃声类型参数标记 */
	public static final String RING_TYPE_KEY = "music_type";

	/**
	 * The receiver is registered first, then call-state listening, then three jobs that each run
	 * off the main thread (thread pool or their own thread), so onCreate returns without waiting
	 * on network or asset reads.
	 */
	@Override
	public void onCreate() {
		appServerReceive = new AppServerReceiver();
		IntentFilter intfilter = new IntentFilter();
		intfilter.addAction(SERVER_NOFINCE_ACTION);
		intfilter.addAction("com.velnetix.yuai_imloginok");
		intfilter.addAction("com.velnetix.yuai_imloginfailed");
		intfilter.addAction("com.velnetix.yuai_transportfailed");
		intfilter.addAction("com.velnetix.yuai_imkickoff");
		intfilter.addAction("com.velnetix.yuai_natrequest");
		intfilter.addAction("com.velnetix.yuai_talkrecvcall");
		intfilter.addAction("com.velnetix.yuai_im_rtp_start");
		intfilter.addAction("com.velnetix.yuai_im_rtp_stop");
		intfilter.addAction("com.velnetix.yuai_im_room_restart");
		intfilter.addAction("com.velnetix.yuai_talkrecvmsg");
		intfilter.addAction("com.velnetix.yuai_talksendmsgfailed");
		intfilter.addAction("com.velnetix.yuai_natstop");
		intfilter.addAction("com.velnetix.yuai_talkclearcall");
		intfilter.addAction("com.abo.yuai.telephony.call_in.action");
		intfilter.addAction("com.velnetix.yuai.chat_room_mute_state_update_action"); // 禁言跟解禁
		// From API 33 a runtime receiver must declare whether other apps may send to it;
		// RECEIVER_NOT_EXPORTED accepts these actions only from this app, and older versions use
		// the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(appServerReceive, intfilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(appServerReceive, intfilter);
		}
		lastApplicationActiveTime = System.currentTimeMillis();

		// 监听电话，进行相关的处理
		manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		phoneStateListener = new MyPhoneStateListener();
		manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		Log.i(TAG, "VoiceGameService onCreate");

		requestGetPhonemodel();
		CheckCitySysUpdate();

		// 获取礼物/跟勋章列表
		GetInitializeList();
		super.onCreate();
	}

	/**
	 * Each start builds a notification and calls startForeground with id 1, so repeated starts
	 * replace the same notification; START_STICKY lets the system recreate the service after it is
	 * killed, and the intent argument is never read, so a null redelivery does no harm.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// 设置 前台进程
		Notification notification = new Notification();

		Intent notificationIntent = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		NotificationHelper.setLatestEventInfo(notification, "Yuai", "YuaiAppService", pendingIntent);
		startForeground(1, notification);

		return Service.START_STICKY;
	}

	/** 获取电话状态，true 是接听状态或者呼叫状态否则是空闲状态 */
	public static boolean telephonyCallStateIsRinging() {
		// OFFHOOK (in a call) and RINGING both return true and only IDLE returns false; the
		// receiver uses this to refuse in-app calls while a phone call is active.
		int state = manager.getCallState();
		if (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING)
			return true;
		else
			return false;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// The service is started, not bound; binding is refused by returning null.
		return null;
	}

	/** 当前是否下载 */
	public static boolean NewVersionUpgradeing() {
		return currentUpgradeing;
	}

	/** IM 登录频繁尝试登录 */
	private Timer m_timerLogin = null;

	/**
	 * One Timer is reused. Each call schedules a task that checks the network 1 second later and
	 * then every 3 seconds; once the network is up the task cancels the whole timer and broadcasts
	 * the IM-login request. Two calls schedule two tasks, and the first to see a network stops
	 * both.
	 */
	private synchronized void startLoginTimer() {
		try {
			if (m_timerLogin == null) {
				m_timerLogin = new Timer();
			}
			TimerTask loginTask = new TimerTask() {
				@Override
				public void run() {
					boolean networkState = AppReceiver.getNetworkState();
					if (networkState) {
						cancelLoginTimer();
						SendBroadCastToServiceUtils.sendBroad_IM_Login();
					}
				}
			};
			m_timerLogin.schedule(loginTask, 1 * 1000, 3 * 1000);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A cancelled Timer cannot schedule again, so clearing the field makes the next
	 * startLoginTimer build a new one. This method is synchronized with startLoginTimer and is
	 * also called from the timer thread.
	 */
	public synchronized void cancelLoginTimer() {
		if (m_timerLogin != null) {
			m_timerLogin.cancel();
			m_timerLogin = null;
		}
	}

	/**
	 * 第三方分享回调接口
	 * 
	 * */
	public void thirdSharedSuccessRequest(final int sharedType) {
		// A negative type, such as the -1 used when channelType is missing, sends nothing;
		// otherwise the report runs on the global pool only while a network is available, and its
		// result is only logged.
		if (sharedType > -1) {
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				@Override
				public void run() {
					if (NetworkUtils.isNetworkAvailable()) {
						String requestResult = AccountApi.getInstance().userSharedOpera(sharedType);
						ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class,
								new ResponseListener() {
									@Override
									public void requestSuccess(Object result) {
										Log.i(TAG, "分享调用接口成功!");
									}

									@Override
									public void requestFailure(int errorCode, String failureStr) {
										Log.i(TAG, "分享调用接口失败!");
									}
								});
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// Undoes the receiver and listener registrations from onCreate and stops login retries;
		// the static media engine and keyguard lock are left as they are.
		Log.i(TAG, "Service onDestory!");
		if (appServerReceive != null)
			unregisterReceiver(appServerReceive);
		cancelLoginTimer();
		if (manager != null && phoneStateListener != null) {
			manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			phoneStateListener = null;
		}
		super.onDestroy();
	}

	/** 点亮屏幕 */
	public void claaInKeyguardManager() {
		KeyguardManager mKeyguardManager = (KeyguardManager) AppContext.getInstance().getApplication()
				.getSystemService(Context.KEYGUARD_SERVICE);
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			// 解锁
			keyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
					.newKeyguardLock("unLock");
			keyguardLock.disableKeyguard();
			// 点亮屏幕
			PowerManager pm = ((PowerManager) getSystemService(Context.POWER_SERVICE));
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
			wl.acquire();
			wl.release();
		}
	}

	/** 来电结束, 恢复锁屏 */
	public static void reenableKeyguard() {
		// A no-op unless claaInKeyguardManager disabled the keyguard; clearing the field keeps a
		// second call from re-enabling it twice.
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
		}
	}

	/** 登录失败,密码错误情况下的 */
	public void IMLoginFailurePassError(String loginFailureStr) {
		// In the foreground the UI receives main.app.exit with the failure text and handles the
		// exit itself. In the background no screen can show it, so every activity is finished, the
		// service stops, the kill is recorded with the analytics agent, and the process is killed.
		Application application = AppContext.getInstance().getApplication();
		boolean isBackground = AppUtils.isBackground(application);
		if (!isBackground) {
			Intent exitIntent = new Intent("main.app.exit");
			exitIntent.putExtra("main.app.exit.failure", loginFailureStr);
			sendBroadcast(exitIntent);
		} else {
			AppContext.getInstance().finishAllActivity();
			stopSelf();
			MobclickAgent.onKillProcess(this);
			Process.killProcess(Process.myPid());
		}
	}

	/** kick off */
	public void IMKickOff(String kickOffReason) {
		// Same foreground/background split as the password-failure path, using main.user.kickoff;
		// the reason extra is added only when it is non-empty, and the background branch records
		// nothing with the analytics agent.
		Application application = AppContext.getInstance().getApplication();
		boolean isBackground = AppUtils.isBackground(application);
		if (!isBackground) {
			Intent exitIntent = new Intent("main.user.kickoff");
			if (!StringUtils.stringEmpty(kickOffReason)) {
				exitIntent.putExtra("reason", kickOffReason);
			}
			sendBroadcast(exitIntent);
		} else {
			AppContext.getInstance().finishAllActivity();
			stopSelf();
			Process.killProcess(Process.myPid());
		}
	}

	/**
	 * Builds the engine on first use with the application context; receiver calls all arrive on
	 * the main thread.
	 */
	public static MediaEngine getEngine() {
		if (mediaEngine == null)
			mediaEngine = new MediaEngine(AppContext.getInstance().getApplication());
		return mediaEngine;
	}

	/**
	 * getEngine always returns an engine here, so the null check never skips start.
	 */
	private static void startCall() {
		if (getEngine() != null)
			getEngine().start();
	}

	public static void stopEngine() {
		// Stops and disposes the engine before dropping it, so the next getEngine starts from a
		// new instance.
		if (mediaEngine != null) {
			mediaEngine.stop();
			mediaEngine.dispose();
			mediaEngine = null;
		}
	}

	/** app 更新下载 */
	private void startAppUpgradeDownload(Context context, JsonNewVersionInfo.VersionInfo versionInfo) {
		// A null version does nothing.
		if (versionInfo == null) {
			return;
		}

		// The APK is cached in the temp folder as "<md5>_voicegame.apk". For example, MD5 "ab12"
		// gives "ab12_voicegame.apk". A file whose checksum matches is installed at once and no
		// download starts; a mismatched file is deleted and downloaded again.
		String fileName = versionInfo.getMd5() + "_voicegame.apk";
		File downFile = FileManager.getFileByTypeName(FileManager.FileType.Temp, fileName);
		// 检查文件是否存在和MD5是否一致
		boolean isDownOk = AppUtils.CheckFileMd5Equals(downFile, context, versionInfo.getMd5());
		if (downFile != null) {
			if (isDownOk) {
				// 查看文件是否下载过,只要不删除,就是下载好了的
				AppUtils.StartInstallAPK(downFile, context);
				// After launching the installer, the downloader is told arguments 3 and -1 and the
				// method returns.
				new UpgradeDownloader().appUpgradeStart(3, -1L);
				return;
			} else {
				currentUpgradeing = false;
				FileManager.deleteFileByName(FileManager.FileType.Temp, fileName);
			}
		}

		UpgradeDownloader downloader = new UpgradeDownloader(versionInfo);
		// Only events 1 and 2 change the flag; any other event leaves it as it was.
		downloader.setDownStateCallBack(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					currentUpgradeing = false;
				} else if (eventModel == 2) {
					currentUpgradeing = true;
				}
			}
		});
		downloader.start();
	}

	/** 开始进行IM 登录 操作 */
	private void startImLogin() {
		// Login needs both a logged-in user session and an IM server entry; each missing piece
		// only logs and returns.
		JsonOneSelfUserInfo.BasicsMySelefUserInfo userSessionInfo = LoginUserSession.getInstance().CheckUserLogined();
		if (userSessionInfo != null) {
			LogUtils.IM_Login_Log("#########  doImLogin 1 ########");
			GetServerIp.IMServerInfo ServierInfo = GetServerIp.getInstance().getIMServerInfo();
			if (ServierInfo != null) {
				// IM 退出
				if (ImSession.GetInstance().GetLoginStatus() >= 2 || (ImSession.GetInstance().GetLoginStatus() == 0)) {
					ImSession.GetInstance().Close();
				}
				LogUtils.IM_Login_Log("#############IM登录信息##########");
				if (LoginUserSession.getInstance().getUserId() > 0) {
					int loginType = LoginUserSession.getInstance().getLoginType();
					// Login type 0 logs in with the user id and password; type 1 sends an empty
					// password with the open id. Any other type, or an empty credential for the
					// chosen type, logs an error and makes no login call.
					if (loginType == 0
							&& !StringUtils.stringEmpty(LoginUserSession.getInstance().getUserPassword())) {
						LogUtils.IM_Login_Log("###IM 手机" + " Login !##########");
						ImSession.GetInstance().UserLogin(String.valueOf(LoginUserSession.getInstance().getUserId()),
								LoginUserSession.getInstance().getUserPassword(), "", ServierInfo.serverIP,
								ServierInfo.serverPort);
					} else if (loginType == 1
							&& !StringUtils.stringEmpty(LoginUserSession.getInstance().getOpenID())) {
						LogUtils.IM_Login_Log("###IM 第三方登录" + " Login !##########");
						ImSession.GetInstance().UserLogin(String.valueOf(LoginUserSession.getInstance().getUserId()),
								"", LoginUserSession.getInstance().getOpenID(), ServierInfo.serverIP,
								ServierInfo.serverPort);
					} else {
						Log.e("IM_LOGIN", "IM登录,参数错误!Type:" + loginType);
					}
				} else {
					Log.e("IM_LOGIN", "对象被回收了,出错了！！！");
				}
			} else {
				LogUtils.IM_Login_Log("###IM_login####" + " Server list is null..." + " !##########");
			}
		} else {
			LogUtils.IM_Login_Log("###IM_login Failure!####" + " 用户未登录..." + " !##########");
		}
	}

	public void requestGetPhonemodel() {
		// The fetch runs on the global pool; only a non-empty modelString is saved, and failures
		// are ignored.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				String requestResult = ServerApi.getInstance().getModelList();
				ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsModelListBean.class,
						new ResponseListener() {
							@Override
							public void requestSuccess(Object result) {
								if (result != null) {
									JsonBasicsModelListBean modelListBean = (JsonBasicsModelListBean) result;
									if (modelListBean != null && modelListBean.data != null) {
										JsonBasicsModelListBean.ModelBean modelInfo = modelListBean.data;
										if (null != modelInfo && !StringUtils.stringEmpty(modelInfo.modelString)) {
											AppSharedData.setMobileModeList(modelInfo.modelString);
										}
									}
								}
							}

							@Override
							public void requestFailure(int errorCode, String failureStr) {
							}
						});
			}
		});
	}

	/** 城市数据库更新 */
	private void CheckCitySysUpdate() {
		// The city table is reloaded from a bundled asset whenever it holds 2500 rows or fewer.
		// Because the check runs on every service creation, a table left short by a failed read is
		// loaded again on the next start.
		int MaxSize = 2500;
		if (DB_City.GetDBCount() <= MaxSize) {
			Thread cityThread = new Thread("READ_CITY") {
				@Override
				public void run() {
					InputStream cityInput = null;
					try {
						Application application = AppContext.getInstance().getApplication();
						cityInput = application.getAssets().open("tempfile");
						if (cityInput != null) {
							BufferedReader reader = null;
							try {
								reader = new BufferedReader(new InputStreamReader(cityInput));
								String tempString;
								// One database insert is made for each text line of the asset; an
								// IOException stops the loop and keeps the rows inserted so far.
								while ((tempString = reader.readLine()) != null) {
									DB_City.GetInsertCity(tempString);
								}
							} catch (IOException e) {
							} finally {
								if (reader != null) {
									try {
										reader.close();
									} catch (IOException e1) {
									}
								}
								if (cityInput != null) {
									try {
										cityInput.close();
									} catch (IOException e1) {
									}
								}
							}
						}
					} catch (Exception e) {
					} finally {
						if (cityInput != null) {
							try {
								cityInput.close();
							} catch (IOException e) {
							}
						}
					}
				}
			};
			// NORM_PRIORITY is 5, so the loader runs at priority 3 and yields to the UI.
			cityThread.setPriority(Thread.NORM_PRIORITY - 2);
			cityThread.start();
		}
	}

	/**
	 * Used for NAT requests. The screen is woken first, then the call is shown as a floating
	 * window if that style is selected, or else through the call activity with speak type 2.
	 */
	public void startCallingInMainActivity(String userID, int scene) {
		claaInKeyguardManager();
		CallInWindow.CallParameteInfo callParameteInfo = new CallInWindow.CallParameteInfo(userID, scene);

		boolean callInStyleIsSelected = AppSharedData.callInStyleIsSelected();
		if (callInStyleIsSelected) {
			CallInWindow.getInstance().createFloatView(AppContext.getInstance().getApplication(), callParameteInfo);
		} else {
			startCallInActivity(callParameteInfo, 2);
		}
	}

	/**
	 * Used for talk calls, with the same window-or-activity choice as the NAT variant, but the
	 * talk and NAT details are carried along and speak type is 4.
	 */
	public void startCallingInMainActivity(String userID, int talkId, int userTip, String natIP, int natPort,
			int keyValue) {
		claaInKeyguardManager();
		CallInWindow.CallParameteInfo callParameteInfo = new CallInWindow.CallParameteInfo(userID, talkId, userTip,
				natIP, natPort, keyValue);

		boolean callInStyleIsSelected = AppSharedData.callInStyleIsSelected();
		if (callInStyleIsSelected) {
			CallInWindow.getInstance().createFloatView(AppContext.getInstance().getApplication(), callParameteInfo);
		} else {
			startCallInActivity(callParameteInfo, 4);
		}
	}

	/** 初始化礼物和勋章列表的获取 */
	private void GetInitializeList() {
		// Runs on the global pool and is also triggered by event code 5. Medal and gift downloads
		// run only for non-empty lists, but the raw JSON is saved whenever data is present, even
		// when both lists are empty.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				final String requestResult = AccountApi.getInstance().getInitializeList();
				ResponseParse.getInstance().parseJsonData(requestResult, JsonInitializeListBean.class,
						new ResponseListener() {
							@Override
							public void requestSuccess(Object result) {
								if (result != null) {
									JsonInitializeListBean josnBean = (JsonInitializeListBean) result;
									if (josnBean != null && josnBean.data != null) {
										if (josnBean.data.medals != null && josnBean.data.medals.size() > 0) {
											InitializeUtils.CheckMedalListAlreadDownload(josnBean.data.medals);
										}
										if (josnBean.data.gift != null && josnBean.data.gift.size() > 0) {
											InitializeUtils.CheckGiftListAlreadDownload(josnBean.data.gift);
										}
										AppSharedData.saveInitializeList(requestResult);
									}
								}
							}

							@Override
							public void requestFailure(int errorCode, String failureStr) {
								Log.e(TAG, "初始化礼物跟勋章列表失败:" + failureStr + " -->Code:" + errorCode);
							}
						});
			}
		});
	}

	/** 开始 进行通话的操作 */
	public void startCallInActivity(CallInWindow.CallParameteInfo callParameteInfo, int speakType) {
		// A null info object is ignored. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
		// started from a Service context, not an activity.
		if (callParameteInfo != null) {
			Application application = AppContext.getInstance().getApplication();
			boolean isBackground = AppUtils.isBackground(application);
			// In the foreground the call screen opens directly; in the background MainActivity
			// opens with is_service_open, speak_type and the call info, and can then open the call
			// itself.
			if (!isBackground) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("call_in_info", callParameteInfo);
				Intent dialogIntent = new Intent(getBaseContext(), Calling_In_Activity.class);
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dialogIntent.putExtras(bundle);
				startActivity(dialogIntent);
			} else {
				Intent dialogIntent = new Intent(getBaseContext(), MainActivity.class);
				dialogIntent.putExtra("is_service_open", true);
				dialogIntent.putExtra("speak_type", speakType);
				dialogIntent.putExtra("call_in_info", callParameteInfo);
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(dialogIntent);
			}
		}
	}

	/** 接收到消息之后进行用户资料获取操作 */
	private synchronized void receiverMsgGetUserInfo(final long personalUserID, final boolean isServiceReceiverMessage,
			final MessageBody messageInfo, final int commType) {
		// The lock guards only the submission; the lookup runs later on the pool. On success the
		// profile is cached, a notification is built only when isServiceReceiverMessage is true,
		// and a success broadcast carries the user id so screens can refresh. Event 6 passes false
		// with a null message.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				String requestResult = AccountApi.getInstance().getLookUserInfo(personalUserID);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonLookUserInfoBean.class,
						new ResponseListener() {
							@Override
							public void requestSuccess(Object result) {
								if (result != null) {
									JsonLookUserInfoBean josnBean = (JsonLookUserInfoBean) result;
									if (josnBean != null && josnBean.data != null) {
										JsonLookUserInfoBean.BasicsLookUserInfo userInfo = josnBean.data;
										ChatUserBasicsInfoUtils.getInstance().addBasicsInfoToList(userInfo);
										if (isServiceReceiverMessage) {
											receiverMessageCreateNotify(userInfo, messageInfo, commType);
										}
										Intent intent = new Intent("com.velnetix.yuai.receiver_newmsg_get_userinfo_success");
										intent.putExtra("com.velnetix.yuai.receiver_newmsg_get_userinfo_id", personalUserID);
										sendBroadcast(intent);
									}
								}
							}

							@Override
							public void requestFailure(int errorCode, String failureStr) {
								Log.e(TAG, "读取用户资料失败" + failureStr + " -->Code:" + errorCode);
							}
						});
			}
		});
	}

	/** 接收到私聊消息之后进行处理的操作 */
	public synchronized void receiverMessageCreateNotify(JsonLookUserInfoBean.BasicsLookUserInfo basicsLookUserInfo,
			MessageBody messageInfo, int commType) {
		// Called on the main thread for cached senders and on a pool thread after a lookup;
		// synchronized keeps the two from running at once. A null message does nothing.
		if (messageInfo != null) {
			if (basicsLookUserInfo != null) {
				messageInfo.baseUserInfo = basicsLookUserInfo;
			}
			// 设置通知栏内容
			boolean voiceSelected = AppSharedData.getPushNotifySelectType(LoginUserSession.getInstance().getUserId(),
					2);
			boolean messageSelected = AppSharedData.getPushNotifySelectType(LoginUserSession.getInstance().getUserId(),
					0);
			boolean notCallSelected = AppSharedData.getPushNotifySelectType(LoginUserSession.getInstance().getUserId(),
					1);
			// The ring plays whenever voiceSelected is set, even with the app in the foreground.
			if (voiceSelected) {
				// 播放消息铃声
				MyRingAudio.playReceiverMessageRing(this);
			}
			// A notification is shown only in the background. commType 2 uses notCallSelected and
			// every other type uses messageSelected. For example, an image (commType 5) with
			// messageSelected true shows a notification.
			if (AppUtils.isBackground(this)) {
				if (messageSelected && commType != 2) {
					NotificationHelper.notificationShow(messageInfo);
				}
				if (notCallSelected && commType == 2) {
					NotificationHelper.notificationShow(messageInfo);
				}
			}
			// This broadcast is sent for every non-null message, whatever the settings.
			SendBroadCastToServiceUtils.sendBroad_ReceiverMessage(messageInfo);
		}
	}

	/**
	 * Runs on the main thread and dispatches on the action; internal requests are further split by
	 * the int code.
	 */
	private class AppServerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (AbaoYuaiService.SERVER_NOFINCE_ACTION.equals(action)) {
				// 自定义服务中接受发起的广播部分
				switch (intent.getIntExtra(AbaoYuaiService.broadcastEvengTag, -1)) {
				case 1:
					/** 进行IM 心跳包 发送 */
					if (ImSession.GetInstance().GetLoginStatus() == 0) {
						ImSession.onTransportFailed();
						LogUtils.IM_Login_Log("#### IM_JNI onTransportFailed 2");
					} else {
						ImSession.GetInstance().Ping();
					}
					break;
				case 2:
					// A missing extra gives null, which startAppUpgradeDownload ignores.
					JsonNewVersionInfo.VersionInfo versionInfo = intent
							.getParcelableExtra("version_info");
					startAppUpgradeDownload(context, versionInfo);
					break;
				case 3:
					final int musicType = intent.getIntExtra(RING_TYPE_KEY, 0);
					MyRingAudio.getCallMusicPlayer().playRing(musicType, new FastCallBack() {
						@Override
						public void callback(int eventModel, Object ob) {
							// When the RING_MATCH_HUNGUP ring reports event 1, RING_MATCHING is
							// played next with no callback, so the chain stops after one step.
							if (eventModel == 1 && musicType == PhoneNofinceAudio.RING_MATCH_HUNGUP) {
								MyRingAudio.getCallMusicPlayer().playRing(PhoneNofinceAudio.RING_MATCHING, null);
							}
						}
					});
					break;
				case 4:
					startImLogin(); // 重新登录
					break;
				case 5:
					GetInitializeList();
					break;
				case 6:
					// 接收到私聊消息 获取对方用户资料
					long new_msg_userid = intent.getLongExtra("new_msg_userid", 0);
					// 0 is the default for a missing extra, so no lookup is made without an id.
					if (new_msg_userid > 0) {
						receiverMsgGetUserInfo(new_msg_userid, false, null, 0);
					}
					break;
				case 10:
					int channelType = intent.getIntExtra("channelType", -1);
					thirdSharedSuccessRequest(channelType);
					break;
				default:
					break;
				}
			} else if ("com.velnetix.yuai_imloginok".equals(action)) {
				LogUtils.IM_Login_Log("######### 登录成功    ########");
				// IM 登录成功 保存当前登录的IP 地址
				GetServerIp.getInstance().saveCurrentIMServer();
				cancelLoginTimer();
			} else if ("com.velnetix.yuai_imloginfailed".equals(action)) {
				String loginFailureStr = intent.getStringExtra("errmsg");
				String errorCode = intent.getStringExtra("errpwd");
				LogUtils.IM_Login_Log("#########  登录失败->原因:    ########" + loginFailureStr);
				// If either errmsg or errpwd is missing, the retry timer starts. errpwd "1" closes
				// the session and takes the exit path with no retry; any other code also retries.
				if (StringUtils.stringEmpty(loginFailureStr) || StringUtils.stringEmpty(errorCode)) {
					startLoginTimer();
				} else {
					if ("1".equals(errorCode)) // 密码问题
					{
						cancelLoginTimer();
						ImSession.GetInstance().Close();
						IMLoginFailurePassError(loginFailureStr);
					} else {
						startLoginTimer();
					}
				}
			} else if ("com.velnetix.yuai_imkickoff".equals(action)) {
				LogUtils.IM_Login_Log("#########  kickoff    ########");
				// Sound channels are stopped and retries cancelled before the exit path, so the
				// timer does not log the kicked-off user back in.
				ImSession.stopSoundChannels();
				cancelLoginTimer();
				String kickOffReason = intent.getStringExtra("reason");
				IMKickOff(kickOffReason);
			} else if ("com.velnetix.yuai_transportfailed".equals(action)) {
				LogUtils.IM_Login_Log("#########  心跳超时    ########");
				// GetServerIp is asked for its next server entry before the session is closed. The
				// retry timer is cancelled and then started again, so only one retry timer
				// remains.
				GetServerIp.getInstance().getNextIMServerInfo();
				// 释放
				ImSession.GetInstance().Close();
				cancelLoginTimer();
				LogUtils.IM_Login_Log("#########  startLoginTimer    ########");
				startLoginTimer();
			} else if ("com.velnetix.yuai_natrequest".equals(action)) {
				final int scene = intent.getIntExtra("Scene", 0);
				// NatReply with code 2 refuses the request when a phone call is active, a
				// recording is running, room info is showing, or a call window, outgoing call or
				// conversation is already up; otherwise the incoming NAT call is shown.
				if (telephonyCallStateIsRinging() || MessageSoundManager.getCurrentRecordingState()
						|| MainActivity.isshowCurrentEnterRoomInfo) // 当前录音状态
				{
					ImSession.GetInstance().NatReply("", 2);
				} else if (CallInWindow.getInstance().callInWindowIsShow() || Calling_Out_Activity.isRun()
						|| SpeakingActivity.isCurrentSpeaking()) {
					ImSession.GetInstance().NatReply("", 2);
				} else {
					final String peerId = intent.getStringExtra("peerid");
					startCallingInMainActivity(peerId, scene);
				}
			} else if ("com.velnetix.yuai_talkrecvcall".equals(action)) {
				String peerId = intent.getStringExtra("BuddyName");
				int TalkID = intent.getIntExtra("TalkID", 0);
				int UserTip = intent.getIntExtra("UserTip", 0);
				String NatIP = intent.getStringExtra("NatIP");
				int NatPort = intent.getIntExtra("NatPort", 0);
				int KeyValue = intent.getIntExtra("KeyValue", 0);
				int ProxyPort = intent.getIntExtra("ProxyPort", 0);
				Log.i(TAG, "对方信息:--->名称:" + peerId + ",TalkID:" + TalkID + ",IP地址:" + NatIP + ",端口:" + NatPort
						+ ",代理端口:" + ProxyPort);
				// A UserTip of 0 or less, or a running MatchingActivity, drops the call with no
				// reply. Example: a call screen is up and currentTalkId is 42; TalkID 42 gets
				// UserAlerting and TalkID 43 gets UserBusy.
				if (UserTip > 0) {
					if (!MatchingActivity.isRun()) {
						if (CallInWindow.getInstance().callInWindowIsShow() || Calling_Out_Activity.isRun()
								|| SpeakingActivity.isCurrentSpeaking()) {
							if (currentTalkId == TalkID) // 当前正在对话
							{
								ImSession.GetInstance().TalkCallReply(TalkID, "UserAlerting"); // 响铃状态
							} else { // 呼叫过来的时候当前正在通话状态
								ImSession.GetInstance().TalkCallReply(TalkID, "UserBusy"); // 回复区忙状态
							}
						} else {
							if (telephonyCallStateIsRinging() || MessageSoundManager.getCurrentRecordingState()
									|| MainActivity.isshowCurrentEnterRoomInfo) {
								ImSession.GetInstance().TalkCallReply(TalkID, "UserBusy"); // 回复区忙状态
							} else {
								// Alerting is sent and the id recorded before the call UI opens,
								// so repeats of this call match currentTalkId.
								ImSession.GetInstance().TalkCallReply(TalkID, "UserAlerting"); // 响铃状态
								currentTalkId = TalkID;
								startCallingInMainActivity(peerId, TalkID, UserTip, NatIP, NatPort, KeyValue);
							}
						}
					}
				}
			} else if ("com.velnetix.yuai_im_rtp_start".equals(action)) {
				String ip = intent.getStringExtra("ip");
				int port = intent.getIntExtra("port", 0);
				int proxyPort = intent.getIntExtra("proxyPort", 0);
				int keyValue = intent.getIntExtra("keyValue", 0);
				String roomId = intent.getStringExtra("roomId");
				System.out.println("-------------start ip=" + ip + ",port=" + port + ", room:" + roomId);
				// The server ip, port and key are saved so a later room restart can rebuild the
				// engine without this intent.
				AppSharedData.setWebrtcServerIP(ip, port, keyValue);
				// The remote address uses proxyPort, the same port is used to send and receive,
				// echo cancellation and noise suppression are on, and the iSAC codec is chosen.
				getEngine().setRemoteIp(ip, proxyPort, keyValue);
				getEngine().setAudio(true);
				getEngine().setAudioTxPort(port);
				getEngine().setAudioRxPort(port);
				getEngine().setDebuging(false);
				getEngine().setEc(true);
				getEngine().setNs(true);
				getEngine().setAudioCodec(getEngine().getIsacIndex());
				int room = 0;
				try {
					// A missing or non-numeric roomId stays 0, which takes the AGC-on branch with
					// no room info; a positive id turns AGC off, unmutes, and binds the room to
					// the user id cast to int.
					room = Integer.parseInt(roomId);
				} catch (Exception e) {
				}
				if (room > 0) {
					getEngine().setAgc(false);
					getEngine().setMute(0);
					getEngine().setRoomInfo(room, (int) LoginUserSession.getInstance().getUserId());
				} else {
					getEngine().setAgc(true);
				}
				startCall();
			} else if ("com.velnetix.yuai_im_rtp_stop".equals(action)) {
				stopEngine();
			} else if ("com.velnetix.yuai_im_room_restart".equals(action)) {
				// roomId 0 or less does nothing. Otherwise the engine is stopped and rebuilt from
				// saved settings with proxy port 0, the room's mute flag and room info, then
				// started.
				int roomId = intent.getIntExtra("roomId", 0);
				int mute = intent.getIntExtra("mute", 0);
				String ip = AppSharedData.getWebrtcServerIP();
				int port = AppSharedData.getWebrtcServerPort();
				int proxyPort = 0;
				int keyValue = AppSharedData.getWebrtcServerKeyValue();
				if (roomId > 0) {
					stopEngine();
					getEngine().setRemoteIp(ip, proxyPort, keyValue);
					getEngine().setAudio(true);
					getEngine().setAudioTxPort(port);
					getEngine().setAudioRxPort(port);
					getEngine().setDebuging(false);
					getEngine().setEc(true);
					getEngine().setNs(true);
					getEngine().setAudioCodec(getEngine().getIsacIndex());

					getEngine().setAgc(false);
					getEngine().setMute(mute);
					getEngine().setRoomInfo(roomId, (int) LoginUserSession.getInstance().getUserId());
					startCall();
					System.out.println("-------------restart room:" + roomId + ", mute:" + mute);
				}
			} else if ("com.velnetix.yuai_talkrecvmsg".equals(action)) {
				// The extras become a MessageBody. A row is stored in arrival order, and the
				// sender's profile comes from the cache or a lookup before the notification is
				// built.
				long userID = Long.parseLong(intent.getStringExtra("BuddyName")); // 对方ID
				long messageID = intent.getLongExtra("MsgID", 0); // 消息的ID
				String msgType = intent.getStringExtra("MsgType"); // 消息类型
				String content = intent.getStringExtra("Content"); // 消息内容
				int tickTime = intent.getIntExtra("Tick", 0); // 时间
				int drift = intent.getIntExtra("IsDrift", 0);
				// Tick is in seconds and multiplying by a long gives milliseconds without int
				// overflow. Example: 3,000,000 s × 1000 = 3,000,000,000, which is above int's
				// 2,147,483,647.
				long serverTime = tickTime * 1000l;
				MessageBody messageInfo = null;
				int commType;
				if ("text".equals(msgType)) {// 文字
					commType = 0;
					messageInfo = new MessageBody(messageID, System.currentTimeMillis(), serverTime,
							1, userID, content,
							1, null,
							commType, drift);
				} else if ("audio".equals(msgType)) {// 录音
					commType = 1;
					int recrodLength = 0;
					String recordeUrl = null;
					if (!StringUtils.stringEmpty(content)) {
						// Audio content is "<length>_<url>". For example, "15_abc" gives length 15
						// and url "abc". Any other number of parts leaves length 0 and url null.
						String[] urlSize = content.split("_");
						if (null != urlSize && urlSize.length == 2) {
							recrodLength = Integer.parseInt(urlSize[0]);
							recordeUrl = urlSize[1];
						}
					}
					messageInfo = new MessageBody(messageID, System.currentTimeMillis(), serverTime,
							1, userID, recordeUrl, recrodLength,
							1, drift, null);
				} else if ("image".equals(msgType)) {
					commType = 5;
					// Image, gift and private-image messages with empty content leave messageInfo
					// null. Nothing is stored and no notification is shown, but the sender lookup
					// still runs.
					if (!StringUtils.stringEmpty(content)) {
						messageInfo = new MessageBody(messageID, System.currentTimeMillis(),
								serverTime, 1, userID, content,
								1, null, commType, drift);
					}
				} else if ("gift".equals(msgType)) {
					commType = 6;
					if (!StringUtils.stringEmpty(content)) {
						messageInfo = new MessageBody(messageID, System.currentTimeMillis(),
								serverTime, 1, userID, content,
								1, null, commType, drift);
					}
				} else if ("private_image".equals(msgType)) {
					commType = 7;
					if (!StringUtils.stringEmpty(content)) {
						messageInfo = new MessageBody(messageID, System.currentTimeMillis(),
								serverTime, 1, userID, content,
								1, null, commType, drift);
						// 提前下载图片
						ImageUtils.getHeadBitmapByUrl(content, null);
					}
				} else {// 未知格式
					// An unknown type is stored as text (commType 0) whose body is the placeholder
					// string resource.
					commType = 0;
					content = StringUtils.getResourcesString(R.string.chat_no_type_content);
					messageInfo = new MessageBody(messageID, System.currentTimeMillis(), serverTime,
							1, userID, content,
							1, null, commType, drift);
				}
				if (messageInfo != null) { // 按到达顺序保存
					// The database row id is written back into the message before it is broadcast.
					messageInfo._id = DB_Message.CreateMessage(messageInfo);
				}
				// 检测当前用户信息是否已在本地
				JsonLookUserInfoBean.BasicsLookUserInfo basicsLookUserInfo = ChatUserBasicsInfoUtils.getInstance()
						.checkBasicsLookUserInfo(userID);
				// A cached sender is notified at once on this thread; otherwise the lookup builds
				// the notification later from the pool.
				if (basicsLookUserInfo == null) { // 异步去获取用户的基础信息
					receiverMsgGetUserInfo(userID, true, messageInfo, commType);
				} else { // 当前用户资料已在本地
					receiverMessageCreateNotify(basicsLookUserInfo, messageInfo, commType);
				}

			} else if ("com.velnetix.yuai_talksendmsgfailed".equals(action)) {
				String messageID = intent.getStringExtra("msgid");
				String peerid = intent.getStringExtra("peerid");
				// Both ids must be positive before the row is marked failed and the failure is
				// broadcast.
				if (!StringUtils.stringEmpty(messageID)) {
					long msgID = Long.parseLong(messageID);
					long peerID = Long.parseLong(peerid);
					if (msgID > 0 && peerID > 0) {
						DB_Message.UpdateMessageSendFailure(msgID, peerID);
						SendBroadCastToServiceUtils.sendBroad_MessageFailure(msgID, peerID);
					}
				}
			} else if ("com.velnetix.yuai_natstop".equals(action) || "com.velnetix.yuai_talkclearcall".equals(action)
					|| "com.abo.yuai.telephony.call_in.action".equals(action)) {
				// Only the telephony call-in action also hangs up the in-app call. All three
				// actions remove the floating window and restore the keyguard.
				if ("com.abo.yuai.telephony.call_in.action".equals(action)) {
					CallInWindow.getInstance().hangUpCallIn(context);
				}
				CallInWindow.getInstance().removeFloatView();
				reenableKeyguard();
			} else if ("com.velnetix.yuai.chat_room_mute_state_update_action".equals(action)) {
				// A missing extra defaults to mute state 1.
				int muteState = intent.getIntExtra("com.velnetix.yuai.chat_room_mute_state", 1);
				getEngine().setMute(muteState);
				System.out.println("---------------  setMute " + muteState + " --------------");
			}
		}
	}
}
