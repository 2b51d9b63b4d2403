/*
 * Shows a paged list of ranked users and lets each row play that user's voice clip.
 * ListRequestUtils fetches each page and posts a success or failure message to mHandler. The
 * handler replaces the list when the request started at sortkey 0 and appends otherwise, then
 * keeps the last row's sortkey as the cursor for the next page. Tapping a row's clip plays the
 * local audio file through MessageSoundManager, or downloads it with SignDownloadUtils and plays
 * it when DOWN_SIGN_OK arrives. currentPlaying, currentSelectedPlayBbsInfo and each row's
 * isShowAnim flag together hold the playback state, and they are reset on reload, on playback end,
 * on navigation, on Home and on the two broadcasts.
 */
package com.velnetix.yuai.ui.activity.ranklist;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.base.BaseFragment;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.file.FileManager.FileType;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.json.BasicsUserInfo;
import com.velnetix.yuai.json.JsonRankListUserBean;
import com.velnetix.yuai.json.JsonRankListUserBean.BasicsRankUserInfo;
import com.velnetix.yuai.media.MessageSoundManager;
import com.velnetix.yuai.media.MessageSoundManager.iMessageSoundCallBack;
import com.velnetix.yuai.media.MessageSoundRecord;
import com.velnetix.yuai.media.MessageSoundTrack;
import com.velnetix.yuai.net.utils.SignDownloadUtils;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.adapter.RankListAdapter;
import com.velnetix.yuai.ui.view.refresh.XListView;
import com.velnetix.yuai.ui.view.refresh.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 富豪榜页面
 * 
 */
@SuppressLint("NewApi")
public class RichList_Fragment extends BaseFragment implements OnClickListener, iMessageSoundCallBack, IXListViewListener {

	/**
	 * emptyLinearLayout wraps the empty-state area and is clickable to retry; the failure and
	 * loading layouts inside it are switched between.
	 */
	private LinearLayout emptyLinearLayout, emptyFilureLayout, emptyLoadingLayout;
	private XListView lv_community_list;

	private ProgressBar loadProgress;
	private TextView errorText;

	private RankListAdapter adapter;
	/** 分页标识 */
	private long sortkey = 0;
	/**
	 * Rows now shown. A first-page response replaces this list with the response's own list, later
	 * pages are appended, and the same instance is then handed to the adapter.
	 */
	private List<BasicsRankUserInfo> listData = new ArrayList<JsonRankListUserBean.BasicsRankUserInfo>();

	/**
	 * Set when a click starts or requests a clip, cleared by stop actions and by
	 * TrackEventActivated when playback ends or fails.
	 */
	private boolean currentPlaying = false;
	/**
	 * The row whose clip was last chosen; null before the first click and after
	 * activityForwardStopPlay.
	 */
	private BasicsUserInfo currentSelectedPlayBbsInfo = null; // 播放的声音

	private MyReceiver myReceiver; // 广播监听

	/** 下载中的签名语音 */
	private HashMap<String, BasicsRankUserInfo> bbsDownloadMap = new HashMap<String, JsonRankListUserBean.BasicsRankUserInfo>();

	private MessageSoundManager m_soundManager; // 播放语音对象
	/**
	 * Posted from TrackEventActivated so that row animations are reset inside handleMessage.
	 */
	public static final int PLAY_OVER = 888;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// What 0 stands for is adapter refresh; list success and failure come from
			// ListRequestUtils, DOWN_SIGN_OK from SignDownloadUtils, and PLAY_OVER from the sound
			// callback.
			switch (msg.what) {
			// 刷新数据
			case 0:
				if (adapter != null)
					adapter.notifyDataSetChanged();
				break;
			case ListRequestUtils.GET_RankLIST_SUCCESS:
				if (msg.obj != null) {
					JsonRankListUserBean communityListBean = (JsonRankListUserBean) msg.obj;
					if (communityListBean != null && communityListBean.data != null) {
						List<BasicsRankUserInfo> communityList = communityListBean.data;
						if (communityList != null && communityList.size() > 0) {
							if (adapter != null) {
								// 加载第一页
								if (sortkey == 0) {
									listData = communityList;
								} else {
									listData.addAll(communityList);
								}

								// 判断是否有签名语音正在播放
								for (int i = 0; i < listData.size(); i++) {
									BasicsUserInfo itemInfo = listData.get(i);
									if (itemInfo != null) {
										if (currentPlaying && currentSelectedPlayBbsInfo != null && itemInfo.id == currentSelectedPlayBbsInfo.id) {
											itemInfo.isShowAnim = true;
										} else {
											itemInfo.isShowAnim = false;
										}
									}
								}
								adapter.ResetListData(listData);
								// 加载第一页
								if (sortkey == 0) {
									lv_community_list.setSelection(0);
								}
							}
							// 获取最后一条数据的排序标识
							BasicsUserInfo lastInfo = communityList.get(communityList.size() - 1);
							if (lastInfo != null)
								sortkey = lastInfo.sortkey;
						}
					}
				}
				// Cleared whether or not data came back, so clickEmptyView can retry.
				isClick = false;
				showEmptyView();
				break;
			case ListRequestUtils.GET_RankLIST_FAILURE:
				isClick = false;
				showEmptyView();
				break;
			// 签名语音下载完毕
			case SignDownloadUtils.DOWN_SIGN_OK:
				if (msg.obj != null) {
					String userSingUrl = String.valueOf(msg.obj);
					if (!StringUtils.stringEmpty(userSingUrl)) {
						// Drops the entry for this URL, so a later click on the same clip can
						// start a new download.
						bbsDownloadMap.remove(userSingUrl);
						// 正在播放且下载的是当前选中的语音时开始播放
						if (currentPlaying && (currentSelectedPlayBbsInfo == null || (currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.signvoice.equals(userSingUrl)))) {
							BasicsUserInfo info = updateBbsInfoAnimPlayStart(userSingUrl);
							startPlayRecord(info);
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case PLAY_OVER:
				updateAllAnimStateStop();
				break;
			}
		}
	};

	/**
	 * True while a list request is in flight; clickEmptyView sends nothing while it is set.
	 */
	public boolean isClick = false;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.show_user_list_layout;
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsUIController() {
		// Registered on the host activity here and unregistered in onDestroy; either action stops
		// playback.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// 添加多个Action到IntentFilter
		filter.addAction("com.velnetix.yuai.playing.calling");
		filter.addAction("com.velnetix.yuai.return_desktop");
		getActivity().registerReceiver(myReceiver, filter);
	}

	@Override
	public void initViewsAndListeners() {
		// The manager reports playback state back to this fragment through TrackEventActivated.
		m_soundManager = new MessageSoundManager();
		m_soundManager.m_messageSoundListener = this;
		initView();
		httpRequestDiscoverCommunityList(0);
	}

	/**
	 * 发起网络请求
	 */
	public void httpRequestDiscoverCommunityList(long sortKey) {
		// The cursor is stored before sending so the success branch can tell a first page from a
		// later one.
		sortkey = sortKey;
		isClick = true;
		ListRequestUtils.httpRequestCommunityList(sortKey, 1, mHandler);
	}

	private void initView() {
		emptyLinearLayout = (LinearLayout) fragmentView.findViewById(R.id.list_empty);
		emptyFilureLayout = (LinearLayout) fragmentView.findViewById(R.id.load_failure_layout);
		emptyLoadingLayout = (LinearLayout) fragmentView.findViewById(R.id.loading_layout);
		loadProgress = (ProgressBar) fragmentView.findViewById(R.id.loading_icon);
		errorText = (TextView) fragmentView.findViewById(R.id.error_text);
		Drawable drawable = getResources().getDrawable(R.drawable.empty_load_state);
		loadProgress.setIndeterminateDrawable(drawable);
		emptyLinearLayout.setOnClickListener(this);
		lv_community_list = (XListView) fragmentView.findViewById(R.id.lv_community_list);
		lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		lv_community_list.setCacheColorHint(0);

		// A callback with event 1 and a rank-user object toggles that row's clip; event 1 with any
		// other non-null object only refreshes the list.
		adapter = new RankListAdapter(getActivity(), 2);
		adapter.setFastCallback(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				if (ob != null && eventModel == 1) {
					if (ob instanceof BasicsRankUserInfo) {
						BasicsRankUserInfo info = (BasicsRankUserInfo) ob;
						if (info != null)
							clickOpearSignUpdateState(info);
					} else {
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		});
		lv_community_list.setAdapter(adapter);
		lv_community_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// One is subtracted because XListView's position counts its header row before the
				// adapter items.
				BasicsUserInfo basicsBBSInfo = adapter.getItem(position - 1);
				if (basicsBBSInfo != null) {

					Bundle lookBundle = new Bundle();
					lookBundle.putLong("personal_user_id", basicsBBSInfo.id);
					lookBundle.putSerializable("personal_userinfo_key", basicsBBSInfo);
					AppUtils.startForwardActivity(getActivity(), LookPersonalHomePageActivity.class, false, lookBundle);
					// Passing true stops playback and clears the selection even if nothing is
					// playing.
					activityForwardStopPlay(true);
				}
			}
		});
	}

	/**
	 * 点击操作语音状态
	 */
	public void clickOpearSignUpdateState(BasicsUserInfo info) {
		// The clip's file name is taken from its URL and looked up in the audio directory, the
		// same path startPlayRecord plays from.
		String signFileName = NetworkUtils.getNetUrlNameBy(info.signvoice);
		// 查看语音是否存在
		boolean userSingnIsok = FileManager.checkFileIsExists(FileType.Audio, signFileName);
		if (userSingnIsok) {
			boolean isFrist = false;
			// 第一次点击播放时
			if (currentSelectedPlayBbsInfo == null) {
				isFrist = true;
				currentSelectedPlayBbsInfo = info;
			}

			// 判断点击播放的语音是否还是之前播放的语音
			if (currentSelectedPlayBbsInfo.signvoice.equals(info.signvoice)) {
				// 播放第一条或者没有播放时的处理
				if (isFrist) {
					currentPlaying = true;
					startPlayRecord(info);
				} else {
					if (currentPlaying) {
						// 停止播放
						stopPlayRecord();
						currentPlaying = false;
					} else {
						currentPlaying = true;
						startPlayRecord(info);
					}
				}
			} else {
				// 停止播放
				stopPlayRecord();
				startPlayRecord(info);
				currentPlaying = true;
			}
			// 此处是共有的操作
			updatePlayAnimState(info);
			currentSelectedPlayBbsInfo = info;
		} else {
			// 网络请求（文件不存在下载，并更新语音状态,网络不存在的情况下提醒）
			if (NetworkUtils.isNetworkAvailable()) {
				// The download result comes back to mHandler as DOWN_SIGN_OK, with the URL in
				// msg.obj.
				if (!bbsDownloadMap.containsKey(info.signvoice)) {
					SignDownloadUtils.downloadUserSign(info.signvoice, mHandler);
				}
				// 停止播放
				stopPlayRecord();
				// 判断是否是一样的语音 情况
				if (currentSelectedPlayBbsInfo != null && (currentSelectedPlayBbsInfo == null || currentSelectedPlayBbsInfo.id == info.id)) {
					currentPlaying = false;
				} else {
					currentPlaying = true;
				}
				updatePlayAnimState(info);
				currentSelectedPlayBbsInfo = info;
			} else {
				showToast("网络不稳定,请稍后重试");
			}
		}
	}

	/**
	 * 更新语音播放状态
	 */
	public synchronized void updatePlayAnimState(BasicsUserInfo itemInfo) {
		List<BasicsRankUserInfo> tempData = adapter.getListData();
		if (tempData != null && tempData.size() > 0) {
			for (int i = 0; i < tempData.size(); i++) {
				BasicsUserInfo bbsInfo = tempData.get(i);
				if (bbsInfo != null) {
					if (itemInfo.id == bbsInfo.id) {
						bbsInfo.isShowAnim = !bbsInfo.isShowAnim;
					} else {
						bbsInfo.isShowAnim = false;
					}
				}
			}
			adapter.ResetListData(tempData);
		}
	}

	/**
	 * 点击别处第三方等处情况下停止播放
	 */
	public void activityForwardStopPlay(boolean isUpdateReadState) {
		// With false, this does nothing unless a clip is playing; with true, it always stops
		// playback, clears the selection and clears every row's animation.
		if (currentPlaying || isUpdateReadState) {
			stopPlayRecord();
			currentPlaying = false;
			currentSelectedPlayBbsInfo = null;
			updateAllAnimStateStop();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.list_empty:
			clickEmptyView();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any playing clip before the receiver is removed.
		activityForwardStopPlay(false);
		if (myReceiver != null) {
			getActivity().unregisterReceiver(myReceiver);
			myReceiver = null;
		}

	}

	/**
	 * 点击刷新
	 */
	public void clickEmptyView() {
		if (!isClick) {
			emptyFilureLayout.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.VISIBLE);
			// Retries from the current cursor, so a failed later page is asked for again instead
			// of starting over at 0.
			httpRequestDiscoverCommunityList(sortkey);
		}
	}

	public void showEmptyView() {
		// The empty state appears only when no rows are held, and its message tells a missing
		// network apart from other failures.
		if (listData == null || listData.size() <= 0) {
			lv_community_list.setVisibility(View.GONE);
			if (!NetworkUtils.isNetworkAvailable()) {
				errorText.setText(StringUtils.getResourcesString(R.string.net_disconnect_error));
			} else {
				errorText.setText("加载失败");
			}
			emptyLinearLayout.setVisibility(View.VISIBLE);
			lv_community_list.setVisibility(View.GONE);
			emptyFilureLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.GONE);
		} else {
			emptyLinearLayout.setVisibility(View.GONE);
			lv_community_list.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 开始播放
	 */
	public void startPlayRecord(BasicsUserInfo bbsInfo) {
		// Plays the local copy in the audio directory; a null row or an empty signvoice is
		// ignored.
		if (bbsInfo != null && !StringUtils.stringEmpty(bbsInfo.signvoice)) {
			String singFilename = NetworkUtils.getNetUrlNameBy(bbsInfo.signvoice);
			m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileType.Audio, singFilename));
		}
	}

	/**
	 * 停止播放
	 */
	public void stopPlayRecord() {
		m_soundManager.stopSoundByInternal();
	}

	/**
	 * 签名语音播放监听事件
	 */
	@Override
	public void TrackEventActivated(MessageSoundTrack track, int playState) {
		// States -1 and 2 end playback and reset the animations through the handler; 1 marks
		// playback on; other values leave the flag as it is.
		if (playState == -1 || playState == 2) {
			currentPlaying = false;
			mHandler.sendEmptyMessage(PLAY_OVER);
		} else if (playState == 1) {
			currentPlaying = true;
		}
	}

	@Override
	public void RecordTimerChange(MessageSoundRecord record, long timer) {

	}

	@Override
	public void RecordEventActivated(MessageSoundRecord record, boolean recordSuccess) {

	}

	/**
	 * 根据已经下载的语音地址,获取对应的用户信息
	 */
	public BasicsUserInfo updateBbsInfoAnimPlayStart(String signUrl) {
		// Linear search that returns the first row whose signvoice equals the URL, or null.
		if (!StringUtils.stringEmpty(signUrl)) {
			if (listData != null && listData.size() > 0) {
				for (int i = 0; i < listData.size(); i++) {
					if (listData.get(i) != null) {
						if (signUrl.equals(listData.get(i).signvoice)) {
							return listData.get(i);
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * 更新所有动画播放状态为停止
	 */
	public synchronized void updateAllAnimStateStop() {
		// Used on playback end and on stop; it clears only the animation flags and leaves the
		// selection to the callers.
		List<BasicsRankUserInfo> tempData = adapter.getListData();
		if (tempData != null && tempData.size() > 0) {
			for (int i = 0; i < tempData.size(); i++) {
				BasicsUserInfo bbsInfo = tempData.get(i);
				if (bbsInfo != null) {
					bbsInfo.isShowAnim = false;
				}
			}
			adapter.ResetListData(tempData);
		}
	}

	
	@Override
	public void onRefresh() {
		httpRequestDiscoverCommunityList(0);
		// Page 0 is requested at once, and the pull header is hidden one second later whether or
		// not the response has arrived.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);

	}

	@Override
	public void onLoadMore() {
		// Waits one second, then requests from the current cursor and hides both indicators.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				httpRequestDiscoverCommunityList(sortkey);

				onLoad();
			}
		}, 1000);
	}

	public void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		// Stops both indicators and sets the last-refresh label from AppSharedData.
		lv_community_list.setRefreshTime(AppSharedData.getRefreshTimeByType(10));
	}

	/**
	 * 点击Home按钮
	 */
	@Override
	public void keyCodePressedHome() {
		// Passing false stops only when a clip is playing.
		activityForwardStopPlay(false);
	}

	/**
	 * Stops playback when either registered action arrives; it is registered in
	 * initViewsUIController.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!StringUtils.stringEmpty(action)) {
				if ("com.velnetix.yuai.playing.calling".equals(action) || "com.velnetix.yuai.return_desktop".equals(action)) {
					activityForwardStopPlay(false);
				}
			}

		}
	}
}
