package com.velnetix.yuai.ui.view.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.ui.view.emojicon.EmojiconsFragment.OnEmojiconBackspaceClickedListener;
import com.velnetix.yuai.ui.view.emojicon.emoji.Emojicon;

/**
 * 表情面板的一页: 20个表情和一个删除键, 点击回调宿主Activity
 */
public class EmojiconGridFragment extends Fragment {

	public static final int PAGE_SIZE = 20;
	private static final String PAGE_KEY = "page";
	private static final String BACKSPACE = "\u232b";

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	public static EmojiconGridFragment newInstance(int page) {
		EmojiconGridFragment fragment = new EmojiconGridFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(PAGE_KEY, page);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final int first = getArguments().getInt(PAGE_KEY) * PAGE_SIZE;
		final int count = Math.min(PAGE_SIZE, Emojicon.DATA.length - first);
		GridView gridView = (GridView) inflater.inflate(R.layout.emojicon_grid, container, false);
		gridView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return count + 1;
			}

			public Object getItem(int position) {
				return position < count ? Emojicon.DATA[first + position] : null;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.emojicon_item, parent, false);
				}
				Emojicon emojicon = (Emojicon) getItem(position);
				((TextView) convertView.findViewById(R.id.emojicon_icon)).setText(emojicon != null ? emojicon.getEmoji() : BACKSPACE);
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Emojicon emojicon = (Emojicon) parent.getItemAtPosition(position);
				if (emojicon == null) {
					if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
						((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(view);
					}
				} else if (getActivity() instanceof OnEmojiconClickedListener) {
					((OnEmojiconClickedListener) getActivity()).onEmojiconClicked(emojicon);
				}
			}
		});
		return gridView;
	}
}
