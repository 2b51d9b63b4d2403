package com.velnetix.yuai.ui.view.seekbar.within;

import android.content.Context;
import android.util.AttributeSet;

import com.velnetix.yuai.R;
import com.velnetix.yuai.ui.view.seekbar.outside.SeekCircle;

/**
 * Progress ring inside the view's edge (the playback position around the play button), inside the
 * record ring (SeekCircle) that shares the same frame. Progress runs 0 to 100, clockwise from the top.
 */
public class CircleSeekBar extends SeekCircle {

	public CircleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs, 12, R.color.play_progress_gress_color);
	}
}
