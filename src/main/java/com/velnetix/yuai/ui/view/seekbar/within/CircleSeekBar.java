package com.velnetix.yuai.ui.view.seekbar.within;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.velnetix.yuai.R;

/**
 * Progress ring inside the view's edge (the playback position around the play button), with an
 * optional thumb at the end of the arc and an optional percent text in the centre. Progress runs
 * 0 to progress_max, clockwise from the top.
 */
public class CircleSeekBar extends View {

	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private Drawable thumb;
	private int max;
	private int progress = 0;
	private boolean showText;
	private final float inset;

	public CircleSeekBar(Context context) {
		this(context, null);
	}

	public CircleSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		// Inside the record ring (SeekCircle) that shares the same frame.
		inset = 12 * density;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleSeekBar);
		thumb = a.getDrawable(R.styleable.CircleSeekBar_android_thumb);
		float width = a.getDimension(R.styleable.CircleSeekBar_progress_width, 4 * density);
		int background = a.getColor(R.styleable.CircleSeekBar_progress_background,
				getResources().getColor(R.color.progress_default_color, null));
		int front = a.getColor(R.styleable.CircleSeekBar_progress_front,
				getResources().getColor(R.color.play_progress_gress_color, null));
		max = a.getInt(R.styleable.CircleSeekBar_progress_max, 100);
		showText = a.getBoolean(R.styleable.CircleSeekBar_show_progress_text, false);
		textPaint.setStrokeWidth(a.getDimension(R.styleable.CircleSeekBar_progress_text_stroke_width, 1 * density));
		textPaint.setColor(a.getColor(R.styleable.CircleSeekBar_progress_text_color, front));
		textPaint.setTextSize(a.getDimension(R.styleable.CircleSeekBar_progress_text_size, 16 * density));
		a.recycle();
		if (max <= 0) {
			max = 100;
		}

		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(width);
		backgroundPaint.setColor(background);
		frontPaint.setStyle(Paint.Style.STROKE);
		frontPaint.setStrokeWidth(width);
		frontPaint.setStrokeCap(Paint.Cap.ROUND);
		frontPaint.setColor(front);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(max, progress));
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
		float sweep = 360f * progress / max;
		canvas.drawArc(oval, 0, 360, false, backgroundPaint);
		canvas.drawArc(oval, -90, sweep, false, frontPaint);
		if (thumb != null) {
			double angle = Math.toRadians(sweep - 90);
			int x = (int) (cx + radius * Math.cos(angle));
			int y = (int) (cy + radius * Math.sin(angle));
			int w = thumb.getIntrinsicWidth() / 2, h = thumb.getIntrinsicHeight() / 2;
			thumb.setBounds(x - w, y - h, x + w, y + h);
			thumb.draw(canvas);
		}
		if (showText) {
			String text = (progress * 100 / max) + "%";
			float y = cy - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(text, cx, y, textPaint);
		}
	}
}
