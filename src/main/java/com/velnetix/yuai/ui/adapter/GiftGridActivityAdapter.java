/*
 * Shows gift entries in a grid, each cell with an image, a name and a price. Images are read only
 * from local files of type Initialize, named by NetworkUtils.getNetUrlNameBy from the image URL;
 * nothing is downloaded here, so a gift whose file is missing shows no image. Cells are recycled
 * through a ViewHolder stored in the view tag.
 */
package com.velnetix.yuai.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.json.JsonInitializeListBean;
import com.velnetix.yuai.ui.view.MyTextView;

import java.util.List;

public class GiftGridActivityAdapter extends BaseAdapter {

	private List<JsonInitializeListBean.InitializeGiftInfo> medalListData = null;

	private LayoutInflater layoutInflater;

	public GiftGridActivityAdapter(Context context,
			List<JsonInitializeListBean.InitializeGiftInfo> medalList) {

		medalListData = medalList;

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return medalListData != null ? medalListData.size() : 0;
	}

	@Override
	public JsonInitializeListBean.InitializeGiftInfo getItem(int position) {

		return (medalListData != null) ? medalListData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * One shared field, reassigned on every getView call to the holder of the cell being bound.
	 */
	private ViewHolder viewholder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The list is read directly rather than through getItem.
		JsonInitializeListBean.InitializeGiftInfo medalInfo = medalListData
				.get(position);

		if (medalInfo != null) {

			if (convertView == null) {
				viewholder = new ViewHolder();

				convertView = layoutInflater.inflate(
						R.layout.adapter_gift_shopping_grid_item, null, false);

				viewholder.itemImage = (ImageView) convertView
						.findViewById(R.id.select_item_image);

				viewholder.itemText = (MyTextView) convertView
						.findViewById(R.id.select_item_text);

				viewholder.itemValue = (MyTextView) convertView
						.findViewById(R.id.select_item_coint);

				convertView.setTag(viewholder);

			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			// Cleared first so that a recycled cell does not keep the previous gift's image when
			// this gift's file is missing.
			viewholder.itemImage.setImageBitmap(null);
			if (!StringUtils.stringEmpty(medalInfo.image)) {

				// The local file name is derived from the image URL, and the bitmap is loaded from
				// the Initialize file area under that name.
				String faceImageName = NetworkUtils
						.getNetUrlNameBy(medalInfo.image);

				Bitmap bitmap = FileManager.GetBitmap(
						FileManager.FileType.Initialize, faceImageName);

				if (bitmap != null) {

					viewholder.itemImage.setImageBitmap(bitmap);

				}
			}
			if (!StringUtils.stringEmpty(medalInfo.name)) {

				viewholder.itemText.setText(medalInfo.name);
			} else {
				// The text is set to empty explicitly so that a recycled cell never keeps the
				// previous gift's name.
				viewholder.itemText.setText("");
			}

			// The price is shown as a plain number through String.valueOf, with no unit added.
			viewholder.itemValue.setText(String.valueOf(medalInfo.price));

		}

		return convertView;
	}

	private class ViewHolder {
		public ImageView itemImage;
		public MyTextView itemText;
		public MyTextView itemValue;

	}
}
