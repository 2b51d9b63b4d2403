/*
 * Shows a paged ranking list of users and plays each user's voice clip from a row action. Requests
 * go through ListRequestUtils on a worker thread and come back as messages to mHandler. The
 * handler replaces listData when sortkey is 0 and appends otherwise, then stores the last row's
 * sortkey as the cursor for the next page. The adapter callback sends row events to
 * clickOpearSignUpdateState, which plays a cached file or starts a download whose completion
 * message starts playback. currentPlaying, currentSelectedPlayBbsInfo and each row's isShowAnim
 * flag together decide which row animates; broadcasts, the Home key, opening a profile and
 * onDestroy all end playback through activityForwardStopPlay.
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

@SuppressLint("NewApi")
public class GoddessList_Fragment extends BaseFragment implements View.OnClickListener,MessageSoundManager.iMessageSoundCallBack,XListView.IXListViewListener{
	
	private MessageSoundManager m_soundManager;
	private ProgressBar loadProgress;
	private LinearLayout emptyLinearLayout;//数据为空
	private LinearLayout emptyFilureLayout;//加载失败
	private LinearLayout  emptyLoadingLayout;//加载中
	private TextView errorText;
	private RankListAdapter adapter;
	private XListView lv_community_list;
	private MyReceiver myReceiver;
	
	/**
	 * Paging cursor: 0 asks for the first page, and after each non-empty reply it holds the last
	 * row's sortkey, which onLoadMore and clickEmptyView send back to fetch the following page.
	 */
	private long sortkey=0;
	/**
	 * Sent by TrackEventActivated when a clip ends, so the animation reset runs on the handler's
	 * thread.
	 */
	public static final int PLAY_OVER=888;//动画中断
	private List<JsonRankListUserBean.BasicsRankUserInfo> listData=new ArrayList<JsonRankListUserBean.BasicsRankUserInfo>();//adapter的list数据
	
	//播放相关
	private boolean currentPlaying=false;
	/**
	 * Row whose clip is selected; it stays set while paused so a second tap on the same row
	 * resumes, and only activityForwardStopPlay sets it back to null.
	 */
	private BasicsUserInfo currentSelectedPlayBbsInfo=null;//当前playing对象
	
	//待下载的Msg列表
	private HashMap<String, JsonRankListUserBean.BasicsRankUserInfo> bbsDownloadMap=new HashMap<String, JsonRankListUserBean.BasicsRankUserInfo>();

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
		myReceiver = new MyReceiver();
		  IntentFilter filter = new IntentFilter();
		  filter.addAction("com.velnetix.yuai.playing.calling");
		  filter.addAction("com.velnetix.yuai.return_desktop");
		  // Registered on the host activity, so onDestroy must unregister it with the same
		  // activity.
		  getActivity().registerReceiver(myReceiver, filter);
	}

	@Override
	public void initViewsAndListeners() {
	    m_soundManager=new MessageSoundManager();
		// Set before any playback so track status changes reach TrackEventActivated here.
		m_soundManager.m_messageSoundListener=this;
		
		initView();
		//获得初始化数据
		httpRequestDiscoverCommunityList(0);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Redraw only, posted by the adapter callback when its event object is not a row.
			case 0:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			// Example: a reply of 20 rows whose last row has sortkey 731 sets sortkey to 731, and
			// the next load-more request uses 731. An empty or null reply leaves both listData and
			// sortkey unchanged.
			case ListRequestUtils.GET_RankLIST_SUCCESS://获取ranklist列表
				if (msg != null && msg.obj != null) {
					JsonRankListUserBean communityListBean = (JsonRankListUserBean) msg.obj;
					if (communityListBean != null&&communityListBean.data!=null) {
						List<JsonRankListUserBean.BasicsRankUserInfo> communityList = communityListBean.data;
						if (communityList != null && communityList.size() > 0) {
							if (adapter != null) {
								//会加载更多
								if (sortkey==0) {
									// Takes the reply's list object itself, so later load-more
									// pages are appended into that same list.
									listData = communityList;// 刷新为最新数据
								} else {
									listData.addAll(communityList);// 加载更多数据
								}

								// New rows arrive with their own flags, so every row is re-marked
								// and only the row still playing keeps its animation.
								for (int m = 0; m < listData.size(); m++) {
									BasicsUserInfo itemInfo = listData.get(m);
									if (itemInfo != null) {
										if (currentPlaying && currentSelectedPlayBbsInfo != null&& itemInfo.id == currentSelectedPlayBbsInfo.id) {
											itemInfo.isShowAnim = true;
										} else {
											itemInfo.isShowAnim = false;
										}
									}
								}
								adapter.ResetListData(listData);
								if (sortkey==0) {
									// Jumps to the top only for a first-page load, not after
									// load-more.
									lv_community_list.setSelection(0);// 默认选中0
								}
							}

							// 记录刷新最小id
							BasicsUserInfo lastInfo = communityList.get(communityList.size() - 1);
							if (lastInfo != null) {
								sortkey = lastInfo.sortkey;
							}
						}
					}
				}
				// Clears the in-flight flag so clickEmptyView may retry again.
				isClick=false;//点击事件可用
				showEmptyView();
				break;
			case ListRequestUtils.GET_RankLIST_FAILURE://获取ranklist列表
				//刷新按钮
				isClick=false;//点击事件可用
				showEmptyView();
				break;
				
			// obj is the downloaded clip's URL. Playback starts only if play is still wanted and
			// the selection is absent or matches that URL, so a late download for a row the user
			// left does not start.
			case SignDownloadUtils.DOWN_SIGN_OK:
				if (msg != null && msg.obj != null) {
					String userSingUrl = String.valueOf(msg.obj);
					if (!StringUtils.stringEmpty(userSingUrl)) {
						bbsDownloadMap.remove(userSingUrl);
						//是否开始播放
						if (currentPlaying&&(currentSelectedPlayBbsInfo==null||(currentSelectedPlayBbsInfo!=null&&currentSelectedPlayBbsInfo.signvoice.equals(userSingUrl)))) {
							//开启声音播放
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
	 * ranklist排行榜界面
	 * @param _sortkey   排序的id
	 */
	public void httpRequestDiscoverCommunityList(long _sortkey){
		// Stores the cursor before the request, so the reply handler knows whether it is a first
		// page (0) or an appended page.
		this.sortkey=_sortkey;
		isClick=true;//点击事件不可用
		ListRequestUtils.httpRequestCommunityList(_sortkey, 0, mHandler);
	}
	/*点击事件状态*/
	public boolean isClick=false;


	/**
	 * Needs fragmentView to be inflated already, because every view is looked up from it.
	 */
	private void initView() {
		emptyLinearLayout = (LinearLayout) fragmentView.findViewById(R.id.list_empty);
		
		emptyFilureLayout=(LinearLayout) fragmentView.findViewById(R.id.load_failure_layout);
		
		emptyLoadingLayout=(LinearLayout) fragmentView.findViewById(R.id.loading_layout);
		loadProgress=(ProgressBar) fragmentView.findViewById(R.id.loading_icon);
		errorText=(TextView)fragmentView.findViewById(R.id.error_text);
		Drawable drawable =getResources().getDrawable(R.drawable.empty_load_state);
		loadProgress.setIndeterminateDrawable(drawable);

		emptyLinearLayout.setOnClickListener(this);

		lv_community_list = (XListView) fragmentView.findViewById(R.id.lv_community_list);
		lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		//刷新控件
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		
		lv_community_list.setCacheColorHint(0);
		
		adapter = new RankListAdapter(getActivity(),0);
		// Event 1 with a row toggles that row's playback, and event 1 with any other object
		// redraws the list. Other event codes and null objects are ignored.
		adapter.setFastCallback(new FastCallBack() {
			
			@Override
			public void callback(int eventModel, Object ob) {
				if (ob != null) {
					if (eventModel == 1) {//更新状态
						if (ob instanceof JsonRankListUserBean.BasicsRankUserInfo) {
							JsonRankListUserBean.BasicsRankUserInfo info = (JsonRankListUserBean.BasicsRankUserInfo) ob;
							if (info != null) {
								 clickOpearSignUpdateState(info);
							}
						} else {//更新整个界面
							mHandler.sendEmptyMessage(0);
						}
					}
				}
			}
		});
		
		
		
		lv_community_list.setAdapter(adapter);

		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shifts the list position down by one before reading the adapter row.
				BasicsUserInfo basicsBBSInfo = adapter.getItem(position-1);
				if (basicsBBSInfo != null) {
					// 跳转界面:传用户信息，跳转个人主界面
					Bundle lookBundle = new Bundle();
					lookBundle.putLong("personal_user_id",
							basicsBBSInfo.id);
				    lookBundle.putSerializable("personal_userinfo_key", basicsBBSInfo);
					AppUtils.startForwardActivity(getActivity(),LookPersonalHomePageActivity.class, false, lookBundle);
					// Passes true so playback state is cleared even when paused, not only while
					// playing.
					activityForwardStopPlay(true);//广播停止播放
				}
			
			}
		});
	
	}


	
	/**
	 * 设置 语音播放&状态
	 */
	public void clickOpearSignUpdateState(BasicsUserInfo info){
		String signFileName=NetworkUtils.getNetUrlNameBy(info.signvoice);
		// The cached file name comes from the URL's name part, so the same URL always maps to the
		// same local file.
		boolean userSingnIsok= FileManager.checkFileIsExists(FileManager.FileType.Audio, signFileName);
		if (userSingnIsok) {
			boolean isFrist=false;
			// Example: first tap on A with A cached starts A; a second tap pauses it; a third tap
			// resumes it; a tap on B stops A and starts B.
			if (currentSelectedPlayBbsInfo==null) {
				isFrist=true;
				currentSelectedPlayBbsInfo=info;//防止空指针情况
			}
			if (currentSelectedPlayBbsInfo.signvoice.equals(info.signvoice)) {
				if (isFrist) {//第一次
					currentPlaying=true;
					startPlayRecord(info);
				}else{
					if (currentPlaying) {//正在播放 -暂停
						stopPlayRecord();
						currentPlaying=false;
					}else{//已暂停 -继续播放
						currentPlaying=true;
						startPlayRecord(info);
					}
				}
			}else{//播放不同-切换并播放
				stopPlayRecord();
				startPlayRecord(info);//开启新的播放
				currentPlaying=true;
			}
			//设置动画状态
			updatePlayAnimState(info);
			currentSelectedPlayBbsInfo=info;
		}else{
			// Clip not cached. A second tap on the row already selected sets currentPlaying false,
			// which cancels the pending start. A tap on another row sets it true so DOWN_SIGN_OK
			// plays it once downloaded.
			if (NetworkUtils.isNetworkAvailable()) {
				if (!bbsDownloadMap.containsKey(info.signvoice)) {
					SignDownloadUtils.downloadUserSign(info.signvoice, mHandler);
				}
				stopPlayRecord();
				if (currentSelectedPlayBbsInfo!=null&&currentSelectedPlayBbsInfo.id==info.id) {
					currentPlaying=false;
				}else{
					currentPlaying=true;
				}
				//设置动画状态
				updatePlayAnimState(info);
				currentSelectedPlayBbsInfo=info;
			}else{
				// Without a network nothing changes: the selection, playing state and animations
				// stay as they were.
				showToast("网络不稳定,请稍后重试");
			}
			
		}
	}
	
	/**
	 * 更新播放的动画状态
	 * @param itemInfo
	 */
	public synchronized void  updatePlayAnimState(BasicsUserInfo itemInfo){
		List<JsonRankListUserBean.BasicsRankUserInfo> tempData=adapter.getListData();
		if (tempData!= null&&tempData.size()>0) {
			for (int i = 0; i < tempData.size(); i++) {
				BasicsUserInfo bbsInfo=tempData.get(i);
				if (bbsInfo!=null) {
					// Rows are matched by id. The tapped row's flag is flipped rather than set, so
					// it relies on the flag already matching the old play state; every other row
					// is cleared.
					if (itemInfo.id==bbsInfo.id) {
						bbsInfo.isShowAnim=!bbsInfo.isShowAnim;
					}else{
						bbsInfo.isShowAnim=false;
					}
				}
			}
			adapter.ResetListData(tempData);
		}
	}

    /*
     * 停止播放并重置动画状态
     */
	public void activityForwardStopPlay(boolean isUpdateReadState){
        // With false, a paused selection is kept; with true, the selection is always reset.
        if (currentPlaying||isUpdateReadState) {
        	stopPlayRecord();
        	currentPlaying=false;
        	currentSelectedPlayBbsInfo=null;
        	updateAllAnimStateStop();
        }
    }
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.list_empty://为空时刷新                                          
			clickEmptyView();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any playing clip before the receiver is removed.
		activityForwardStopPlay(false);
		 if (myReceiver != null) {
			getActivity(). unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	
	}
	public void clickEmptyView() {
		// Ignored while a request is in flight. It retries with the current cursor, so a failed
		// first load retries page 0.
		if (!isClick) {
			emptyFilureLayout.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.VISIBLE);
			httpRequestDiscoverCommunityList(sortkey);
		}
	}
	public void showEmptyView() {
		// Visibility depends only on listData, so after a failed load-more the rows already loaded
		// stay shown.
		if (listData!=null&&listData.size()>0) {
			emptyLinearLayout.setVisibility(View.GONE);
			lv_community_list.setVisibility(View.VISIBLE);
		}else{
			lv_community_list.setVisibility(View.GONE);//无数据时
			// With no rows, the error text tells a missing network apart from a load failure while
			// online.
			if (!NetworkUtils.isNetworkAvailable()) {//无网时
				errorText.setText(StringUtils.getResourcesString(R.string.net_disconnect_error));
			}else{//有网但无数据
				errorText.setText("加载失败");
			}
			
			
			emptyLinearLayout.setVisibility(View.VISIBLE);
			lv_community_list.setVisibility(View.GONE);
			emptyFilureLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.GONE);
		}
	}
	
	 /**
     * 开始播放语音状态
     * @param bbsInfo
     */
    public void startPlayRecord(BasicsUserInfo bbsInfo){
    	// Plays the local cached copy whose path is built from the URL's name; a null row or empty
    	// URL does nothing.
    	if (bbsInfo!=null&&!StringUtils.stringEmpty(bbsInfo.signvoice)) {
			String singFilename = NetworkUtils.getNetUrlNameBy(bbsInfo.signvoice);//服务器上地址
			m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileManager.FileType.Audio,singFilename));//路径
		}
    }
	
	public void stopPlayRecord(){
		m_soundManager.stopSoundByInternal();
	}

	

	@Override
	public void RecordEventActivated(MessageSoundRecord record,
			boolean recordSuccess) {
		
	}

	@Override
	public void RecordTimerChange(MessageSoundRecord record, long timer) {
		
	}

	/**
	 * 播放结束更新动画
	 * @param newPlayStatus
	 *            2：已停止 1：已播放 -1：已停
	 */
	@Override
	public void TrackEventActivated(MessageSoundTrack track, int newPlayStatus) {
		// Status 2 or -1 means stopped and clears the animations. Status 1 marks playing. Any
		// other status changes nothing.
		if (newPlayStatus != -1&&newPlayStatus != 2) {
            if (newPlayStatus == 1) {//播放中
                currentPlaying=true;
            }
        } else {
		    currentPlaying=false;
		    mHandler.sendEmptyMessage(PLAY_OVER);
        }
	}
	

    /**
     * 获取更新bbs信息
     * @param signUrl
     */
    public BasicsUserInfo updateBbsInfoAnimPlayStart(String signUrl){
    	// Returns the first row in listData whose voice URL equals signUrl, or null, which
    	// startPlayRecord then ignores.
    	if (!StringUtils.stringEmpty(signUrl)){
    		if (listData!=null&&listData.size()>0) {
        		for (int i = 0; i < listData.size(); i++) {
					if (listData.get(i)!=null&&signUrl.equals(listData.get(i).signvoice)) {
						return listData.get(i);
					}
				}
			}
    	}
    	return null;
    }
    
    
    /**
     * 更新所有动画播放状态为停止
     */
    public synchronized void  updateAllAnimStateStop(){
    	// Clears every row's flag on the adapter's list and resets the adapter with that list so
    	// the rows redraw.
    	List<JsonRankListUserBean.BasicsRankUserInfo> tempData=adapter.getListData();
		if (tempData!= null&&tempData.size()>0) {
			for (int i = 0; i < tempData.size(); i++) {
				BasicsUserInfo bbsInfo=tempData.get(i);
				if (bbsInfo!=null) {
					bbsInfo.isShowAnim=false;
				}
			}
			adapter.ResetListData(tempData);
		}
    }
	
	//刷新、加载事件:加载更多、滑动更多
	@Override
	public void onRefresh() {
		//泡泡网络请求最新的[0]
		httpRequestDiscoverCommunityList(0);
		
		// Hides the refresh header after a fixed 1000 ms, whether or not the reply has arrived.
		new Handler().postDelayed(new Runnable() { 
            @Override 
            public void run() { 
                onLoad(); 
            } 
        }, 1000); 
	}

	@Override
	public void onLoadMore() {
		//泡泡网络请求加载更多
		new Handler().postDelayed(new Runnable() { 
            @Override 
            public void run() { 
            	 // The request itself is delayed 1000 ms and reads sortkey only then, so it uses
            	 // the newest cursor.
            	 httpRequestDiscoverCommunityList(sortkey);
                 onLoad(); 
            } 
        }, 1000); 
	}
	/**
	 * 停止刷新，加载更多
	 */
	  public void onLoad() {
		    lv_community_list.stopRefresh();
		    lv_community_list.stopLoadMore();
		    // Reads refresh-time slot 10, the same slot ListRequestUtils writes after a successful
		    // reply.
		    lv_community_list.setRefreshTime(AppSharedData.getRefreshTimeByType(10));
	      }

	   public class MyReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (!StringUtils.stringEmpty(action)) {
					if (("com.velnetix.yuai.playing.calling".equals(action))
							|| ("com.velnetix.yuai.return_desktop".equals(action))) {
						// Stops only if a clip is playing; a paused selection is kept.
						activityForwardStopPlay(false);// 广播停止播放
					}
				}
			}
	   }



	@Override
	public void keyCodePressedHome() {
		activityForwardStopPlay(false);// 广播停止播放
	}
}
