/*
 * Binds a list of PopupItemInfo entries to single-text rows for a popup list. Rows are inflated
 * lazily from menu_pupupwindow_item, and recycled rows are reused through a ViewHolder kept in
 * each row's tag. A null or empty list gives zero rows.
 */
package com.velnetix.yuai.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnetix.yuai.R;

import java.util.ArrayList;

public class PopupWindowAdapter extends BaseAdapter{
	
	/**
	 * Shared across getView calls; it points at whichever row was bound last.
	 */
	private ViewHolder viewholder;
	private LayoutInflater layoutInflater;
	private int resource;
	private ArrayList<PopupItemInfo> contentData=null;
	private Context context;
    
	public PopupWindowAdapter(Context context,ArrayList<PopupItemInfo> contentData){
		this.context = context;
		this.resource = R.layout.menu_pupupwindow_item;
		this.contentData = contentData;
	}

	@Override
	public int getCount() {
		return contentData==null?0:contentData.size();
	}

	@Override
	public PopupItemInfo getItem(int position) {
		// Returns null only for an empty or null list. A position out of range on a non-empty list
		// still throws from ArrayList.get.
		if(contentData!=null && contentData.size()>0){
			return contentData.get(position);
		}else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// With no data, the recycled view is returned as-is, which may be null.
		if(contentData==null || contentData.size()==0)
			return rowView;
		
		if (rowView == null) {
			if (layoutInflater == null) {
				// The inflater is fetched once, on the first row that needs inflating.
				layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			
			// No parent is passed, so the row is inflated without any parent layout params.
			rowView = layoutInflater.inflate(resource, null, false);
			viewholder = new ViewHolder();
			viewholder.item_name = (TextView)rowView.findViewById(R.id.popupwindow_item_text);
			rowView.setTag(viewholder);
		} else 
			viewholder = (ViewHolder)rowView.getTag(); 
		
		PopupItemInfo item = getItem(position);
		// A null item keeps whatever text the recycled row already showed.
		if(item!=null){
			viewholder.item_name.setText(item.itemContent);
		}
		return rowView;
	}
	
	private class ViewHolder{
		 public TextView item_name;
	}
	
	public static class PopupItemInfo{
		/**
		 * itemID travels with the item to the click callback in PopupWindowUtil.
		 */
		public int itemID;
        public String itemContent;
        
        public PopupItemInfo(int itemID,String itemContent){
        	this.itemID = itemID;
        	this.itemContent = itemContent;
        }
	}
}
