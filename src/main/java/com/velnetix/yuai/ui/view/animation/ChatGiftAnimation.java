/*
 * Plays a three-phase gift animation over a bitmap inside an inflated overlay layout: a fade-in,
 * grow and slide entrance, then a bouncing enlargement, then a fade-out, shrink and slide exit.
 * start plays a ring sound chosen by the send flag, sets the image, reports callback type 0 and
 * launches the first phase. The shared listener m_animationListener_gift reads m_runModel to chain
 * each phase into the next. After the last phase it hides the view, clears m_playing and reports
 * callback type 1, and m_playing rejects any new start until then or until stop.
 */
package com.velnetix.yuai.ui.view.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.media.MyRingAudio;
import com.velnetix.yuai.media.PhoneNofinceAudio;

public class ChatGiftAnimation extends FrameLayout {

	private ImageView m_iv_giftImage;
	
	public Context m_context;
	
	public FastCallBack m_viewCallBack = null;
	
	public boolean m_isTruth = false;
	
	public boolean m_playing = false;
	
	/**
	 * Set to 2 when sending and 1 when receiving; each phase passes m_model == 2 to getTranslate
	 * to pick the vertical path.
	 */
	int m_model = 1;
	
	public ChatGiftAnimation(Context context) {
		super(context);
		this.m_context = context;
		
	}

	public ChatGiftAnimation(Context context,AttributeSet attrs) {
		super(context, attrs);
		
		this.m_context = context;
		init();
	}
	
	/**
	 * Inflates the overlay layout into this FrameLayout and caches its image view, which every
	 * animation method and setGiftResourceId then use.
	 */
	void init(){
		
		LayoutInflater inflater = (LayoutInflater) m_context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.control_chatgift_animation, this, true);
		
		m_iv_giftImage = (ImageView) findViewById(R.id.control_chatgiftanimation_image);
	}
	
	
	/**
	 * Type 0 is sent when a run starts and type 1 after the exit phase ends, with this view as the
	 * payload.
	 */
	void callBack(int callBackType){
		if(m_viewCallBack != null){
			m_viewCallBack.callback(callBackType,this);
		}
	}
	
	public boolean start(Bitmap lightBitMap,boolean SendGift){
		return start(lightBitMap, SendGift, false);
	}
	
	/**
	 * Returns false without side effects while a run is active; otherwise marks the run active
	 * before starting the sound and animation.
	 */
	public boolean start(Bitmap lightBitMap,boolean SendGift, boolean isTruth){
		if(m_playing) return false;
		m_playing = true;
		m_isTruth = isTruth;
		
		if(SendGift) {
			MyRingAudio.getCallMusicPlayer().playRing(PhoneNofinceAudio.RING_SEND_PARENT, null);
		}else {
			MyRingAudio.getCallMusicPlayer().playRing(PhoneNofinceAudio.RING_RECEIVER_PARENT, null);
		}
		m_model = (SendGift ? 2 : 1);
		
		setGiftResourceId(lightBitMap);
		
		callBack(0);
		
		setVisibility(View.VISIBLE);
		
		showGiftAnimation();
		
		return true;
	}
	
	/**
	 * Detaches the image's animation and hides the image and the overlay; clearing m_playing lets
	 * the next start proceed.
	 */
	public void stop(){
		try {
			m_iv_giftImage.setAnimation(null);
			m_iv_giftImage.setVisibility(View.GONE);
		} catch (Exception e) {}
		
		m_playing = false;
		setVisibility(View.GONE);
	}
	
	public void setGiftResourceId(Bitmap lightBitMap) {
		
		m_iv_giftImage.setImageBitmap(lightBitMap);
	}
	
	/**
	 * Sets m_runModel to 1 so the listener moves on to ScaleGiftAnimation when this phase ends.
	 * Fill-after keeps the image at its end state until the next phase replaces the animation.
	 */
	void showGiftAnimation() {

		AnimationSet animationList = new AnimationSet(true);
		animationList.setInterpolator(new AccelerateInterpolator());
		
		animationList.addAnimation(getAlpha(false, 1500));
		animationList.addAnimation(getScale(AMIN_MODEL_MAX,1500));
		animationList.addAnimation(getTranslate(AMIN_MODEL_MAX,1500,(m_model == 2)));

		m_animationListener_gift.m_runModel = 1;
		animationList.setAnimationListener(m_animationListener_gift);

		animationList.setFillAfter(true);

		m_iv_giftImage.setVisibility(View.VISIBLE);
		m_iv_giftImage.startAnimation(animationList);
	};

	/**
	 * Scales from 1x to 2x with a bounce, while a 10 ms translate holds the image at its resting
	 * spot; m_runModel 2 then leads to CloseGiftAnimation.
	 */
	void ScaleGiftAnimation() {

		AnimationSet animationList = new AnimationSet(true);
		animationList.setInterpolator(new BounceInterpolator());
		animationList.addAnimation(getScale(AMIN_MODEL_SCALE,1500));
		animationList.addAnimation(getTranslate(AMIN_MODEL_SCALE,10,(m_model == 2)));

		m_animationListener_gift.m_runModel = 2;
		animationList.setAnimationListener(m_animationListener_gift);

		animationList.setFillAfter(true);

		m_iv_giftImage.startAnimation(animationList);
	}

	/**
	 * Sets m_runModel to 0 so the listener treats the end of this phase as the end of the run.
	 */
	void CloseGiftAnimation() {

		AnimationSet animationList = new AnimationSet(true);
		animationList.setInterpolator(new AccelerateInterpolator());
		
		animationList.addAnimation(getAlpha(true, 1500));
		animationList.addAnimation(getScale(AMIN_MODEL_MIN,1500));
		animationList.addAnimation(getTranslate(AMIN_MODEL_MIN,1500,(m_model == 2)));

		m_animationListener_gift.m_runModel = 0;
		animationList.setAnimationListener(m_animationListener_gift);

		animationList.setFillAfter(true);

		m_iv_giftImage.startAnimation(animationList);
	};

	/**
	 * These values match the case labels in getScale and getTranslate: 0 is the entrance, 2 the
	 * middle phase and 1 the exit.
	 */
	static final int AMIN_MODEL_MAX = 0;
	static final int AMIN_MODEL_SCALE = 2;
	static final int AMIN_MODEL_MIN = 1;

	AlphaAnimation getAlpha(boolean isHide, long showTimer) {

		AlphaAnimation alp = new AlphaAnimation(
				(isHide ? 1 : 0), 
				(isHide ? 0:1));
		
		alp.setDuration(showTimer);
		return alp;
	}

	/**
	 * Scales around the view's centre; type 0 grows from 0 to 1, type 2 from 1 to 2 and type 1
	 * shrinks from 2 to 0. Any other type leaves the animation null before setDuration, so only 0,
	 * 1 and 2 are accepted.
	 */
	ScaleAnimation getScale(int type,long showTimer) {

		ScaleAnimation mLitteAnimation = null;

		switch (type) {
		case 0:
			mLitteAnimation = new ScaleAnimation((float) 0, (float) 1, (float) 0,
					(float) 1, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			break;
		case 1:
			mLitteAnimation = new ScaleAnimation((float) 2, (float) 0, (float) 2,
					(float) 0, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		case 2:
			mLitteAnimation = new ScaleAnimation((float) 1, (float) 2, (float) 1,
					(float) 2, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			break;

		default:

			break;
		}

		mLitteAnimation.setDuration(showTimer);
		return mLitteAnimation;
	}

	/**
	 * Values are fractions of the parent's size, with x fixed at 0.38. On entrance a receive
	 * slides y from 0 to 0.3 and a send from 1 to 0.38. On exit a receive goes from 0.3 to 1 and a
	 * send from 0.38 to 0, and type 2 holds at the resting y.
	 */
	TranslateAnimation getTranslate(int type,long showTimer,boolean SendModel) {

		final float t_x = 0.38f;
		final float t_y = (SendModel ? 0.38f : 0.3f);
		
		// fromX, toX, fromY, toY relative to the parent
		float[] stateData = { t_x, t_x, 1, t_y };

		switch (type) {
		case 0:
			if(!SendModel){
				stateData = new float[]{t_x, t_x, 0, t_y };
			}
			break;
		case 1:
			if(!SendModel){
				stateData = new float[]{t_x, t_x, t_y, 1};
			}else{
				stateData = new float[]{t_x,t_x, t_y, 0};
			}
			break;
		case 2:
			stateData = new float[]{t_x,t_x, t_y, t_y};
			break;

		default:

			break;
		}
		TranslateAnimation mTransAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, stateData[0],
				Animation.RELATIVE_TO_PARENT, stateData[1],
				Animation.RELATIVE_TO_PARENT, stateData[2],
				Animation.RELATIVE_TO_PARENT, stateData[3]);

		mTransAnimation.setDuration(showTimer);
		return mTransAnimation;

	}
	
	CycleInterpolator getTranslate( ) {
		return new CycleInterpolator(1);
	}
	/**
	 * Base listener with empty callbacks; m_runModel carries the phase code that the chaining
	 * subclass reads.
	 */
	public class MyAnimationListener implements Animation.AnimationListener {
		public int m_runModel = 0;

		@Override
		public void onAnimationStart(Animation arg0) {

		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {

		}
	}
	
	// Chains the show, scale and close phases of the gift animation
	MyAnimationListener m_animationListener_gift =  new MyAnimationListener() {

		@Override
		public void onAnimationStart(Animation arg0) {

		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			// Phase code 1 leads to the middle phase and 2 to the exit; 0 finishes the run.
			if (m_runModel == 1) {
				ScaleGiftAnimation();
			} else if (m_runModel == 2) {
				CloseGiftAnimation();
			} else if (m_runModel == 0) {
				m_iv_giftImage.setVisibility(View.GONE);
				
				m_playing = false;
				
				setVisibility(View.GONE);
				callBack(1);
			}

		}
	};
}
