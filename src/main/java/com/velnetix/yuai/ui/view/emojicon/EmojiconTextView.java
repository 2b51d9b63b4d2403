package com.velnetix.yuai.ui.view.emojicon;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows emoji as the app's emoji pictures (styleable Emojicon: emojiconSize,
 * emojiconAlignment, emojiconTextStart, emojiconTextLength, emojiconUseSystemDefault).
 */
public class EmojiconTextView extends TextView {

	private int mEmojiconSize;
	private int mEmojiconAlignment;
	private int mTextStart = 0;
	private int mTextLength = -1;
	private boolean mUseSystemDefault = false;

	public EmojiconTextView(Context context) {
		super(context);
		init(null);
	}

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		EmojiconAttributes a = new EmojiconAttributes(this, attrs);
		mEmojiconSize = a.size;
		mEmojiconAlignment = a.alignment;
		mTextStart = a.textStart;
		mTextLength = a.textLength;
		mUseSystemDefault = a.useSystemDefault;
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// The constructor of TextView sets text before init has run: context is all there is then.
		if (text != null && text.length() > 0 && getContext() != null) {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			int size = mEmojiconSize > 0 ? mEmojiconSize : (int) getTextSize();
			EmojiconHandler.addEmojis(getContext(), builder, size, mEmojiconAlignment, mTextStart, mTextLength,
					mUseSystemDefault);
			text = builder;
		}
		super.setText(text, type);
	}

	/** true shows emoji in the system font, false as the app's pictures. */
	public void setUseSystemDefault(boolean useSystemDefault) {
		mUseSystemDefault = useSystemDefault;
	}
}
