/*
 * Runs the guide screen. A tap area toggles playback of the splash ring through MyRingAudio and
 * switches the icon between play and stop. The enter button or any key press stops playback and
 * forwards to AppStartActivity. currentIsPlaying is the only shared state, and every path that
 * stops the sound sets it to false.
 */
package com.velnetix.yuai.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.media.MyRingAudio;
import com.velnetix.yuai.media.PhoneNofinceAudio;
import com.velnetix.yuai.ui.activity.user.AppStartActivity;
import com.velnetix.yuai.ui.view.MyButton;

/**
 * 
 * APP启动引导页面
 *
 */
public class UserGuideActivity extends BaseActivity {
	
	private ImageView playImage;
	private RelativeLayout playLayout;
	private MyButton centerButton;
	
	/**
	 * Tells the play/stop tap whether to start the ring or stop it.
	 */
	private boolean currentIsPlaying = false;
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.activity_guide_layout;
	}

	@Override
	public void initViewsUIController() {}
	
	@Override
	public BaseController getUIController() {
		return null;
	}
	
	@Override
	public void initViewsAndListeners() {
		initData();
	}
	
	private void initData(){
		playImage = (ImageView) findViewById(R.id.play_record_icon);
		playLayout = (RelativeLayout) findViewById(R.id.play_record_layout);
		playLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				if(!currentIsPlaying){
					// When the callback reports msg 1, it resets the icon and the flag, so the
					// next tap starts playback again instead of stopping it.
					MyRingAudio.getCallMusicPlayer().playRing(PhoneNofinceAudio.RING_SPLASH_PLAY, new FastCallBack() {
						
						@Override
						public void callback(int msg, Object obj) {
							if (msg == 1) {
								
								playImage.setImageResource(R.drawable.guide_play);
								currentIsPlaying = false;
							}
							
						}
					});
					playImage.setImageResource(R.drawable.guide_stop);
				}else{
					MyRingAudio.getCallMusicPlayer().stopPlaying();
					playImage.setImageResource(R.drawable.guide_play);
				}
				currentIsPlaying = !currentIsPlaying;
				
			}
		});
		
		centerButton = (MyButton) findViewById(R.id.enter_button);
		centerButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				MyRingAudio.getCallMusicPlayer().stopPlaying();
				currentIsPlaying = false;
				
				AppUtils.startForwardActivity(UserGuideActivity.this, AppStartActivity.class, true);
			}
		});
		
	}

	@Override
	public void keyCodePressedHome() {}
	
	/**
	 * Every key code is handled alike: playback stops and AppStartActivity is started before the
	 * default key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		MyRingAudio.getCallMusicPlayer().stopPlaying();
		currentIsPlaying = false;
		
		AppUtils.startForwardActivity(this, AppStartActivity.class, true);
		return super.onKeyDown(keyCode, event);
	}
}
