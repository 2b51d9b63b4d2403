package com.velnetix.yuai.ui.view.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Chat input that shows the emoji typed or inserted as the app's emoji pictures (styleable
 * Emojicon: emojiconSize, emojiconAlignment, emojiconUseSystemDefault). The text itself keeps the
 * emoji characters.
 */
public class EmojiconEditText extends EditText {

	private int mEmojiconSize;
	private int mEmojiconAlignment;
	private boolean mUseSystemDefault = false;

	public EmojiconEditText(Context context) {
		super(context);
		init(null);
	}

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		EmojiconAttributes a = new EmojiconAttributes(this, attrs);
		mEmojiconSize = a.size;
		mEmojiconAlignment = a.alignment;
		mUseSystemDefault = a.useSystemDefault;
		setText(getText());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Called from the TextView constructor too, before init: the size is 0 then and the
		// text is covered again in init.
		if (mEmojiconSize > 0 && getText() != null) {
			EmojiconHandler.addEmojis(getContext(), getText(), mEmojiconSize, mEmojiconAlignment, start, lengthAfter,
					mUseSystemDefault);
		}
	}
}
