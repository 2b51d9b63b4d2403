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

	public SeekCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		float strokeWidth = 4 * getResources().getDisplayMetrics().density;
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(strokeWidth);
		backgroundPaint.setColor(getResources().getColor(R.color.progress_default_color, null));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(getResources().getColor(R.color.progress_gress_color, null));
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = progressPaint.getStrokeWidth() / 2;
		float radius = Math.min(getWidth(), getHeight()) / 2f - half;
		if (radius <= 0) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(oval, 0, 360, false, backgroundPaint);
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
	}
}
