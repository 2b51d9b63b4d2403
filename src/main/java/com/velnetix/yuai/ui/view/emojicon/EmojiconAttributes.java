package com.velnetix.yuai.ui.view.emojicon;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velnetix.yuai.R;

/**
 * The styleable Emojicon attributes of an EmojiconEditText or EmojiconTextView; a view without
 * attributes gets its own text size and the defaults.
 */
final class EmojiconAttributes {

	final int size;
	final int alignment;
	final int textStart;
	final int textLength;
	final boolean useSystemDefault;

	EmojiconAttributes(TextView view, AttributeSet attrs) {
		if (attrs == null) {
			size = (int) view.getTextSize();
			alignment = 0;
			textStart = 0;
			textLength = -1;
			useSystemDefault = false;
			return;
		}
		TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
		size = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, view.getTextSize());
		alignment = a.getInt(R.styleable.Emojicon_emojiconAlignment, 0);
		textStart = a.getInteger(R.styleable.Emojicon_emojiconTextStart, 0);
		textLength = a.getInteger(R.styleable.Emojicon_emojiconTextLength, -1);
		useSystemDefault = a.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);
		a.recycle();
	}
}
