package com.velnetix.yuai.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the lines of a String[] one after another, each sliding up into place, one line every
 * 3 seconds while setViewVisible(true) holds.
 */
public class ScrollTextViewLayout extends LinearLayout {

	private static final int DURATION = 3000;

	private final TextView textView;
	private String[] textArray;
	private int currentIndex = 0;
	private boolean running = false;

	private final Runnable nextLine = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			showNextLine();
			postDelayed(this, DURATION);
		}
	};

	public ScrollTextViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
		textView.setSingleLine();
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTextArray(String[] texts) {
		textArray = texts;
		currentIndex = 0;
		textView.setText(texts != null && texts.length > 0 ? texts[0] : "");
	}

	/**
	 * true starts the cycling (from the line shown), false stops it.
	 */
	public void setViewVisible(boolean visible) {
		if (visible == running) {
			return;
		}
		running = visible;
		removeCallbacks(nextLine);
		if (visible) {
			postDelayed(nextLine, DURATION);
		} else {
			textView.clearAnimation();
		}
	}

	private void showNextLine() {
		if (textArray == null || textArray.length == 0) {
			return;
		}
		currentIndex = (currentIndex + 1) % textArray.length;
		textView.setText(textArray[currentIndex]);
		AnimationSet in = new AnimationSet(true);
		in.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f));
		in.addAnimation(new AlphaAnimation(0f, 1f));
		in.setDuration(500);
		textView.startAnimation(in);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(nextLine);
		running = false;
		super.onDetachedFromWindow();
	}
}
