/*
 * Lists price options for a charge setting. Each row shows a price per minute, the star level
 * needed to pick it, and a radio image in one of three states. The chosen option is held in
 * selectItem by setSeclection and matched by item_id in getView. setSeclection does not refresh
 * the list itself.
 */
package com.velnetix.yuai.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnetix.yuai.R;

import java.util.List;

public class FemaleChargeSettingAdapter extends BaseAdapter {

	private List<PriceItemInfo> mList;

	private Context mContext;

	private PriceItemInfo selectItem = null;

	public FemaleChargeSettingAdapter(List<PriceItemInfo> list, Context context) {
		this.mList = list;
		this.mContext = context;
	}

	public void setSeclection(PriceItemInfo priceItem) {
		selectItem = priceItem;
	}

	public PriceItemInfo getSelectInfo() {
		return selectItem;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public PriceItemInfo getItem(int position) {
		return (getCount() > 0 && position >= 0 && position < getCount()) ? mList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is ignored, so no state carries
		// over between rows.
		View view = View.inflate(mContext,
				R.layout.chat_room_slingle_screen_item, null);

		TextView showPriceText = (TextView) view.findViewById(R.id.textView1);
		TextView showStartText = (TextView) view.findViewById(R.id.textView2);
		ImageView checkBoxImage = (ImageView) view
				.findViewById(R.id.imageView_radio);
		PriceItemInfo info = getItem(position);
		if (info != null) {
			showPriceText.setText(info.item_Price + "金币/分钟");

			// A start level of 0 shows the all-users text. Any other value is shown with the star
			// suffix; for example, 3 gives "3星可选".
			if (info.item_Start == 0) {
				showStartText.setText("所有用户");
			} else {
				showStartText.setText(info.item_Start + "星可选");
			}
			// A match with selectItem by id takes priority over item_selected. For example, if
			// selectItem has id 2, the row with id 2 shows round_xz even when its item_selected is
			// false.
			if (selectItem != null && selectItem.item_id == info.item_id) {
				checkBoxImage.setImageResource(R.drawable.round_xz);
			} else if (info.item_selected) {
				checkBoxImage.setImageResource(R.drawable.round_wx);
			} else {
				checkBoxImage.setImageResource(R.drawable.round_bkx);
			}
		}

		return view;
	}

	/**
	 * Plain value holder for one price option; every field is public and set by the constructor.
	 */
	public static class PriceItemInfo {

		public PriceItemInfo(int id, int item_Price, int item_Start,
				boolean item_selected) {
			this.item_id = id;
			this.item_Price = item_Price;
			this.item_Start = item_Start;
			this.item_selected = item_selected;
		}

		public int item_id;

		public int item_Price;
		public int item_Start;
		public boolean item_selected;
	}
}
