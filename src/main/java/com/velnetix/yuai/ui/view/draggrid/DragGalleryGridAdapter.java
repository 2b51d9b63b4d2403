/*
 * Adapter for a draggable grid of gallery entries, binding each entry's thumb bitmap into a
 * recycled cell through a ViewHolder. OnClickItemCheckChange is handed to the image loader and is
 * also called by Delete with type 1 and a position. The list is kept locally as m_Data, while
 * getItem comes from the DragAdapter base.
 */
package com.velnetix.yuai.ui.view.draggrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.ui.adapter.DragAdapter;

import java.util.ArrayList;

public class DragGalleryGridAdapter extends DragAdapter {
	
	
	private ArrayList<JsonLookUserInfoBean.GalleryInfo> m_Data;
	private LayoutInflater m_Inflater;
	private Bitmap cachedImage;

	public FastCallBack OnClickItemCheckChange;
	
	/**
	 * A null list becomes an empty local list, so m_Data is never null after construction.
	 */
	public DragGalleryGridAdapter(Context context,ArrayList<JsonLookUserInfoBean.GalleryInfo> data) {
		super(context, data);
		m_Inflater = LayoutInflater.from(context);
		if (data != null) {
			m_Data = data;
		} else {
			m_Data = new ArrayList<JsonLookUserInfoBean.GalleryInfo>();
		}
	}
	
	/**
	 * Inserts at index 1, so m_Data must already hold at least one entry or add throws
	 * IndexOutOfBoundsException.
	 */
	public void NotifAdapter(JsonLookUserInfoBean.GalleryInfo ImageUrl, JsonLookUserInfoBean.GalleryInfo Select) {
		m_Data.add(1,ImageUrl);
		notifyDataSetChanged();
	}
	
	public void ImageNotifAdapter() {
		notifyDataSetChanged();
	}
	public void ImageNotifAdapter(ArrayList<JsonLookUserInfoBean.GalleryInfo> Images) {
		m_Data = Images;
		notifyDataSetChanged();
	}
	public void setFastCallBack(FastCallBack OnClickItemCheckChange){
		this.OnClickItemCheckChange = OnClickItemCheckChange;
	}
	
	/**
	 * Removes nothing itself; it only reports type 1 and the position to the registered callback.
	 */
	public void Delete(int postion) {
		if (OnClickItemCheckChange != null) {
			OnClickItemCheckChange.callback(1, postion);
		}
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// When getItem returns null, no view is built and null is returned.
		View view = null;
		JsonLookUserInfoBean.GalleryInfo info = (JsonLookUserInfoBean.GalleryInfo) getItem(position);
		if (info != null) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = m_Inflater.inflate(R.layout.drag_gridview_item, null, false);
				
				holder.m_Photo =  (ImageView)convertView.findViewById(R.id.drag_gridview_image);
				
				
				convertView.setTag(holder);
				view = convertView;
			}else {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			
			// cachedImage is overwritten on every bind, so it only holds the bitmap from the
			// latest getView call.
			cachedImage = ImageUtils.getHeadBitmapByUrl(info.thumb,OnClickItemCheckChange);
			// When no bitmap comes back, the view is cleared so a recycled view shows no earlier image.
			if (cachedImage != null) {
				holder.m_Photo.setImageBitmap(cachedImage);
			} else {
				holder.m_Photo.setImageDrawable(null);
			}
		}
		return view;
	}

	
	private class ViewHolder {
		
		private ImageView m_Photo;
	}
}
