package com.velnetix.yuai.ui.view.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天及送礼数量的输入框
 */
public class MyEditText extends EditText {

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
