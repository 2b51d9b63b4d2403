/*
 * Shows a paged list of online users and plays each user's short sign voice when their row is
 * tapped. List requests run on the app thread pool, and their results come back through mHandler
 * on the main thread, where pages are replaced or appended according to lastSortkey. Playback
 * keeps one selected user, with currentPlaying and a per-item isShowAnim flag in sync; a voice
 * that is not cached is downloaded first and then played from the handler. A header row holds a
 * WebView and a random-match entry. A broadcast receiver and screen changes stop playback through
 * activityForwardStopPlay.
 */
package com.velnetix.yuai.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.BasicsUserInfo;
import com.velnetix.yuai.json.JsonOnlineMemberListUserBean;
import com.velnetix.yuai.media.MessageSoundManager;
import com.velnetix.yuai.media.MessageSoundRecord;
import com.velnetix.yuai.media.MessageSoundTrack;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.net.utils.SignDownloadUtils;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.activity.call.MatchingActivity;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.activity.setting.OnlineMemberSeasrchActivity;
import com.velnetix.yuai.ui.activity.setting.PublicWebModuleActivity;
import com.velnetix.yuai.ui.activity.setting.TopUpCoinsActivity;
import com.velnetix.yuai.ui.adapter.OnlineListAdapter;
import com.velnetix.yuai.ui.utils.WebViewUtils;
import com.velnetix.yuai.ui.view.MyTextView;
import com.velnetix.yuai.ui.view.refresh.XListView;
import com.prirabex.voicegames.webapi.AccountApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 上线的用户列表
 */
@SuppressLint("NewApi")
public class OnlineUserListActivity extends BaseActivity implements View.OnClickListener, MessageSoundManager.iMessageSoundCallBack, XListView.IXListViewListener {
	
	/**
	 * Message codes handled by mHandler; PLAY_OVER is also sent from TrackEventActivated when a
	 * track ends.
	 */
	private final static int GET_ONLINE_LIST_SUCCESS = 100;
	private final static int GET_ONLINE_LIST_FAILURE = 101;
	public static final int PLAY_OVER = 888;
	private LinearLayout emptyLinearLayout;
	private LinearLayout emptyFilureLayout;
	private LinearLayout emptyLoadingLayout;
	private TextView errorText;
	private OnlineListAdapter adapter;
	private ProgressBar loadProgress;
	private MyReceiver myReceiver;
	/**
	 * Paging cursor: 0 asks for the first page, which replaces the list. It is set to the
	 * requested key when a request starts, then to the last item's sortkey after each non-empty
	 * page.
	 */
	private long lastSortkey = 0;
	private XListView lv_community_list;
	private MessageSoundManager m_soundManager;
	/**
	 * Sex and auth filters sent with every list request; -1 means no filter, as updateSearchView
	 * shows.
	 */
	private int searchSex = -1;
	private int searchAuth = -1;
	private MyTextView searchText;
	/**
	 * Replaced by the server's list on a first page, appended to on later pages; showEmptyView
	 * uses its size to choose between list and empty state.
	 */
	private List<BasicsUserInfo> listData = new ArrayList<BasicsUserInfo>();
	/**
	 * Playback state: whether a voice is playing or waiting on a download, and which user was last
	 * tapped.
	 */
	private boolean currentPlaying = false;
	private BasicsUserInfo currentSelectedPlayBbsInfo = null;
	/**
	 * Keyed by sign voice URL; an entry is checked before a download starts and removed when the
	 * download finishes.
	 */
	private HashMap<String, BasicsUserInfo> bbsDownloadMap = new HashMap<String, BasicsUserInfo>();
	private WebView webView;
	private MyTextView tipsText;
	private View emptyView;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.tab_online_activity;
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsUIController() {
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// 自定义的Action(正在电话中)
		filter.addAction("com.velnetix.yuai.playing.calling");
		// home，return返回桌面Action
		filter.addAction("com.velnetix.yuai.return_desktop");

		filter.addAction("com.velnetix.yuai.send_parent_success_action");

		registerReceiver(myReceiver, filter); // 注册监听函数
	}

	@Override
	public void initViewsAndListeners() {
		// The listener is set before any playback can start, so TrackEventActivated receives every
		// state change.
		m_soundManager = new MessageSoundManager();
		m_soundManager.m_messageSoundListener = this;
		initView();

		long userID = LoginUserSession.getInstance().getUserId();

		// The saved filters are loaded before the first request, so the first page already uses
		// them.
		searchSex = AppSharedData.getSearchListType(userID, 1);
		searchAuth = AppSharedData.getSearchListType(userID, 2);

		updateSearchView(searchSex, searchAuth);
		httpRequestDiscoverCommunityList(0);
	}

	/**
	 * Created on the activity's thread, so every list, download and playback result handled here
	 * updates views on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SignDownloadUtils.DOWN_SIGN_OK:// 签名语音下载完成
				if (msg.obj != null) {
					String userSingUrl = String.valueOf(msg.obj);
					if (!StringUtils.stringEmpty(userSingUrl)) {
						bbsDownloadMap.remove(userSingUrl);
						if (currentPlaying) {
							// Plays the finished download only if the user still wants playback
							// and the file belongs to the current selection. A second tap during
							// the download clears currentPlaying, and the file then just stays
							// cached.
							if (currentSelectedPlayBbsInfo == null || (currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.signvoice.equals(userSingUrl))) {
								// May return null if no row has this URL; startPlayRecord ignores
								// null.
								BasicsUserInfo info = updateBbsInfoAnimPlayStart(userSingUrl);
								startPlayRecord(info);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			case GET_ONLINE_LIST_FAILURE:
				// Clearing isClick lets the empty-view retry start a new request.
				isClick = false;
				showEmptyView();
				break;
			case GET_ONLINE_LIST_SUCCESS:
				// Stores the refresh time under type 10, which onLoad reads back for the pull
				// header.
				AppSharedData.setRefreshTimeByType(10);
				if (msg.obj != null) {
					JsonOnlineMemberListUserBean communityListBean = (JsonOnlineMemberListUserBean) msg.obj;
					if (communityListBean != null && communityListBean.data != null) {
						List<BasicsUserInfo> communityList = communityListBean.data;
						if (communityList != null) {
							if (adapter != null) {
								if (lastSortkey == 0) {
									// listData now points at the parsed list itself, so later
									// pages are appended to that list.
									listData = communityList;
								} else {
									listData.addAll(communityList);
								}
								// Re-applies the animation flag to the merged list so only the row
								// matching the playing user's id animates after a reload.
								for (int m = 0; m < listData.size(); m++) {
									BasicsUserInfo itemInfo = listData.get(m);
									if (itemInfo != null) {
										if (currentPlaying && currentSelectedPlayBbsInfo != null && itemInfo.id == currentSelectedPlayBbsInfo.id) {
											itemInfo.isShowAnim = true;
										} else {
											itemInfo.isShowAnim = false;
										}
									}
								}
								adapter.ResetListData(listData);
								if (lastSortkey == 0) {
									// Only a fresh first page jumps back to the top; appended
									// pages keep the scroll position.
									lv_community_list.setSelection(0);
								}
							}
							// Example: if the last row of a page has sortkey 5230, the next
							// onLoadMore requests from 5230. An empty page leaves the key at the
							// value just requested.
							if (communityList != null && communityList.size() > 0) {
								BasicsUserInfo lastInfo = communityList.get(communityList.size() - 1);
								if (lastInfo != null) {
									lastSortkey = lastInfo.sortkey;
								}
							}
						}
						WebViewReload();
					}
				}
				isClick = false;
				showEmptyView();
				break;
			case PLAY_OVER:// 播放一轮结束
				updateAllAnimStateStop();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Fails at once through the handler when offline, leaving lastSortkey unchanged. Otherwise it
	 * marks a request as pending and reads the filter fields on the worker thread when the request
	 * runs.
	 */
	public void httpRequestDiscoverCommunityList(final long sortKey) {
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(GET_ONLINE_LIST_FAILURE);
			return;
		}
		lastSortkey = sortKey;
		isClick = true;
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				String requestResult = AccountApi.getInstance().getOnlineUserList(sortKey, searchSex, searchAuth);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonOnlineMemberListUserBean.class, new ResponseListener() {
					@Override
					public void requestSuccess(Object result) {
						Message msg = new Message();
						msg.what = GET_ONLINE_LIST_SUCCESS;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {
						Message msg = new Message();
						msg.what = GET_ONLINE_LIST_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the header web content each time the screen comes back to the front.
		WebViewReload();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		emptyLinearLayout = (LinearLayout) this.findViewById(R.id.list_empty);
		emptyFilureLayout = (LinearLayout) this.findViewById(R.id.load_failure_layout);
		emptyLoadingLayout = (LinearLayout) this.findViewById(R.id.loading_layout);
		loadProgress = (ProgressBar) this.findViewById(R.id.loading_icon);
		errorText = (TextView) this.findViewById(R.id.error_text);
		Drawable drawable = this.getResources().getDrawable(R.drawable.empty_load_state);
		loadProgress.setIndeterminateDrawable(drawable);
		emptyLinearLayout.setOnClickListener(this);
		searchText = (MyTextView) findViewById(R.id.search_member_text);
		emptyView = findViewById(R.id.top_view);
		// Hides this top view on API levels below 19.
		if (Build.VERSION.SDK_INT < 19) {
			emptyView.setVisibility(View.GONE);
		}
		searchText.setOnClickListener(this);
		lv_community_list = (XListView) this.findViewById(R.id.lv_community_list);
		lv_community_list.setOverScrollMode(XListView.OVER_SCROLL_NEVER);
		lv_community_list.setXListViewListener(this);  
		lv_community_list.setPullLoadEnable(true);
		lv_community_list.setCacheColorHint(0);
		// Although named as a footer, it is added with addHeaderView below, so it sits above the
		// user rows.
		View footView = LayoutInflater.from(this).inflate(R.layout.online_list_head_layout, null);
		tipsText = (MyTextView) footView.findViewById(R.id.random_match_tips);
		int currentSex = LoginUserSession.getInstance().getCurrentSex();
		// Sex value 1 selects the longer tip text.
		if (currentSex == 1) {
			tipsText.setText("3秒快速配对聊天赚积分");
		} else {
			tipsText.setText("3秒快速配对聊天");
		}

		webView = (WebView) footView.findViewById(R.id.my_webView);
		webView.requestFocus();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		String loadUrl = WebViewUtils.getLoadUrlByType(1);
		webView.loadUrl(loadUrl);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!StringUtils.stringEmpty(url)) {
					if (url.startsWith("userid:")) {
						int startIndex = url.indexOf(":");
						String userID = url.substring(startIndex + 1, url.length());
						if (!StringUtils.stringEmpty(userID)) {
							long id = 0;
							try {
								id = Long.parseLong(userID);
							} catch (Exception e) {
							}
							if (id > 0) {
								Bundle lookBundle = new Bundle();
								lookBundle.putLong("personal_user_id", id);
								AppUtils.startForwardActivity(OnlineUserListActivity.this, LookPersonalHomePageActivity.class, false, lookBundle);
								activityForwardStopPlay(true);
							}
						}
					} else if ("http://site.help.example/tv/help".equals(url)) {
						Bundle meiliHelp = new Bundle();
						meiliHelp.putInt("viewFrom", 3);
						meiliHelp.putString("title_name", "如何上电视");
						meiliHelp.putString("url_path", url + "?id=" + LoginUserSession.getInstance().getUserId());
						AppUtils.startForwardActivity(OnlineUserListActivity.this, PublicWebModuleActivity.class, false, meiliHelp, true);
					} else {
						view.loadUrl(url);
					}
				}
				return true;
			}
		});
		// This header row takes a list position, which the item click handler must offset.
		lv_community_list.addHeaderView(footView);
		LinearLayout layoutDial = (LinearLayout) findViewById(R.id.layout_dial);
		View.OnClickListener listenRandomMatch = new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				// Random matching needs at least 30 gold coins; with fewer, a top-up dialog is
				// shown instead.
				if (LoginUserSession.getInstance().getGoldCoinCount() >= 30) {
					startMatchActivity();
					activityForwardStopPlay(true);
				} else {
					showCointLittleDialog();
				}
			}
		};
		layoutDial.setOnClickListener(listenRandomMatch);
		// The dial layout and the whole header row share one listener, so both start matching.
		footView.setOnClickListener(listenRandomMatch);
		adapter = new OnlineListAdapter(this);
		adapter.setFastCallback(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				// Event 1 with a user object toggles that user's sign voice; event 1 with any
				// other non-null object only redraws the list, posted to the UI thread.
				if (ob != null) {
					if (eventModel == 1) {
						if (ob instanceof BasicsUserInfo) {
							BasicsUserInfo info = (BasicsUserInfo) ob;
							if (info != null) {
								clickOpearSignUpdateState(info);
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});
						}
					}
				}
			}
		});
		lv_community_list.setAdapter(adapter);
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions include the header rows, so subtracting 2 gives the adapter
				// index; for example, position 2 maps to the first user.
				BasicsUserInfo basicsBBSInfo = adapter.getItem(position - 2);
				if (basicsBBSInfo != null) {
					Bundle lookBundle = new Bundle();
					lookBundle.putLong("personal_user_id", basicsBBSInfo.id);
					lookBundle.putSerializable("personal_userinfo_key", basicsBBSInfo);
					AppUtils.startForwardActivity(OnlineUserListActivity.this, LookPersonalHomePageActivity.class, false, lookBundle);
					activityForwardStopPlay(true);
				}
			}
		});
	}

	public void showCointLittleDialog() {
		// When the callback reports event 1, playback stops before the top-up screen opens.
		ViewUtils.showCustomDialog(this, "取消", "去充值", "金币余额不足", "金币余额太少，不能缘分速配", new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					activityForwardStopPlay(true);
					AppUtils.startForwardActivity(OnlineUserListActivity.this, TopUpCoinsActivity.class, false);
				}
			}
		});
	}

	public void startMatchActivity() {
		// Ignores rapid repeat taps, then refuses to start matching when offline or on a 2G
		// connection, with a toast.
		if (!AppUtils.isFastDoubleClick()) {
			if (!NetworkUtils.isNetworkAvailable()) {
				Toast.makeText(this, StringUtils.getResourcesString(R.string.net_disconnect_error), Toast.LENGTH_SHORT).show();
				return;
			}
			if (NetworkUtils.netStateIs2G(this)) {
				Toast.makeText(this, StringUtils.getResourcesString(R.string.net_disconnect_2g), Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle bundle = new Bundle();
			AppUtils.startForwardActivity(this, MatchingActivity.class, false, bundle, true);
		}
	}

	/**
	 * With a cached file, the first tap plays, a repeat tap on the same voice toggles, and a tap
	 * on another voice stops the old one and starts the new one. Without a cache file, it starts a
	 * download when online and stops current sound; currentPlaying then marks whether the handler
	 * should play once the download ends. Tapping the same user again cancels that wait. When
	 * offline, it only shows a toast and no state changes.
	 */
	public void clickOpearSignUpdateState(BasicsUserInfo info) {
		String signFileName = NetworkUtils.getNetUrlNameBy(info.signvoice);
		boolean userSingnIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio, signFileName);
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
			updatePlayAnimState(info);
			currentSelectedPlayBbsInfo = info;
		} else {
			if (NetworkUtils.isNetworkAvailable()) {
				if (!bbsDownloadMap.containsKey(info.signvoice)) {
					SignDownloadUtils.downloadUserSign(info.signvoice, mHandler);
				}
				stopPlayRecord();
				// Compares by user id, so a second tap on a row still downloading turns playback
				// off.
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
	 * Flips the tapped row's flag and clears every other row, so repeated taps on one row
	 * alternate its animation in step with the play/stop toggle.
	 */
	public synchronized void updatePlayAnimState(BasicsUserInfo itemInfo) {
		List<BasicsUserInfo> tempData = adapter.getListData();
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
	 * Passing true resets state even when nothing is playing, which clears a pending download
	 * selection; passing false acts only while a voice is playing.
	 */
	public void activityForwardStopPlay(boolean isUpdateReadState) {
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
		case R.id.search_member_text:
			activityForwardStopPlay(true);
			AppUtils.startForwardActivityForResult(this, OnlineMemberSeasrchActivity.class, OnlineMemberSeasrchActivity.Request_Search_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses false, so the reset runs only if a voice is still playing.
		activityForwardStopPlay(false);
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case OnlineMemberSeasrchActivity.Request_Search_CODE:
			if (data != null) {
				// A missing extra reads as 0, which updateSearchView shows as 男 for sex and as no
				// label for auth.
				int sexType = data.getIntExtra("search_type", 0);
				int authType = data.getIntExtra("auth_type", 0);
				// The label is always updated, but the list reloads from the first page only when
				// a filter actually changed.
				updateSearchView(sexType, authType);
				if (sexType != searchSex || authType != searchAuth) {
					searchSex = sexType;
					searchAuth = authType;
					httpRequestDiscoverCommunityList(0);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the search label from the filters. For example, sex 1 with auth 1 gives "搜索(认证,女)",
	 * and -1 with -1 gives "搜索". Values outside the cases add no text.
	 */
	public void updateSearchView(int sexType, int authType) {
		String sexSearchStr = "";
		String authSearchStr = "";
		switch (sexType) {
		case -1:
			sexSearchStr = "";
			break;
		case 0:
			sexSearchStr = "男";
			break;
		case 1:
			sexSearchStr = "女";
			break;
		default:
			break;
		}
		switch (authType) {
		case -1:
			authSearchStr = "";
			break;
		case 1:
			authSearchStr = "认证";
			break;
		default:
			break;
		}
		String showSearchText = "";
		if (!StringUtils.stringEmpty(sexSearchStr) && !StringUtils.stringEmpty(authSearchStr)) {
			showSearchText = authSearchStr + "," + sexSearchStr;
		} else if (!StringUtils.stringEmpty(sexSearchStr)) {
			showSearchText = sexSearchStr;
		} else if (!StringUtils.stringEmpty(authSearchStr)) {
			showSearchText = authSearchStr;
		}
		if (!StringUtils.stringEmpty(showSearchText)) {
			searchText.setText("搜索(" + showSearchText + ")");
		} else {
			searchText.setText("搜索");
		}
	}

	public void clickEmptyView() {
		// Skipped while a request is pending. Otherwise it shows the loading state and retries
		// from the current cursor, so a failed later page is retried rather than restarting at
		// page one.
		if (!isClick) {
			emptyFilureLayout.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.VISIBLE);
			httpRequestDiscoverCommunityList(lastSortkey);
		}
	}

	/**
	 * True from the start of a list request until the handler receives its success or failure.
	 */
	public boolean isClick = false;

	public void showEmptyView() {
		if (listData != null && listData.size() > 0) {
			emptyLinearLayout.setVisibility(View.GONE);
			lv_community_list.setVisibility(View.VISIBLE);
		} else {
			lv_community_list.setVisibility(View.GONE);
			// When the list is empty, the message shows a network error if offline, or an
			// empty-data text if online.
			if (!NetworkUtils.isNetworkAvailable()) {
				errorText.setText(StringUtils.getResourcesString(R.string.net_disconnect_error));
			} else {
				errorText.setText("列表数据为空");
			}
			emptyLinearLayout.setVisibility(View.VISIBLE);
			lv_community_list.setVisibility(View.GONE);
			emptyFilureLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.GONE);
		}
	}

	public void startPlayRecord(BasicsUserInfo bbsInfo) {
		if (bbsInfo != null) {
			if (!StringUtils.stringEmpty(bbsInfo.signvoice)) {
				// Plays from the same local audio path whose existence clickOpearSignUpdateState
				// checks, derived from the URL's file name.
				String singFilename = NetworkUtils.getNetUrlNameBy(bbsInfo.signvoice);
				String localPath = FileManager.getInitModelFullDir(FileManager.FileType.Audio, singFilename);
				m_soundManager.playSoundByInternal(localPath);
			}
		}
	}

	public void stopPlayRecord() {
		m_soundManager.stopSoundByInternal();
	}

	@Override
	public void RecordEventActivated(MessageSoundRecord record, boolean recordSuccess) {

	}

	@Override
	public void RecordTimerChange(MessageSoundRecord record, long timer) {

	}

	@Override
	public void TrackEventActivated(MessageSoundTrack track, int playState) {
		// -1 和 2 表示播放结束，1 表示正在播放
		if (playState == -1 || playState == 2) {
			currentPlaying = false;
			mHandler.sendEmptyMessage(PLAY_OVER);
		} else if (playState == 1) {
			currentPlaying = true;
		}
	}

	/**
	 * Returns the first row in listData whose sign voice equals the URL, or null when none
	 * matches; it does not change any flag.
	 */
	public BasicsUserInfo updateBbsInfoAnimPlayStart(String signUrl) {
		if (!StringUtils.stringEmpty(signUrl)) {
			if (listData != null && listData.size() > 0) {
				for (int i = 0; i < listData.size(); i++) {
					if (listData.get(i) != null && signUrl.equals(listData.get(i).signvoice)) {
						return listData.get(i);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Clears every row's animation flag and pushes the list back to the adapter.
	 */
	public synchronized void updateAllAnimStateStop() {
		List<BasicsUserInfo> tempData = adapter.getListData();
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
		// Reloads from the first page and closes the pull header after one second, whether or not
		// the response has arrived.
		httpRequestDiscoverCommunityList(0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Waits one second, then requests the page after lastSortkey and closes the load
		// indicators at once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				httpRequestDiscoverCommunityList(lastSortkey);
				onLoad();
			}
		}, 1000);
	}

	/**
	 * Stops both list indicators and shows the time stored when the last successful page arrived.
	 */
	public void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		lv_community_list.setRefreshTime(AppSharedData.getRefreshTimeByType(10));
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!StringUtils.stringEmpty(action)) {
				// The calling and return-to-desktop actions stop playback only if a voice is
				// playing; the third action reloads the header web content.
				if ("com.velnetix.yuai.playing.calling".equals(action) || "com.velnetix.yuai.return_desktop".equals(action)) {
					activityForwardStopPlay(false);
				}
				if ("com.velnetix.yuai.send_parent_success_action".equals(action)) {
					WebViewReload();
				}
			}
		}
	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Once loading reaches 100, it fixes the WebView height at 60dp; for example, at a
			// density of 3.0 that is 180 pixels.
			if (newProgress >= 100) {
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view.getLayoutParams();
				linearParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
				view.setLayoutParams(linearParams);
			}
		}
	}

	@Override
	public void keyCodePressedHome() {
		// Pressing Home stops any playing voice, just as the return-to-desktop broadcast does.
		activityForwardStopPlay(false);
	}

	public void WebViewReload() {
		if (webView != null) {
			// Hides the header web content while offline; otherwise it shows it and reloads the
			// current page.
			if (!NetworkUtils.isNetworkAvailable()) {
				webView.setVisibility(View.GONE);
			} else {
				webView.setVisibility(View.VISIBLE);
				webView.reload();
			}
		}
	}
}
