/*
 * Runs the in-call screen for a voice session. Setup reads the call type, peer id, face path and
 * optional call-in info from the launching intent, starts sound through ImSession, registers a
 * receiver for call, earphone and message broadcasts, and hands profile loading and the call timer
 * to a SpeakingController. The controller calls back into updateUserBaseInfo, updateCurrentTimer
 * and the follow methods to refresh the views. Every hang-up path picks its ImSession teardown by
 * speakType, and finish stops sound channels. A static flag marks an active call from setup until
 * onDestroy, and while resumed the proximity sensor toggles a screen-off wake lock.
 */
package com.velnetix.yuai.ui.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.json.BasicsUserInfo;
import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.media.CallAudioVolume;
import com.velnetix.yuai.net.ImageLoaderUtils;
import com.velnetix.yuai.service.AbaoYuaiService;
import com.velnetix.yuai.service.SendBroadCastToServiceUtils;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.activity.chat.MessageBody;
import com.velnetix.yuai.ui.activity.friend.details.LookGiftShoppingActivity;
import com.velnetix.yuai.ui.activity.setting.TopUpCoinsActivity;
import com.velnetix.yuai.ui.controller.call.SpeakingController;
import com.velnetix.yuai.ui.dialog.CustomizeDialogs;
import com.velnetix.yuai.ui.utils.CallInWindow;
import com.velnetix.yuai.ui.utils.NotificationHelper;
import com.velnetix.yuai.ui.view.animation.ChatGiftAnimation;
import com.prirabex.voicegames.voip.ImSession;

public class SpeakingActivity extends BaseActivity implements View.OnClickListener,SensorEventListener{
	// 打开界面的入口
	public static final String TAG = "SpeakingActivity";
	/**
	 * Used in two ways: this class sends it when a face load completes while no background is set
	 * yet, and its own receiver picks it up to redraw the avatar and blurred background.
	 */
	public static final String USER_HEAD_RELOAD = "UserHeadReload";
	static public final String SPEAK_TYPE = "speak_type";
	static public final String SPEAK_USER_ID = "user_id";
	static public final String CALL_IN_INFO = "call_in_info";
	static public final String USER_FACE = "User_face";
	static public final String USER_SEX = "User_sex";
	/**
	 * Static, so it is shared across instances; it is true from initViewsUIController until
	 * onDestroy and is read through isCurrentSpeaking.
	 */
	private static boolean speaking = false; // 当前是否正在通话

	/**
	 * Branches on this value: 1 and 4 reply "UserReceived" on setup and hang up via TalkHungup, 2
	 * and 3 stop with NatStop, and only 1 shows the switch layout and also calls TalkLeave on
	 * hang-up.
	 */
	public int speakType = 0;
	String facePath = null;
	int userSex = 0;
	private long mFriendID;
	/**
	 * Set only from call-in info, otherwise it stays 0; talkclearcall broadcasts are matched
	 * against it.
	 */
	private int mTalkID;

	private SpeakReceiver speakReceiver = null;
	private RelativeLayout speakActivityLayout;
	private ImageView friendImage;
	private TextView buddyNameText;
	private ImageView hangUpImage;
	private ImageView voiceImage;
	private Button switchButton;
	private TextView addFriendText;
	private ImageView bottomRightGift;
	private LinearLayout switchLayout;
	private TextView showTimerText;
	public SpeakingController callingController;

	/**
	 * Reloaded from AppSharedData on each resume, flipped by the voice button and forced by the
	 * earphone broadcasts.
	 */
	private boolean speakIsOpen = true;// 声音开启标识
	/**
	 * Set on every local hang-up path so that a later talkclearcall for this talk neither plays
	 * the peer-hangup ringtone nor finishes a second time.
	 */
	private boolean isHangUp = false;

	private Sensor mSensor = null;
	private SensorManager mManager;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private JsonLookUserInfoBean.BasicsLookUserInfo userInfo;
	private ChatGiftAnimation m_ChatGiftAnimation = null;
	public static boolean isCurrentSpeaking()
	{
		return speaking;
	}
	public CallInWindow.CallParameteInfo callParameteInfo;
	@Override
	public int getContentViewLayoutId() {
		return R.layout.call_speaking_activity;
	}

	@Override
	public void initViewsUIController() {
		speaking = true;
		callingController = new SpeakingController(this);
		speakType = getIntent().getIntExtra(SPEAK_TYPE, 0);
		// When this is 0, the call-in user id below fills it in.
		mFriendID = getIntent().getIntExtra(SPEAK_USER_ID, 0);
		facePath = getIntent().getStringExtra(USER_FACE);
		userSex = getIntent().getIntExtra(USER_SEX, 0);
		String friendIdStr = null;

		// 如果是呼入状态，那么收到了呼入信息
		if (getIntent().getSerializableExtra(CALL_IN_INFO) != null) {
			callParameteInfo = (CallInWindow.CallParameteInfo) getIntent().getSerializableExtra(CALL_IN_INFO);
			if (callParameteInfo != null) {
				mTalkID = callParameteInfo.talkId;
				if (!StringUtils.stringEmpty(callParameteInfo.callInUserID)) {
					friendIdStr = callParameteInfo.callInUserID;
				}
			}
		}
		if (speakType == 1
				|| speakType == 4) {
			// The reply is sent with mTalkID, so for these types it is 0 unless call-in info was
			// present.
			ImSession.GetInstance().TalkCallReply(mTalkID,
					"UserReceived");
		}

		// Example: user_id is missing (0) and callInUserID is "12345", so mFriendID becomes 12345;
		// a non-numeric string makes Long.parseLong throw NumberFormatException.
		if (mFriendID == 0 && !StringUtils.stringEmpty(friendIdStr)) {
			mFriendID = Long.parseLong(friendIdStr);
		}
		ImSession.startSound();

		speakReceiver = new SpeakReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velnetix.yuai_talkclearcall");
		filter.addAction("com.velnetix.yuai_transportfailed");
		filter.addAction("com.velnetix.yuai_natstop");
		filter.addAction(USER_HEAD_RELOAD);
		filter.addAction("com.velnetix.yuai.Earphone.insertion.action");
		filter.addAction("com.velnetix.yuai.Earphone.pull.out.action");
		filter.addAction("com.abo.yuai.telephony.call_in.action");
		filter.addAction("com.velnetix.yuai.speaking_rtpreceive_failed_action");
		filter.addAction("com.velnetix.yuai.message_receiver_action");
		// From Android 13 the receiver is registered as not exported, so other apps cannot deliver
		// to it; older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(speakReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(speakReceiver, filter);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Without a proximity sensor, mManager and wakeLock stay null and registerSensor does
		// nothing.
		if (AppUtils.SensorIsAvailable(this)) {
			initSensorManager();// 初始化
		}
		m_ChatGiftAnimation = (ChatGiftAnimation) this.findViewById(R.id.chating_boxMainAmtion);
	}

	@Override
	public BaseController getUIController() {
		return callingController ;
	}
	public void initSensorManager() {
		this.powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
		// While held, this lock type turns the screen off when the proximity sensor reports the
		// device is near.
		this.wakeLock = this.powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
		this.mManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
		this.mSensor = mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	public void registerSensor() {
		if (mManager != null && AppUtils.SensorIsAvailable(this))
			mManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void unRegisterSensor() {
		// Releasing a lock that is not held can throw, hence the catch; pause always tries the
		// release.
		if (AppUtils.SensorIsAvailable(this)) {
			if (wakeLock != null) {
				try {
					this.wakeLock.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.e(TAG, "Wakelock reference is null");

			}
			if (mManager != null) {
				mManager.unregisterListener(this);
			}
		}
	}

	@Override
	public void initViewsAndListeners() {
		speakActivityLayout = (RelativeLayout) findViewById(R.id.speaking_activity);
		friendImage = (ImageView) findViewById(R.id.friend_con);
		buddyNameText = (TextView) findViewById(R.id.show_buddy_name);

		// Shows the face from the intent at once, before the controller's profile lookup replaces
		// it.
		if (!StringUtils.stringEmpty(facePath)) {
			System.out.println("-----peer faceUrl :" + facePath);
			ImageLoaderUtils.loadImageToRound( facePath,	 friendImage);
		}


		hangUpImage = (ImageView) findViewById(R.id.hang_up_button);
		hangUpImage.setOnClickListener(this);
		voiceImage = (ImageView) findViewById(R.id.voice_btn);
		voiceImage.setOnClickListener(this);

		switchButton = (Button) findViewById(R.id.switch_btn);
		switchButton.setOnClickListener(this);
		switchLayout = (LinearLayout) findViewById(R.id.switch_btn_layout);
		addFriendText = (TextView) findViewById(R.id.add_friend_tips);
		bottomRightGift = (ImageView) findViewById(R.id.gift_icon);
		bottomRightGift.setOnClickListener(this);
		showTimerText = (TextView) findViewById(R.id.show_timer);
		// Needs callingController and facePath from initViewsUIController, and the profile is
		// requested only for a positive id.
		if (mFriendID > 0)
			callingController.getUserBasicsInfo(mFriendID);

		// Only type 1 shows the switch layout; type 0 or any other value keeps the layout's own
		// visibility.
		if (speakType == 2
				|| speakType == 3) {
			switchLayout.setVisibility(View.GONE);

		} else if (speakType == 1) {
			switchLayout.setVisibility(View.VISIBLE);

		} else if (speakType == 4) {
			switchLayout.setVisibility(View.GONE);

		}
		addFriendText.setVisibility(View.VISIBLE);
		// Resets the displayed time before the controller starts counting.
		updateCurrentTimer("00:00");
		callingController.startTimer(speakType);

	}
	@Override
	protected void onResume() {
		super.onResume();

		speakIsOpen = AppSharedData.getAudioManagerIsOpen();

		ViewUtils.updateSpeakButtonState(voiceImage, speakIsOpen,false,false);
		callingController.setIsInSpeakingUi(true);
		// The first resume after creation keeps any notification; later ones, such as returning
		// after Home, cancel notification 1.
		if (isFirstIntoSpeaking) {
			isFirstIntoSpeaking = false;
		}else {
			NotificationHelper.cancel(1);
		}
		registerSensor();
	}
	@Override
	protected void onPause() {
		super.onPause();
		callingController.setIsInSpeakingUi(false);
		unRegisterSensor();
	}
	@Override
	protected void onStop() {
		super.onStop();
		callingController.setIsInSpeakingUi(false);
	}
	/**
	 * 开始礼物动画的执行
	 * @param giftUrl
	 */
	private void startGiftAnmantion(String giftUrl){
		// A gift that arrives while an animation is playing is dropped. The bitmap is read only
		// from the local file store under a name taken from the URL, so nothing plays if it is not
		// stored there.
		if ( m_ChatGiftAnimation!=null && !m_ChatGiftAnimation.m_playing) {
			if (!StringUtils.stringEmpty(giftUrl)) {
				String lightImageName = NetworkUtils.getNetUrlNameBy(giftUrl);
				Bitmap lightBitMap = FileManager.GetBitmap(
						FileManager.FileType.Initialize, lightImageName);
				if (lightBitMap != null) {
					m_ChatGiftAnimation.start(lightBitMap, false);
				}
			}
		}

	}
	private boolean isFirstIntoSpeaking=true;
	// 计时器设置通话时间
	public void updateCurrentTimer(String showText) {
		// The controller gets the same text before the view shows it.
		callingController.setSpeakingTime(showText);
		SpannableString spanText = new SpannableString(showText);

		spanText.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
				spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		this.showTimerText.setText(spanText);
	}

	/**
	 * Null means no face bitmap has been applied yet; the face-load callback sends
	 * USER_HEAD_RELOAD only in that state.
	 */
	private String lastSetBackgroundUrl = null;
	public void updateUserInfoUI(Object userObject)
	{
		String friendName = null;
		if (userObject instanceof JsonLookUserInfoBean.BasicsLookUserInfo) {
			JsonLookUserInfoBean.BasicsLookUserInfo  infoBean = (JsonLookUserInfoBean.BasicsLookUserInfo) userObject;
			friendName=infoBean.nickname;
			// face wins over thumb; if both are empty, the earlier facePath is kept.
			if (!StringUtils.stringEmpty(infoBean.face))
				facePath = infoBean.face;
			else if (!StringUtils.stringEmpty(infoBean.thumb)) {
				facePath = infoBean.thumb;
			}
		}
		else if(userObject instanceof BasicsUserInfo)
		{
			BasicsUserInfo infoBean = (BasicsUserInfo) userObject;
			friendName = infoBean.nickname;
			if (!StringUtils.stringEmpty(infoBean.face))
				facePath = infoBean.face;
			else if (!StringUtils.stringEmpty(infoBean.thumb)) {
				facePath = infoBean.thumb;
			}
		}

		// With no nickname, the numeric peer id is shown instead.
		if (!StringUtils.stringEmpty(friendName)) {
			buddyNameText.setText(friendName);
		} else {
			buddyNameText.setText(String.valueOf(mFriendID));
		}

		if (!StringUtils.stringEmpty(facePath)) {

			// When this returns null, lastSetBackgroundUrl is reset below, so a later callback
			// broadcasts USER_HEAD_RELOAD and the receiver tries the load again.
			Bitmap faceResource  = ImageUtils.getMaxBigZoomBitmap(facePath,new FastCallBack() {

				@Override
				public void callback(int eventModel, Object ob) {
					if (lastSetBackgroundUrl==null) {
						Intent intent = new Intent(USER_HEAD_RELOAD);
						AppContext.getInstance().getApplication().sendBroadcast(intent);
					}
				}
			});

			if (faceResource!=null) {
				lastSetBackgroundUrl=facePath;
				if ((faceResource!=null)) {
					Bitmap bmp_roundtube = ImageUtils.toRoundBitmap(faceResource);
					friendImage.setImageBitmap(bmp_roundtube);
				}
				// The full bitmap, blurred with radius 20, becomes the screen background, while
				// the avatar gets a round crop.
				speakActivityLayout.setBackgroundDrawable(new BitmapDrawable(ImageUtils.fastblur(SpeakingActivity.this, faceResource,20)));
			}else {
				lastSetBackgroundUrl=null;
			}

		}
	}

	// 设置用户的基本信息
	public void updateUserBaseInfo(JsonLookUserInfoBean userLoginInfo) {
		// A response with null data leaves the views unchanged.
		if (userLoginInfo.data!=null) {
			JsonLookUserInfoBean.BasicsLookUserInfo  basicsUserInfo = userLoginInfo.data;
			if (basicsUserInfo!=null) {
				this.userInfo = basicsUserInfo;
				updateUserInfoUI(this.userInfo);
			}
		}

	}

	@Override
	public void onClick(View v) {
		Bundle  bundle ;
		switch (v.getId()) {
		case R.id.gift_icon:
			bundle = new Bundle();
			bundle.putLong("friend_id_key", this.mFriendID);
			AppUtils.startForwardActivity(this, LookGiftShoppingActivity.class, false, bundle);
			break;
		case R.id.voice_btn:
			// Only the local flag and the button change here; the third argument is true just for
			// this user click and false for resume and earphone updates.
			speakIsOpen = !speakIsOpen;
			ViewUtils.updateSpeakButtonState(voiceImage, speakIsOpen,true,false);
			break;
		case R.id.switch_btn:
			// Unlike the hang-up button, this path sends no close broadcast and no TalkLeave; type
			// 1 also plays ringtone 3.
			isHangUp = true;
			if (speakType == 1) {
				talkHungUp(mTalkID);
				SendBroadCastToServiceUtils.sendBroad_PlayRingtone(3);
			}
			if (speakType == 4) {
				talkHungUp(mTalkID);

			}
			if (speakType == 2
					|| speakType == 3) {
				ImSession.GetInstance().NatStop();
			}
			finish();
			break;
		case R.id.hang_up_button:

			clickHungUpButton();
			break;

		default:
			break;
		}

	}



	public void clickHungUpButton() {
		// Set before teardown so the receiver's talkclearcall handling skips its ringtone and
		// finish.
		isHangUp = true;
		sendBroadcast(new Intent("com.velnetix.yuai.matcha.activity.close"));
		if (speakType == 1) {
			talkHungUp(mTalkID);
			ImSession.GetInstance().TalkLeave();
		}
		else if (speakType == 4) {
			talkHungUp(mTalkID);
		}
		else if (speakType == 2
				|| speakType == 3) {
			ImSession.GetInstance().NatStop();
		}
		finish();
	}
	public void talkHungUp(int talkID) {
		// Sound stops before the hang-up is sent; finish stops the channels again.
		ImSession.stopSoundChannels();
		ImSession.GetInstance().TalkHungup(talkID);
	}

	public void updateFollowSuccess() {
		if (addFriendText != null) {
			addFriendText.setText("你已关注了对方");
		}
	}
	public void updateFollowFailure(String strFailure) {
		if (addFriendText != null && !StringUtils.stringEmpty(strFailure)) {
			addFriendText.setText(strFailure);
		}
	}

	// 点击返回键之后
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed, so the call ends only through the buttons or the broadcasts.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The earphone, call-in and message actions form one exclusive chain; each remaining action is
	 * checked by its own if. All touch views directly.
	 */
	public class SpeakReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.velnetix.yuai.Earphone.insertion.action".equals(action)) {
				speakIsOpen = false;
				ViewUtils.updateSpeakButtonState(voiceImage, speakIsOpen, false, false);
			}else if ("com.velnetix.yuai.Earphone.pull.out.action".equals(action)) {
				speakIsOpen = true;
				ViewUtils.updateSpeakButtonState(voiceImage, speakIsOpen, false, false);
			}else if ("com.abo.yuai.telephony.call_in.action".equals(action)) {
				// An incoming phone call runs both NatStop and TalkHungup, whatever speakType is.
				isHangUp = true;
				sendBroadcast(new Intent("com.velnetix.yuai.matcha.activity.close"));
				// 1、停止呼叫
				ImSession.GetInstance().NatStop();

				// 2、停止方法
				talkHungUp(mTalkID);
				finish();
			}else if ("com.velnetix.yuai.message_receiver_action".equals(action)) {
				long userID = intent.getLongExtra("friend_id", 0);
				// Only messages from the current peer count. A gift needs commType 6,
				// msg_send_type 1 and a body that splits on "_" into at least 4 parts, the third
				// being the URL: "a_b_c_d" gives "c".
				if (userID > 0 && userID==mFriendID) {
					if (intent.getSerializableExtra("msg_info")!=null) {
						MessageBody messageBody =(MessageBody) intent.getSerializableExtra("msg_info");
						if (messageBody!=null) {
							if (messageBody.commType == 6 && messageBody.msg_send_type ==1) {
								// 开始动画检测
								String giftMessageBody	= messageBody.msg_body;

								if (!StringUtils.stringEmpty(giftMessageBody)) {
									String[] giftBodyContent = giftMessageBody.split("_");
									if (giftBodyContent != null && giftBodyContent.length >= 4) {
										String giftUrl = giftBodyContent[2];
										if (!StringUtils.stringEmpty(giftUrl)) {
											startGiftAnmantion(giftUrl);
										}
									}

								}
							}

						}
					}
				}

			}

			if ("com.velnetix.yuai_talkclearcall".equals(action)) {
				// A TalkID that does not match the current talk is only logged.
				int currentTalkID = intent.getIntExtra("TalkID", 0);
				int goldfinished = intent.getIntExtra("GoldFinished", 0);
				if (mTalkID == currentTalkID) {
					ImSession.stopSoundChannels();
					// GoldFinished above 0 plays ringtone 8 and shows the dialog, leaving the
					// screen open until a button is pressed. Otherwise, unless hung up locally,
					// type 1 plays ringtone 1 and others 9, then the screen finishes.
					if (goldfinished > 0) {
						SendBroadCastToServiceUtils.sendBroad_PlayRingtone(8);
						showGoldFinishedDialog();
					} else {
						if (!isHangUp) {
							if (speakType == 1) {
								SendBroadCastToServiceUtils
										.sendBroad_PlayRingtone(1);
							} else {
								SendBroadCastToServiceUtils
										.sendBroad_PlayRingtone(9);
							}
							finish();
						}
					}

					Log.i(TAG, "对方挂断电话!");
				}
				else {
					Log.e(TAG, "对方挂断电话,但是ID不同????????");
				}
			}
			if ("com.velnetix.yuai_natstop".equals(action)) {
				// Unlike talkclearcall, this action checks neither the talk id nor isHangUp.
				int i = intent.getIntExtra("GoldFinished", 0);
				Log.i(TAG, "对方挂断电话!");
				ImSession.stopSoundChannels();
				if (i > 0) {
					SendBroadCastToServiceUtils.sendBroad_PlayRingtone(8);
					showGoldFinishedDialog();
				} else {
					SendBroadCastToServiceUtils
							.sendBroad_PlayRingtone(9);
					finish();
				}

			}
			if ("com.velnetix.yuai_transportfailed".equals(action)) {
				Log.i(TAG, "心跳超时了!");
			}
			/**
			 * 如果接听端 没有收到RTP包。。。。
			 */
			if ("com.velnetix.yuai.speaking_rtpreceive_failed_action".equals(action)) {
				// Handled exactly like pressing the hang-up button.
				clickHungUpButton();

			}

			if (USER_HEAD_RELOAD.equals(action)) {
				// A null callback here means a failed reload sends no further USER_HEAD_RELOAD, so
				// the reload cannot loop.
				Bitmap faceResource  = ImageUtils.getMaxBigZoomBitmap(facePath,null);
				if (faceResource!=null) {
					lastSetBackgroundUrl=facePath;
					if ((faceResource!=null)) {
						Bitmap bmp_roundtube = ImageUtils.toRoundBitmap(faceResource);
						friendImage.setImageBitmap(bmp_roundtube);
					}
					speakActivityLayout.setBackgroundDrawable(new BitmapDrawable(ImageUtils.fastblur(SpeakingActivity.this, faceResource,20)));
				}else {
					lastSetBackgroundUrl=null;
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Notification 1 is cancelled only if the controller holds a notification.
		if (callingController.notification!=null) {
			NotificationHelper.cancel(1);
		}
		if (speakReceiver != null) {
			unregisterReceiver(speakReceiver);
			speakReceiver = null;
		}
		callingController.stopTimer();
		// Restores the audio mode, clears the static flag and re-enables the keyguard after the
		// timer stops.
		CallAudioVolume.Instance().setModelReduction();
		speaking =false;
		AbaoYuaiService.reenableKeyguard();
	}

	@Override
	public void finish() {

		super.finish();
		// Skips the enter animation and plays the close animation; sound channels stop on every
		// finish.
		overridePendingTransition(0, R.anim.activity_close);
		ImSession.stopSoundChannels();
	}

	public void showGoldFinishedDialog() {

		CustomizeDialogs customizeDialogs = new CustomizeDialogs(this);
		customizeDialogs.setMessage("金币不足剩余通话，请充值金币");
		customizeDialogs.setTitleText("金币余额不足");
		customizeDialogs.setButtonText("取消", "去充值");
		// The dialog can only be closed with its buttons: left dismisses and finishes, right
		// dismisses and opens TopUpCoinsActivity.
		customizeDialogs.setCanceledOnTouchOutside(false);
		customizeDialogs.setCancelable(false);
		customizeDialogs
				.setButtonProperty(new CustomizeDialogs.IDialogsCallBack() {

					@Override
					public void DialogsCallBack(
							CustomizeDialogs.ButtonType buttonType,
							CustomizeDialogs thisDialogs) {
						switch (buttonType) {
						case leftButton:
							customizeDialogs.dismiss();
							SpeakingActivity.this.finish();
							break;
						case rightButton:
							customizeDialogs.dismiss();
							AppUtils.startForwardActivity(SpeakingActivity.this,TopUpCoinsActivity.class, true);
							break;
						default:
							break;
						}

					}
				});
		customizeDialogs.show();
	}
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}
	@Override
	public void onSensorChanged(SensorEvent event) {
				// A reading of 0 means near and takes the lock if free; any other reading releases
				// a held lock. setReferenceCounted(false) lets one release drop it however many
				// acquires came before.
				float[] values = event.values;
				if ((values != null)
						&& (event.sensor.getType() == Sensor.TYPE_PROXIMITY))
					if (values[0] == 0.0D) {
						// The listener is registered only after initSensorManager, so wakeLock is
						// set here.
						if (!wakeLock.isHeld())
							wakeLock.acquire();
					}
						else if (wakeLock.isHeld()) {
						wakeLock.setReferenceCounted(false);

					try {
						wakeLock.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
	@Override
	public void keyCodePressedHome() {

		// Pressing Home posts the in-call notification with the peer's face, which the next resume
		// or onDestroy cancels.
		NotificationHelper.inSpeakingNotify(this,ImageUtils.getMaxBigZoomBitmap(facePath, null));
	}

}
