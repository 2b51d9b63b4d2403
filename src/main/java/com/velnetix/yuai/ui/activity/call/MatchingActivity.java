/*
 * Drives a random "match a stranger" screen over an IM voice session. Setup registers a broadcast
 * receiver for session events, then calls TalkRegist with the chosen sex filter. While searching,
 * a head animation replays every 2.5 s. When a talkrandomfriend broadcast brings a peer id, the
 * screen leaves match mode, switches to the peer view and asks the controller for the peer's
 * profile, which comes back through updateUserBaseInfo. From there the user can open a chat, skip
 * to the next peer or play the peer's downloaded voice signature. The shared flag isMatchModel
 * decides which of these paths are live, and incoming calls are handed to SpeakingActivity or
 * answered as busy.
 */
package com.velnetix.yuai.ui.activity.call;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.velnetix.yuai.init.LogUtils;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.media.CallAudioVolume;
import com.velnetix.yuai.media.MessageSoundManager;
import com.velnetix.yuai.media.MessageSoundRecord;
import com.velnetix.yuai.media.MessageSoundTrack;
import com.velnetix.yuai.media.MyRingAudio;
import com.velnetix.yuai.net.GetServerIp;
import com.velnetix.yuai.net.utils.SignDownloadUtils;
import com.velnetix.yuai.reveiver.AppReceiver;
import com.velnetix.yuai.service.SendBroadCastToServiceUtils;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.activity.chat.ChattingActivity;
import com.velnetix.yuai.ui.controller.call.MatchingController;
import com.velnetix.yuai.ui.utils.CallInWindow;
import com.velnetix.yuai.ui.view.MyTextView;
import com.velnetix.yuai.ui.view.ScrollTextViewLayout;
import com.prirabex.voicegames.voip.ImSession;

/**
 * 随机匹配有缘人
 * 
 */
public class MatchingActivity extends BaseActivity implements View.OnClickListener,MessageSoundManager.iMessageSoundCallBack{

	public static final String TAG = "MatchingActivity";
	private MatchingController matchingController;
	private MatchReceiver matchReceiver;
	/**
	 * Read once from the session when the activity is built; startHeadImageAnim maps 1 to the
	 * female image, 0 to the male image and any other value to the "all" image, and the same value
	 * goes to TalkRegist and the controller animations.
	 */
	public int currentSelectType = LoginUserSession.getInstance().getSpecificSex(); // 0 = male  1 = female 
	private ImageView animImage,smsIcon,speakerBtn,playSignImage,userHeadImage,switchBtn;
	private MyTextView showUserSignText,matchTipsText,showUserNickName,cancelText;
	private Animation animation1;
	private Animation animation2;
	private JsonLookUserInfoBean.BasicsLookUserInfo basicsLookUserInfo;
	/**
	 * True while searching, set false when a peer is accepted and back to true by switch_icon;
	 * onStart, the center_layout action, the random-friend filter and both profile update paths
	 * all branch on it.
	 */
	private boolean isMatchModel = true;
	/**
	 * Peer id parsed from the talkrandomfriend broadcast; it is sent to ChattingActivity as
	 * "user_id".
	 */
	private long matchTextMatchUserID = 0;
	private RelativeLayout centerBottomLayout;
	/**
	 * Last raw head bitmap fetched by updateUserRandomHead; animation2's end listener reads it, so
	 * it must be set before animation2 starts.
	 */
	private Bitmap bitMap = null;
	private MyTextView exitText;
	/**
	 * Talk id of the last call forwarded to SpeakingActivity, compared with later incoming calls
	 * to choose the reply.
	 */
	private int m_talkId = -1;
	private MessageSoundManager m_soundManager;
	private boolean speakIsOpen = true;
	/**
	 * Toggled by the play button and also set by TrackEventActivated, so it follows the real
	 * playback state after a track stops by itself.
	 */
	private boolean isCurrentPlaying = false;
	/**
	 * Static so isRun can be queried without an instance; true from initViewsUIController until
	 * onDestroy.
	 */
	private static boolean activityRun = false;
	private ScrollTextViewLayout mutiScrollText;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.call_start_matching_activity;
	}

	 public static boolean isRun(){
		 return activityRun;
	  }
	/**
	 * The controller is created before the receiver, so broadcasts handled there can use it. The
	 * receiver is registered before TalkRegist, so the registration result broadcasts have a
	 * listener when they arrive.
	 */
	@Override
	public void initViewsUIController() {
		activityRun = true;
		SendBroadCastToServiceUtils.sendBroad_PlayRingtone(3);
		matchingController = new MatchingController(MatchingActivity.this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		matchReceiver = new MatchReceiver();
		IntentFilter filter = new IntentFilter();	
		filter.addAction("com.velnetix.yuai_talkregistok");  
		filter.addAction("com.velnetix.yuai_talkregistfailed");  
		filter.addAction("com.velnetix.yuai_transportfailed");  
		filter.addAction("com.velnetix.yuai_talkquery");
		filter.addAction("com.velnetix.yuai_talkrecvcall");
		filter.addAction("com.velnetix.yuai_talkrandomfriend");
		filter.addAction("com.velnetix.yuai_imloginok");
		filter.addAction("com.velnetix.yuai.matcha.activity.close");
		filter.addAction("com.velnetix.yuai.Earphone.insertion.action");
		filter.addAction("com.velnetix.yuai.Earphone.pull.out.action");
		filter.addAction("com.abo.yuai.telephony.call_in.action");
		// The flag overload exists from API 33; RECEIVER_NOT_EXPORTED makes the receiver accept
		// only broadcasts sent from this app, so every action above must be sent internally.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(matchReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(matchReceiver, filter);
		}
		// The outcome is reported back as talkregistok or talkregistfailed, both handled in
		// MatchReceiver.
		ImSession.GetInstance().TalkRegist(GetServerIp.getInstance().getNatServers(), currentSelectType);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The speaker state is reloaded from shared data on each resume, so a toggle made only
		// through the button lasts until the next resume.
		speakIsOpen = AppSharedData.getAudioManagerIsOpen();
		ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen,false, true);
		// A login status of 0 is treated as a lost transport each time the screen resumes.
		if(ImSession.GetInstance().GetLoginStatus() == 0) {
			ImSession.onTransportFailed();
			LogUtils.IM_Login_Log("#### IM_JNI onTransportFailed 3");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The searching animation restarts only in match mode; once a peer is shown, the head
		// image stays still.
		if(isMatchModel){
		  matchingController.startHeadImageAnimation(currentSelectType);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Animation and music stop on every stop, whatever the mode, and onStart restarts only the
		// animation.
		matchingController.stopHeadImageAnimation(currentSelectType);
		MyRingAudio.getCallMusicPlayer().stopPlaying();
	}

	@Override
	protected void onDestroy() {
		// The looping runnable is removed first so it cannot restart an animation on animImage
		// after destroy. The receiver is nulled after unregistering so a repeated call will not
		// unregister it twice.
		handler.removeCallbacks(runnable);
		matchingController.stopHeadImageAnimation(currentSelectType);
		super.onDestroy();
		if(matchReceiver != null){
			unregisterReceiver(matchReceiver);
			matchReceiver = null;
		}
		CallAudioVolume.Instance().setModelReduction();//恢复以前的声音
		activityRun = false;
	}

	@Override
	public BaseController getUIController() {
		return matchingController;
	}

	@Override
	public void initViewsAndListeners() {
		// Setting this activity as listener routes playback events to TrackEventActivated.
		m_soundManager = new MessageSoundManager();
		m_soundManager.m_messageSoundListener = this;
		exitText = (MyTextView)this.findViewById(R.id.exit_text);
		exitText.setOnClickListener(this);
		cancelText = (MyTextView)this.findViewById(R.id.match_cancel_text);
		smsIcon = (ImageView)this.findViewById(R.id.match_sms_icon);
		centerBottomLayout = (RelativeLayout)this.findViewById(R.id.center_layout);
		centerBottomLayout.setOnClickListener(this);
		mutiScrollText = (ScrollTextViewLayout)this.findViewById(R.id.mutil_text_layout);
		mutiScrollText.setViewVisible(true);
		// Lines cycled by the scroll layout while matching; switchSendMsgView hides it and
		// switchRandomView shows it again.
		String[] mutiString = new String[] { "佛说","前世千百次的回眸", "才换得今世的擦肩而过", "佛说", "缘起即灭", "缘生已空","问世间情为何物？", "直叫人生死相许"};
		mutiScrollText.setTextArray(mutiString);
		showUserSignText = (MyTextView)this.findViewById(R.id.show_user_sign);
		matchTipsText = (MyTextView)this.findViewById(R.id.match_msg_tips);
		showUserNickName = (MyTextView)this.findViewById(R.id.match_user);
		animImage = (ImageView)this.findViewById(R.id.show_animation_img);
		playSignImage = (ImageView)this.findViewById(R.id.play_sing_iamge);
		playSignImage.setOnClickListener(this);
		// Must come after animImage is looked up, because it sets its drawable and starts the 2.5
		// s loop.
		startHeadImageAnim();	
		speakerBtn = (ImageView)this.findViewById(R.id.speaker_btn);
		speakerBtn.setOnClickListener(this);
		switchBtn = (ImageView)this.findViewById(R.id.switch_icon);
		switchBtn.setOnClickListener(this);
		userHeadImage = (ImageView)this.findViewById(R.id.user_head);
		animation2 = AnimationUtils.loadAnimation(this, R.anim.back_scale);
		// Two-stage swap: the back_scale animation runs, then at its end the new bitmap is
		// rounded, shown and played with front_scale; if rounding returns null, the old image
		// stays.
		animation2.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						 Bitmap roundBm = ImageUtils.toRoundBitmap(bitMap);
						 if(roundBm != null){
				            userHeadImage.setImageBitmap(roundBm);
				            userHeadImage.startAnimation(AnimationUtils.loadAnimation(MatchingActivity.this, R.anim.front_scale));
						 }
					}
				});
	}

	/**
	 * Chooses the search drawable from currentSelectType, for example 0 gives animation_seek_male
	 * and 2 gives animation_seek_all, then starts the looping animation.
	 */
	public void startHeadImageAnim() {
		 if(currentSelectType == 1){
			   animImage.setImageResource(R.drawable.animation_seek_female);
		 }else if (currentSelectType == 0){
				 animImage.setImageResource(R.drawable.animation_seek_male);
		 }else{
			    animImage.setImageResource(R.drawable.animation_seek_all);
		 }
		 startAnimation();
	}
	
	/**
	 * An empty URL does nothing and a null bitmap leaves the image unchanged. With isNetCreate
	 * false the rounded image is set at once; with true it is set only when animation2 ends.
	 */
	public void updateUserRandomHead(String thumbUrl, boolean isNetCreate){
        if (!StringUtils.stringEmpty(thumbUrl)) {
        	BitmapDrawable bitmapDrawable = (BitmapDrawable) userHeadImage.getDrawable(); //内存紧张时要及时回收掉内存空间
            if (bitmapDrawable != null && bitmapDrawable.getBitmap().isRecycled()){
            	bitmapDrawable.getBitmap().recycle();
            }
            bitMap = ImageUtils.getBitMapImage(thumbUrl, currentSelectType);
            if(bitMap != null){ //已经下载过了
            	if(!isNetCreate){
            		Bitmap roundBm = ImageUtils.toRoundBitmap(bitMap);
            		if(roundBm != null){
            			userHeadImage.setImageBitmap(roundBm);
            		}
            	}else{
            		userHeadImage.startAnimation(animation2);
            	}
            }
        }
	}

	/**
	 * The animation is loaded fresh on each call, then the first replay is posted 2500 ms later;
	 * runnable keeps reposting itself until handler.removeCallbacks is called.
	 */
	public void startAnimation() {
		animation1 = AnimationUtils.loadAnimation(this, R.anim.match_pic_anim);
	    animation1.setInterpolator(new LinearInterpolator());
		animImage.startAnimation(animation1);
		handler.postDelayed(runnable, 2500);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {	
					case SignDownloadUtils.DOWN_SIGN_OK: //签名语音下载完成
						   if(msg.obj != null){
							    String userSingUrl = String.valueOf(msg.obj);
							    if(!StringUtils.stringEmpty(userSingUrl)){
							    	 playSignImage.setVisibility(View.VISIBLE);
							    	 playSignImage.setImageResource(R.drawable.guide_play);
							    }
						   }
						   break;
			}
		}
	};

	/**
	 * Replays animation1 and reposts itself every 2500 ms; removed in switchSendMsgView and
	 * onDestroy.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			animImage.startAnimation(animation1);
			handler.postDelayed(this, 2500);
		}
	};

	/**
	 * Plays the local file named by the URL's file name in the audio directory, the same name
	 * checkSignVoice checks, so the file must already be downloaded.
	 */
	public void startPlayRecord(String voiceSignUrl){
		if(!StringUtils.stringEmpty(voiceSignUrl)){
		     String singFilename = NetworkUtils.getNetUrlNameBy(voiceSignUrl); 
		     m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileManager.FileType.Audio, singFilename));
		}
	}
	
	public void stopPlayRecord(){
		 m_soundManager.stopSoundByInternal();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
				case R.id.speaker_btn:
					// Flips the local speaker flag and refreshes the button; the value is replaced
					// from shared data on the next resume.
					speakIsOpen = !speakIsOpen ? true : false;
					ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen,true, true);
			     break;
				// Leaves the talk session before closing, so the server stops matching this user.
				case R.id.exit_text:
					ImSession.GetInstance().TalkLeave();
					finish();
					break;
				case R.id.play_sing_iamge:
					// First tap shows the stop icon and plays the signature if one is known; the
					// next tap restores the play icon and stops. Playback ending by itself resets
					// the flag through TrackEventActivated, so the next tap starts again.
					isCurrentPlaying = !isCurrentPlaying ? true : false;
					 if(!isCurrentPlaying){
						 playSignImage.setImageResource(R.drawable.guide_play);
						 stopPlayRecord();
					 }else{
						 playSignImage.setImageResource(R.drawable.guide_stop);
					     if (basicsLookUserInfo != null && (!StringUtils.stringEmpty(basicsLookUserInfo.signvoice))) {
					    	 startPlayRecord(basicsLookUserInfo.signvoice);
					     }
					 }
			         break;
				case R.id.center_layout:
				    // The talk session is left in both modes. Match mode just closes; otherwise
				    // the chat opens for the shown peer, with the profile attached only if it has
				    // arrived.
				    ImSession.GetInstance().TalkLeave();
		            if(isMatchModel){
		            	  finish();
		            }else{
		            	  Bundle messageBundle = new Bundle();
		            	  messageBundle.putLong("user_id",matchTextMatchUserID);
		            	  messageBundle.putBoolean("isFromLookPersonlaHomePage", false);
		            	  if(basicsLookUserInfo != null){ //用户已经获取完成基本信息了
		            		  messageBundle.putSerializable("userinfo", basicsLookUserInfo);
		            	  }
				          AppUtils.startForwardActivity(MatchingActivity.this, ChattingActivity.class, true, messageBundle);
		            }
				    break;
				case R.id.switch_icon:
			         // Returns to match mode and resets the view before asking for the next peer,
			         // which arrives as a new talkrandomfriend broadcast.
			         isMatchModel = true;
			         switchRandomView();
			         ImSession.GetInstance().TalkNextFriend();
				     break;
		}
	}

	/**
	 * Resets everything from the peer view: stops voice playback, clears the loaded profile and
	 * the playing flag, restarts the search animation and hides the switch button.
	 */
	public void switchRandomView() {
		 MyRingAudio.getCallMusicPlayer().stopPlaying();
		 SendBroadCastToServiceUtils.sendBroad_PlayRingtone(3);
		 animImage.setVisibility(View.VISIBLE);
		 startHeadImageAnim(); 
		 matchingController.startHeadImageAnimation(currentSelectType);
		 playSignImage.setVisibility(View.GONE);
		 stopPlayRecord();
		 basicsLookUserInfo = null;
		 isCurrentPlaying = false;
		 mutiScrollText.setVisibility(View.VISIBLE);
		 mutiScrollText.setViewVisible(true);
		 showUserSignText.setVisibility(View.GONE);
		 showUserNickName.setText(StringUtils.getResourcesString(R.string.matching_title));
		 matchTipsText.setVisibility(View.INVISIBLE);
		 cancelText.setVisibility(View.VISIBLE);
		 smsIcon.setVisibility(View.GONE);
		 centerBottomLayout.setBackgroundResource(R.drawable.btn_start_matching_bg);
		 switchBtn.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Stops the search loop and the controller animation, then shows the peer's signature, tips,
	 * message icon and switch button.
	 */
	public void switchSendMsgView() {
		 MyRingAudio.getCallMusicPlayer().stopPlaying();
		 SendBroadCastToServiceUtils.sendBroad_PlayRingtone(16);
		 animImage.setVisibility(View.GONE);
		 handler.removeCallbacks(runnable);
		 matchingController.stopHeadImageAnimation(currentSelectType);
		 mutiScrollText.setVisibility(View.GONE);
		 mutiScrollText.setViewVisible(false);
	     showUserSignText.setVisibility(View.VISIBLE);
	     matchTipsText.setVisibility(View.VISIBLE);
	     cancelText.setVisibility(View.GONE);
	     smsIcon.setVisibility(View.VISIBLE);
	     centerBottomLayout.setBackgroundResource(R.drawable.btn_green_bg);
	     switchBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Ignored in match mode, so a profile reply that arrives after the user skipped back to
	 * searching is dropped. userLoginInfo itself must not be null.
	 */
	public void updateUserBaseInfo(JsonLookUserInfoBean userLoginInfo){
		 if(!isMatchModel && (userLoginInfo.data != null) ){
			   final JsonLookUserInfoBean.BasicsLookUserInfo basicsUserInfo = userLoginInfo.data;
			   if(basicsUserInfo != null){
				     this.basicsLookUserInfo = basicsUserInfo;
	    		     if(!StringUtils.stringEmpty(basicsUserInfo.nickname)){
	    		    	   showUserNickName.setText(basicsUserInfo.nickname);
	    		     } 
	    		     if(!StringUtils.stringEmpty(basicsUserInfo.signtext)){
	    		    	   showUserSignText.setText(basicsUserInfo.signtext);
	    		     } 
	 			     // A bitmap returned right away is shown at once; the callback path runs later
	 			     // on the UI thread, looks the head image up again with no callback and shows
	 			     // it if found.
	 			     Bitmap faceBitMap = ImageUtils.getHeadBitmapByUrl(basicsUserInfo.thumb,new FastCallBack(){
						 @Override
						 public void callback(int eventModel, Object ob) {
							  runOnUiThread(new Runnable(){
								  @Override
								  public void run() {
									  // Checked again because the user may have switched back to
									  // matching before the callback fired.
									  if(!isMatchModel){
											Bitmap faceResource = ImageUtils.getHeadBitmapByUrl(basicsUserInfo.thumb,null);
									 	    if(faceResource != null){
									 		    Bitmap roundBm = ImageUtils.toRoundBitmap(faceResource);
									 		    if(roundBm != null){
									 		      userHeadImage.setImageBitmap(roundBm);
									 		    }
									 	    }
									  }
								  }
							  });
						 }
				       });
	 			     if(faceBitMap != null){
	 			    	  Bitmap roundBm = ImageUtils.toRoundBitmap(faceBitMap);
	 			    	  if(roundBm != null){
	 			    	     userHeadImage.setImageBitmap(roundBm);
	 			    	  }
	 			     }
	 			     // With no signature URL the play button is hidden; otherwise its visibility
	 			     // depends on whether the file is present.
	 			     if(!StringUtils.stringEmpty(basicsUserInfo.signvoice)){
	 			    	 checkSignVoice(basicsUserInfo.signvoice );
	 			     }else{
	 			    	 playSignImage.setVisibility(View.GONE);
	 			     }
			   }
		 }
	}
	/**
	 * 检测心情是否存在
	 */
	public void checkSignVoice(String voiceSignUrl) {
     	   // If the file is present the play button shows at once. Otherwise, with a network, it
     	   // is downloaded and the handler shows the button on DOWN_SIGN_OK; with no network
     	   // nothing changes.
     	   boolean userSingnIsok = false;
           String signFileName = NetworkUtils.getNetUrlNameBy(voiceSignUrl);      	   
     	   userSingnIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio, signFileName);
     	   // 检测文件是否存在
     	   if (false == userSingnIsok) {
     		   if(NetworkUtils.isNetworkAvailable()){  //网络可用
     			   SignDownloadUtils.downloadUserSign(voiceSignUrl, handler);
     		   }
     	   } else {
     		  playSignImage.setVisibility(View.VISIBLE);
     		  playSignImage.setImageResource(R.drawable.guide_play);    		  
     	   }
	}
	
	/**
	 * The first three actions form one else-if chain; every later action has its own independent
	 * check.
	 */
	public class MatchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(StringUtils.stringEmpty(action)) return;
				if("com.velnetix.yuai.Earphone.insertion.action".equals(action)){ //耳机插入
					speakIsOpen = false;
				    ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen,false, true);
				}else if("com.velnetix.yuai.Earphone.pull.out.action".equals(action)){//耳机拔出
					speakIsOpen = true;
					ViewUtils.updateSpeakButtonState(speakerBtn, speakIsOpen,false, true);
				}else if("com.abo.yuai.telephony.call_in.action".equals(action)){
					ImSession.GetInstance().TalkLeave();
					finish();
				}
				// isFinishing avoids a second finish when the screen is already closing.
				if ("com.velnetix.yuai.matcha.activity.close".equals(action)) {
					if (!isFinishing()) {
						finish();
					}
				}
				// After an IM login succeeds, registration is repeated with the same filter.
				if("com.velnetix.yuai_imloginok".equals(action)){ //登录成功
					ImSession.GetInstance().TalkRegist(GetServerIp.getInstance().getNatServers(),currentSelectType); //连接服务器
				}
				if("com.velnetix.yuai_talkregistok".equals(action)){ //注册服务器成功
					Log.i(TAG,"服务器正常,正在为您寻找有缘人");
				}
				if("com.velnetix.yuai_talkregistfailed".equals(action)){ //注册服务器失败
					Log.i(TAG,"寻找有缘人失败，服务器注册失败!");
					showToast("人满为患，服务器繁忙，缘分速配失败，请稍后再试");
					finish();
				}
				if("com.velnetix.yuai_transportfailed".equals(action)){ //连接服务器失败
					Log.i(TAG,"寻找有缘人失败，网络连接失败");
					// Closes only when no call is in progress and AppReceiver reports the network
					// down; otherwise the failure is just logged.
					if(!SpeakingActivity.isCurrentSpeaking() && !AppReceiver.getNetworkState()){
					  showToast("您的网络似乎不太好，请稍后再试");
					  finish();
					}
				}
				if("com.velnetix.yuai_talkrandomfriend".equals(action)){
					 String peerId = intent.getStringExtra("peerId");
			         // Ignored during a call, with an empty id, or while a peer is already shown,
			         // so the first accepted peer stays until switch_icon.
			         if(SpeakingActivity.isCurrentSpeaking() || StringUtils.stringEmpty(peerId) || !isMatchModel){
			            Log.i(TAG,"ignore random friend " + peerId + ", isMatchModel="+isMatchModel+", isSpeaking="+SpeakingActivity.isCurrentSpeaking());
			            return;
			         }
					 // isMatchModel must be false before the profile request goes out, because
					 // updateUserBaseInfo drops replies in match mode; peerId must parse as a
					 // decimal long.
					 matchTextMatchUserID = Long.parseLong(peerId);
					 isMatchModel = false;
					 switchSendMsgView();
					 showUserNickName.setText("用户资料获取中...");
				     matchingController.getUserBasicsInfo(matchTextMatchUserID);
				}
				
				// Outside a call, the talk id is stored and SpeakingActivity opens with the call
				// parameters and speak_type 1. During a call, a different talk id is answered
				// UserBusy and the stored id is answered UserReceived.
				if("com.velnetix.yuai_talkrecvcall".equals(action)){ //有电话打入
					 String name = intent.getStringExtra("BuddyName");
				     int talkId = intent.getIntExtra("TalkID",0);
				     int UserTip = intent.getIntExtra("UserTip",0);
				     String NatIP = intent.getStringExtra("NatIP"); //IP
				     int NatPort  = intent.getIntExtra("NatPort",0);//端口
				     int KeyValue = intent.getIntExtra("KeyValue",0);
				     Log.i(TAG,"对方信息:--->名称:"+name+",TalkID:"+talkId+",IP地址:"+NatIP+",端口:"+NatPort);
				     if(!SpeakingActivity.isCurrentSpeaking()){
				    	 m_talkId = talkId;
				    	 Bundle bundle = new Bundle(); // 跳转到通话界面
				         CallInWindow.CallParameteInfo callParameteInfo = new CallInWindow.CallParameteInfo(name, talkId,UserTip,NatIP, NatPort, KeyValue);
				         bundle.putSerializable("call_in_info", callParameteInfo);
					     bundle.putInt("speak_type", 1); //请求呼入
					     AppUtils.startForwardActivity(MatchingActivity.this, SpeakingActivity.class, false, bundle);
				     }else{
				    	 if(m_talkId != talkId){//用户正在忙
				    	     ImSession.GetInstance().TalkCallReply(talkId, "UserBusy");
				    	 }else{
				    		 ImSession.GetInstance().TalkCallReply(talkId, "UserReceived");
				    	 }
				     }
				}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed; the screen is left through exit_text, center_layout or
		// the closing broadcasts.
		if (keyCode == KeyEvent.KEYCODE_BACK) return true;
		return super.onKeyDown(keyCode,event);
	}

	@Override
	public void keyCodePressedHome() {
	} 
	
    @Override
	public void finish() {
		super.finish();
		 overridePendingTransition(0, R.anim.activity_close);
	}
	@Override
	public void RecordTimerChange(MessageSoundRecord record,long timer){
	}
	@Override
	public void RecordEventActivated(MessageSoundRecord record,boolean finished){
	}
	/**
	 * States -1 and 2 clear the playing flag, 1 sets it, and any other state leaves it unchanged.
	 */
	@Override
    public void TrackEventActivated(MessageSoundTrack soundTrack, int eventState) {
	   switch (eventState) {
		  case -1:
		  case 2:
			  isCurrentPlaying = false;
		      break;
		  case 1:                        
			  isCurrentPlaying = true;
		      break;
	   }
	} 
}
