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

import com.velnetix.yuai.R;
import com.velnetix.yuai.ui.view.emojicon.EmojiconsFragment.OnEmojiconBackspaceClickedListener;
import com.velnetix.yuai.ui.view.emojicon.emoji.Emojicon;

/**
 * One page of the emoji keyboard: PAGE_SIZE emoji of Emojicon.DATA and a backspace key last. A
 * tap goes to the hosting activity as OnEmojiconClickedListener, the backspace key as
 * OnEmojiconBackspaceClickedListener.
 */
public class EmojiconGridFragment extends Fragment {

	private static final int PAGE_SIZE = 20;
	private static final String PAGE_KEY = "page";

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	static EmojiconGridFragment newInstance(int page) {
		EmojiconGridFragment fragment = new EmojiconGridFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(PAGE_KEY, page);
		fragment.setArguments(bundle);
		return fragment;
	}

	static int getPageCount() {
		return (Emojicon.DATA.length + PAGE_SIZE - 1) / PAGE_SIZE;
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

			public Emojicon getItem(int position) {
				return position < count ? Emojicon.DATA[first + position] : null;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.emojicon_item, parent,
							false);
				}
				EmojiconTextView icon = (EmojiconTextView) convertView.findViewById(R.id.emojicon_icon);
				Emojicon emojicon = getItem(position);
				if (emojicon != null) {
					icon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					icon.setText(emojicon.getEmoji());
				} else {
					// 删除键
					icon.setText("");
					icon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.del_little, 0, 0);
				}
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
