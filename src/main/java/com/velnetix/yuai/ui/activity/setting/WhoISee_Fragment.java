/*
 * Shows the history of profiles the signed-in user has visited, as a paged pull-to-refresh list,
 * and plays each entry's voice signature on tap. Pages are requested through ListRequestUtils with
 * a sort key. Page results, signature downloads and end-of-playback notices all come back as
 * messages to one Handler, which merges pages into listData, moves the cursor to the last item and
 * redraws. Playback state is kept in currentPlaying and currentSelectedPlayBbsInfo and copied into
 * each item's isShowAnim flag before the adapter is reset. Opening a profile, the two broadcasts,
 * the home key and onDestroy all pass through activityForwardStopPlay to stop sound and clear that
 * state.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.base.BaseFragment;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.file.FileManager.FileType;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonHistoryListUserBean;
import com.velnetix.yuai.json.JsonHistoryListUserBean.BasicsHistoryUserInfo;
import com.velnetix.yuai.json.JsonRankListUserBean.BasicsRankUserInfo;
import com.velnetix.yuai.media.MessageSoundManager;
import com.velnetix.yuai.media.MessageSoundRecord;
import com.velnetix.yuai.media.MessageSoundTrack;
import com.velnetix.yuai.net.utils.SignDownloadUtils;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.activity.ranklist.ListRequestUtils;
import com.velnetix.yuai.ui.adapter.AccesHistoryListAdapter;
import com.velnetix.yuai.ui.view.MyButton;
import com.velnetix.yuai.ui.view.MyTextView;
import com.velnetix.yuai.ui.view.refresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * who I see
 */
@SuppressLint("NewApi")
public class WhoISee_Fragment extends BaseFragment implements View.OnClickListener,
		MessageSoundManager.iMessageSoundCallBack, XListView.IXListViewListener {

	/**
	 * *****************************广播
	 * 声音播放：当前是否从后台停止
	 */
	private MyReceiver m_receiver;

	/**
	 * *****************************声音
	 */
	private MessageSoundManager m_soundManager;

	/**
	 * 消息播放完毕
	 */
	public static final int PLAY_OVER = 888;

	private XListView lv_community_list;

	private LinearLayout emptyLinearLayout;

	private LinearLayout emptyLoadingLayout;

	private LinearLayout noVipLayout;

	private MyButton startVipButton;

	private ProgressBar loadProgress;

	private MyTextView showCountText;

	private ImageView userHead;

	private MyTextView showNickText;

	private LinearLayout emptyFilureLayout;

	private TextView errorText;

	private AccesHistoryListAdapter adapter;

	/**
	 * Paging cursor. At 0 the next successful page replaces listData; otherwise it holds the
	 * sortkey of the last item received and the next page is appended.
	 */
	private long sortkey = 0;

	/**
	 * Every page received so far. Its size drives the visited count and the choice between list
	 * and empty panels in showEmptyView.
	 */
	private List<BasicsHistoryUserInfo> listData = new ArrayList<BasicsHistoryUserInfo>();

	/**
	 * 当前是否正在轮播
	 */
	private boolean currentPlaying=false;

	/**
	 * 保存当前选中的URL
	 */
	private BasicsHistoryUserInfo currentSelectedPlayBbsInfo = null;

	/**
	 * Keyed by voice-signature URL. clickOpearSignUpdateState skips starting a download when the
	 * URL is already a key, and DOWN_SIGN_OK removes the key.
	 */
	private HashMap<String, BasicsRankUserInfo> bbsDownloadMap = new HashMap<String, BasicsRankUserInfo>();

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 头像加载完毕，刷新界面
			case 0:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				String imageUrl = LoginUserSession.getInstance().getCurrentUserFacePath();
				if (!StringUtils.stringEmpty(imageUrl)) {
					Bitmap faceResource = ImageUtils.getHeadBitmapByUrl(imageUrl, null);
					if (faceResource != null) {
						Bitmap roundBm = ImageUtils.toRoundBitmap(faceResource);
						if (roundBm != null) {
							userHead.setImageBitmap(roundBm);
						}
					}
				}
				break;
			// 获取下一页列表
			case ListRequestUtils.GET_ACCESS_HISTORY_SUCCESS:
				if (msg.obj != null) {
					JsonHistoryListUserBean communityListBean = (JsonHistoryListUserBean) msg.obj;
					if (communityListBean != null && communityListBean.data != null) {
						List<BasicsHistoryUserInfo> communityList = communityListBean.data;
						if (communityList != null && communityList.size() > 0) {
							if (adapter != null) {
								// Example: a first request with sortkey 0 returns 20 items and
								// listData becomes those 20; the next request uses item 20's
								// sortkey and its items are appended after them.
								if (sortkey == 0) {
									listData = communityList;
								}else{
									listData.addAll(communityList);
								}
								
								// Recomputes the flag on every item by id, so after a reload or an
								// append only the row of the user still playing stays marked.
								for (int i = 0; i < listData.size(); i++) {
									BasicsHistoryUserInfo itemInfo = listData.get(i);
									if (itemInfo != null) {
										if (currentPlaying && currentSelectedPlayBbsInfo != null
												&& itemInfo.id == currentSelectedPlayBbsInfo.id) {
											itemInfo.isShowAnim = true;
										} else {
											itemInfo.isShowAnim = false;
										}
									}
								}

								adapter.ResetListData(listData);
								if (sortkey == 0) {
									lv_community_list.setSelection(0);
								}
							}
							// The cursor moves even when adapter is null. An empty page leaves
							// sortkey unchanged, so a later load-more asks for the same page
							// again.
							BasicsHistoryUserInfo lastInfo = communityList.get(communityList.size() - 1);
							if (lastInfo != null) {
								sortkey = lastInfo.sortkey;
							}
						}
					}
				}
				// Cleared on both success and failure so that clickEmptyView can send a retry.
				isClick = false;
				showEmptyView();
				break;
			case ListRequestUtils.GET_ACCESS_HISTORY_FAILURE:
				isClick = false;
				showEmptyView();
				break;
			case SignDownloadUtils.DOWN_SIGN_OK:
				// msg.obj is the URL whose file finished downloading. Playback starts only if
				// playing is still wanted and either nothing is selected or the selection has this
				// URL, so a finished download for a user the listener has since left stays silent.
				if (msg.obj != null) {
					String userSingUrl = String.valueOf(msg.obj);
					if (!StringUtils.stringEmpty(userSingUrl)) {
						bbsDownloadMap.remove(userSingUrl);
						if (currentPlaying
								&& (currentSelectedPlayBbsInfo == null || (currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.signvoice
										.equals(userSingUrl)))) {
							BasicsHistoryUserInfo info = updateBbsInfoAnimPlayStart(userSingUrl);
							startPlayRecord(info);
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case PLAY_OVER:
				// Posted from TrackEventActivated so that the flags are cleared and the adapter
				// reset on the handler's thread.
				updateAllAnimStateStop();
				break;
			default:
				break;

			}
		};
	};
	/**
	 * True while a list request is in flight; clickEmptyView sends nothing while it is set.
	 */
	public boolean isClick = false;
	@Override
	public int getContentViewLayoutId() {
		return R.layout.who_i_see_activity;
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsUIController() {

		/**
		 * 声音播放退出时要停止播放
		 */
		m_receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velnetix.yuai.playing.calling");
		filter.addAction("com.velnetix.yuai.return_desktop");
		// Both actions lead to activityForwardStopPlay(false) in MyReceiver; the receiver is
		// unregistered in onDestroy.
		getActivity().registerReceiver(m_receiver, filter);
	}

	@Override
	public void initViewsAndListeners() {
		/**
		 * 初始化声音播放
		 */
		m_soundManager = new MessageSoundManager();
		// Makes this fragment receive TrackEventActivated, which keeps currentPlaying in step with
		// the player.
		m_soundManager.m_messageSoundListener = this;
		
		initView();
		//加载
		httpRequestAccesHistoryList(0);
	}

	/**
	 * 请求列表获取List数据
	 * 
	 */
	public void httpRequestAccesHistoryList(long sortType) {
		// The stored value decides in the handler whether the response replaces or extends
		// listData.
		this.sortkey = sortType;
		isClick = true;
		ListRequestUtils.httpRequestAccesHistoryList(sortType,1,mHandler);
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

		noVipLayout = (LinearLayout) fragmentView.findViewById(R.id.show_default_layout);
		startVipButton = (MyButton) fragmentView.findViewById(R.id.start_vip_button);
		startVipButton.setOnClickListener(this);

		showCountText = (MyTextView) fragmentView.findViewById(R.id.who_i_count);
		showNickText = (MyTextView) fragmentView.findViewById(R.id.who_i_name);
		showNickText.setText("Hi," + LoginUserSession.getInstance().getUserNickName());

		userHead = (ImageView) fragmentView.findViewById(R.id.user_head);
		String imageUrl = LoginUserSession.getInstance().getCurrentUserFacePath();
		
		if (!StringUtils.stringEmpty(imageUrl)) {
			//-----------异步处理，判断是否获取到了头像bitmap，如果是则进行转换，如果不是则进行请求
			Bitmap faceResource = ImageUtils.getHeadBitmapByUrl(imageUrl, new FastCallBack() {
				
				@Override
				public void callback(int eventModel, Object obj) {
					//--------------拉去头像完毕
					mHandler.sendEmptyMessage(0);
				}
			});
			if (faceResource != null) {
				Bitmap roundBm = ImageUtils.toRoundBitmap(faceResource);
				if (roundBm != null) {
					userHead.setImageBitmap(roundBm);
				}
			}
		}

		lv_community_list = (XListView) fragmentView.findViewById(R.id.lv_community_list);
		lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		lv_community_list.setCacheColorHint(0);

		adapter = new AccesHistoryListAdapter(getActivity());

		// 开始播放录音
		adapter.setFastCallback(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object obj) {
				if (obj != null) {
					if (eventModel == 1) {
						if (obj instanceof BasicsHistoryUserInfo) {
							BasicsHistoryUserInfo info = (BasicsHistoryUserInfo) obj;
							if (info != null)
								clickOpearSignUpdateState(info);
						} else {
							mHandler.sendEmptyMessage(0);
						}
					}
				}
			}
		});
		lv_community_list.setAdapter(adapter);
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position is shifted by one to skip the list's header row.
				BasicsHistoryUserInfo basicsBBSInfo = adapter.getItem(position - 1);
				if (basicsBBSInfo != null) {
					Bundle lookBundle = new Bundle();
					lookBundle.putLong("personal_user_id", basicsBBSInfo.id);
					lookBundle.putSerializable("personal_userinfo_key",
							LoginUserSession.conversionHistoryUserInfoToLookUserInfo(basicsBBSInfo));
					AppUtils.startForwardActivity(getActivity(), LookPersonalHomePageActivity.class, false, lookBundle);
					// Passing true stops and clears the selection even when nothing is playing, so
					// no sound carries over into the opened profile.
					activityForwardStopPlay(true);
				}
			}
		});
	}

	/**
	 * 点击语音签名，切换播放状态；文件不存在时先下载
	 * 
	 * @param info
	 *            点击的用户
	 */
	public void clickOpearSignUpdateState(final BasicsHistoryUserInfo info) {
		// The local file name comes from the URL, and startPlayRecord uses the same name, so the
		// existence check and playback refer to one file.
		String signFileName = NetworkUtils.getNetUrlNameBy(info.signvoice);
		boolean userSingnIsok = FileManager.checkFileIsExists(FileType.Audio, signFileName);
		// File present. A first tap with no selection starts playback. Tapping the selected user
		// toggles between playing and stopped. Tapping another user stops the current sound and
		// starts the new one.
		if (userSingnIsok) {
			boolean isFrist = false;
			if (currentSelectedPlayBbsInfo == null) {
				isFrist = true;
				currentSelectedPlayBbsInfo = info;
			}
			if (currentSelectedPlayBbsInfo.signvoice.equals(info.signvoice)) {
				if (isFrist) {
					currentPlaying = true;
					startPlayRecord(info);
				} else {
					if (currentPlaying) {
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
			// The flag is toggled rather than set, so it depends on the row's previous state.
			// Example: tapping the playing row flips it from true to false as playback stops.
			updatePlayAnimState(info);
			currentSelectedPlayBbsInfo = info;
		} else {
			// File missing. A download is requested, and DOWN_SIGN_OK plays it later only if
			// currentPlaying is still true for that URL. Tapping the same user id again sets
			// currentPlaying to false, so the pending download will not play.
			if (NetworkUtils.isNetworkAvailable()) {
				if (!bbsDownloadMap.containsKey(info.signvoice)) {
					SignDownloadUtils.downloadUserSign(info.signvoice, mHandler);
				}
				stopPlayRecord();
				if (currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.id == info.id) {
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
	 * 更新当前BBS 动画开始
	 */
	public synchronized void updatePlayAnimState(BasicsHistoryUserInfo itemInfo) {
		// Works on the adapter's own list, not listData. The matched id flips its flag and every
		// other row is cleared, so at most that one row stays marked.
		List<BasicsHistoryUserInfo> tempData = adapter.getListData();
		if (tempData != null && tempData.size() > 0) {
			for (int i = 0; i < tempData.size(); i++) {
				BasicsHistoryUserInfo bbsInfo = tempData.get(i);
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
	 * 如果跳转Activity需要停止播放
	 */
	public void activityForwardStopPlay(boolean isUpdateReadState) {
		// With false it acts only while something is playing; with true it always stops playback
		// and drops the selection.
		if (currentPlaying||isUpdateReadState) {
			stopPlayRecord();
			currentPlaying = false;
			currentSelectedPlayBbsInfo = null;
			updateAllAnimStateStop();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_vip_button:
			AppUtils.startForwardActivity(getActivity(), VipMembersActivity.class, true);
			break;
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
		if (m_receiver != null) {
			getActivity().unregisterReceiver(m_receiver);
			m_receiver = null;
		}
	}

	/**
	 * 点击空数据界面
	 */
	public void clickEmptyView() {
		// Retries with the current cursor. After a failed first load that is page 0 again; after a
		// failed later page it is that same page.
		if (!isClick) {
			emptyFilureLayout.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.VISIBLE);
			
			httpRequestAccesHistoryList(sortkey);
		}
	}

	/**
	 * 显示空视图，提示刷新
	 */
	public void showEmptyView() {
		// Example: two pages of 20 give a count of 40. With data, VIP users see the list and
		// others see the non-VIP panel. Without data, VIP users see the failure panel with a
		// network-specific message and others see the non-VIP panel.
		int vip = LoginUserSession.getInstance().getUserVip();
		if (listData != null && listData.size() > 0) {
			showCountText.setText("你看过" + listData.size() + "人");
			if (vip > 0) {
				lv_community_list.setVisibility(View.VISIBLE);
				noVipLayout.setVisibility(View.GONE);
			} else {
				noVipLayout.setVisibility(View.VISIBLE);
				lv_community_list.setVisibility(View.GONE);
			}
			emptyLinearLayout.setVisibility(View.GONE);
		} else {
			showCountText.setText("你看过0人");
			if (vip > 0) {
				lv_community_list.setVisibility(View.GONE);
				if (!NetworkUtils.isNetworkAvailable()) {
					errorText.setText(StringUtils.getResourcesString(R.string.net_disconnect_error));
				} else {
					errorText.setText("加载失败");
				}
				emptyLinearLayout.setVisibility(View.VISIBLE);
				emptyFilureLayout.setVisibility(View.VISIBLE);
				noVipLayout.setVisibility(View.GONE);
			} else {
				emptyLinearLayout.setVisibility(View.GONE);
				emptyFilureLayout.setVisibility(View.GONE);
				noVipLayout.setVisibility(View.VISIBLE);
			}
			emptyLoadingLayout.setVisibility(View.GONE);
			lv_community_list.setVisibility(View.GONE);
		}

	}

	@Override
	public void RecordEventActivated(MessageSoundRecord soundRecord, boolean recordSuccess) {

	}

	@Override
	public void TrackEventActivated(MessageSoundTrack soundTrack, int enumValue) {
		// Values -1 and 2 end the playing state and 1 sets it; any other value leaves it
		// unchanged.
		if (enumValue == -1 || enumValue == 2) {
			currentPlaying = false;
			mHandler.sendEmptyMessage(PLAY_OVER);
		} else if (enumValue == 1) {
			currentPlaying = true;
		}
	}

	@Override
	public void RecordTimerChange(MessageSoundRecord soundRecord, long recordLength) {

	}

	/**
	 * *****************************开始播放录音文件
	 * 
	 * @param bbsInfo
	 *            要播放签名的用户
	 */
	public void startPlayRecord(BasicsHistoryUserInfo bbsInfo) {
		// Does nothing for a null user or an empty URL. Otherwise it plays the file from the Audio
		// folder named after the URL.
		if (bbsInfo != null && !StringUtils.stringEmpty(bbsInfo.signvoice)) {
			String singFilename = NetworkUtils.getNetUrlNameBy(bbsInfo.signvoice);
			m_soundManager.playSoundByInternal(FileManager
					.getInitModelFullDir(FileType.Audio, singFilename));
		}
	}

	/**
	 * *****************************停止播放录音文件
	 */
	public void stopPlayRecord() {
		m_soundManager.stopSoundByInternal();
	}

	/**
	 * *****************************监听后台是否停止播放
	 */

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!StringUtils.stringEmpty(action)) {
				// Either action stops playback only if something is playing, because the argument
				// is false.
				if ("com.velnetix.yuai.playing.calling".equals(action) || "com.velnetix.yuai.return_desktop".equals(action)) {
					activityForwardStopPlay(false);
				}
			}
		}
	}

	/**
	 * 根据签名地址查找对应的用户
	 * 
	 * @param signUrl
	 */
	public BasicsHistoryUserInfo updateBbsInfoAnimPlayStart(String signUrl) {
		// Returns the first listData item whose signvoice equals the URL, or null if there is
		// none. It changes no animation flags.
		BasicsHistoryUserInfo info = null;
		if (!StringUtils.stringEmpty(signUrl) && listData != null && listData.size() > 0) {
			for (int i = 0; i < listData.size(); i++) {
				if (listData.get(i) != null) {
					if (signUrl.equals(listData.get(i).signvoice)) {
						return listData.get(i);
					}
				}
			}
		}
		return info;
	}

	/**
	 * 更新当前BBS 动画结束
	 */
	public synchronized void updateAllAnimStateStop() {
		// Clears the flag on every row of the adapter's list and resets it. An empty list is left
		// untouched.
		List<BasicsHistoryUserInfo> tempData = adapter.getListData();
		if (tempData != null && tempData.size() > 0) {
			for (int i = 0; i < tempData.size(); i++) {
				BasicsHistoryUserInfo bbsInfo = tempData.get(i);
				if (bbsInfo != null) {
					bbsInfo.isShowAnim = false;
				}
			}
			adapter.ResetListData(tempData);
		}
	}

	@Override
	public void onRefresh() {
		// Restarts paging from key 0 at once. The refresh header closes after 1 second whether or
		// not the response has arrived.
		httpRequestAccesHistoryList(0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Waits one second, then asks for the page after the cursor and closes the footer at once,
		// before the response arrives.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				httpRequestAccesHistoryList(sortkey);

				onLoad();
			}
		}, 1000);
	}

	/**
	 * 关闭刷新
	 */
	public void onLoad() {
		// Closes both the refresh header and the load-more footer, whichever is showing, and
		// updates the shown refresh time.
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		lv_community_list.setRefreshTime(AppSharedData.getRefreshTimeByType(10));
	}

	@Override
	public void keyCodePressedHome() {
		// Treated like the home-screen broadcast: playback stops only if something is playing.
		activityForwardStopPlay(false);
	}
}
