package com.velnetix.yuai.ui.view.seekbar.within;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velnetix.yuai.R;

/**
 * Progress ring inside the view's edge (the playback position around the play button). Progress
 * runs 0 to 100, clockwise from the top.
 */
public class CircleSeekBar extends View {

	private static final int MAX = 100;

	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress = 0;
	private final float inset;

	public CircleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Inside the record ring (SeekCircle) that shares the same frame.
		inset = 12 * density;

		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(4 * density);
		backgroundPaint.setColor(getResources().getColor(R.color.progress_default_color, null));
		frontPaint.setStyle(Paint.Style.STROKE);
		frontPaint.setStrokeWidth(4 * density);
		frontPaint.setStrokeCap(Paint.Cap.ROUND);
		frontPaint.setColor(getResources().getColor(R.color.play_progress_gress_color, null));
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = Math.min(getWidth(), getHeight()) / 2f - inset - frontPaint.getStrokeWidth() / 2;
		if (radius <= 0) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(oval, 0, 360, false, backgroundPaint);
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, frontPaint);
	}
}
