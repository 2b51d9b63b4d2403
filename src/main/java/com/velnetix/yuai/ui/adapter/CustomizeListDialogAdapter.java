/*
 * Adapts a list of dialog menu items into rows that each show the item's text and a selection
 * marker, visible only when the item's isSelect flag is set. getView fetches the item through
 * getItem, which returns null for an empty list or an out-of-range position, and binds it into a
 * row. Recycled rows are reused through a ViewHolder stored in the row's tag.
 */
package com.velnetix.yuai.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.ui.dialog.CustomizeListDialogs;

import java.util.List;

public class CustomizeListDialogAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, so edits to it appear the next time the list
	 * redraws.
	 */
	private List<CustomizeListDialogs.DialogMenuItem> friendListData = null;

	private LayoutInflater layoutInflater;

	public CustomizeListDialogAdapter(Context context, List<CustomizeListDialogs.DialogMenuItem> imageResource) {

		friendListData = imageResource;

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return friendListData != null ? friendListData.size() : 0;
	}

	@Override
	public CustomizeListDialogs.DialogMenuItem getItem(int position) {

		// Bounds guard: position must lie in 0..size-1. For example, with 3 items, positions -1
		// and 3 both return null.
		return (getCount() > 0 && position >= 0 && position < friendListData
				.size()) ? friendListData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * One shared field, reassigned on every getView call; it only ever holds the holder of the row
	 * currently being bound.
	 */
	private ViewHolder viewholder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CustomizeListDialogs.DialogMenuItem friendItem = getItem(position);

		if (friendItem != null) {

			if (convertView == null) {
				viewholder = new ViewHolder();

				convertView = layoutInflater.inflate(
						R.layout.adapter_customdialog_list_item, null, false);

				viewholder.itemMenuText = (TextView) convertView
						.findViewById(R.id.item_menu_text);

				viewholder.selectedImage = (ImageView) convertView
						.findViewById(R.id.select_image);
				convertView.setTag(viewholder);

			} else {
				// A recycled row already carries its holder in the tag, so its views are not
				// looked up again.
				viewholder = (ViewHolder) convertView.getTag();
			}

			// 标题
			if (!StringUtils.stringEmpty(friendItem.menuText)) {
				viewholder.itemMenuText.setText(friendItem.menuText);
			}
			// Both branches set the visibility, so a recycled row never keeps the marker state of
			// the item it showed last.
			if (friendItem.isSelect) {
				viewholder.selectedImage.setVisibility(View.VISIBLE);
			
			}
			else{
				viewholder.selectedImage.setVisibility(View.GONE);
			}

		}

		// For a null item, convertView is returned exactly as passed in, which may be null.
		return convertView;
	}

	private class ViewHolder {

		public TextView itemMenuText;
		public ImageView selectedImage;

	}
}
