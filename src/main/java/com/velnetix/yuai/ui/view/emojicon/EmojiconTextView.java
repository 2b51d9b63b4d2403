package com.velnetix.yuai.ui.view.emojicon;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows emoji as the app's emoji pictures, at the text size.
 */
public class EmojiconTextView extends TextView {

	private int mEmojiconSize;

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEmojiconSize = (int) getTextSize();
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// The constructor of TextView sets text before this constructor has run: context is all
		// there is then.
		if (text != null && text.length() > 0 && getContext() != null) {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			int size = mEmojiconSize > 0 ? mEmojiconSize : (int) getTextSize();
			EmojiconHandler.addEmojis(getContext(), builder, size, 0, -1);
			text = builder;
		}
		super.setText(text, type);
	}
}
