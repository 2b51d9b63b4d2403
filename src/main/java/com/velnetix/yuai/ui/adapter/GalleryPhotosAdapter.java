/*
 * Shows gallery photo thumbnails in a grid. A photo whose lock is 1 is blurred and marked with a
 * lock icon unless its id is a key in lockHashMap. Thumbnails come from
 * ImageUtils.getHeadBitmapByUrl, whose direct result may be null; the callback passed to it
 * forwards its result object to this adapter's FastCallBack as event 0. ResetListData swaps in a
 * new list and lock map together and refreshes the grid.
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
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.json.JsonLookUserInfoBean;

import java.util.HashMap;
import java.util.List;

public class GalleryPhotosAdapter extends BaseAdapter {

	List<JsonLookUserInfoBean.GalleryInfo> list;
	Context context;
	FastCallBack callBack;
	private LayoutInflater layoutInflater;
	/**
	 * Keys are gallery ids and presence means the photo is shown unlocked; only containsKey is
	 * checked, and the values are never read.
	 */
	public HashMap<Integer, Boolean> lockHashMap;

	public GalleryPhotosAdapter(Context _context,
			List<JsonLookUserInfoBean.GalleryInfo> _list, HashMap<Integer, Boolean> lockHashMap) {
		this.list = _list;
		this.context = _context;
		this.lockHashMap = lockHashMap;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void ResetListData(List<JsonLookUserInfoBean.GalleryInfo> _list,
			HashMap<Integer, Boolean> lockHashMap) {
		// A null list is ignored entirely, so the lock map is replaced only together with a
		// non-null list.
		if (_list != null) {
			this.list = _list;
			this.lockHashMap = lockHashMap;
			this.notifyDataSetChanged();
		}
	}

	public void setFastCallBack(FastCallBack fastCallBack) {
		if (fastCallBack != null) {
			this.callBack = fastCallBack;
		}

	}

	@Override
	public int getCount() {
		return (list != null && list.size() > 0) ? list.size() : 0;
	}

	@Override
	public JsonLookUserInfoBean.GalleryInfo getItem(int position) {
		return (list != null && list.size() > 0) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private ViewHolder viewholder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		JsonLookUserInfoBean.GalleryInfo info = getItem(position);
		if (info != null) {
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.gallery_list_item, null, false);
				viewholder.itemImage = (ImageView) convertView
						.findViewById(R.id.ItemImage);

				viewholder.lockImage = (ImageView) convertView
						.findViewById(R.id.lock_image);

				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			if(!StringUtils.stringEmpty(info.thumb)){
				Bitmap faceBitMap = ImageUtils.getHeadBitmapByUrl(info.thumb,
						new FastCallBack() {

							@Override
							public void callback(int eventModel, Object ob) {
								// The loader's result object is passed on unchanged as event 0.
								callBack.callback(0, ob);
							}
						});
				// Cleared first so that a recycled cell does not keep the previous photo when no
				// bitmap is available yet.
				viewholder.itemImage.setImageDrawable(null);
				if(faceBitMap != null){
					if (info.lock == 1) {

						// Locked photos are shown as-is only when their id is in lockHashMap;
						// otherwise a blurred copy is shown.
						if (lockHashMap != null && lockHashMap.containsKey(info.id)) {
							viewholder.itemImage.setImageBitmap(faceBitMap);
						} else {

							// If blurring yields null, the cell stays empty because it was cleared
							// above.
							Bitmap bitMap = ImageUtils.alumbGalleryFastblur(context,
									faceBitMap);

							if (bitMap != null) {

								viewholder.itemImage.setImageBitmap(bitMap);
							}
						}
					} else {

						viewholder.itemImage.setImageBitmap(faceBitMap);
					}
				}	
			}
			else {
				// An entry with no thumbnail shows the add-photo placeholder.
				viewholder.itemImage.setImageResource(R.drawable.btn_lookpersonal_add_photo_bg);
			}
			// The lock icon follows the same rule as the blur: it is visible only for a photo with
			// lock 1 whose id is not in lockHashMap.
			if (info.lock == 1) {

				if (lockHashMap != null && lockHashMap.containsKey(info.id)) {
					viewholder.lockImage.setVisibility(View.GONE);
				} else {
					viewholder.lockImage.setVisibility(View.VISIBLE);

				}

			} else {
				viewholder.lockImage.setVisibility(View.GONE);

			}
		}
		return convertView;
	}

	private class ViewHolder {

		public ImageView itemImage;
		public ImageView lockImage;

	}
}
