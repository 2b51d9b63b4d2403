/*
 * Runs the splash screen for a two-second countdown. When AppConfig.isFirstRelease is on and the
 * channel code is one of six listed values, it shows a launch-channel badge. It also starts app
 * setup and a server-list request. If LoginUserSession reports a stored login, SplashController
 * starts a background phone or third-party login, and the backGroundLogin methods record the
 * outcome in fields. When the timer ends, onFinish reads those fields to pick the next screen: the
 * main screen, the login start screen, or the user guide. The timer is built once and cancelled in
 * onDestroy.
 */
package com.velnetix.yuai.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.init.AppConfig;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonOneSelfUserInfo;
import com.velnetix.yuai.net.GetServerIp;
import com.velnetix.yuai.ui.activity.user.AppStartActivity;
import com.velnetix.yuai.ui.controller.SplashController;
import com.umeng.analytics.MobclickAgent;
import com.prirabex.voicegames.voip.ImSession;

public class SplashActivity extends BaseActivity {

	private ImageView imageView_shoufa_icon;
	private SplashController splashController;

	CountDownTimer countDownTimer = null;
	/**
	 * Splash length in milliseconds, passed to initCountDownTimer when the screen opens.
	 */
	long loginTimsOut = 2000;

	/**
	 * Set only by a background login failure with code 700; onFinish then sends the user back to
	 * login instead of the main screen.
	 */
	boolean isPasswordIsUpdate = false;
	boolean isAlreadLogin = false;
	/**
	 * Written by backGroundLoginSuccess. loginSuccessStartActivity opens the main screen only
	 * while this is 9, which is also the starting value, so a login that has not answered before
	 * the timer ends still counts as 9.
	 */
	int login_info_state = 9;
	/**
	 * -1 when there is no stored login, 0 for a mobile/password login, 1 for any other stored
	 * login type; loginFailureStartActivity picks its target from it.
	 */
	int loginType = -1;
	String userMobile = null;
	int thirdloginType = -1;
	String openID = null;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.splash_activity;
	}
	
	@Override
	public void initViewsUIController() {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		splashController = new SplashController(this);
	}

	@Override
	public BaseController getUIController() {
		return splashController;
	}
	
	
	@Override
	public void initViewsAndListeners() {
		
		imageView_shoufa_icon = (ImageView) findViewById(R.id.icon_shoufa);
		int channelCode = StringUtils.getChannelCode();
		// The badge shows only on a first-release build from one of these channel codes, and each
		// code picks its own drawable; every other case hides the view.
		if (AppConfig.isFirstRelease
				&& (channelCode == 2
						|| channelCode == 3 || channelCode == 15
						|| channelCode == 7
						|| channelCode == 34 
						|| channelCode == 19
						)) {
			if (channelCode == 3) {
				imageView_shoufa_icon
						.setImageResource(R.drawable.icon_360logo);
			} else if (channelCode == 15) {
				imageView_shoufa_icon
						.setImageResource(R.drawable.icon_wandoujia);
			} else if (channelCode == 7) {
				imageView_shoufa_icon.setImageResource(R.drawable.icon_meizu);
			} else if (channelCode == 34) {
				imageView_shoufa_icon.setImageResource(R.drawable.icon_pp);
			} else if (channelCode == 19) {
				imageView_shoufa_icon.setImageResource(R.drawable.icon_sougou);
			} else if(channelCode == 2) {
				imageView_shoufa_icon.setImageResource(R.drawable.icon_qq);
			}
		} else {
			imageView_shoufa_icon.setVisibility(View.GONE);
		}
		
		

		//友盟更新
		MobclickAgent.updateOnlineConfig(this);
		
		/**
		 * 初始化app进程的Main进程的一些信息量
		 */
		splashController.initApp();
		/**
		 * 下载服务器列表
		 */
		GetServerIp.getInstance().requestServerList();
		
		
		/**
		 * 登陆相关检测
		 */
		
		JsonOneSelfUserInfo.BasicsMySelefUserInfo usersInfo = LoginUserSession.getInstance().CheckUserLogined();
		// A stored loginType of 0 replays the mobile/password login; any larger value is kept in
		// thirdloginType and replayed with the stored openId.
		if(null != usersInfo && usersInfo.loginType > -1){
			
			isAlreadLogin = true;
			
			if(usersInfo.loginType == 0){
				loginType = 0;
				userMobile = usersInfo.mobile;
				
				splashController.userLoginHttpIpl(usersInfo.mobile, usersInfo.password);
			}else{
				loginType = 1;
				thirdloginType = usersInfo.loginType;
				openID = usersInfo.openId;
				
				splashController.userThirdLoginHttpIpl(openID, thirdloginType);
			}
		}else{
			isAlreadLogin = false;
		}
		// The timer starts whether or not a login was sent, so navigation happens at the end of
		// the delay whatever state the login reply has reached.
		initCountDownTimer(loginTimsOut);
	}
	
	public void backGroundLoginSuccess(int state) {
		this.isPasswordIsUpdate = false;
		login_info_state = state;
	}
	
	/**
	 * With the default state 9 this forwards to MainActivity with an empty bundle; any other state
	 * starts no activity here, though the fade transition is still applied.
	 */
	public void loginSuccessStartActivity(){
		if (login_info_state == 9) {
			Bundle bundle = new Bundle();
			
			AppUtils.startForwardActivity(this, MainActivity.class, true, bundle);
		}
		
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Falls back to R.string.user_logfailure when message is empty. A mobile login (loginType 0)
	 * passes is_forward and the mobile number to AppStartActivity, a third-party login forwards
	 * with no extras, and with loginType -1 only the toast is shown.
	 */
	public void loginFailureStartActivity(String message){
		if(!StringUtils.stringEmpty(message)){
			showToast(message);
		}else{
			showToast(R.string.user_logfailure);
		}
		
		if(loginType == 0){
			
			Bundle mBundle = new Bundle();
			mBundle.putBoolean("is_forward", true);
			mBundle.putString("is_forward_mobile", userMobile);
			
			AppUtils.startForwardActivity(SplashActivity.this, AppStartActivity.class, true, mBundle);
			SplashActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			
		}else if(loginType == 1){
			
			AppUtils.startForwardActivity(SplashActivity.this, AppStartActivity.class, true);
			SplashActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			
		}
		
	}
	
	/**
	 * Code 700 marks the stored password as outdated; any other code clears that mark and calls
	 * cacheRecoveryRestData, so onFinish still takes the success path.
	 */
	public void backGroundLoginFafilure(String message ,int code) {
		if (code == 700) {
			isPasswordIsUpdate = true;
			
		}else{
			isPasswordIsUpdate = false;
			LoginUserSession.getInstance().cacheRecoveryRestData();
		}
	}
	
	/**
	 * The timer is built only on the first call, so timeMillisInFuture is used only then; cancel
	 * followed by start restarts the countdown from its full length on every call.
	 */
	public void initCountDownTimer(long timeMillisInFuture) {

		if (countDownTimer == null) {
			countDownTimer = new CountDownTimer(timeMillisInFuture, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {}

				@Override
				public void onFinish() {

					// Build.VERSION.SDK is a string parsed as an integer; values below 13 show a
					// toast and finish without leaving the splash.
					if (Integer.parseInt(Build.VERSION.SDK) < 13) {
						showToast(R.string.version_law_not_support);
						finish();
					}else {
						
						if(isAlreadLogin){
							
							// After a 700 failure the login screen is started first, then the IM
							// session is logged out and closed.
							if(isPasswordIsUpdate){
								
								loginFailureStartActivity("账号或者密码不正确");
								
								//释放Im的引用
								ImSession.GetInstance().LoginOut();
								ImSession.GetInstance().Close();
								
								
							}else{
								loginSuccessStartActivity();
							}
							
						}else{
							// hasStartedBefore chooses between the login start screen and the
							// guide; setFirstStartState is called after the guide is opened.
							if (AppSharedData.hasStartedBefore()) {
								AppUtils.startForwardActivity(SplashActivity.this, AppStartActivity.class, true);
								SplashActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
							}else{
								AppUtils.startForwardActivity(SplashActivity.this, UserGuideActivity.class, true);
								AppSharedData.setFirstStartState();
							}
						}
						
					}
				}
			};
		}
		countDownTimer.cancel();
		countDownTimer.start();
		
	}

	@Override
	public void keyCodePressedHome() {}
	
	@Override
	protected void onDestroy() {
		// Cancelling here keeps onFinish from starting another activity after this one is
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
