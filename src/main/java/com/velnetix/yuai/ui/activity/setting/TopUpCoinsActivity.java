/*
 * Lists fixed gold-coin packages and passes the one whose price button is tapped on to
 * PaySelectActivity. initViewsAndListeners builds six TopUpCoinsInfo entries, hands them to the
 * inner SelectCityAdapter and registers a FastCallBack on it. Each getView binds one row and
 * attaches a click listener to its price button that calls that callback with the row's item. The
 * callback turns the item into a Bundle of product key, title, body and price before starting the
 * payment screen.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyButton;
import com.velnetix.yuai.ui.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

/** 充值金币界面 */
public class TopUpCoinsActivity extends BaseActivity {
	private CustomTitleBar titleBar;
	private ListView selectListVew;
	private SelectCityAdapter selectCityAdapter;
	private List<TopUpCoinsInfo> citysArrayList;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_topup_coins_activity;
	}

	@Override
	public void initViewsUIController() {
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				TopUpCoinsActivity.this.finish();
			}
		});

		selectListVew = (ListView) findViewById(R.id.show_topup_coins_list);
		selectListVew.setCacheColorHint(0);
		citysArrayList = new ArrayList<TopUpCoinsInfo>();
		// Arguments are coin count, price and note; this row shows "1500金币" with a "￥100" button.
		citysArrayList.add(new TopUpCoinsInfo(1500, 100, "+200金币"));
		// An empty note leaves the row's description blank and becomes an empty body_key.
		citysArrayList.add(new TopUpCoinsInfo(450, 30, ""));
		citysArrayList.add(new TopUpCoinsInfo(3000, 200, "+500金币"));
		citysArrayList.add(new TopUpCoinsInfo(7500, 500, "+2000金币"));
		citysArrayList.add(new TopUpCoinsInfo(15000, 1000, "+5000金币"));
		citysArrayList.add(new TopUpCoinsInfo(45000, 3000, "+20000金币"));
		selectCityAdapter = new SelectCityAdapter(this, citysArrayList);
		selectListVew.setAdapter(selectCityAdapter);
		selectCityAdapter.setFastCallBack(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				// Ignores taps on rows whose item could not be found.
				if (ob != null) {
					TopUpCoinsInfo item = (TopUpCoinsInfo) ob;
					if (item != null) {
						Bundle bundle = new Bundle();
						// Built from the price, so the first package gives "GOLD100" and price_key
						// 100; two packages at one price would share a product key.
						bundle.putString("product_key", "GOLD" + item.coinsMoney);
						bundle.putString("title_key", "购买" + item.coinsCount + "金币");
						bundle.putString("body_key", item.noteText);
						bundle.putInt("price_key", item.coinsMoney);
						AppUtils.startForwardActivity(TopUpCoinsActivity.this,
								PaySelectActivity.class, false,
								bundle);
					}
				}
			}
		});
	}

	/**
	 * Caches the three row views in the row's tag so recycled rows skip findViewById.
	 */
	private class CitysHolder {
		private MyTextView coinsCount;
		private MyTextView conisDesc;
		private MyButton coinsMoney;
	}

	private class SelectCityAdapter extends BaseAdapter {
		private Context context;
		private List<TopUpCoinsInfo> allArrayList;
		private LayoutInflater inflater;
		/**
		 * Shared across rows: each getView call overwrites it with the holder of the row being
		 * bound.
		 */
		private CitysHolder allCitys;
		private FastCallBack myCallBack;

		public void setFastCallBack(FastCallBack callBack) {
			this.myCallBack = callBack;
		}

		/**
		 * Keeps a reference to the caller's list, so later changes to it show up in getCount and
		 * getItem.
		 */
		public SelectCityAdapter(Context context, List<TopUpCoinsInfo> liArrayList) {
			this.context = context;
			this.allArrayList = liArrayList;
		}

		@Override
		public int getCount() {
			return allArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position outside 0 to size-1 instead of throwing.
			return position > -1 && position < allArrayList.size() ? allArrayList.get(position)
					: null;
		}

		public TopUpCoinsInfo getItemInfo(int postion) {
			Object obj = getItem(postion);
			TopUpCoinsInfo info = obj != null ? (TopUpCoinsInfo) obj : null;
			return info;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A null convertView means no row to recycle, so a new one is inflated and tagged with
			// a new holder.
			if (null == convertView) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.coins_select_list_item, null);
				allCitys = new CitysHolder();
				allCitys.coinsCount = (MyTextView) convertView.findViewById(R.id.coins_count);
				allCitys.conisDesc = (MyTextView) convertView.findViewById(R.id.coins_desc);
				allCitys.coinsMoney = (MyButton) convertView.findViewById(R.id.coins_money);
				convertView.setTag(allCitys);
			} else {
				allCitys = (CitysHolder) convertView.getTag();
			}

			final TopUpCoinsInfo item = getItemInfo(position);
			// On a null item the row keeps the texts it had before.
			if (null != item) {
				allCitys.coinsCount.setText(item.coinsCount + "金币");
				allCitys.conisDesc.setText(item.noteText);
				allCitys.coinsMoney.setText("￥" + item.coinsMoney);
			}

			// Set again on every bind so a recycled button reports its current item, not the one
			// it showed before.
			allCitys.coinsMoney.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (myCallBack != null) {
						// Event model is always 0; the activity's callback only reads the item.
						myCallBack.callback(0, item);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Plain data holder with public fields that the adapter and the payment Bundle read directly.
	 */
	public static class TopUpCoinsInfo {
		public TopUpCoinsInfo(int count, int money, String note) {
			this.coinsCount = count;
			this.coinsMoney = money;
			this.noteText = note;
		}

		public int coinsCount;
		public int coinsMoney;
		public String noteText;
	}

	@Override
	public void keyCodePressedHome() {
	}
}
