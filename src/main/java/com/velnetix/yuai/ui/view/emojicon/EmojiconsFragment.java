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

import com.velnetix.yuai.R;
import com.velnetix.yuai.ui.view.emojicon.emoji.Emojicon;

/**
 * 表情面板: EmojiconGridFragment 分页显示; input/backspace 操作输入框
 */
public class EmojiconsFragment extends Fragment {

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	/** 表情按系统字体显示(res 中没有表情图片), useSystemDefault 不改变显示 */
	public static EmojiconsFragment newInstance(boolean useSystemDefault) {
		return new EmojiconsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emojicons, container, false);
		ViewPager pager = (ViewPager) view.findViewById(R.id.emojis_pager);
		pager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return EmojiconGridFragment.newInstance(position);
			}

			@Override
			public int getCount() {
				return (Emojicon.DATA.length + EmojiconGridFragment.PAGE_SIZE - 1) / EmojiconGridFragment.PAGE_SIZE;
			}
		});
		return view;
	}

	/** 在光标处插入表情 */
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

	/** 删除光标前的一个字符(含表情) */
	public static void backspace(EditText editText) {
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}
}
