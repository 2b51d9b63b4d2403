package com.velnetix.yuai.ui.view.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Chat input that shows the emoji typed or inserted as the app's emoji pictures, at the text
 * size. The text itself keeps the emoji characters.
 */
public class EmojiconEditText extends EditText {

	private int mEmojiconSize;

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEmojiconSize = (int) getTextSize();
		setText(getText());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Called from the TextView constructor too: the size is 0 then and the text is covered
		// again at the end of this constructor.
		if (mEmojiconSize > 0 && getText() != null) {
			EmojiconHandler.addEmojis(getContext(), getText(), mEmojiconSize, start, lengthAfter);
		}
	}
}
