/*
 * Supplies grid cells for medal entries, each showing a name and one of two pictures, chosen by
 * the entry's isLight flag. getView recycles cells through the ViewHolder in each view's tag and
 * clears the image and text before rebinding. Both pictures are read from the FileManager store
 * under names that NetworkUtils derives from their URLs, so only locally present files can be
 * shown.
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
import com.velnetix.yuai.file.FileManager.FileType;
import com.velnetix.yuai.json.JsonInitializeListBean.InitializeMedalInfo;
import com.velnetix.yuai.ui.view.MyTextView;

import java.util.List;

public class MedalGridActivityAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	
	private List<InitializeMedalInfo> medalListData = null;
	
	/**
	 * Reassigned on every getView call; it holds only the cell being bound at that moment.
	 */
	private ViewHolder viewholder;

	public MedalGridActivityAdapter(Context context,List<InitializeMedalInfo> medalList) {
		medalListData = medalList;
		
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return medalListData != null ? medalListData.size() : 0;
	}

	public InitializeMedalInfo getItem(int position) {
		return medalListData!=null?medalListData.get(position):null;
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public ImageView itemImage;
		
		public MyTextView itemText;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		InitializeMedalInfo info = medalListData.get(position);
		if(info != null){
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.adapter_medal_grid_item, null, false);
				viewholder.itemImage = (ImageView)convertView.findViewById(R.id.select_item_image);
				viewholder.itemText = (MyTextView)convertView.findViewById(R.id.select_item_text);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			
			// Both fields are cleared up front so a recycled cell does not show the previous medal
			// when this entry lacks data or a cached bitmap.
			viewholder.itemImage.setImageBitmap(null);
			viewholder.itemText.setText("");
			// A picture is shown only when both URLs are non-empty; if either is empty the cell
			// stays blank, even if the other file exists.
			if(!StringUtils.stringEmpty(info.image) && !StringUtils.stringEmpty(info.light)){
				String defaultImageName = NetworkUtils.getNetUrlNameBy(info.image);
				String lightImageName = NetworkUtils.getNetUrlNameBy(info.light);
				
				Bitmap defaultBitMap = FileManager.GetBitmap(FileType.Initialize,defaultImageName);
				Bitmap lightBitMap = FileManager.GetBitmap(FileType.Initialize,lightImageName);
				// A lit medal falls back to the default picture when the lit file is missing,
				// while an unlit medal never uses the lit picture. Both bitmaps are loaded before
				// this choice is made.
				if(info.isLight){
					if(lightBitMap != null){
						viewholder.itemImage.setImageBitmap(lightBitMap);
					}else{
						if(defaultBitMap != null){
							viewholder.itemImage.setImageBitmap(defaultBitMap);
						}
					}
				}else{
					if(defaultBitMap != null){
						viewholder.itemImage.setImageBitmap(defaultBitMap);
					}
				}
			}
			if(!StringUtils.stringEmpty(info.name)){
				viewholder.itemText.setText(info.name);
			}
		}
		return convertView;
	}
}
