/*
 * Shows a paged ranking list of users and plays a user's voice signature when the play control on
 * that row is tapped. Each page is requested through ListRequestUtils with the sortkey of the last
 * row received so far. Page results, download callbacks and playback-end notices all arrive as
 * messages on mHandler, which updates listData and the adapter. Playback state is spread over
 * currentPlaying, currentSelectedPlayBbsInfo and each row's isShowAnim flag, and the sound manager
 * reports start and end through TrackEventActivated. Opening a row stops playback, and the
 * broadcast receiver and the Home key callback stop it while a clip is marked as playing.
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
 * 魔力榜
 * */
@SuppressLint("NewApi")
public class CharmList_Fragment extends BaseFragment implements View.OnClickListener, MessageSoundManager.iMessageSoundCallBack,
        XListView.IXListViewListener {

    /**
     * Message code posted by TrackEventActivated when playback ends; the handler responds by
     * clearing the animation on every row.
     */
    public static final int PLAY_OVER = 888;

    private XListView lv_community_list;
    private RankListAdapter adapter;
    /**
     * Paging cursor. A value of 0 asks for the first page and makes the next success replace the
     * list; any other value is the last row's sortkey and makes the next success append.
     */
    private long sortkey = 0;
    private LinearLayout emptyLinearLayout, emptyFilureLayout, emptyLoadingLayout;
    private ProgressBar loadProgress;
    private TextView errorText;
    /**
     * After a first-page success this is the response list itself, and later pages are appended to
     * it; showEmptyView uses its size to choose between the list and the empty view.
     */
    private List<JsonRankListUserBean.BasicsRankUserInfo> listData = new ArrayList<JsonRankListUserBean.BasicsRankUserInfo>();

    /**
     * Also set to true when the tapped clip is still downloading, so that the download callback
     * knows to start it.
     */
    private boolean currentPlaying = false; // 是否正在播放
    private BasicsUserInfo currentSelectedPlayBbsInfo = null; // 当前播放个性签名的帖子实体对象
    /**
     * Keyed by signature URL. A key that is present skips a new download, and DOWN_SIGN_OK removes
     * the key.
     */
    private HashMap<String, JsonRankListUserBean.BasicsRankUserInfo> bbsDownloadMap = new HashMap<String, JsonRankListUserBean.BasicsRankUserInfo>();

    private MyReceiver myReceiver; // 来电/返回桌面监听

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    // 刷新UI
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case ListRequestUtils.GET_RankLIST_SUCCESS:
                    // 数据请求成功
                    if (msg.obj != null) {
                        JsonRankListUserBean communityListBean = (JsonRankListUserBean) msg.obj;
                        if (communityListBean != null && communityListBean.data != null) {
                            List<JsonRankListUserBean.BasicsRankUserInfo> communityList = communityListBean.data;
                            if (communityList != null && communityList.size() > 0) {
                                // 加载UI
                                if (adapter != null) {
                                    // Example: after a refresh sortkey is 0, so a page of 20 rows
                                    // replaces listData; a later load-more sent with the 20th
                                    // row's sortkey appends its rows instead.
                                    if (sortkey == 0) {
                                        listData = communityList;
                                    } else {
                                        listData.addAll(communityList);
                                    }
                                    // 只有正在播放的条目保留播放动画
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
                                    // Only a first page scrolls back to the top; appended pages
                                    // keep the current scroll position.
                                    if(sortkey == 0) {
                                        lv_community_list.setSelection(0);
                                    }
                                }

                                // end
                                BasicsUserInfo lastInfo = communityList.get(communityList.size() - 1);
                                if (lastInfo != null) {
                                    sortkey = lastInfo.sortkey;
                                }
                            }
                        }
                    }

                    // isClick is cleared on both success and failure, which lets clickEmptyView
                    // send a retry again.
                    isClick = false;
                    showEmptyView();
                    break;
                case ListRequestUtils.GET_RankLIST_FAILURE:
                    isClick = false;
                    showEmptyView();
                    break;
                case SignDownloadUtils.DOWN_SIGN_OK: // 下载用户签名回调
                    if (msg.obj != null) {
                        String userSingUrl = String.valueOf(msg.obj);
                        if (StringUtils.stringEmpty(userSingUrl)) {
                            return;
                        }

                        // 开始播放
                        bbsDownloadMap.remove(userSingUrl);
                        if (currentPlaying) {
                            // 说明是当前触发下载的回调
                            if (currentSelectedPlayBbsInfo == null
                                    || (currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.signvoice
                                            .equals(userSingUrl))) {
                                // The row is looked up by URL in listData; if it is gone,
                                // startPlayRecord receives null and returns without playing.
                                BasicsUserInfo info = updateBbsInfoAnimPlayStart(userSingUrl);
                                // 开始播放动画
                                startPlayRecord(info);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case PLAY_OVER: // 播放结束时
                    updateAllAnimStateStop();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True while a list request is in flight; clickEmptyView ignores taps until the handler clears
     * it.
     */
    public boolean isClick = false;// 是否点击了空列表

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
        // 注册广播
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velnetix.yuai.playing.calling");
        filter.addAction("com.velnetix.yuai.return_desktop");
        // Registered on the activity; onDestroy unregisters it, so these two calls must stay
        // paired.
        getActivity().registerReceiver(myReceiver, filter);
    }

    @Override
    public void initViewsAndListeners() {
        // Created here, before any row can be tapped, because startPlayRecord and stopPlayRecord
        // use it without a null check.
        m_soundManager = new MessageSoundManager();
        m_soundManager.m_messageSoundListener = this;

        initView();
        
        httpRequestDiscoverCommunityList(0);
    }

    /**
     * 拉取列表数据
     */
    public void httpRequestDiscoverCommunityList(long sortKey) {
        // The requested key is stored first, so a refresh with 0 makes the success handler replace
        // the list rather than append to it.
        sortkey = sortKey;
        isClick = true;
        // The result comes back on mHandler as either GET_RankLIST_SUCCESS or
        // GET_RankLIST_FAILURE.
        ListRequestUtils.httpRequestCommunityList(sortKey, 3, mHandler);
    }

   
    /**
     * 初始化View
     */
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
        lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER); // 设置overscroller不显示
        lv_community_list.setXListViewListener(this);
        lv_community_list.setPullLoadEnable(true);
        lv_community_list.setCacheColorHint(0);
        adapter = new RankListAdapter(getActivity(), 3);
        // 播放动画点击监听事件
        adapter.setFastCallback(new FastCallBack() {
            @Override
            public void callback(int eventModel, Object obj) {
                // Event 1 with a rank row toggles that row's signature playback, and event 1 with
                // any other object only asks the handler to redraw the list. All other events are
                // ignored.
                if(obj != null && eventModel == 1) {
                    if(obj instanceof JsonRankListUserBean.BasicsRankUserInfo) {
                        JsonRankListUserBean.BasicsRankUserInfo info = (JsonRankListUserBean.BasicsRankUserInfo) obj;
                        if(info != null) {
                            clickOpearSignUpdateState(info);
                        }
                    }else {// 刷新adapter
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
        lv_community_list.setAdapter(adapter);
        lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not treated as an adapter row here, so the first data row sits at
                // position 1; for example, tapping position 3 opens adapter item 2.
                BasicsUserInfo basicsBBSInfo = (BasicsUserInfo) adapter.getItem(position - 1);

                if (basicsBBSInfo != null) {
                    Bundle lookBundle = new Bundle();
                    lookBundle.putLong("personal_user_id", basicsBBSInfo.id);
                    lookBundle.putSerializable("personal_userinfo_key", basicsBBSInfo);
                    AppUtils.startForwardActivity(getActivity(), LookPersonalHomePageActivity.class, false, lookBundle);
                    // Passing true stops playback and clears every animation even when nothing is
                    // marked as playing.
                    activityForwardStopPlay(true);
                }
            }
        });
    }

    /**
     * 处理 正在播放动画 点击事件
     */
    public void clickOpearSignUpdateState(BasicsUserInfo info) {
        // The file name comes from the signature URL and is looked up in the audio folder. If the
        // file is found it plays locally; if not, a download starts.
        String signFileName = NetworkUtils.getNetUrlNameBy(info.signvoice);
        boolean userSingnIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio, signFileName);
        if (userSingnIsok) {
            // Example: the first tap on row A plays it, a second tap on A stops it and a third
            // restarts it, while a tap on row B stops A and plays B.
            boolean isFrist = false;
            // 本地存在
            if (currentSelectedPlayBbsInfo == null) {
                isFrist = true;
                currentSelectedPlayBbsInfo = info;
            }

            // The current clip is identified by its signature URL rather than by user id, so two
            // rows that share one URL count as the same clip.
            if (currentSelectedPlayBbsInfo.signvoice.equals(info.signvoice)) {
                // 是否是第一次点击播放档
                if (isFrist) {
                    currentPlaying = true;
                    startPlayRecord(info);
                } else {
                    // 是当前音乐播放记录
                    if (currentPlaying) {
                        // 正常播放,关闭动画
                        stopPlayRecord();
                        currentPlaying = false;
                    } else {
                        // 播放关闭，重新启动动画
                        currentPlaying = true;
                        startPlayRecord(info);
                    }
                }

            } else {
                // 有点击其他一条签名，之前的动画停止
                stopPlayRecord();

                // 启动当点击的签名动画
                startPlayRecord(info);
                currentPlaying = true;
            }

            // 修改本地状态
            updatePlayAnimState(info);
            currentSelectedPlayBbsInfo = info;
        } else {
            // 本地不存在
            if (NetworkUtils.isNetworkAvailable()) {
                // A URL already in the map is not downloaded twice, but the play intent below is
                // still recorded.
                if (!bbsDownloadMap.containsKey(info.signvoice)) {
                    SignDownloadUtils.downloadUserSign(info.signvoice, mHandler);
                }

                stopPlayRecord();
                // 如果是播放的当前条签名就停止动画
                if (currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.id == info.id) {
                    currentPlaying = false;
                } else {
                    currentPlaying = true;
                }

                // 修改本地状态
                updatePlayAnimState(info);
                currentSelectedPlayBbsInfo = info;
            } else {
                showToast("网络不稳定,请稍后重试");
            }
        }
    }

    /**
     * 切换当前点击条目的播放动画状态，其余条目关闭动画
     */
    public synchronized void updatePlayAnimState(BasicsUserInfo itemInfo) {
        // Works on the adapter's list rather than listData, then hands the changed list back
        // through ResetListData so the rows redraw.
        List<JsonRankListUserBean.BasicsRankUserInfo> tempData = adapter.getListData();
        if (tempData == null || tempData.size() <= 0) {
            return;
        }

        for (int i = 0; i < tempData.size(); i++) {
            BasicsUserInfo bbsInfo = tempData.get(i);
            if (bbsInfo != null) {
                // 当前点击时，一个正在播放的条就关闭，一个没有播放的开始播放
                if (itemInfo.id == bbsInfo.id) {
                    bbsInfo.isShowAnim = !bbsInfo.isShowAnim;
                } else {
                    bbsInfo.isShowAnim = false;
                }
            }
        }

        adapter.ResetListData(tempData);
    }

    /**
     * 停止播放动画 在页面退出/activity转发时
     * 
     * @param isUpdateReadState
     *            为true时不论是否正在播放都停止
     * */
    public void activityForwardStopPlay(boolean isUpdateReadState) {
        // With false, this only acts while something is playing, so the destroy, Home and
        // broadcast paths can call it at any time.
        if (currentPlaying || isUpdateReadState) {
            stopPlayRecord();
            currentPlaying = false;// 变为开始状态
            // Clearing the selection makes the next tap count as a first tap.
            currentSelectedPlayBbsInfo = null;

            updateAllAnimStateStop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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

        // Playback is stopped before the receiver is removed below.
        activityForwardStopPlay(false);

        // 注销广播监听
        if (myReceiver != null) {
            getActivity().unregisterReceiver(myReceiver);
            // Nulling the field means a later pass through this code will not unregister the
            // receiver twice.
            myReceiver = null;
        }
    }

    /**
     * 重新加载数据
     */
    public void clickEmptyView() {
        // Retries with the current sortkey, so after a failed load-more the same page is requested
        // again; taps are dropped while a request is running.
        if (!isClick) {
            emptyFilureLayout.setVisibility(View.GONE);
            emptyLinearLayout.setVisibility(View.VISIBLE);
            emptyLoadingLayout.setVisibility(View.VISIBLE);
            httpRequestDiscoverCommunityList(sortkey);
        }
    }

    /**
     * 显示空页面
     */
    public void showEmptyView() {
        // The choice is based on listData, so if a load-more fails while rows are already shown,
        // the list stays visible.
        if (listData != null && listData.size() > 0) {
            emptyLinearLayout.setVisibility(View.GONE);
            lv_community_list.setVisibility(View.VISIBLE);
        } else {
            lv_community_list.setVisibility(View.GONE);
            // The message depends on connectivity at the moment it is shown, not on why the
            // request failed.
            if (!NetworkUtils.isNetworkAvailable()) {
                errorText.setText(StringUtils.getResourcesString(R.string.net_disconnect_error));
            } else {
                errorText.setText("加载失败");
            }
            emptyLinearLayout.setVisibility(View.VISIBLE);
            lv_community_list.setVisibility(View.GONE);
            emptyFilureLayout.setVisibility(View.VISIBLE);
            emptyLoadingLayout.setVisibility(View.GONE);
        }
    }

    // 个性签名播放和停止 Start ===========================

    private MessageSoundManager m_soundManager = null;

    /**
     * 开始播放录音
     */
    public void startPlayRecord(BasicsUserInfo bbsInfo) {
        // Rows without a signature URL are skipped without any message.
        if (bbsInfo == null || StringUtils.stringEmpty(bbsInfo.signvoice)) {
            return;
        }

        String singFilename = NetworkUtils.getNetUrlNameBy(bbsInfo.signvoice);
        // Plays from the same audio-folder path that clickOpearSignUpdateState checks for the
        // file.
        m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileManager.FileType.Audio, singFilename));
    }

    /**
     * 停止播放录音
     */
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

        // States -1 and 2 end playback and state 1 starts it. The end is posted as PLAY_OVER so
        // that the row animations are cleared through the handler.
        if (playState == -1 || playState == 2) {
            // 播放结束
            currentPlaying = false;
            mHandler.sendEmptyMessage(PLAY_OVER);
        } else if (playState == 1) {
            // 启动
            currentPlaying = true;
        }
    }

    // 个性签名播放和停止 End ===========================

    /**
     * 查找签名地址对应的条目
     */
    public BasicsUserInfo updateBbsInfoAnimPlayStart(String signUrl) {
        // Returns the first row in listData whose signature equals the URL, or null for an empty
        // URL, an empty list or no match.
        if (!StringUtils.stringEmpty(signUrl) && listData != null && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                if (listData.get(i) == null) {
                    continue;
                }

                if (signUrl.equals(listData.get(i).signvoice)) {
                    return listData.get(i);
                }
            }
        }

        return null;
    }

    /**
     * 关闭所有的正在播放动画
     */
    public synchronized void updateAllAnimStateStop() {
        // Like updatePlayAnimState, this edits the adapter's list in place and then resets it, so
        // every row redraws without an animation.
        List<JsonRankListUserBean.BasicsRankUserInfo> tempData = adapter.getListData();
        if (tempData == null || tempData.size() <= 0) {
            return;
        }

        for (int i = 0; i < tempData.size(); i++) {
            BasicsUserInfo bbsInfo = tempData.get(i);
            if (bbsInfo != null) {
                bbsInfo.isShowAnim = false;
            }
        }

        adapter.ResetListData(tempData);
    }

    // 页面监听 Start ===========================

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Resets the cursor to 0 so the response replaces the list. The indicators stop after one
        // second, whether or not a response has arrived.
        httpRequestDiscoverCommunityList(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 1000);

    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Waits one second, then requests the page after the last loaded row and stops the
        // indicators at once, before the response arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                httpRequestDiscoverCommunityList(sortkey);
                onLoad();
            }
        }, 1000);

    }

    public void onLoad() {
        // Both the pull-down and the pull-up indicators are stopped, because either gesture may
        // have led here.
        lv_community_list.stopRefresh();
        lv_community_list.stopLoadMore();
        /** 设置刷新时间 */
        lv_community_list.setRefreshTime(AppSharedData.getRefreshTimeByType(10));
    }

    // end 页面监听==================================

    @Override
    public void keyCodePressedHome() {
        // Pressing Home stops playback only if a clip is marked as playing.
        activityForwardStopPlay(false);
    }

    /**
     * 来电/返回桌面监听
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits the call and return-to-desktop actions; this check repeats
            // them and ignores a null or empty action.
            String action = intent.getAction();
            if (!StringUtils.stringEmpty(action) && ("com.velnetix.yuai.playing.calling".equals(action)
                    || "com.velnetix.yuai.return_desktop".equals(action))) {
                // 来电或返回桌面时停止当前签名播放
                activityForwardStopPlay(false);
            }
        }
    }
}
