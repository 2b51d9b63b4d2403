/*
 * Runs the incoming call screen, from ringing through to answering, declining or timing out. On
 * creation it sends a broadcast, takes the talk id and caller id from the intent, and starts the
 * ringtone and vibration if the saved settings allow. It then starts a 60-second timer that tears
 * the call down if no one answers. The GlowPadView trigger either forwards to SpeakingActivity
 * with the call data or hangs up. A talk id of 0 selects the NAT reply path and any other id the
 * talk reply path. A receiver closes the screen when the call is stopped, cleared for this talk
 * id, or ended by its third action. onDestroy stops the ringtone, vibration, receiver, ping loop
 * and timer, and clears the static running flag.
 */
package com.velnetix.yuai.ui.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.media.CallAudioVolume;
import com.velnetix.yuai.media.MyRingAudio;
import com.velnetix.yuai.net.GetServerIp;
import com.velnetix.yuai.net.ImageLoaderUtils;
import com.velnetix.yuai.service.AbaoYuaiService;
import com.velnetix.yuai.service.SendBroadCastToServiceUtils;
import com.velnetix.yuai.ui.controller.call.Calling_In_Controller;
import com.velnetix.yuai.ui.utils.CallInWindow;
import com.velnetix.yuai.ui.view.glowpadview.GlowPadView;
import com.prirabex.voicegames.voip.ImSession;

public class Calling_In_Activity extends BaseActivity implements
		View.OnClickListener, GlowPadView.OnTriggerListener {

	private Calling_In_Controller callingController;
	private LinearLayout activityLayout;
	private ImageView friendImage;
	private TextView firndNameText;
	private TextView strangeSceneText;
	private TextView talkTimeText;
	public static final String TAG = "Calling_In_Activity";
	private Vibrator vibrator;
	/**
	 * 0 means the intent had no caller id, and then no user info is requested.
	 */
	private long friendID = 0;
	/**
	 * 0 selects the NAT reply path in onTrigger and hangUp. Any other value is answered through
	 * TalkCallReply with this id.
	 */
	private int talkID = 0; // 好友打电话过来
	private CallingInReceiver callInReceiver;
	private GlowPadView mGlowPadView;
	String facePath = null;
	int userSex = 0;
	private boolean voiceSelected;
	private boolean vibrationSelected;
	/**
	 * Stays true until the user triggers the pad or the timer fires, so the timeout only tears
	 * down an unanswered call.
	 */
	private boolean currentIsWaiting = true;
	private CountDownTimer connectTimer = null;
	/**
	 * Timeout in milliseconds, i.e. 60 seconds.
	 */
	private int waitLongTime = 60000;
	public CallInWindow.CallParameteInfo callParameteInfo;
	Handler handler = new Handler();
	/**
	 * Static, so it is shared across instances. It is set in initViewsUIController and cleared in
	 * onDestroy.
	 */
	private static boolean activityRun = false;

	public static boolean isRun() {
		return activityRun;
	}

	@Override
	public int getContentViewLayoutId() {
		return R.layout.call_calling_activity;
	}

	@Override
	public void initViewsUIController() {
		sendBroadcast(new Intent("com.velnetix.yuai.playing.calling"));
		activityRun = true;
		callingController = new Calling_In_Controller(this);
		if (getIntent().getSerializableExtra("call_in_info") != null) {
			callParameteInfo = (CallInWindow.CallParameteInfo) getIntent()
					.getSerializableExtra("call_in_info");
			if (callParameteInfo != null) {
				talkID = callParameteInfo.talkId;
				if (!StringUtils.stringEmpty(callParameteInfo.callInUserID)) {
					// Long.parseLong throws NumberFormatException if the id is not numeric.
					friendID = Long.parseLong(callParameteInfo.callInUserID);
				}
			}
		}

		voiceSelected = AppSharedData.voiceIsSelected();
		vibrationSelected = AppSharedData.vibrationIsSelected();

		if (voiceSelected) {
			// 播放来电铃声
			SendBroadCastToServiceUtils.sendBroad_PlayRingtone(2);
		}

		if (vibrationSelected) {
			// 收电话震动周期
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Per Vibrator semantics the pattern is: wait 200 ms, vibrate 200 ms, pause 100 ms,
			// vibrate 2500 ms. Repeat index 0 loops it until cancel.
			long[] patter = { 200, 200, 100, 2500 };

			vibrator.vibrate(patter, 0); // 循环
		}

		startTimeOutTimer();
	}

	public void startTimeOutTimer() {

		// Any earlier timer is cancelled first so two timeouts never run at once.
		if (connectTimer != null) {
			connectTimer.cancel();
			connectTimer = null;
		}

		connectTimer = new CountDownTimer(waitLongTime, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {

				// Does nothing if the call was already answered or declined.
				if (currentIsWaiting) {
					currentIsWaiting = false;
					MyRingAudio.getCallMusicPlayer().stopPlaying();
					if (vibrator != null) {
						vibrator.cancel();
					}

					ImSession.stopSoundChannels();

					ImSession.GetInstance().NatStop();
					AbaoYuaiService.reenableKeyguard();

					Calling_In_Activity.this.finish();

				}

			}
		};

		connectTimer.start();
	}

	public void cancelTimer() {
		if (connectTimer != null) {
			connectTimer.cancel();
			connectTimer = null;
		}
	}

	@Override
	public BaseController getUIController() {
		return callingController;
	}

	@Override
	public void initViewsAndListeners() {
		// 保持屏幕常亮
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		activityLayout = (LinearLayout) findViewById(R.id.call_activity_layout);
		// An alpha of 200 out of 255 makes the background partly see-through.
		activityLayout.getBackground().setAlpha(200);

		friendImage = (ImageView) findViewById(R.id.friend_image);
		firndNameText = (TextView) findViewById(R.id.show_user_nickName);
		talkTimeText = (TextView) findViewById(R.id.show_last_callTime);
		strangeSceneText = (TextView) findViewById(R.id.show_strange_user_scene);

		mGlowPadView = (GlowPadView) findViewById(R.id.glow_pad_view);
		mGlowPadView.setOnTriggerListener(this);

		mGlowPadView.setShowTargetsOnIdle(true);

		callInReceiver = new CallingInReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velnetix.yuai_natstop");
		filter.addAction("com.velnetix.yuai_talkclearcall");
		filter.addAction("com.abo.yuai.telephony.call_in.action");

		// The flag overload exists from API 33. RECEIVER_NOT_EXPORTED keeps other apps' broadcasts
		// out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(callInReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(callInReceiver, filter);
		}

		// Without a caller id, talkTimeText keeps the visibility the layout gives it.
		if (friendID == 0) {
			Log.e(TAG, "friend id is empty!");
		} else {
			talkTimeText.setVisibility(View.VISIBLE);
			// 拿取好友信息
			callingController.getUserBasicsInfo(friendID);
		}

		// 开始ping 动画
		handler.postDelayed(runnable, 1000);
	}

	/**
	 * The avatar path prefers face, then thumb. If both are empty, facePath keeps its previous
	 * value.
	 */
	public void updateUserInfoUI(JsonLookUserInfoBean.BasicsLookUserInfo userInfo) {
		if (userInfo != null) {
			firndNameText.setText(userInfo.nickname);

			if (!StringUtils.stringEmpty(userInfo.face)) {
				facePath = userInfo.face;
			} else {
				if (!StringUtils.stringEmpty(userInfo.thumb)) {
					facePath = userInfo.thumb;
				}
			}

			userSex = userInfo.sex;

			// 用户头像
			if (!StringUtils.stringEmpty(facePath))
				ImageLoaderUtils.loadImageToRound(facePath, friendImage);

			// The extra line is shown only when the caller's sex is 0 and the current user's is 1.
			if (userInfo.sex == 0
					&& LoginUserSession.getInstance().getCurrentSex() == 1) {
				strangeSceneText.setText("呼叫你【接听电话赚积分提高星级】");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Runs however the screen ended, so ringing, vibration, the receiver, pings and the timer
		// are all released here.
		MyRingAudio.getCallMusicPlayer().stopPlaying();

		if (vibrator != null)
			vibrator.cancel();

		if (callInReceiver != null) {
			unregisterReceiver(callInReceiver);
			callInReceiver = null;
		}

		handler.removeCallbacks(runnable);
		cancelTimer();
		activityRun = false;
		// 恢复免提
		CallAudioVolume.Instance().setModelReduction();
	}

	public class CallingInReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (!StringUtils.stringEmpty(action)) {
				// A stopped call just closes the screen, without sending any reply.
				if ("com.velnetix.yuai_natstop".equals(action)) {

					if (vibrator != null)
						vibrator.cancel();

					finish();
				}

				if ("com.velnetix.yuai_talkclearcall".equals(action)) {
					int id = intent.getIntExtra("TalkID", 0);

					// A clear for another talk, or any clear while talkID is 0, is ignored.
					if (Calling_In_Activity.this.talkID == id
							&& Calling_In_Activity.this.talkID != 0) {
						if (vibrator != null)
							vibrator.cancel();
						finish();
					}
				}

				if ("com.abo.yuai.telephony.call_in.action".equals(action)) {

					// The third action declines the current call before closing.
					hangUp(talkID);

					finish();
				}
			}

		}
	}

	@Override
	public void onGrabbed(View v, int handle) {

	}

	@Override
	public void onReleased(View v, int handle) {
		// Restarts the ping animation when the handle is let go.
		mGlowPadView.ping();
	}

	@Override
	public void onTrigger(View v, final int target) {
		// Ringing, vibration and the timer stop first, so the timeout cannot fire after the user
		// answers or declines.
		MyRingAudio.getCallMusicPlayer().stopPlaying();
		currentIsWaiting = false;
		cancelTimer();
		if (vibrator != null) {
			vibrator.cancel();
		}

		final int resId = mGlowPadView.getResourceIdForTarget(target);
		switch (resId) {
		case R.drawable.ic_item_answer:

			Bundle bundle = new Bundle();
			// PP话友(改为语音通供表使用)
			if (talkID == 0) {
				bundle.putInt("speak_type", 2);// 类型为P2P
				// Answering the NAT path sends reply code 0. hangUp sends 1.
				ImSession.GetInstance().NatReply(
						GetServerIp.getInstance().getNatServers(), 0);
			}
			// 好友通话(语音通信)
			else {
				bundle.putInt("speak_type", 4);
			}
			// 设置来电数据
			bundle.putSerializable("call_in_info", callParameteInfo);
			// facePath and userSex are only set if updateUserInfoUI ran before the answer.
			bundle.putString("User_face", facePath);
			bundle.putInt("User_sex", userSex);
			bundle.putString("user_id", String.valueOf(friendID));
			AppUtils.startForwardActivity(this, SpeakingActivity.class, false,
					bundle);
			finish();

			break;

		case R.drawable.ic_item_hangup:

			hangUp(talkID);

			finish();

			break;

		}

	}

	/**
	 * Sends a decline on the path matching talkID, then broadcasts a close action and re-enables
	 * the keyguard.
	 */
	public void hangUp(int talkID) {

		// PP通话
		if (talkID == 0) {
			ImSession.GetInstance().NatReply("", 1);
		}
		// 好友通话
		else {
			ImSession.GetInstance().TalkCallReply(talkID,
					"UserBusy");
		}

		// 拆除匹配前的帐号p2p发送等待通道
		sendBroadcast(new Intent("com.velnetix.yuai.matcha.activity.close"));
		AbaoYuaiService.reenableKeyguard();
	}

	@Override
	public void onGrabbedStateChange(View v, int handle) {

	}

	
	 @Override
	 public void finish() {
	 // The fade transition applies to every close, including the timeout and receiver paths.
	 super.finish();
	 overridePendingTransition(android.R.anim.fade_in,
	 android.R.anim.fade_out);
	 }

	@Override
	public void onFinishFinalAnimation() {

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the call can only be ended through the glow pad, the timer or a
		// broadcast.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			mGlowPadView.ping();
			// Pings every 2 seconds after the first 1-second delay, until onDestroy removes the
			// callback.
			handler.postDelayed(this, 2000);
		}
	};

	@Override
	public void keyCodePressedHome() {

	}

}
