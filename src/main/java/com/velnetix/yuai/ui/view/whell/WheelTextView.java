package com.velnetix.yuai.ui.view.whell;

import android.content.Context;
import android.widget.TextView;

/**
 * 滚轮中的一行文字
 */
public class WheelTextView extends TextView {

	public WheelTextView(Context context) {
		super(context);
	}
}
