/*
 * Supplies image-only grid cells for medal entries, using the same lit-or-default picture choice
 * as MedalGridActivityAdapter but with its own cell layout and no name label. Cells are recycled
 * through the ViewHolder stored in each view's tag. Bitmaps come from the FileManager store under
 * names that NetworkUtils derives from the entry's two URLs.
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

import java.util.List;

public class MedalGridAdapter extends BaseAdapter{

private LayoutInflater layoutInflater;
	
	private List<InitializeMedalInfo> imageHead = null;
	
	/**
	 * Reassigned on each getView call and only meaningful while that call binds its cell.
	 */
	private ViewHolder viewholder;

	public MedalGridAdapter(Context context,List<InitializeMedalInfo> headImageList) {
		
		imageHead = headImageList;
		
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return imageHead != null ? imageHead.size() : 0;
	}

	public InitializeMedalInfo getItem(int position) {
		return imageHead.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public ImageView itemImage;

	}


	public View getView(int position, View convertView, ViewGroup parent) {
		InitializeMedalInfo info = imageHead.get(position);
		if(info != null){
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.adapter_lookhome_medal_item, null, false);
				viewholder.itemImage = (ImageView)convertView.findViewById(R.id.select_item_image);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// Cleared before binding so a recycled cell shows nothing, rather than the previous
			// medal, when this entry has no usable picture.
			viewholder.itemImage.setImageDrawable(null);
			// Both URLs must be non-empty for any picture to appear.
			if(!StringUtils.stringEmpty(info.image) && !StringUtils.stringEmpty(info.light)){
				String defaultImageName = NetworkUtils.getNetUrlNameBy(info.image);
				String lightImageName = NetworkUtils.getNetUrlNameBy(info.light);
				
				Bitmap defaultBitMap = FileManager.GetBitmap(FileType.Initialize,defaultImageName);
				Bitmap lightBitMap = FileManager.GetBitmap(FileType.Initialize,lightImageName);
				// Lit entries prefer the lit bitmap and fall back to the default one; unlit
				// entries use only the default one, so the cell stays empty if that file is
				// absent.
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
		}
		return convertView;
	}
}
