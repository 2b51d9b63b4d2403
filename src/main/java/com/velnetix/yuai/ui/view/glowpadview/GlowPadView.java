package com.velnetix.yuai.ui.view.glowpadview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velnetix.yuai.R;

import java.util.ArrayList;

/**
 * 来电滑动接听控件: a handle in the centre of a ring of targets (styleable GlowPadView: the
 * layout gives targetDrawables, innerRadius, outerRadius and snapMargin). Dragging the handle out to a
 * target and letting go triggers that target; target i sits at angle 2*PI*i/n, counter-clockwise
 * from the right.
 */
public class GlowPadView extends View {

	public interface OnTriggerListener {
		int NO_HANDLE = 0;
		int CENTER_HANDLE = 1;

		void onGrabbed(View v, int handle);

		void onReleased(View v, int handle);

		void onTrigger(View v, int target);

		void onGrabbedStateChange(View v, int handle);

		void onFinishFinalAnimation();
	}

	private final ArrayList<Drawable> targetDrawables = new ArrayList<Drawable>();
	private final ArrayList<Integer> targetResourceIds = new ArrayList<Integer>();
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTriggerListener onTriggerListener;
	private float outerRadius;
	private float innerRadius;
	private float snapMargin;
	private boolean showTargetsOnIdle = false;
	private boolean grabbed = false;
	private int activeTarget = -1;
	private float handleX, handleY;
	private float pingRadius = 0;
	private ValueAnimator pingAnimator;

	public GlowPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GlowPadView);
		outerRadius = a.getDimension(R.styleable.GlowPadView_outerRadius, 0);
		innerRadius = a.getDimension(R.styleable.GlowPadView_innerRadius, 0);
		snapMargin = a.getDimension(R.styleable.GlowPadView_snapMargin, 0);
		loadTargets(res, a.getResourceId(R.styleable.GlowPadView_targetDrawables, 0));
		a.recycle();
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(2 * res.getDisplayMetrics().density);
		ringPaint.setColor(Color.argb(120, 255, 255, 255));
		handlePaint.setColor(Color.WHITE);
	}

	private void loadTargets(Resources res, int arrayId) {
		TypedArray array = res.obtainTypedArray(arrayId);
		for (int i = 0; i < array.length(); i++) {
			int id = array.getResourceId(i, 0);
			targetResourceIds.add(id);
			targetDrawables.add(id != 0 ? res.getDrawable(id, null) : null);
		}
		array.recycle();
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		onTriggerListener = listener;
	}

	public void setShowTargetsOnIdle(boolean show) {
		showTargetsOnIdle = show;
		invalidate();
	}

	/** 目标的图片资源id, 0 为空位 */
	public int getResourceIdForTarget(int index) {
		return index >= 0 && index < targetResourceIds.size() ? targetResourceIds.get(index) : 0;
	}

	/** 一次从中心向外扩散的提示波纹 */
	public void ping() {
		if (pingAnimator != null) {
			pingAnimator.cancel();
		}
		pingAnimator = ValueAnimator.ofFloat(innerRadius, outerRadius);
		pingAnimator.setDuration(1200);
		pingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				pingRadius = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		pingAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (pingAnimator != null) {
			pingAnimator.cancel();
		}
		super.onDetachedFromWindow();
	}

	private float centerX() {
		return getWidth() / 2f;
	}

	private float centerY() {
		return getHeight() / 2f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - centerX(), dy = event.getY() - centerY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (Math.hypot(dx, dy) <= innerRadius + snapMargin) {
				grabbed = true;
				moveHandle(dx, dy);
				if (onTriggerListener != null) {
					onTriggerListener.onGrabbed(this, OnTriggerListener.CENTER_HANDLE);
					onTriggerListener.onGrabbedStateChange(this, OnTriggerListener.CENTER_HANDLE);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (grabbed) {
				moveHandle(dx, dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (grabbed) {
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					moveHandle(dx, dy);
				}
				int target = event.getActionMasked() == MotionEvent.ACTION_UP ? activeTarget : -1;
				grabbed = false;
				activeTarget = -1;
				moveHandle(0, 0);
				if (onTriggerListener != null) {
					onTriggerListener.onReleased(this, OnTriggerListener.CENTER_HANDLE);
					if (target >= 0) {
						onTriggerListener.onTrigger(this, target);
					}
					onTriggerListener.onGrabbedStateChange(this, OnTriggerListener.NO_HANDLE);
					onTriggerListener.onFinishFinalAnimation();
				}
			}
			break;
		default:
			break;
		}
		return grabbed || event.getActionMasked() != MotionEvent.ACTION_DOWN;
	}

	/** 手柄跟随手指(不超出外圈); 到达外圈附近时选中最近方向上的目标 */
	private void moveHandle(float dx, float dy) {
		float distance = (float) Math.hypot(dx, dy);
		if (distance > outerRadius) {
			dx = dx * outerRadius / distance;
			dy = dy * outerRadius / distance;
		}
		handleX = dx;
		handleY = dy;
		activeTarget = -1;
		int n = targetDrawables.size();
		if (grabbed && n > 0 && distance >= outerRadius - snapMargin) {
			double angle = Math.atan2(-dy, dx);
			int index = (int) Math.round((angle < 0 ? angle + 2 * Math.PI : angle) * n / (2 * Math.PI)) % n;
			if (targetDrawables.get(index) != null) {
				activeTarget = index;
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = centerX(), cy = centerY();
		if (pingRadius > 0 && pingAnimator != null && pingAnimator.isRunning()) {
			canvas.drawCircle(cx, cy, pingRadius, ringPaint);
		}
		if (grabbed || showTargetsOnIdle) {
			canvas.drawCircle(cx, cy, outerRadius, ringPaint);
			int n = targetDrawables.size();
			for (int i = 0; i < n; i++) {
				Drawable d = targetDrawables.get(i);
				if (d == null) {
					continue;
				}
				double angle = 2 * Math.PI * i / n;
				int x = (int) (cx + outerRadius * Math.cos(angle));
				int y = (int) (cy - outerRadius * Math.sin(angle));
				int w = d.getIntrinsicWidth() / 2, h = d.getIntrinsicHeight() / 2;
				d.setBounds(x - w, y - h, x + w, y + h);
				d.setAlpha(i == activeTarget ? 255 : 160);
				d.draw(canvas);
			}
		}
		canvas.drawCircle(cx + handleX, cy + handleY, innerRadius, handlePaint);
	}
}
