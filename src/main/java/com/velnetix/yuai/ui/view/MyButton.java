package com.velnetix.yuai.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按钮控件
 */
public class MyButton extends Button {

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
