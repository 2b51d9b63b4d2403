/*
 * Shows the user's blacklist as a paged pull-to-refresh list. Each page is fetched on the app's
 * thread pool and posted to mHandler, which runs on the thread that built the activity. There it
 * either replaces the list, when the request started from sortkey 0, or appends to it. The last
 * item's sortkey is stored as the cursor for the next page. A receiver registered in
 * initViewsUIController and unregistered in onDestroy drops a user from the shown list when a
 * removal broadcast arrives. The list view is hidden whenever no entries are held.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.json.JsonBlackListBean;
import com.velnetix.yuai.json.JsonGoldHistoryListBean;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyTextView;
import com.velnetix.yuai.ui.view.RoundImageView;
import com.velnetix.yuai.ui.view.refresh.XListView;
import com.prirabex.voicegames.webapi.AccountApi;

import java.util.List;

/**
 * 黑名单界面
 */
public class BlackListActivity extends BaseActivity implements XListView.IXListViewListener {

	private static final int GET_Black_LIST_SUCCESS = 100;// 获取黑名单成功
	private static final int GET_Black_LIST_FAILURE = 101;// 获取黑名单失败

	private CustomTitleBar titleBar;
	private IntentFilter filter;
	private BlackResultReceiver blackReceiver;
	private XListView lv_community_list;
	private BlackListAdapter goldListAdapter;
	private List<JsonBlackListBean.BlackItemInfo> goldListData;
	/**
	 * Paging cursor. It is 0 for the first page, is set when a request starts, and after a
	 * non-empty page it holds the last item's sortkey.
	 */
	private long sortkey = 0;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_Black_LIST_SUCCESS:
				// Records the refresh time under type 10, which onLoad reads back for the list
				// header.
				AppSharedData.setRefreshTimeByType(10);
				JsonBlackListBean historyListBean;
				if (msg.obj != null) {
					historyListBean = (JsonBlackListBean) msg.obj;
					if (historyListBean != null) {
						if (historyListBean != null && historyListBean.data != null) {
							List<JsonBlackListBean.BlackItemInfo> communityList = historyListBean.data;
							if (communityList != null && communityList.size() > 0 && goldListAdapter != null) {
								// sortkey still holds the key this request was sent with, so 0
								// means a fresh first page. For example, a refresh replaces the
								// list; if its last item has sortkey 57, the next load-more asks
								// from 57 and appends. An empty or null page changes neither the
								// list nor the cursor.
								if (sortkey == 0) {
									goldListData = communityList;
								} else {
									goldListData.addAll(communityList);
								}
								// The adapter keeps this same list object, so later removals from
								// goldListData show up in the adapter too.
								goldListAdapter.ResetListData(goldListData);
								if (sortkey == 0) {
									lv_community_list.setSelection(0);
								}
								JsonBlackListBean.BlackItemInfo lastInfo = communityList.get(communityList.size() - 1);
								if (lastInfo != null) {
									sortkey = lastInfo.sortkey;
								}
							}
						}
					}
				}
				// Runs even when no data was added, so the view visibility always matches
				// goldListData after a reply.
				showEmptyView();
				break;
			case GET_Black_LIST_FAILURE:
				showEmptyView();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_blacklist_activity;
	}

	@Override
	public void initViewsUIController() {
		filter = new IntentFilter();
		filter.addAction("com.velnetix.yuai.black_opera");
		blackReceiver = new BlackResultReceiver();
		registerReceiver(blackReceiver, filter);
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
		lv_community_list = (XListView) findViewById(R.id.show_black_list);
		lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv_community_list.setXListViewListener(BlackListActivity.this);
		lv_community_list.setPullLoadEnable(true);
		lv_community_list.setCacheColorHint(0);
		goldListAdapter = new BlackListAdapter(this);
		// The adapter passes this callback to the image loader. Event 1 with a non-null object
		// redraws the rows, and runOnUiThread lets that signal come from any thread.
		goldListAdapter.setFastCallback(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				if (ob != null && eventModel == 1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							goldListAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
		lv_community_list.setAdapter(goldListAdapter);
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// The item index is position - 1. getItem returns null outside the list, so rows
				// with no matching entry open nothing.
				JsonBlackListBean.BlackItemInfo basicsBBSInfo = goldListAdapter.getItem(position - 1);
				if (basicsBBSInfo != null) {
					Bundle lookBundle = new Bundle();
					lookBundle.putLong("personal_user_id", basicsBBSInfo.userid);
					AppUtils.startForwardActivity(BlackListActivity.this, LookPersonalHomePageActivity.class, false, lookBundle);
				}
			}
		});
		// Loads the first page as soon as the views are ready.
		getBlackListHttpRequest(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters once and clears the field, so a second pass cannot unregister again.
		if (blackReceiver != null) {
			unregisterReceiver(blackReceiver);
			blackReceiver = null;
		}
	}

	@Override
	public void keyCodePressedHome() {

	}

	public void showEmptyView() {
		if (goldListData != null && goldListData.size() > 0) {
			lv_community_list.setVisibility(View.VISIBLE);
		} else {
			lv_community_list.setVisibility(View.GONE);
		}
	}

	public void getBlackListHttpRequest(final long sortKey) {
		if (!NetworkUtils.isNetworkAvailable()) {
			// Offline, no request is made and sortkey is left unchanged; the handler only
			// re-checks visibility.
			mHandler.sendEmptyMessage(GET_Black_LIST_FAILURE);
		} else {
			// Set on the calling thread before the request runs, so the handler can tell a first
			// page from a following one.
			sortkey = sortKey;
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				@Override
				public void run() {
					String requestResult = AccountApi.getInstance().getUserBlackList(sortKey);
					ResponseParse.getInstance().parseJsonData(requestResult, JsonBlackListBean.class, new ResponseListener() {
						@Override
						public void requestSuccess(Object result) {
							// A null parsed result posts nothing, so the list and cursor stay as
							// they were.
							if (result != null) {
								Message msg = new Message();
								msg.what = GET_Black_LIST_SUCCESS;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						}

						@Override
						public void requestFailure(int errorCode, String failureStr) {
							Message msg = new Message();
							msg.what = GET_Black_LIST_FAILURE;
							msg.obj = failureStr;
							mHandler.sendMessage(msg);
						}
					});
				}
			});
		}
	}

	/*
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {
		// Starts over from the first page. The spinner is stopped after one second whether or not
		// the reply has come.
		getBlackListHttpRequest(0);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	/*
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Waits one second, then asks for the page after the current cursor and stops the spinner
		// right away, before the reply arrives.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				getBlackListHttpRequest(sortkey);
				onLoad();
			}
		}, 1000);
	}

	public void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		lv_community_list.setRefreshTime(AppSharedData.getRefreshTimeByType(10));
	}

	/**
	 * 删除黑名单
	 */
	public void removeUserToBlackList(long loolPersionID) {
		// Removes only the first entry whose userid matches, then stops. No match, or an empty
		// list, leaves everything unchanged.
		if (goldListData != null && goldListData.size() > 0) {
			for (int i = 0; i < goldListData.size(); i++) {
				JsonBlackListBean.BlackItemInfo blackItemInfo = goldListData.get(i);
				if (blackItemInfo != null && blackItemInfo.userid == loolPersionID) {
					goldListData.remove(i);
					if (goldListAdapter != null) {
						goldListAdapter.ResetListData(goldListData);
					}
					showEmptyView();
					break;
				}
			}
		} else {
			return;
		}
	}

	private class BlackListAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private BlackListHolder blackHolder;
		private List<JsonBlackListBean.BlackItemInfo> allArrayList;
		private FastCallBack fastCallBack;

		public BlackListAdapter(Context context) {
			this.context = context;
		}

		public void setFastCallback(FastCallBack fastCallBack) {
			if (fastCallBack != null) {
				this.fastCallBack = fastCallBack;
			}
		}

		/**
		 * Empty or null lists are ignored, so the adapter keeps its previous list in that case.
		 */
		public void ResetListData(List<JsonBlackListBean.BlackItemInfo> liArrayList) {
			if (liArrayList != null && liArrayList.size() > 0) {
				allArrayList = liArrayList;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// Counts zero while no list has been set.
			return allArrayList != null && allArrayList.size() > 0 ? allArrayList.size() : 0;
		}

		@Override
		public JsonBlackListBean.BlackItemInfo getItem(int position) {
			return (allArrayList != null && position > -1 && position < allArrayList.size()) ? allArrayList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: a new row is inflated only when none is recycled, and its
			// child views are cached in the tag. The blackHolder field is overwritten on every
			// call.
			if (convertView == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.black_list_item, null);
				blackHolder = new BlackListHolder();
				blackHolder.itemTime = (MyTextView) convertView.findViewById(R.id.tv_report_time);
				blackHolder.itemNickName = (MyTextView) convertView.findViewById(R.id.tv_community_user_name);
				blackHolder.itemFace = (RoundImageView) convertView.findViewById(R.id.iv_community_face);
				convertView.setTag(blackHolder);
			} else {
				blackHolder = (BlackListHolder) convertView.getTag();
			}
			JsonBlackListBean.BlackItemInfo item = getItem(position);
			if (item != null && item != null) {
				// A null bitmap shows the default face for now. The callback redraws the list once
				// the image is loaded.
				Bitmap bitmap = ImageUtils.getHeadBitmapByUrl(item.userthumb, fastCallBack);
				if (bitmap != null && blackHolder.itemFace != null) {
					blackHolder.itemFace.setImageBitmap(bitmap);
				} else if (blackHolder.itemFace != null) {
					blackHolder.itemFace.setImageResource(R.drawable.default_userhead_icon);
				}
				// Empty fields keep whatever text the reused row already shows.
				if (!StringUtils.stringEmpty(item.addtime)) {
					blackHolder.itemTime.setText("拉黑时间:" + item.addtime);
				}
				if (!StringUtils.stringEmpty(item.usernickname)) {
					blackHolder.itemNickName.setText(item.usernickname);
				}
			}
			return convertView;
		}
	}

	private class BlackListHolder {
		private MyTextView itemTime;
		private MyTextView itemNickName;
		private RoundImageView itemFace;
	}

	public class BlackResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.velnetix.yuai.black_opera".equals(action)) {
				long lookPersionUserid = intent.getLongExtra("personal_user_id", 0); // 黑名单用户的id
				int blackType = intent.getIntExtra("com.velnetix.yuai.black_type_key", 0); // 黑名单类型(2:移除)
				// Only removal broadcasts (type 2) with a positive user id change the list; other
				// types and missing ids are ignored.
				if (lookPersionUserid > 0 && blackType == 2) {
					removeUserToBlackList(lookPersionUserid); // 删除黑名单
				}
			}
		}
	}

	/**
	 * Pairs a time string with one gold history item.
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
