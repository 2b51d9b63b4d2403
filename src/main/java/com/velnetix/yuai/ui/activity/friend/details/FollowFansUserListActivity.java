/*
 * Shows a paged list of users, either follows or fans as chosen by an intent extra, and plays each
 * user's voice signature when a row is tapped. Requests run on the app's global thread pool and
 * post their outcome to mHandler. There, pages are replaced or appended depending on lastSortkey,
 * and the row being played is marked again. Playback state lives in currentPlaying and
 * currentSelectedPlayBbsInfo, and each item's isShowAnim flag drives the row animation, so every
 * start or stop changes both. A broadcast receiver, opening a profile, the home key and onDestroy
 * all route through activityForwardStopPlay.
 */
package com.velnetix.yuai.ui.activity.friend.details;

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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.json.BasicsUserInfo;
import com.velnetix.yuai.json.JsonOnlineMemberListUserBean;
import com.velnetix.yuai.media.MessageSoundManager;
import com.velnetix.yuai.media.MessageSoundRecord;
import com.velnetix.yuai.media.MessageSoundTrack;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.net.utils.SignDownloadUtils;
import com.velnetix.yuai.ui.adapter.FollowFansListAdapter;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.refresh.XListView;
import com.prirabex.voicegames.webapi.AccountApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class FollowFansUserListActivity extends BaseActivity implements
		View.OnClickListener, MessageSoundManager.iMessageSoundCallBack,
		XListView.IXListViewListener {

	/**
	 * Handler code sent when a track stops or completes; clears the animation on every row.
	 */
	public final static int PLAY_OVER = 888;

	/**
	 * Codes posted from the worker thread for the two outcomes of a list request.
	 */
	private final static int GET_FANS_FOLLOW_LIST_SUCCESS = 100;
	private final static int GET_FANS_FOLLOW_LIST_FAILURE = 101;

	/**
	 * Intent extra with the list type: 0 gives the follow title, 1 the fans title, and -1 when the
	 * extra is absent.
	 */
	public final static String Look_LIST_TYPE = "look_list_type";

	private LinearLayout emptyLinearLayout;// 空列表
	private LinearLayout emptyFilureLayout;// 获取数据失败布局
	private LinearLayout emptyLoadingLayout;// 请求网络动画
	private TextView errorText;// 空列表提示
	private ProgressBar loadProgress;// 请求网络动画

	private FollowFansListAdapter adapter;
	private XListView lv_community_list;

	/**
	 * Sort key for the next page. It is set to the requested key before the reply and to the last
	 * item's key after it; 0 makes the next reply replace the list instead of appending to it.
	 */
	private long lastSortkey = 0l;
	private List<BasicsUserInfo> listData = new ArrayList<BasicsUserInfo>();

	/**
	 * True while a signature counts as playing; set by the tap logic and by TrackEventActivated.
	 */
	private boolean currentPlaying = false;
	private MessageSoundManager m_soundManager;
	private BasicsUserInfo currentSelectedPlayBbsInfo = null;

	/**
	 * Keyed by signature URL. A present key skips starting another download, and the key is
	 * removed when that URL's download completes.
	 */
	private HashMap<String, BasicsUserInfo> bbsDownloadMap = new HashMap<String, BasicsUserInfo>();
	private MyReceiver myReceiver;

	/**
	 * Stays -1 until initViewsAndListeners reads it from the intent.
	 */
	private int lookType = -1;

	private CustomTitleBar customTitleBar;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_FANS_FOLLOW_LIST_SUCCESS:
				// Stores the refresh time under type 10; onLoad reads it back under the same type
				// for the list header.
				AppSharedData.setRefreshTimeByType(10);
				if (msg.obj != null) {
					JsonOnlineMemberListUserBean communityListBean = (JsonOnlineMemberListUserBean) msg.obj;
					if (communityListBean != null) {

						if (communityListBean.data != null) {

							List<BasicsUserInfo> communityList = communityListBean.data;
							if (communityList != null) {

								if (adapter != null) {

									// lastSortkey already holds the key this request used, so 0
									// means a first page or a refresh and the reply's list
									// replaces the reference. Any other key appends the page to
									// the existing list.
									if (lastSortkey == 0l) {
										listData = communityList;
									} else {
										listData.addAll(communityList);
									}

									// Fresh items carry their own flags, so the playing row is
									// found again by id and only it keeps the animation.
									for (int m = 0; m < listData.size(); m++) {
										BasicsUserInfo itemInfo = listData
												.get(m);

										if (itemInfo == null) {
											continue;
										}

										if (currentPlaying
												&& currentSelectedPlayBbsInfo != null
												&& itemInfo.id == currentSelectedPlayBbsInfo.id) {
											itemInfo.isShowAnim = true;
										} else {
											itemInfo.isShowAnim = false;
										}
									}

									adapter.ResetListData(listData);

									// Jumps to the top only for a first page, so loading more
									// keeps the scroll position.
									if (lastSortkey == 0l) {
										lv_community_list.setSelection(0);
									}
								}

								// 获取新的最后序号
								if (communityList != null
										&& communityList.size() > 0) {
									// The next page resumes from the last item of this page. For
									// example, a page ending with sortkey 57 makes onLoadMore
									// request 57. An empty page leaves the key unchanged.
									BasicsUserInfo lastInfo = communityList
											.get(communityList.size() - 1);

									if (lastInfo != null) {
										lastSortkey = lastInfo.sortkey;
									}
								}
							}
						}
					}
				}

				// Clears the in-flight flag so that tapping the empty view can retry.
				isClick = false;
				showEmptyView();
				break;
			case GET_FANS_FOLLOW_LIST_FAILURE:
				isClick = false;
				showEmptyView();
				break;
			// obj carries the signature URL whose download just finished.
			case SignDownloadUtils.DOWN_SIGN_OK:
				// 签名声音下载完成
				if (msg.obj != null) {

					String userSingUrl = String.valueOf(msg.obj);

					if (StringUtils.stringEmpty(userSingUrl)) {
						return;
					}

					bbsDownloadMap.remove(userSingUrl);

					// Plays the downloaded file only if something is marked playing and either
					// nothing is selected or the selection's signature is this URL. Otherwise the
					// completion only drops the URL from bbsDownloadMap.
					if (currentPlaying
							&& (currentSelectedPlayBbsInfo == null || (currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.signvoice
									.equals(userSingUrl)))) {
						// Finds the list item by URL; a null result makes startPlayRecord return
						// without playing.
						BasicsUserInfo info = updateBbsInfoAnimPlayStart(userSingUrl);
						startPlayRecord(info);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case PLAY_OVER:
				updateAllAnimStateStop();
				break;
			}
		}
	};

	public boolean isClick = false;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.follow_fans_user_list_activity;
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsUIController() {

		// Registers the two actions that MyReceiver turns into a playback stop; onDestroy
		// unregisters the receiver.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velnetix.yuai.playing.calling");
		filter.addAction("com.velnetix.yuai.return_desktop");
		this.registerReceiver(myReceiver, filter);
	}

	/**
	 * Without a network it posts the failure code at once and leaves lastSortkey and isClick
	 * unchanged. Otherwise it stores sortKey as lastSortkey before the reply arrives, so the
	 * handler can choose between replace and append, and marks a request as in flight. The API
	 * call and parsing run on the global thread pool, and both outcomes reach the views only
	 * through mHandler.
	 */
	public void httpRequestFansAndFollowList(final long sortKey, final int type) {

		if (NetworkUtils.isNetworkAvailable() == false) {
			mHandler.sendEmptyMessage(GET_FANS_FOLLOW_LIST_FAILURE);
		} else {
			lastSortkey = sortKey;
			isClick = true;
			AppContext
					.getInstance()
					.getGlobalThreadPools()
					.execute(
							new Runnable() {

								@Override
								public void run() {
									String requestResult = AccountApi
											.getInstance()
											.getFansFollowUserList(sortKey,
													type);

									ResponseParse.getInstance().parseJsonData(
											requestResult,
											JsonOnlineMemberListUserBean.class,
											new ResponseListener() {

												@Override
												public void requestSuccess(
														Object result) {
													// The parsed bean travels in obj; all list and view
													// changes happen in handleMessage.
													Message msg = new Message();
													msg.what = GET_FANS_FOLLOW_LIST_SUCCESS;
													msg.obj = result;
													mHandler.sendMessage(msg);

												}

												@Override
												public void requestFailure(
														int errorCode,
														String failureStr) {
													Message msg = new Message();
													msg.what = GET_FANS_FOLLOW_LIST_FAILURE;
													msg.obj = failureStr;
													mHandler.sendMessage(msg);
												}
											});

								}
							});
		}
	}

	@Override
	public void initViewsAndListeners() {
		m_soundManager = new MessageSoundManager();
		// Track start, stop and completion come back to this activity through TrackEventActivated.
		m_soundManager.m_messageSoundListener = this;

		// Read before initView, which picks the title from it.
		lookType = getIntent().getIntExtra(Look_LIST_TYPE, -1);

		initView();

		// Key 0 requests the first page, which replaces the list.
		httpRequestFansAndFollowList(0, lookType);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {

		customTitleBar = (CustomTitleBar) findViewById(R.id.title_layout_follow);
		customTitleBar.setShowBackTitle(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				switch (eventModel) {

				case 0:
					finish();
					break;
				default:
					break;
				}
			}
		});

		if (lookType == 0) {
			customTitleBar.setTitleText("关注");
		} else if (lookType == 1) {
			customTitleBar.setTitleText("粉丝");
		}

		emptyLinearLayout = (LinearLayout) findViewById(R.id.list_empty);

		emptyFilureLayout = (LinearLayout) findViewById(R.id.load_failure_layout);

		emptyLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

		loadProgress = (ProgressBar) findViewById(R.id.loading_icon);

		errorText = (TextView) findViewById(R.id.error_text);

		Drawable drawable = getResources().getDrawable(
				R.drawable.empty_load_state);
		loadProgress.setIndeterminateDrawable(drawable);

		emptyLinearLayout.setOnClickListener(this);

		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		lv_community_list.setCacheColorHint(0);

		adapter = new FollowFansListAdapter(FollowFansUserListActivity.this);
		adapter.setFastCallback(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {

				if (ob == null) {
					return;
				}
				switch (eventModel) {
				case 1:

					if (ob instanceof BasicsUserInfo) {
						BasicsUserInfo info = (BasicsUserInfo) ob;
						if (info == null) {
							return;
						}
						clickOpearSignUpdateState(info);
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					}

					break;
				default:
					break;
				}
			}
		});

		lv_community_list.setAdapter(adapter);

		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {

				// The list position is one ahead of the adapter index, so position 1 reads item 0.
				BasicsUserInfo basicsBBSInfo = adapter.getItem(position - 1);

				if (basicsBBSInfo != null) {
					Bundle lookBundle = new Bundle();
					lookBundle.putLong("personal_user_id",
							basicsBBSInfo.id);
					lookBundle.putSerializable(
							"personal_userinfo_key", basicsBBSInfo);
					AppUtils.startForwardActivity(
							FollowFansUserListActivity.this,
							LookPersonalHomePageActivity.class, false,
							lookBundle);

					// Passing true stops the sound and clears the selection and animations even
					// when nothing is playing.
					activityForwardStopPlay(true);
				}
			}
		});
	}

	/**
	 * 更新签名状态
	 * 
	 * @param info
	 */
	public void clickOpearSignUpdateState(BasicsUserInfo info) {

		// The local file name comes from the URL, and the same name is used later to play the
		// file.
		String signFileName = NetworkUtils.getNetUrlNameBy(info.signvoice);

		// 检测本地是否有签名
		boolean userSingnIsok = FileManager.checkFileIsExists(
				FileManager.FileType.Audio, signFileName);

		// File present. The first tap with no selection starts it. A tap on the same signature
		// toggles between stop and play. A different signature stops the current sound and starts
		// the new one. Afterwards the tapped row's flag is flipped, other rows are cleared, and
		// the selection moves to info.
		if (userSingnIsok) {

			boolean isFrist = false;
			if (currentSelectedPlayBbsInfo == null) {
				isFrist = true;
				currentSelectedPlayBbsInfo = info;
			}

			// Compares signature URLs, not user ids.
			if (currentSelectedPlayBbsInfo.signvoice.equals(info.signvoice)) {

				if (isFrist) {
					currentPlaying = true;
					startPlayRecord(info);
				} else {
					if (currentPlaying) {
						// 已经播放
						stopPlayRecord();
						currentPlaying = false;
					} else {
						currentPlaying = true;
						startPlayRecord(info);
					}
				}
			} else {
				stopPlayRecord();
				startPlayRecord(info);

				currentPlaying = true;
			}

			// 更新播放动画状态
			updatePlayAnimState(info);
			currentSelectedPlayBbsInfo = info;
		} else {
			// File missing. It starts a download unless the URL is already in bbsDownloadMap,
			// stops any sound, and sets currentPlaying so that DOWN_SIGN_OK plays the file when it
			// arrives. Tapping the same user again sets it false, which cancels the pending play:
			// tapping A with no selection gives true, and tapping A again before the download ends
			// gives false. Without a network it only shows a toast.
			if (NetworkUtils.isNetworkAvailable()) {

				if (bbsDownloadMap.containsKey(info.signvoice) == false) {
					SignDownloadUtils.downloadUserSign(info.signvoice, mHandler);
				}

				stopPlayRecord();

				if (currentSelectedPlayBbsInfo == null) {
					currentPlaying = true;
				} else if (currentSelectedPlayBbsInfo != null
						&& currentSelectedPlayBbsInfo.id == info.id) {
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
	 * 更新播放状态动画
	 * 
	 * @param itemInfo
	 */
	public synchronized void updatePlayAnimState(BasicsUserInfo itemInfo) {

		// Works on the adapter's own list. The matching id has its flag flipped rather than forced
		// on, every other row is cleared, and the adapter is reset with the same list.
		List<BasicsUserInfo> tempData = adapter.getListData();

		if (tempData == null || tempData.size() <= 0) {
			return;
		}

		for (int i = 0; i < tempData.size(); i++) {
			BasicsUserInfo bbsInfo = tempData.get(i);

			if (bbsInfo == null) {
				continue;
			}

			if (itemInfo.id == bbsInfo.id) {
				bbsInfo.isShowAnim = !bbsInfo.isShowAnim;
			} else {
				bbsInfo.isShowAnim = false;
			}
		}

		adapter.ResetListData(tempData);
	}

	/**
	 * 当界面正在播放声音进行跳转
	 */
	public void activityForwardStopPlay(boolean isUpdateReadState) {

		// With false it acts only while something is playing; with true it always resets the
		// sound, the selection and every animation.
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
		// Stops the sound only if it is still playing.
		activityForwardStopPlay(false);
		if (myReceiver != null) {
			this.unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}

	/**
	 * 点击空列表重新加载
	 */
	public void clickEmptyView() {
		// Ignored while a request is in flight. The retry uses lastSortkey, so after a failed
		// later page that page is requested again, not the first.
		if (isClick == false) {
			emptyFilureLayout.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.VISIBLE);
			httpRequestFansAndFollowList(lastSortkey, lookType);
		}
	}

	/**
	 * 展示空View
	 */
	public void showEmptyView() {
		// The choice depends only on listData, not on the last reply. When the list is empty, the
		// message reflects connectivity at this moment.
		if (listData != null && listData.size() > 0) {
			emptyLinearLayout.setVisibility(View.GONE);
			lv_community_list.setVisibility(View.VISIBLE);
		} else {
			lv_community_list.setVisibility(View.GONE);
			if (NetworkUtils.isNetworkAvailable() == false) {
				errorText.setText(StringUtils
						.getResourcesString(R.string.net_disconnect_error));
			} else {
				errorText.setText("列表数据为空");
			}
			emptyLinearLayout.setVisibility(View.VISIBLE);
			lv_community_list.setVisibility(View.GONE);
			emptyFilureLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 开始播放签名声音
	 */
	public void startPlayRecord(BasicsUserInfo bbsInfo) {

		// A null item or an empty signature URL plays nothing.
		if (bbsInfo == null) {
			return;
		}

		if (StringUtils.stringEmpty(bbsInfo.signvoice)) {
			return;
		}

		String singFilename = NetworkUtils.getNetUrlNameBy(bbsInfo.signvoice);

		m_soundManager.playSoundByInternal(FileManager
				.getInitModelFullDir(FileManager.FileType.Audio, singFilename));
	}

	/**
	 * 停止播放
	 */
	public void stopPlayRecord() {
		m_soundManager.stopSoundByInternal();
	}

	@Override
	public void RecordEventActivated(MessageSoundRecord record,
			boolean recordSuccess) {
	}

	@Override
	public void RecordTimerChange(MessageSoundRecord record, long nTime) {
	}

	@Override
	public void TrackEventActivated(MessageSoundTrack track, int type) {
		// -1 and 2 end playback and 1 marks its start. The animation reset is posted to mHandler
		// so that it runs on the thread that owns the views.
		if (type == -1 || type == 2) {// 播放停止，播放完成 ， 重置所有对象动画状态
			currentPlaying = false;
			mHandler.sendEmptyMessage(PLAY_OVER);
		} else if (type == 1) {// 播放开始
			currentPlaying = true;
		}
	}

	/**
	 * 更新要播放的声音
	 * 
	 * @param signUrl
	 * @return
	 */
	public BasicsUserInfo updateBbsInfoAnimPlayStart(String signUrl) {
		// Returns the first listData item whose signvoice equals signUrl, or null for an empty
		// URL, an empty list or no match.
		if (StringUtils.stringEmpty(signUrl)) {
			return null;
		}

		if (listData == null || listData.size() <= 0) {
			return null;
		}

		for (int i = 0; i < listData.size(); i++) {
			if (listData.get(i) == null) {
				continue;
			}
			if (signUrl.equals(listData.get(i).signvoice)) {
				return listData.get(i);
			}
		}
		return null;
	}

	/**
	 * 当声音播放完毕
	 */
	public synchronized void updateAllAnimStateStop() {

		// Clears every row's flag and resets the adapter. Used when playback ends and when leaving
		// the screen.
		List<BasicsUserInfo> tempData = adapter.getListData();
		if (tempData == null || tempData.size() <= 0) {
			return;
		}

		for (int i = 0; i < tempData.size(); i++) {
			BasicsUserInfo bbsInfo = tempData.get(i);
			if (bbsInfo == null) {
				continue;
			}
			bbsInfo.isShowAnim = false;

		}
		adapter.ResetListData(tempData);
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// A null or empty action is ignored.
			if (StringUtils.stringEmpty(action)) {
				return;
			}

			if ("com.velnetix.yuai.playing.calling".equals(action)
					|| "com.velnetix.yuai.return_desktop".equals(action)) {
				// 停止播放
				activityForwardStopPlay(false);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Requests the first page, which replaces the list. The refresh indicator stops one second
		// later, whether or not the reply has arrived.
		httpRequestFansAndFollowList(0, lookType);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				FollowFansUserListActivity.this.onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Waits one second, then requests the page after lastSortkey and stops the indicators
		// straight away, before that reply comes back.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				httpRequestFansAndFollowList(lastSortkey, lookType);
				FollowFansUserListActivity.this.onLoad();
			}
		}, 1000);
	}

	public void onLoad() {
		// Stops both the pull-to-refresh and load-more indicators and shows the time that the
		// success handler stored under type 10.
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		lv_community_list
				.setRefreshTime(AppSharedData.getRefreshTimeByType(10));
	}

	@Override
	public void keyCodePressedHome() {
		// Stops the sound only when something is playing.
		activityForwardStopPlay(false);
	}
}
