/*
 * Grid adapter for the chat screen's bottom panel of message types, with each cell showing the
 * icon and title of one BottomTypeInfo. The list given to the constructor is kept and read
 * directly. getView reuses recycled cells through a ViewHolder stored as the view's tag and
 * inflates a new cell only when none is offered.
 */
package com.velnetix.yuai.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.ui.view.MyTextView;

import java.util.List;

public class ChattingBottomTypeGridAdapter extends BaseAdapter {

	/**
	 * One grid entry made of an id, an icon drawable resource and a title; this adapter reads only
	 * the icon and title.
	 */
	public static class BottomTypeInfo{
		public int _id ;
		public int itemResource;
		public String itemTitle;
		public BottomTypeInfo(int id,int iteResource ,String itemTitle){
			this._id = id;
			this.itemResource =iteResource;
			this.itemTitle=itemTitle ;
		}
	}
	
	private LayoutInflater layoutInflater;
	/**
	 * Held by reference, so changes the caller makes to the list appear once the grid redraws.
	 */
	private List<BottomTypeInfo> selectData = null;

	public ChattingBottomTypeGridAdapter(Context context,
			List<BottomTypeInfo> selectTypeList) {
		this.selectData = selectTypeList;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return selectData != null ? selectData.size() : 0;
	}

	@Override
	public BottomTypeInfo getItem(int position) {
		return selectData != null ? selectData
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}

	/**
	 * A shared field rather than a local: it is overwritten on each getView call and is meaningful
	 * only during that call.
	 */
	private ViewHolder viewholder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BottomTypeInfo itemInfo = selectData
				.get(position);
		
		if(itemInfo!=null){
		
		// A recycled cell already carries its holder as its tag, so only a new cell is inflated
		// and searched for its widgets; inflating with attachToRoot false leaves adding the cell
		// to the grid.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.adapter_chat_msgtype_grid_item, null, false);
			viewholder.itemImage = (ImageView) convertView
					.findViewById(R.id.select_item_image);
			viewholder.itemText = (MyTextView) convertView
					.findViewById(R.id.select_item_text);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		// A zero resource or an empty title clears that widget, so a reused cell does not keep
		// the previous entry's icon or text.
		if(itemInfo.itemResource>0){
			viewholder.itemImage.setImageResource(itemInfo.itemResource);
		} else {
			viewholder.itemImage.setImageDrawable(null);
		}
		if(!StringUtils.stringEmpty(itemInfo.itemTitle)){
			viewholder.itemText.setText(itemInfo.itemTitle);
		} else {
			viewholder.itemText.setText("");
		}
		
		}
		
		return convertView;
	}

	private class ViewHolder {
		public ImageView itemImage;
		public MyTextView itemText;
	}
}
