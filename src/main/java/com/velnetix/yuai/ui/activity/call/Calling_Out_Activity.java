/*
 * Runs the outgoing-call waiting screen. It reads the callee from intent extras, registers a
 * receiver, sends a NAT request, plays a ringtone and starts a 60-second timeout. The
 * "com.velnetix.yuai_natreply" broadcast's result picks the outcome: "OK" opens SpeakingActivity,
 * and each listed refusal shows a message and a ring tone, then finishes. Headset, connectivity,
 * transport-failure and incoming-call broadcasts also adjust state or end the screen. onDestroy
 * cancels the timers, the repeating animation and the receiver, stops the ring and restores the
 * audio mode, and may open the top-up screen after a gold refusal.
 */
package com.velnetix.yuai.ui.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.DateFormatUtils;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.media.CallAudioVolume;
import com.velnetix.yuai.media.MyRingAudio;
import com.velnetix.yuai.media.PhoneNofinceAudio;
import com.velnetix.yuai.net.GetServerIp;
import com.velnetix.yuai.reveiver.AppReceiver;
import com.velnetix.yuai.service.SendBroadCastToServiceUtils;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.activity.setting.TopUpCoinsActivity;
import com.velnetix.yuai.ui.controller.call.Calling_Out_Controller;
import com.velnetix.yuai.ui.utils.CallInWindow;
import com.prirabex.voicegames.voip.ImSession;

/**
 * 预呼叫界面
 */
public class Calling_Out_Activity extends BaseActivity implements View.OnClickListener {
	
	public static final String TAG = "Calling_Out_Activity";
	/**
	 * Intent extra key for the scene; the three values follow, and a missing extra reads as 0 in
	 * initViewsUIController.
	 */
	public static final String Scene_Type = "scene_type";
	public static final int Scene_Discover = 1;
	public static final int Scene_Friend = 2;
	public static final int Scene_BBS = 3;
	/**
	 * Intent extra keys read in initViewsUIController; the callee ID is read as a long and the
	 * last call time as a string.
	 */
	public static final String Friend_Sex = "friend_sex";
	public static final String Friend_Face = "friend_face";
	public static final String Friend_Name = "friend_name";
	public static final String Friend_ID = "friend_id";
	public static final String Friend_LastCallTime = "last_call_time";
	
	private Calling_Out_Controller callOutController;
	private CallingOutReceiver callOutReceiver; 
	public int sceneType;//场景type:发现页,好友,帖子
	
	public int friendSex = 0;
	public String friendFace = null;
	private long friendID = 0;
	private String friendName = null;
	private String lastCallTime = null;
	/**
	 * Set only by a "RefusedByGold" result and read in onDestroy to decide whether to open the
	 * top-up screen.
	 */
	private boolean endByNoGold = false;
	
	private boolean speakIsOpen = true;
	/**
	 * In milliseconds and passed to the CountDownTimer in startTimeOutTimer; when it runs out, the
	 * call attempt is stopped and the screen finishes.
	 */
	private int waitLongTime = 60*1000;//预呼叫的等待时间
	private TextView friendNameText;
	private TextView callingOutText;
	private View emptyView;
	private Button cancelButton;
	private ImageView speakerBtn;
	private ImageView userHeadImage;//用户的头像
	private Animation animation1;//透明度
	private Animation animation2;//缩放动画
	private  ImageView animImage;
	private CountDownTimer connectTimer = null;//默认计时1分钟等待
	private TextView endCallingTime;
	/**
	 * Static, so it covers the activity class rather than one instance: true from
	 * initViewsUIController until onDestroy, and exposed through isRun().
	 */
	private static boolean activityRun = false;
	/**
	 * Static and only ever set to false here. Once one gold refusal has opened the top-up screen,
	 * later instances in the same process skip it.
	 */
	private static boolean bShowChargeDlg = true;

	public static boolean isRun() {
		return activityRun;
	}
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.call_out_activity;
	}

	@Override
	public void initViewsUIController() {
		// Set before anything else so isRun() reports true while setup proceeds.
		activityRun = true;
		callOutController = new Calling_Out_Controller(this);
		// Missing extras fall back to 0 or null. A missing ID is therefore sent to NatRequest as
		// the string "0".
		sceneType = getIntent().getIntExtra(Scene_Type, 0);
		friendSex = getIntent().getIntExtra(Friend_Sex, 0);
		friendFace = getIntent().getStringExtra(Friend_Face);
		friendName = getIntent().getStringExtra(Friend_Name);
		friendID = getIntent().getLongExtra(Friend_ID, 0);
		lastCallTime = getIntent().getStringExtra(Friend_LastCallTime);
		//屏蔽锁屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		callOutReceiver = new CallingOutReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velnetix.yuai_natreply");//Nat请求返回结果分析判断类型
		filter.addAction("com.velnetix.yuai.Earphone.insertion.action");//耳机插入
		filter.addAction("com.velnetix.yuai.Earphone.pull.out.action");//耳机拔出
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络监听
		filter.addAction("com.velnetix.yuai_transportfailed");//连接超时，结束呼出
		filter.addAction("com.abo.yuai.telephony.call_in.action");//来电时结束呼出
		// The flag overload exists from API 33. RECEIVER_NOT_EXPORTED restricts delivery to
		// broadcasts sent from within this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(callOutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(callOutReceiver, filter);
		}
		
		// The result comes back as a "com.velnetix.yuai_natreply" broadcast with a "result" extra,
		// handled in CallingOutReceiver.
		ImSession.GetInstance().NatRequest(
				GetServerIp.getInstance().getNatServers(), 
				""+ friendID, sceneType);
		
		SendBroadCastToServiceUtils.sendBroad_PlayRingtone(11);
		callOutController.getUserBasicsInfo(friendID);
		// Started last, so the 60 seconds count from after the NAT request and ringtone have been
		// issued.
		startTimeOutTimer();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded from shared data on every resume, which replaces any toggle made with the
		// speaker button before the screen was paused.
		speakIsOpen = AppSharedData.getAudioManagerIsOpen();
		ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen, false, true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The animation runnable reposts itself every 2.5 s, so removing it here is the only thing
		// that stops the loop.
		handler.removeCallbacks(runnable);
		cancelConnectTimer();//关闭网络提示计时
		cancelTimeOutTimer();//注销计时器
		if (callOutReceiver != null) {
			unregisterReceiver(callOutReceiver);
			callOutReceiver = null;
		}
		activityRun = false;
		// Ring stop and audio-mode reset run however the screen ended, whether connected, refused,
		// cancelled or timed out.
		MyRingAudio.getCallMusicPlayer().stopPlaying();
		CallAudioVolume.Instance().setModelReduction();
		if (endByNoGold) {
			//跳转充值
			if(bShowChargeDlg) {
				AppUtils.startForwardActivity(this, TopUpCoinsActivity.class, false);
			}
			
			bShowChargeDlg = false;
		}
	}
	
	
	@Override
	public BaseController getUIController() {
		return callOutController;
	}

	@Override
	public void initViewsAndListeners() {
		callingOutText = (TextView) findViewById(R.id.calling_text);
		emptyView = findViewById(R.id.top_view);
		// Below API 19 the top spacer view is removed from the layout.
		if (Build.VERSION.SDK_INT < 19) {
			emptyView.setVisibility(View.GONE);
		}
		callingOutText.setVisibility(View.VISIBLE);
		friendNameText = (TextView) findViewById(R.id.match_user);
		friendNameText.setText(friendName);
		endCallingTime = (TextView) findViewById(R.id.call_time_text);
		cancelButton = (Button) findViewById(R.id.cancle_button);
		cancelButton.setOnClickListener(this);
		animImage = (ImageView) findViewById(R.id.show_animation_img);
		startAnimation();
		speakerBtn = (ImageView) findViewById(R.id.speaker_btn);
		speakerBtn.setOnClickListener(this);
		userHeadImage = (ImageView) findViewById(R.id.user_head);
		userHeadImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Needs endCallingTime, animImage and userHeadImage, so it must follow the findViewById
		// calls above.
		updateFriendInfoUI(friendFace, friendSex, lastCallTime);
		// 加载动画
		animation2 = AnimationUtils.loadAnimation(this, R.anim.back_scale);
		// Chains the scale animations: when back_scale ends on the head image, front_scale is
		// started on the same view.
		animation2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// 加载动画
				userHeadImage.startAnimation(AnimationUtils.loadAnimation(Calling_Out_Activity.this, R.anim.front_scale));
			}
		});
		
	}
	
	/**
	 * 更新好友界面
	 * @param facePath
	 * @param sex
	 * @param lastCallTime
	 */
	public void updateFriendInfoUI(final String facePath, int sex, String lastCallTime) {
		// A null or empty last call time hides the label; otherwise it shows the formatted time.
		if (!StringUtils.stringEmpty(lastCallTime)) {
			endCallingTime.setVisibility(View.VISIBLE);
			endCallingTime.setText("最后通话时间:"+ DateFormatUtils.FormatDataStr_Callout(lastCallTime));
		}else {
			endCallingTime.setVisibility(View.GONE);
		}
		// This reads the passed sex; the field friendSex is only overwritten below when facePath
		// is non-empty. 1 selects the female image and 0 the male; any other value leaves the image
		// unchanged.
		if (sex == 1) {
			animImage.setImageResource(R.drawable.animation_seek_female);
		}else if (sex == 0){
			animImage.setImageResource(R.drawable.animation_seek_male);
		}
		
		// The face path and sex are stored only when a path is given. The synchronous bitmap
		// result is applied at once if non-null. The callback re-runs the lookup on the UI thread
		// with no callback and applies it, so whichever path yields a bitmap sets the round head
		// image.
		if(!StringUtils.stringEmpty(facePath)) {
			friendFace = facePath;
			friendSex = sex;
			Bitmap faceResource = ImageUtils.getMaxBigZoomBitmap(facePath, new FastCallBack() {
				@Override
				public void callback(int eventModel, Object ob) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Bitmap faceResource = ImageUtils.getMaxBigZoomBitmap(facePath, null);
							if (faceResource != null) {
								Bitmap roundBm;
								roundBm = ImageUtils.toRoundBitmap(faceResource);
								userHeadImage.setImageBitmap(roundBm);
							}
						}
					});
				}
			});
			
			if (faceResource != null) {
				Bitmap roundBm;
				roundBm = ImageUtils.toRoundBitmap(faceResource);
				userHeadImage.setImageBitmap(roundBm);
			}
		}
	}

	/**
	 * 搜寻动画,每2.5秒重复播放
	 */
	public void startAnimation(){
		// Loaded once here and restarted by the runnable below every 2500 ms, so the pulse repeats
		// until onDestroy.
		animation1 = AnimationUtils.loadAnimation(this, R.anim.match_pic_anim);  
		animation1.setInterpolator(new LinearInterpolator());  
		animImage.startAnimation(animation1);
		handler.postDelayed(runnable, 2500);
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread constructing the activity, so the
	 * runnable runs on that thread.
	 */
	Handler handler = new Handler(){
	};
	
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			animImage.startAnimation(animation1);
			// Reposting from inside run keeps the loop going until removeCallbacks in onDestroy.
			handler.postDelayed(this, 2500);
		}
	};
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.speaker_btn:
			// Only the local flag and button state change here; onResume will later overwrite the
			// flag from shared data.
			speakIsOpen = speakIsOpen? false:true;
			ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen, true, true);
			break;
			
		case R.id.cancle_button:
			// Sound channels and the NAT session are stopped before finishing; onDestroy then
			// cancels the timers and the receiver.
			ImSession.stopSoundChannels();
			ImSession.GetInstance().NatStop();
			finish();
			break;
		}
	}
	
	@Override
	public void keyCodePressedHome() {
		//Home键不处理
	}
	
	/**
	 * 禁用返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming BACK leaves the cancel button, a call result, a broadcast or a timer as the
		// only ways off this screen.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Shows the outcome text and plays the ring, finishing when the ring's callback fires. The
	 * 2-second check is a fallback: if the ring is not playing at that point, for example because
	 * it never started, the activity finishes then.
	 */
	public void talkFinishUpdateUI(String finishStr, int ringType) {
		callingOutText.setText(finishStr);
		MyRingAudio.getCallMusicPlayer().playRing(ringType, new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				finish();
			}
		});
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!MyRingAudio.getCallMusicPlayer().ringIsPlaying()) {
					Calling_Out_Activity.this.finish();
				}
				
			}
		}, 2000);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every exit path goes through this override, so each one uses the activity_close exit
		// animation.
		overridePendingTransition(0, R.anim.activity_close);
	}
	
	public class CallingOutReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts with a null or empty action are ignored.
			if(!StringUtils.stringEmpty(action)) {
				if ("com.velnetix.yuai_natreply".equals(action)) {
					String result = intent.getStringExtra("result");
					// On "OK" the callee's ID, face and sex, speak type 3 and a CallParameteInfo
					// built from the ID and scene are bundled for SpeakingActivity. Unrecognised
					// result strings are ignored and leave the timeout running.
					if ("OK".equals(result)) {
						Bundle bundle = new Bundle();
						bundle.putLong("user_id", friendID);
						bundle.putInt("speak_type", 3);
						bundle.putString("User_face", friendFace);
						bundle.putInt("User_sex", friendSex);
						CallInWindow.CallParameteInfo info = new CallInWindow.CallParameteInfo(String.valueOf(friendID), sceneType);
						bundle.putSerializable("call_in_info", info);
						AppUtils.startForwardActivity(Calling_Out_Activity.this, SpeakingActivity.class, true, bundle);
					} else if ("RefusedByUser".equals(result)){
						talkFinishUpdateUI("对方拒绝接听", PhoneNofinceAudio.RING_USER_CALL_REFUSED);
					} else if ("RefusedByGold".equals(result)){
						talkFinishUpdateUI("金币不足", PhoneNofinceAudio.RING_USER_CALL_NOGOLD);
						// Setting this makes onDestroy open the top-up screen, at most once per
						// process because of bShowChargeDlg.
						endByNoGold = true;
					} else if ("RefusedByBusy".equals(result)){
						talkFinishUpdateUI("对方正在通话中", PhoneNofinceAudio.RING_USER_CALL_BUSY);
					} else if ("UserOffline".equals(result)){
						talkFinishUpdateUI("对方不在线", PhoneNofinceAudio.RING_USER_CALL_OFFLINE);
					} else if ("RefusedByTimeOut".equals(result)){
						// Of the refusal results, only the timeout result stops the NAT session
						// here before the ring and finish.
						ImSession.GetInstance().NatStop();
						// 播放无人接听铃声
						talkFinishUpdateUI("无人接听", PhoneNofinceAudio.RING_USER_CALL_TIMEOUT);
					}
				} else if ("com.velnetix.yuai.Earphone.insertion.action".equals(action)) {
					// A headset plugged in turns the speaker state off, and unplugging it turns it
					// back on.
					speakIsOpen = false;
					ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen, false, true);
				} else if ("com.velnetix.yuai.Earphone.pull.out.action".equals(action)) {
					speakIsOpen = true;
					ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen, false, true);
				} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					// Losing the network starts the 12-second timer. Regaining it sets the flag
					// that the timer checks on each tick, so a later tick cancels it.
					netWorkIsOk = AppReceiver.getNetworkState();
					if (!netWorkIsOk) {
						startNetErrorTimer();
					}else {
						netWorkIsOk = true;
					}
				} else if ("com.velnetix.yuai_transportfailed".equals(action)) {
					Log.i(TAG, "呼出过程中,心跳超时");
					finish();
				} else if ("com.abo.yuai.telephony.call_in.action".equals(action)) {
					ImSession.stopSoundChannels();
					ImSession.GetInstance().NatStop();
					finish();
				}
			}
			
		}
	}
	
	/**
	 * 开始注册通话等待计时器
	 */
	public void startTimeOutTimer(){
		// Any previous timer is cancelled first so that only one timeout runs.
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
				// On expiry, for example 60000 ms after start with no result, the ring, sound
				// channels and NAT session are stopped and the screen finishes.
				MyRingAudio.getCallMusicPlayer().stopPlaying();
				ImSession.stopSoundChannels();
				ImSession.GetInstance().NatStop();
				finish();
			}
		};
		connectTimer.start();
	}
	
	/**
	 * 网络异常时关闭呼出
	 */
	private boolean netWorkIsOk = true;
	private CountDownTimer netConnectTimer = null;
	public void startNetErrorTimer(){
		if (netConnectTimer != null) {
			netConnectTimer.cancel();
			netConnectTimer = null;
		}
		// Counts 12000 ms with 1-second ticks. If the network returns, the next tick cancels the
		// timer. Otherwise it shows the no-network message at 12 s and finishes 2 s later, about
		// 14 s after the loss.
		netConnectTimer = new CountDownTimer(12*1000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				if (netWorkIsOk) {
					cancelConnectTimer();
				}
			}

			@Override
			public void onFinish() {
				if (!netWorkIsOk) {
					callingOutText.setText("当前网络不可用");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 2000);
				}
			}
		};
		netConnectTimer.start();
	}
	
	/**取消超时注册计时*/
	public void cancelTimeOutTimer(){
		// Cancels but keeps the reference; onDestroy calls this, and startTimeOutTimer would
		// replace the timer anyway.
		if (connectTimer != null) {
			connectTimer.cancel();
		}
	}
	
	/**取消网络异常计时*/
	public void cancelConnectTimer(){
		if (netConnectTimer != null) {
			netConnectTimer.cancel();
		}
	}
	

}
