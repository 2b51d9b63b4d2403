package com.velnetix.yuai.ui.view.emojicon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.SparseIntArray;

/**
 * Puts emoji pictures over emoji code points in a text: the drawable named
 * emoji_&lt;code point in hex&gt; (R.drawable.emoji_1f600 ...). Code points without such a drawable
 * stay plain text.
 */
final class EmojiconHandler {

	/** Code point to drawable id, 0 when the app has no picture for it. */
	private static final SparseIntArray DRAWABLE_IDS = new SparseIntArray();

	private EmojiconHandler() {
	}

	private static int getDrawableId(Context context, int codePoint) {
		synchronized (DRAWABLE_IDS) {
			int index = DRAWABLE_IDS.indexOfKey(codePoint);
			if (index >= 0) {
				return DRAWABLE_IDS.valueAt(index);
			}
			int id = context.getResources().getIdentifier("emoji_" + Integer.toHexString(codePoint), "drawable",
					context.getPackageName());
			DRAWABLE_IDS.put(codePoint, id);
			return id;
		}
	}

	/**
	 * Covers each emoji in text[start, start+length) with its picture, size px square. A
	 * negative length means to the end.
	 */
	static void addEmojis(Context context, Spannable text, int size, int start, int length) {
		int textLength = text.length();
		int end = length < 0 || start + length > textLength ? textLength : start + length;
		// Old pictures inside the range go; the range is covered again from its text.
		for (EmojiconSpan old : text.getSpans(start, end, EmojiconSpan.class)) {
			if (text.getSpanStart(old) >= start && text.getSpanEnd(old) <= end) {
				text.removeSpan(old);
			}
		}
		int i = Math.max(0, start);
		while (i < end) {
			int codePoint = Character.codePointAt(text, i);
			int charCount = Character.charCount(codePoint);
			if (codePoint > 0xff) {
				int id = getDrawableId(context, codePoint);
				if (id != 0) {
					text.setSpan(new EmojiconSpan(context, id, size), i, i + charCount,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			i += charCount;
		}
	}

	/** An emoji picture drawn size px square, on the bottom of the line. */
	static class EmojiconSpan extends ImageSpan {

		EmojiconSpan(Context context, int resourceId, int size) {
			super(sized(context, resourceId, size), DynamicDrawableSpan.ALIGN_BOTTOM);
		}

		private static Drawable sized(Context context, int resourceId, int size) {
			Drawable drawable = context.getResources().getDrawable(resourceId, null);
			drawable.setBounds(0, 0, size, size);
			return drawable;
		}
	}
}
