/*
 * Abstract base for grid adapters over gallery entries whose order can be changed by dragging;
 * subclasses supply getView. swap moves an entry to a new index, reports the lower of the two
 * indices through the FastCallBack as event 1, and refreshes the view. reFlag and setFlag change
 * the per-entry flag value and also refresh.
 */
package com.velnetix.yuai.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.json.JsonLookUserInfoBean;

import java.util.ArrayList;

public abstract class DragAdapter extends BaseAdapter {

	// 数据列表
	protected ArrayList<JsonLookUserInfoBean.GalleryInfo> mlist;
	// 上下文
	protected Context mContext;
	// 位置变化回调
	public FastCallBack m_IUpdataChange;

	public DragAdapter(Context context,
			ArrayList<JsonLookUserInfoBean.GalleryInfo> mlist) {
		this.mContext = context;
		this.mlist = mlist;
	}

	@Override
	public int getCount() {
		return mlist != null ? mlist.size() : 0;
	}

	/**
	 * Returns the backing list itself, so callers see and can change the current order.
	 */
	public ArrayList<JsonLookUserInfoBean.GalleryInfo> getAlbumInfoList() {
		return mlist;
	}

	@Override
	public abstract View getView(int position, View convertView,
			ViewGroup parent);

	@Override
	public JsonLookUserInfoBean.GalleryInfo getItem(int position) {
		return (mlist != null && position >= 0 && position < mlist.size()) ? mlist
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 向GridView中添加一个元素
	 * 
	 * 
	 */
	public void addMsg(JsonLookUserInfoBean.GalleryInfo msg) {
		mlist.add(msg);
	}

	/**
	 * 重置每个元素的标志位
	 * 
	 * 
	 */
	public final void reFlag() {
		// Clears the flag on every entry, then redraws once.
		for (JsonLookUserInfoBean.GalleryInfo msg : mlist) {
			msg.flag = 0;
		}
		notifyDataSetChanged();
	}

	/**
	 * Forwards the position as event 1; nothing happens when no callback is set.
	 */
	public void Updata(int position) {
		if (this.m_IUpdataChange != null) {
			this.m_IUpdataChange.callback(1, position);
		}
	}

	/**
	 * 交换两个Item的位置
	 * 
	 * 
	 */
	public final void swap(int oldPosition, int newPosition) {

		JsonLookUserInfoBean.GalleryInfo news = getItem(oldPosition);
		// Remove-then-insert moves the entry instead of exchanging two entries: for A,B,C,D,
		// swap(0,2) gives B,C,A,D.
		mlist.remove(oldPosition);
		mlist.add(newPosition, news);

		// The lowest index touched is reported, because every entry from there on has shifted. For
		// example, swap(3,1) reports 1.
		int updataPosition = oldPosition;
		if (oldPosition > newPosition)
			updataPosition = newPosition;
		else
			updataPosition = oldPosition;
		Updata(updataPosition);

		notifyDataSetChanged();
	}

	/**
	 * 设置一个标志位
	 * 
	 * 
	 */
	public final void setFlag(int position, int flag) {
		getItem(position).flag = flag;
		notifyDataSetChanged();
	}

}
