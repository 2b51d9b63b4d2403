/*
 * Shows the user's gold-coin history as a paged list with pull-to-refresh and load-more. Each
 * request runs on the app's global thread pool, and its parsed result or failure is posted to
 * mHandler, so the list data and views change only on the handler's thread. The sortkey field does
 * two jobs: it records which page was just requested (0 means the first page), and after a
 * successful load it holds the last row's sortkey as the cursor for the next load-more. The server
 * returns date groups, which buildGoldListData flattens into one row per entry, and the adapter
 * shows a date header only where the date changes.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.json.JsonGoldHistoryListBean;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyTextView;
import com.velnetix.yuai.ui.view.refresh.XListView;
import com.prirabex.voicegames.webapi.AccountApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币记录列表
 */
public class GoldListActivity extends BaseActivity implements XListView.IXListViewListener {

	private static final int GET_GOLD_LIST_SUCCESS = 100;
	private static final int GET_GOLD_LIST_FAILURE = 101;

	private XListView lv_community_list;

	private List<GoldListItem> goldListData;

	/**
	 * 0 means a first-page load; any other value is the cursor sent for the next page, taken from
	 * the last row already shown.
	 */
	private long sortkey = 0;
	private LinearLayout failureLayout;

	private CustomTitleBar titleBar;

	private GoldListAdapter goldListAdapter;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_goldlist_activity;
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
				finish();
			}
		});

		failureLayout = (LinearLayout) findViewById(R.id.load_failure_layout);

		lv_community_list = (XListView) findViewById(R.id.show_gold_list);
		lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		lv_community_list.setCacheColorHint(0);

		goldListData = new ArrayList<GoldListItem>();
		goldListAdapter = new GoldListAdapter(this, goldListData);

		lv_community_list.setAdapter(goldListAdapter);

		// Loads the first page; the list stays empty until that load succeeds.
		getGoldListHttpRequest(0);
	}

	@Override
	public void keyCodePressedHome() {
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_GOLD_LIST_SUCCESS:
				// Stores the load time under type 10, the same type onLoad reads back for the
				// list's last-refreshed label.
				AppSharedData.setRefreshTimeByType(10);
				
				if (null != msg.obj) {
					JsonGoldHistoryListBean historyListBean = (JsonGoldHistoryListBean) msg.obj;

					if (null != historyListBean && null != historyListBean.data) {

						List<JsonGoldHistoryListBean.GoldItemInfo> communityList = historyListBean.data;

						if (null != communityList && communityList.size() > 0 && null != goldListAdapter) {
							List<GoldListItem> listNetData = buildGoldListData(communityList);
							// This check must run before the cursor is updated below, because it
							// separates a first-page load (replace the rows) from a load-more
							// (append them).
							if (sortkey == 0l) {
								goldListData = listNetData;
							} else {
								goldListData.addAll(listNetData);
							}
							
							// The adapter must get the list reference again, because the
							// first-page branch replaces goldListData instead of filling the
							// existing list.
							goldListAdapter.ResetListData(goldListData);
							if (sortkey == 0l) {
								lv_community_list.setSelection(0);
							}
							
							// The last row's sortkey becomes the cursor for the next load-more; if
							// the page produced no rows, the cursor stays as it was.
							GoldListItem lastInfo = listNetData.isEmpty() ? null : listNetData.get(listNetData.size() - 1);
							if (lastInfo != null && lastInfo.goldHistoryItemInfo != null) {
								sortkey = lastInfo.goldHistoryItemInfo.sortkey;
							}
						}
					}
				}

				// Runs after every success message, even one with no data, so the failure layout
				// appears whenever there are still no rows.
				showEmptyView();
				
				break;
			case GET_GOLD_LIST_FAILURE:
				showEmptyView();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Switches between the list and the failure layout depending on whether any rows are held; a
	 * null list counts as empty.
	 */
	public void showEmptyView() {
		if (null != goldListData && goldListData.size() > 0) {
			failureLayout.setVisibility(View.GONE);
			lv_community_list.setVisibility(View.VISIBLE);
		} else {
			failureLayout.setVisibility(View.VISIBLE);
			lv_community_list.setVisibility(View.GONE);
		}
	}

	/**
	 * Without a network the failure message is posted at once and sortkey is left unchanged, so a
	 * later load-more reuses the old cursor.
	 */
	public void getGoldListHttpRequest(final long sortKey) {
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(GET_GOLD_LIST_FAILURE);
		} else {
			
			this.sortkey = sortKey;
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {

				@Override
				public void run() {
					// Uses the captured parameter rather than the field, so the request keeps the
					// key it started with even if sortkey changes meanwhile.
					String requestResult = AccountApi.getInstance().getUserGoldHistoryList(sortKey);
					ResponseParse.getInstance().parseJsonData(requestResult, JsonGoldHistoryListBean.class,
							new ResponseListener() {

								@Override
								public void requestSuccess(Object result) {
									// A null parse result posts nothing, so the list and the empty
									// view stay as they were.
									if (null != result) {
										Message msg = new Message();
										msg.what = GET_GOLD_LIST_SUCCESS;
										msg.obj = result;

										mHandler.sendMessage(msg);
									}
								}

								@Override
								public void requestFailure(int errorCode, String failureStr) {
									// The failure text is attached, but the handler only reads the
									// message code.
									Message msg = new Message();
									msg.what = GET_GOLD_LIST_FAILURE;
									msg.obj = failureStr;

									mHandler.sendMessage(msg);
								}
							});
				}
			});
		}
	}

	/**
	 * Flattens date groups into rows and copies each group's date into every row built from its
	 * entries; null groups and null entries are skipped. Example: group A with two entries and
	 * group B with one give three rows with dates A, A, B. Returns null for a null or empty input,
	 * and an empty list if every group or entry is null.
	 */
	public List<GoldListItem> buildGoldListData(List<JsonGoldHistoryListBean.GoldItemInfo> httpNetData) {

		List<GoldListItem> listData = null;

		if (null != httpNetData && httpNetData.size() > 0) {

			listData = new ArrayList<GoldListItem>();

			for (int i = 0; i < httpNetData.size(); i++) {

				JsonGoldHistoryListBean.GoldItemInfo goldItemInfo = httpNetData.get(i);
				if (null != goldItemInfo) {
					String dateTime = goldItemInfo.date;

					ArrayList<JsonGoldHistoryListBean.GoldHistoryItem> destoryList = goldItemInfo.list;
					if (null != destoryList && destoryList.size() > 0) {

						for (int m = 0; m < destoryList.size(); m++) {
							JsonGoldHistoryListBean.GoldHistoryItem destoryItemInfo = destoryList.get(m);
							if (null != destoryItemInfo) {

								listData.add(new GoldListItem(dateTime, destoryItemInfo));
							}
						}
					}
				}
			}
		}

		return listData;
	}

	@Override
	public void onRefresh() {

		// Starts the first-page request now; the refresh indicator is stopped one second later
		// whether or not the request has finished.
		getGoldListHttpRequest(0);

		new Handler().postDelayed(new Runnable() {
			public void run() {

				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {

		// Waits one second, asks for the page after the current cursor, then stops both indicators
		// right away.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				getGoldListHttpRequest(sortkey);

				onLoad();
			}
		}, 1000);
	}

	/**
	 * Stops whichever indicator is active and shows the last successful load time stored under
	 * type 10.
	 */
	public void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();

		lv_community_list.setRefreshTime(AppSharedData
				.getRefreshTimeByType(10));
	}

	/**
	 * Binds rows to the list and keeps its own reference to the row list, which ResetListData
	 * swaps.
	 */
	private class GoldListAdapter extends BaseAdapter {

		private List<GoldListItem> allArrayList;
		private Context context;
		private GoldListHolder allCitys;
		private LayoutInflater inflater;

		/**
		 * Ignores a null or empty list, so in that case the adapter keeps showing its current
		 * rows.
		 */
		public void ResetListData(List<GoldListItem> liArrayList) {
			if (null != liArrayList && liArrayList.size() > 0) {
				this.allArrayList = liArrayList;
				notifyDataSetChanged();
			}
		}

		public GoldListAdapter(Context context, List<GoldListItem> liArrayList) {
			this.context = context;
			this.allArrayList = liArrayList;
		}

		@Override
		public int getCount() {
			return allArrayList.size();
		}

		/**
		 * Returns null for an out-of-range position; getView treats that as no item or no row
		 * above.
		 */
		public GoldListItem getItem(int position) {
			if (position > -1 && position < allArrayList.size()) {
				return allArrayList.get(position);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates the row and caches its three text views in a holder stored as the view's
			// tag, so recycled rows skip findViewById.
			if (convertView == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.gold_list_item, null);
				allCitys = new GoldListHolder();

				allCitys.itemTime = (MyTextView) convertView.findViewById(R.id.item_show_time);
				allCitys.itemDesc = (MyTextView) convertView.findViewById(R.id.item_desc);
				allCitys.itemCount = (MyTextView) convertView.findViewById(R.id.item_count);

				convertView.setTag(allCitys);
			} else {
				allCitys = (GoldListHolder) convertView.getTag();
			}

			GoldListItem item = getItem(position);
			// The header shows only where a row's date differs from the date of the row above.
			// Example: dates A, A, B show the header on rows 0 and 2 and hide it on row 1.
			GoldListItem beforeItem = null;
			if (position == 0) {
				beforeItem = null;
			} else {
				beforeItem = getItem(position - 1);
			}

			if (null != item) {

				if (!StringUtils.stringEmpty(item.dateTime)) {
					if (beforeItem == null) {

						allCitys.itemTime.setVisibility(View.VISIBLE);
						allCitys.itemTime.setText(item.dateTime);
					} else if (!item.dateTime.equals(beforeItem.dateTime)) {

						allCitys.itemTime.setVisibility(View.VISIBLE);
						allCitys.itemTime.setText(item.dateTime);
					} else {

						allCitys.itemTime.setVisibility(View.GONE);
					}
				}

				JsonGoldHistoryListBean.GoldHistoryItem historyItem = item.goldHistoryItemInfo;

				if (null != historyItem) {

					if (!StringUtils.stringEmpty(historyItem.title)) {
						allCitys.itemDesc.setText(historyItem.title);
					}

					// Zero and positive amounts get a plus sign, and negative amounts keep their
					// minus: 5 gives +5金币, 0 gives +0金币, -3 gives -3金币.
					if (historyItem.value >= 0) {
						allCitys.itemCount.setText("+" + historyItem.value + "金币");
					} else {
						allCitys.itemCount.setText(historyItem.value + "金币");
					}
				}
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's time, description and amount views.
	 */
	private class GoldListHolder {
		private MyTextView itemTime;
		private MyTextView itemDesc;
		private MyTextView itemCount;
	}

	/**
	 * One list row: the date of its group and the history entry it shows.
	 */
	public class GoldListItem {

		public String dateTime;
		public JsonGoldHistoryListBean.GoldHistoryItem goldHistoryItemInfo;

		public GoldListItem(String time, JsonGoldHistoryListBean.GoldHistoryItem info) {

			this.dateTime = time;
			this.goldHistoryItemInfo = info;
		}
	}
}
