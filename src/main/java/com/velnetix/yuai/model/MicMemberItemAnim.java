/*
 * Repeats a rotate animation on one image view. startSwintAnim requests the loop, and each
 * animation end restarts it while the request holds. stopSwintAnim only clears the request, so the
 * running cycle finishes and is not restarted. setAnimImage must be called first, since it loads
 * the animation and stores the view.
 */
package com.velnetix.yuai.model;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;

import java.io.Serializable;

public class MicMemberItemAnim implements  Serializable{

	private static final long serialVersionUID = 1L;

	private Animation top_animation;
	private ImageView headImage;

	private Boolean isAnimStop = true;

	private Boolean currentAnimState = false;

	public MicMemberItemAnim() {
		super();
	}

	/**
	 * A null view keeps the previously stored one.
	 */
	public void setAnimImage(ImageView imageView) {
		initAnimLintener();

		if (imageView != null) {
			headImage = imageView;
		}
	}

	public void startSwintAnim() {
		currentAnimState = true;
		// Skipped while a cycle is running, so a second start does not restart the animation
		// midway.
		if (isAnimStop && headImage != null)
			headImage.startAnimation(top_animation);

	}

	public void stopSwintAnim() {
		currentAnimState = false;
	}

	public void initAnimLintener() {
		if (top_animation == null) {
			top_animation = AnimationUtils.loadAnimation(AppContext.getInstance().getApplication(), R.anim.top_rotate);
			top_animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					isAnimStop = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					isAnimStop = true;
					if (currentAnimState)
						headImage.startAnimation(top_animation);
					else
						top_animation.cancel();

				}
			});
		}
	}
}
