/*
 * Supplies grid cells for a list of gift entries. Each cell shows the gift's locally stored image,
 * its name and an "x" count. getView reuses a recycled cell through the ViewHolder kept in its
 * tag, clears every field, then fills only the fields the entry provides. Images come from the
 * FileManager store, keyed by a name that NetworkUtils derives from the entry's image URL, so a
 * picture appears only once that file exists locally.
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
import com.velnetix.yuai.json.JsonInitializeListBean.InitializeGiftInfo;
import com.velnetix.yuai.ui.view.MyTextView;

import java.util.List;

public class GiftGridAdapter extends BaseAdapter{

private LayoutInflater layoutInflater;
	
	private List<InitializeGiftInfo> imageHead = null;
	
	/**
	 * Holds the cell most recently bound; it is reassigned on every getView call and only serves
	 * that call.
	 */
	private ViewHolder viewholder;

	public GiftGridAdapter(Context context,List<InitializeGiftInfo> headImageList) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageHead = headImageList;
	}

	public int getCount() {
		return imageHead != null ? imageHead.size() : 0;
	}

	public InitializeGiftInfo getItem(int position) {
		return imageHead.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public ImageView itemImage;
		
		public MyTextView itemText;
		
		public MyTextView itemCountText;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		InitializeGiftInfo info = imageHead.get(position);
		if(info != null){
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.adapter_gift_grid_item, null, false);
				viewholder.itemImage = (ImageView)convertView.findViewById(R.id.select_item_image);
				viewholder.itemText = (MyTextView)convertView.findViewById(R.id.select_item_text);
				viewholder.itemCountText = (MyTextView)convertView.findViewById(R.id.select_item_count);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			
			// Clearing first matters because a recycled cell would otherwise keep the previous
			// gift's picture when this entry has no image or no cached bitmap.
			viewholder.itemImage.setImageBitmap(null);
			if(!StringUtils.stringEmpty(info.image)){
				String giftImageUrl = NetworkUtils.getNetUrlNameBy(info.image);
				Bitmap giftBitMap = FileManager.GetBitmap(FileType.Initialize,giftImageUrl);
				if(giftBitMap != null){
					viewholder.itemImage.setImageBitmap(giftBitMap);
				}
			}
			// The name is reset for the same reason, so an entry with an empty name shows a blank
			// label rather than a stale one.
			viewholder.itemText.setText("");
			if(!StringUtils.stringEmpty(info.name)){
				viewholder.itemText.setText(info.name);
			}
			
			viewholder.itemCountText.setText("");
			// A giftSize of 3 shows "x3"; zero or a negative size leaves the label empty.
			if(info.giftSize > 0){
				viewholder.itemCountText.setText("x"+info.giftSize);
			}
		}
		return convertView;
	}
}
