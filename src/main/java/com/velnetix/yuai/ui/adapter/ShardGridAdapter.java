/*
 * Supplies share-target cells to a grid, each ShareItem giving an icon, a name and an optional
 * coin reward. getView reuses recycled cells by keeping a ViewHolder in the view's tag, and
 * ResetListData swaps the backing list and triggers a redraw. The reward text depends on the
 * logged-in user's sex from LoginUserSession.
 */
package com.velnetix.yuai.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.model.ShareItem;

import java.util.List;

public class ShardGridAdapter extends BaseAdapter {

	private List<ShareItem> imageResource = null;

	private LayoutInflater layoutInflater;
	private int resource = R.layout.adapter_select_sharetype_item;

	public ShardGridAdapter(Context context, List<ShareItem> imageresource) {
		this.imageResource = imageresource;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The list is kept by reference; a null list is accepted and makes getCount return 0.
	 */
	public void ResetListData(List<ShareItem> inliststr) {
		imageResource = inliststr;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imageResource != null ? imageResource.size() : 0;
	}

	@Override
	public ShareItem getItem(int position) {
		return imageResource.get(position);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ShareItem itemInfo = getItem(position);

		// A first-use cell is inflated and its views cached in its tag, while a recycled cell
		// restores the holder from the tag. Every field is then set below, so no value from a
		// previous item is left showing.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = layoutInflater.inflate(resource, null, false);
			viewholder.itemImage = ((ImageView) convertView.findViewById(R.id.share_item_image));
			viewholder.itemName = ((TextView) convertView.findViewById(R.id.share_item_name));
			viewholder.itemCoins = ((TextView) convertView.findViewById(R.id.share_item_coins));
			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.itemImage.setImageResource(itemInfo.itemResource);
		viewholder.itemName.setText(itemInfo.itemName);
		// A reward of zero or less hides the label; otherwise 5, for example, becomes "+5积分" when
		// the current sex is 1 and "+5金币" for any other value.
		if (itemInfo.coinsCount > 0) {
			viewholder.itemCoins.setVisibility(View.VISIBLE);
			if(LoginUserSession.getInstance().getCurrentSex() == 1)
			{
				viewholder.itemCoins.setText("+" + itemInfo.coinsCount + "积分");
			}else
			{
				viewholder.itemCoins.setText("+" + itemInfo.coinsCount + "金币");
			}
			
		} else {
			viewholder.itemCoins.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * A single holder field, overwritten on every getView call, that only refers to the cell
	 * currently being bound.
	 */
	private ViewHolder viewholder;

	private class ViewHolder {
		public ImageView itemImage;
		public TextView itemName;
		public TextView itemCoins;
	}

}
