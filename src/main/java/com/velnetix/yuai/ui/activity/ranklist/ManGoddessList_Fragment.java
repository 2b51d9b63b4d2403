/*
 * Shows a paged ranking list of users and plays each user's voice signature when it is tapped.
 * List requests go through ListRequestUtils and come back to mHandler, where the sortkey cursor
 * decides whether the page replaces or extends the list. A voice file that is missing locally is
 * downloaded via SignDownloadUtils, and the DOWN_SIGN_OK message then starts playback if that user
 * is still the selection. The fields currentPlaying and currentSelectedPlayBbsInfo are shared by
 * the click, download and track callbacks, and they drive each item's isShowAnim flag. The
 * broadcast receiver registered in initViewsUIController is unregistered in onDestroy, which also
 * stops playback.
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
import android.widget.AdapterView;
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
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.json.BasicsUserInfo;
import com.velnetix.yuai.json.JsonRankListUserBean;
import com.velnetix.yuai.media.MessageSoundManager;
import com.velnetix.yuai.media.MessageSoundRecord;
import com.velnetix.yuai.media.MessageSoundTrack;
import com.velnetix.yuai.net.utils.SignDownloadUtils;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.adapter.RankListAdapter;
import com.velnetix.yuai.ui.view.refresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 排名榜 男神列表
 */
@SuppressLint("NewApi")
public class ManGoddessList_Fragment extends BaseFragment implements
		View.OnClickListener, MessageSoundManager.iMessageSoundCallBack,
		XListView.IXListViewListener {
	/**
	 * What code posted by TrackEventActivated when playback ends; the handler reacts by clearing
	 * every item's animation flag.
	 */
	public static final int PLAY_OVER = 888;
	private LinearLayout emptyLinearLayout;
	private LinearLayout emptyFilureLayout;
	private LinearLayout emptyLoadingLayout;
	private ProgressBar loadProgress;
	private TextView errorText;

	private XListView lv_community_list;
	private RankListAdapter adapter;
	/**
	 * Paging cursor: 0 requests the first page and replaces the list; any other value is the
	 * sortkey of the last item received and requests the page after it.
	 */
	private long sortkey = 0;
	private List<JsonRankListUserBean.BasicsRankUserInfo> listData = new ArrayList<JsonRankListUserBean.BasicsRankUserInfo>();
	private MessageSoundManager m_soundManager;
	private boolean currentPlaying = false;
	/**
	 * Item whose voice was last tapped, or null; compared by signvoice or id to decide between
	 * toggling, switching and waiting for a download.
	 */
	private BasicsUserInfo currentSelectedPlayBbsInfo = null;
	private MyReceiver myReceiver;
	/**
	 * Looked up by signvoice URL before a download is started; the entry for a URL is removed when
	 * its download completes.
	 */
	private HashMap<String, JsonRankListUserBean.BasicsRankUserInfo> bbsDownloadMap = new HashMap<String, JsonRankListUserBean.BasicsRankUserInfo>();

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 刷新列表
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case ListRequestUtils.GET_RankLIST_SUCCESS: // 列表数据请求成功
				if (msg.obj != null) {
					JsonRankListUserBean communityListBean = (JsonRankListUserBean) msg.obj;
					if (communityListBean != null
							&& communityListBean.data != null) {
						List<JsonRankListUserBean.BasicsRankUserInfo> communityList = communityListBean.data;
						if (communityList != null && communityList.size() > 0) {
							if (adapter != null) {
								// With cursor 0 the received page becomes listData itself; later
								// pages are appended to that same list object.
								if (sortkey == 0) {
									listData = communityList;
								} else {
									listData.addAll(communityList);
								}

								// Recomputes every flag so that after a reload only the item that
								// is still playing keeps its animation.
								for (int m = 0; m < listData.size(); m++) {
									BasicsUserInfo itemInfo = listData.get(m);
									if (itemInfo != null) {
										if (currentPlaying
												&& (currentSelectedPlayBbsInfo != null && itemInfo.id == currentSelectedPlayBbsInfo.id)) {
											itemInfo.isShowAnim = true;
										} else {
											itemInfo.isShowAnim = false;
										}
									}
								}

								adapter.ResetListData(listData);

								// Only a first-page load jumps back to the top; appended pages
								// keep the scroll position.
								if (sortkey == 0) {
									lv_community_list.setSelection(0);
								}
							}
							// The cursor advances to the last item of the new page only; an empty
							// page leaves sortkey unchanged, so the next load-more repeats the
							// same request.
							BasicsUserInfo lastInfo = communityList
									.get(communityList.size() - 1);
							if (lastInfo != null) {
								sortkey = lastInfo.sortkey;
							}
						}
					}
				}
				// Cleared on success and on failure so clickEmptyView can retry.
				isClick = false;
				showEmptyView();
				break;
			case ListRequestUtils.GET_RankLIST_FAILURE: // 请求失败
				isClick = false;
				showEmptyView();
				break;
			case SignDownloadUtils.DOWN_SIGN_OK: // 签名语音下载完成
				if (msg.obj != null) {
					String userSingUrl = String.valueOf(msg.obj);
					if (!StringUtils.stringEmpty(userSingUrl)) {
						bbsDownloadMap.remove(userSingUrl);
						// Plays the downloaded clip only while currentPlaying is still true and
						// the selection is either null or has the same URL; a tap on another item
						// in the meantime suppresses it.
						if (currentPlaying
								&& (currentSelectedPlayBbsInfo == null || (currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.signvoice
										.equals(userSingUrl)))) {
							// May return null when no loaded item has this URL; startPlayRecord
							// then does nothing.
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
			default:
				break;
			}
		}
	};

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!StringUtils.stringEmpty(action)) {
				// Passing false stops playback only if something is playing, unlike leaving for a
				// profile page.
				if ("com.velnetix.yuai.playing.calling".equals(action)
						|| "com.velnetix.yuai.return_desktop".equals(action)) {
					// 处理电话来电处理 接听电话时处理 切到桌面时 处理
					activityForwardStopPlay(false);
				}
			}
		}
	};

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
		// 注册需要的广播接收器
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velnetix.yuai.playing.calling");
		filter.addAction("com.velnetix.yuai.return_desktop");
		// Registered on the host activity, so onDestroy must unregister it on that same activity.
		getActivity().registerReceiver(myReceiver, filter);

	}

	@Override
	public void initViewsAndListeners() {
		m_soundManager = new MessageSoundManager();
		// Routes track start and end events back into TrackEventActivated.
		m_soundManager.m_messageSoundListener = this;

		initView();
		httpRequestDiscoverCommunityList(0);
	}

	/**
	 * Stores the cursor before the request so the handler can tell a first page from an appended
	 * one; isClick blocks retries from the empty view until a reply arrives.
	 */
	public void httpRequestDiscoverCommunityList(long sortKey) {
		this.sortkey = sortKey;
		isClick = true;
		ListRequestUtils.httpRequestCommunityList(sortKey, 2, mHandler);
	}

	private void initView() {
		emptyLinearLayout = (LinearLayout) fragmentView
				.findViewById(R.id.list_empty);
		emptyFilureLayout = (LinearLayout) fragmentView
				.findViewById(R.id.load_failure_layout);
		emptyLoadingLayout = (LinearLayout) fragmentView
				.findViewById(R.id.loading_layout);
		loadProgress = (ProgressBar) fragmentView
				.findViewById(R.id.loading_icon);
		errorText = (TextView) fragmentView.findViewById(R.id.error_text);
		Drawable drawable = getResources().getDrawable(
				R.drawable.empty_load_state);
		loadProgress.setIndeterminateDrawable(drawable);
		emptyLinearLayout.setOnClickListener(this);

		lv_community_list = (XListView) fragmentView
				.findViewById(R.id.lv_community_list);
		lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);

		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		lv_community_list.setCacheColorHint(0);

		adapter = new RankListAdapter(getActivity(), 1);

		adapter.setFastCallback(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object obj) {
				// Event 1 carrying a rank user toggles its voice; event 1 with any other object
				// only asks the handler to redraw the list.
				if (obj != null && eventModel == 1) {
					if (obj instanceof JsonRankListUserBean.BasicsRankUserInfo) {
						JsonRankListUserBean.BasicsRankUserInfo info = (JsonRankListUserBean.BasicsRankUserInfo) obj;
						if (info != null) {
							clickOpearSignUpdateState(info);
						}
					} else {
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		});

		lv_community_list.setAdapter(adapter);

		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter index is the list position minus one, because the list view places
				// one row ahead of the adapter's items.
				BasicsUserInfo basicsBBSInfo = adapter
						.getItem(position - 1);
				if (basicsBBSInfo != null) {
					Bundle lookBundle = new Bundle();
					lookBundle.putLong("personal_user_id",
							basicsBBSInfo.id);
					lookBundle.putSerializable("personal_userinfo_key",
							basicsBBSInfo);
					AppUtils.startForwardActivity(getActivity(),
							LookPersonalHomePageActivity.class, false,
							lookBundle);
					// Passing true resets playback state and animations even when nothing is
					// playing.
					activityForwardStopPlay(true);
				}
			}
		});
	}

	/**
	 * Handles a tap on a user's voice: plays from the local file if it exists, otherwise starts a
	 * download and records the intent to play.
	 */
	public void clickOpearSignUpdateState(BasicsUserInfo info) {
		String signFileName = NetworkUtils.getNetUrlNameBy(info.signvoice);
		boolean userSingnIsok = FileManager.checkFileIsExists(
				FileManager.FileType.Audio, signFileName);
		if (userSingnIsok) {
			// With no prior selection the tapped item becomes the selection, so the next check
			// matches and playback starts.
			boolean isFrist = false;
			if (currentSelectedPlayBbsInfo == null) {
				isFrist = true;
				currentSelectedPlayBbsInfo = info;
			}
			if (currentSelectedPlayBbsInfo.signvoice.equals(info.signvoice)) {
				// 第一次点击
				if (isFrist) {
					currentPlaying = true;
					startPlayRecord(info);
				} else {
					// Repeated tap on the same voice toggles between stop and play.
					if (currentPlaying) {
						stopPlayRecord();
						currentPlaying = false;
					} else {
						currentPlaying = true;// 上次停止 这次开始播放
						startPlayRecord(info);
					}
				}
			} else {
				// A different voice stops the current clip before the new one starts.
				stopPlayRecord();
				startPlayRecord(info);
				currentPlaying = true;
			}
			// Runs after the state change; it flips the tapped item's flag and clears the others,
			// so a second tap on A turns A's animation off.
			updatePlayAnimState(info);
			currentSelectedPlayBbsInfo = info;
		} else {
			if (NetworkUtils.isNetworkAvailable()) {
				if (!bbsDownloadMap.containsKey(info.signvoice)) {
					// 还没有下载过 下载
					SignDownloadUtils.downloadUserSign(
							info.signvoice, mHandler);
				}
				// Whatever was playing stops while the file downloads.
				stopPlayRecord();
				// Tapping the already selected item while its file is missing marks it not
				// playing; any other item is marked playing so DOWN_SIGN_OK starts it on arrival.
				if (currentSelectedPlayBbsInfo != null
						&& (currentSelectedPlayBbsInfo == null || currentSelectedPlayBbsInfo.id == info.id)) {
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
	 * 更新动画效果
	 * 
	 * @param itemInfo
	 */
	public synchronized void updatePlayAnimState(BasicsUserInfo itemInfo) {
		List<JsonRankListUserBean.BasicsRankUserInfo> tempData = adapter.getListData();
		if (tempData != null && tempData.size() > 0) {
			for (int i = 0; i < tempData.size(); i++) {
				BasicsUserInfo bbsInfo = tempData.get(i);
				if (bbsInfo != null) {
					if (itemInfo.id == bbsInfo.id) {
						bbsInfo.isShowAnim = !bbsInfo.isShowAnim;// 取反
					} else {
						bbsInfo.isShowAnim = false;
					}
				}
			}
			adapter.ResetListData(tempData);
		}
	}

	/**
	 * Also drops the selection, so the next tap counts as a first selection and starts playback.
	 */
	public void activityForwardStopPlay(boolean isUpdateReadState) {
		if (currentPlaying || isUpdateReadState) {
			stopPlayRecord();
			currentPlaying = false;
			currentSelectedPlayBbsInfo = null;
			updateAllAnimStateStop();
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.list_empty:
			clickEmptyView();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activityForwardStopPlay(false);

		// 注销掉所有广播接收器
		if (myReceiver != null) {
			// Set to null so a second onDestroy would not unregister it twice.
			getActivity().unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}

	public boolean isClick = false;
	/**
	 * Retries from the current cursor; ignored while a request is already outstanding.
	 */
	public void clickEmptyView() {
		if (!isClick) {
			emptyFilureLayout.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.VISIBLE);
			httpRequestDiscoverCommunityList(sortkey);
		}
	}

	public void showEmptyView() {
		// The list is shown once any items exist; otherwise the failure layout shows a
		// network-specific or generic message.
		if (listData != null && listData.size() > 0) {
			emptyLinearLayout.setVisibility(View.GONE);
			lv_community_list.setVisibility(View.VISIBLE);
		} else {
			lv_community_list.setVisibility(View.GONE);

			if (!NetworkUtils.isNetworkAvailable()) {
				errorText.setText(StringUtils
						.getResourcesString(R.string.net_disconnect_error));
			} else {
				errorText.setText("加载失败");
			}

			emptyLinearLayout.setVisibility(View.VISIBLE);
			lv_community_list.setVisibility(View.GONE);
			emptyFilureLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the audio path from the URL's file name, the same name clickOpearSignUpdateState
	 * checks for; a null item or empty signvoice plays nothing.
	 */
	public void startPlayRecord(BasicsUserInfo bbsInfo) {
		if (bbsInfo != null && !StringUtils.stringEmpty(bbsInfo.signvoice)) {
			String singFilename = NetworkUtils.getNetUrlNameBy(bbsInfo.signvoice);
			m_soundManager.playSoundByInternal(FileManager
					.getInitModelFullDir(FileManager.FileType.Audio, singFilename));
		}
	}

	public void stopPlayRecord() {
		m_soundManager.stopSoundByInternal();
	}

	@Override
	public void RecordTimerChange(MessageSoundRecord record, long timer) {

	}

	@Override
	public void RecordEventActivated(MessageSoundRecord record,
			boolean recordSuccess) {

	}

	@Override
	public void TrackEventActivated(MessageSoundTrack track, int playState) {
		// Ending does not touch views here; it posts PLAY_OVER so animation flags are reset
		// through mHandler.
		switch (playState) {
		case -1:
		case 2:
			// 播放结束或出错
			currentPlaying = false;
			mHandler.sendEmptyMessage(PLAY_OVER);
			break;
		case 1:
			// 开始播放
			currentPlaying = true;
			break;
		}
	}

	@Override
	public void keyCodePressedHome() {
		activityForwardStopPlay(false);
	}

	/**
	 * Returns the first loaded item whose signvoice equals the URL, or null for an empty URL, an
	 * empty list or no match.
	 */
	public BasicsUserInfo updateBbsInfoAnimPlayStart(String signUrl) {
		if (!StringUtils.stringEmpty(signUrl) && listData != null
				&& listData.size() > 0) {
			for (int i = 0; i < listData.size(); i++) {
				if (listData.get(i) != null
						&& signUrl.equals(listData.get(i).signvoice)) {
					return listData.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * 更新所有的播放动画为停止状态
	 */
	public synchronized void updateAllAnimStateStop() {
		List<JsonRankListUserBean.BasicsRankUserInfo> tempData = adapter.getListData();
		// Clears every flag without touching currentPlaying or the selection.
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
		// The refresh indicator stops after 1000 ms whether or not the reply has arrived.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Waits 1000 ms, then requests the page after the current cursor and stops both indicators
		// without waiting for the reply.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				httpRequestDiscoverCommunityList(sortkey);
				onLoad();
			}
		}, 1000);
	}

	public void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		lv_community_list
				.setRefreshTime(AppSharedData.getRefreshTimeByType(10));
	}
}
