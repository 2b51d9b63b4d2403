package com.velnetix.yuai.ui.activity.photopicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.ui.activity.photopicker.model.ImageItem;
import com.velnetix.yuai.ui.activity.photopicker.utils.ImageDisplayer;

import java.util.List;

/**
 * 图片网格: one cell per ImageItem, its picture plus the selected mark while item.isSelected.
 * The activity toggles the selection and calls notifyDataSetChanged.
 */
public class ImageGridAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<ImageItem> mDataList;

	public ImageGridAdapter(Context context, List<ImageItem> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public ImageItem getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_list, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.selectedTag = (ImageView) convertView.findViewById(R.id.selected_tag);
			holder.selectedBg = (ImageView) convertView.findViewById(R.id.image_selected_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageItem item = mDataList.get(position);
		ImageDisplayer.getInstance(mContext).displayBmp(holder.imageView, item.thumbnailPath, item.sourcePath);
		int selectedVisibility = item.isSelected ? View.VISIBLE : View.GONE;
		holder.selectedTag.setVisibility(selectedVisibility);
		holder.selectedBg.setVisibility(selectedVisibility);
		return convertView;
	}

	private static class ViewHolder {
		ImageView imageView;
		ImageView selectedTag;
		ImageView selectedBg;
	}
}
