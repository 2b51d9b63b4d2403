package com.velnetix.yuai.ui.view.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnetix.yuai.R;
import com.velnetix.yuai.ui.view.emojicon.emoji.Emojicon;

/**
 * Emoji keyboard: the pages (EmojiconGridFragment) in a ViewPager with a dot per page below.
 * input/backspace act on the chat input.
 */
public class EmojiconsFragment extends Fragment {

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	/** The keyboard's emoji always show as the app's pictures; the chat screen passes false. */
	public static EmojiconsFragment newInstance(boolean useSystemDefault) {
		return new EmojiconsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emojicons, container, false);
		final ViewPager pager = (ViewPager) view.findViewById(R.id.emojis_pager);
		final LinearLayout dots = (LinearLayout) view.findViewById(R.id.face_dots_container);
		final int pageCount = EmojiconGridFragment.getPageCount();
		int dotMargin = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < pageCount; i++) {
			ImageView dot = new ImageView(getActivity());
			dot.setImageResource(R.drawable.dot);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(dotMargin, 0, dotMargin, 0);
			dots.addView(dot, lp);
		}
		selectDot(dots, 0);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(dots, position);
			}
		});
		// The pages are fragments of the same manager, which is still adding this one now: the
		// adapter goes on after that (ViewPager fills its pages at once in setAdapter).
		pager.post(new Runnable() {
			@Override
			public void run() {
				if (!isAdded()) {
					return;
				}
				pager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
					@Override
					public Fragment getItem(int position) {
						return EmojiconGridFragment.newInstance(position);
					}

					@Override
					public int getCount() {
						return pageCount;
					}
				});
			}
		});
		return view;
	}

	private static void selectDot(LinearLayout dots, int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			dots.getChildAt(i).setAlpha(i == position ? 1f : 0.3f);
		}
	}

	/** 在光标处插入表情 (replaces a selection). */
	public static void input(EditText editText, Emojicon emojicon) {
		if (editText == null || emojicon == null) {
			return;
		}
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0) {
			editText.append(emojicon.getEmoji());
		} else {
			editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0,
					emojicon.getEmoji().length());
		}
	}

	/** 删除光标前的一个字符(含表情), as the DEL key does. */
	public static void backspace(EditText editText) {
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}
}
