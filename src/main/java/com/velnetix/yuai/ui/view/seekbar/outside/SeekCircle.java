package com.velnetix.yuai.ui.view.seekbar.outside;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velnetix.yuai.R;

/**
 * Progress ring along the outer edge of the view (the recording time around the record button).
 * Progress runs 0 to 100, clockwise from the top.
 */
public class SeekCircle extends View {

	private static final int MAX = 100;

	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress = 0;
	private final float inset;

	public SeekCircle(Context context, AttributeSet attrs) {
		this(context, attrs, 0, R.color.progress_gress_color);
	}

	/** A ring insetDp inside the view's edge, its progress drawn in the given colour. */
	protected SeekCircle(Context context, AttributeSet attrs, int insetDp, int progressColor) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		float strokeWidth = 4 * density;
		inset = insetDp * density;
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(strokeWidth);
		backgroundPaint.setColor(getResources().getColor(R.color.progress_default_color, null));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(getResources().getColor(progressColor, null));
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = Math.min(getWidth(), getHeight()) / 2f - inset - progressPaint.getStrokeWidth() / 2;
		if (radius <= 0) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(oval, 0, 360, false, backgroundPaint);
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
	}
}
