/*
 * Shows a paged list of the users who viewed the current user's profile, and lets each row play
 * that visitor's voice signature. Pages are requested through ListRequestUtils and arrive as
 * messages on mHandler, which merges them into listData and advances the sortkey cursor. Playback
 * state is shared across click handling, download completion and MessageSoundManager callbacks
 * through currentPlaying and currentSelectedPlayBbsInfo. The row animation flags are kept in step
 * with that state. Playback is stopped before leaving for another screen, on the two registered
 * broadcasts, on the home key and in onDestroy. Opening a visitor's page requires a VIP level
 * above zero; otherwise a VIP prompt is shown.
 */
package com.velnetix.yuai.ui.activity.setting;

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
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonHistoryListUserBean;
import com.velnetix.yuai.json.JsonRankListUserBean;
import com.velnetix.yuai.media.MessageSoundManager;
import com.velnetix.yuai.media.MessageSoundRecord;
import com.velnetix.yuai.media.MessageSoundTrack;
import com.velnetix.yuai.net.utils.SignDownloadUtils;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.activity.ranklist.ListRequestUtils;
import com.velnetix.yuai.ui.adapter.AccesHistoryListAdapter;
import com.velnetix.yuai.ui.view.refresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 谁看过我
 */
@SuppressLint("NewApi")
public class WhoSeeMe_Fragment extends BaseFragment implements View.OnClickListener,
        MessageSoundManager.iMessageSoundCallBack, XListView.IXListViewListener
{
    /**
     * Message code posted by TrackEventActivated when playback ends or fails, so that the handler
     * clears every row animation.
     */
    public final static int PLAY_OVER = 888;

    private AccesHistoryListAdapter adapter;
    private LinearLayout emptyLinearLayout;
    private LinearLayout emptyFilureLayout, emptyLoadingLayout;
    private ProgressBar loadProgress;
    private TextView errorText;
    private XListView lv_community_list;

    /** 媒体管理 **/
    private MessageSoundManager m_soundManager;
    /** 分页起始页 **/
    private long sortkey = 0;

    /**
     * Created and registered in initViewsUIController and unregistered in onDestroy; the null
     * check there keeps it from being unregistered twice.
     */
    private MyReceiver myReceiver;

    /**
     * Stays empty until a non-empty page arrives; showEmptyView decides between the list and the
     * failure view from its size.
     */
    private List<JsonHistoryListUserBean.BasicsHistoryUserInfo> listData = new ArrayList<JsonHistoryListUserBean.BasicsHistoryUserInfo>();

    /**
     * True while the selected row's voice is playing, or while its download is pending and should
     * start when done; also set by TrackEventActivated from player state changes.
     */
    private boolean currentPlaying = false;

    /**
     * Last row chosen for playback; null before the first click and again after
     * activityForwardStopPlay, which makes the next click count as a first click.
     */
    private JsonHistoryListUserBean.BasicsHistoryUserInfo currentSelectedPlayBbsInfo = null;

    /**
     * Keyed by voice URL; it is checked before starting a download and the entry is removed when
     * DOWN_SIGN_OK arrives for that URL.
     */
    private HashMap<String, JsonRankListUserBean.BasicsRankUserInfo> bbsDownloadMap = new HashMap<String, JsonRankListUserBean.BasicsRankUserInfo>();

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by the adapter callback when event 1 carries an object that is not a row;
                // it only redraws the list.
                case 0:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // A sortkey of 0 means the first page, which replaces listData, while later pages
                // are appended; an empty or missing page changes nothing.
                case ListRequestUtils.GET_ACCESS_HISTORY_SUCCESS: {
                    if (msg != null && msg.obj != null) {
                        JsonHistoryListUserBean communityListBean = (JsonHistoryListUserBean) msg.obj;
                        if (communityListBean != null&& communityListBean.data != null) {
                            List<JsonHistoryListUserBean.BasicsHistoryUserInfo> communityList = communityListBean.data;
                            if (communityList != null
                                    && communityList.size() > 0) {
                                // 说明有更多数据可以分页
                                if (adapter != null) {
                                    // sortkey is still the key that was sent with this request,
                                    // because httpRequestAccesHistoryList stores it before
                                    // requesting.
                                    if (sortkey == 0) {
                                        listData = communityList;
                                    } else
                                        listData.addAll(communityList);
                                    // 遍历数据,更新播放动画状态
                                    for (int i = 0; i < listData.size(); i++) {
                                        JsonHistoryListUserBean.BasicsHistoryUserInfo itemInfo = listData
                                                .get(i);
                                        if (itemInfo != null) {
                                            if ((currentPlaying)
                                                    && (currentSelectedPlayBbsInfo != null)
                                                    && itemInfo.id == currentSelectedPlayBbsInfo.id) {
                                                itemInfo.isShowAnim = true;
                                            } else {
                                                itemInfo.isShowAnim = false;
                                            }
                                        }
                                    }
                                    adapter.ResetListData(listData);
                                    if (sortkey == 0) {
                                        // Only a first-page load or refresh jumps back to the top;
                                        // appended pages keep the scroll position.
                                        lv_community_list.setSelection(0);//回滚列表到首位
                                    }

                                }

                                // Moves the cursor to the last item of this page, for example a
                                // page ending with sortkey 1520 makes the next load-more request
                                // use 1520; the cursor is not moved for an empty page.
                                JsonHistoryListUserBean.BasicsHistoryUserInfo lastInfo = communityList
                                        .get(communityList.size() - 1);
                                if (lastInfo != null) {
                                    sortkey = lastInfo.sortkey;
                                }
                            }
                        }
                    }
                    // Cleared after success and failure alike so that clickEmptyView can retry.
                    isClick = false;

                    showEmptyView();
                }
                    break;
                // A failure keeps the rows already loaded; showEmptyView only shows the error
                // layout when the list is empty.
                case ListRequestUtils.GET_ACCESS_HISTORY_FAILURE: {
                    isClick = false;
                    showEmptyView();
                }
                    break;
                // obj is the voice URL that finished downloading; playback starts only while still
                // in playing state and only if no row is selected or the selected row uses that
                // URL, so a download for a row the user has since left does not play.
                case SignDownloadUtils.DOWN_SIGN_OK: {
                    if (msg != null && msg.obj != null) {
                        String userSingUrl = String.valueOf(msg.obj);
                        if (!StringUtils.stringEmpty(userSingUrl)) {
                            // 从下载中集合移除掉
                            bbsDownloadMap.remove(userSingUrl);
                            // 如果目前还在播放状态,则直接接着播放
                            if (currentPlaying) {
                                if (currentSelectedPlayBbsInfo == null
                                        || ((currentSelectedPlayBbsInfo != null) && (currentSelectedPlayBbsInfo.signvoice
                                        .equals(userSingUrl)))) {
                                    // Looks the row up by URL in listData; a miss gives null,
                                    // which startPlayRecord ignores.
                                    JsonHistoryListUserBean.BasicsHistoryUserInfo info = updateBbsInfoAnimPlayStart(userSingUrl);
                                    startPlayRecord(info);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
                    break;
                // Playback has ended, so every row animation is switched off.
                case PLAY_OVER:
                    updateAllAnimStateStop();
                    break;
            }
        }
    };

    @Override
    public int getContentViewLayoutId() {
        return R.layout.who_see_me_activity;
    }


    @Override
    public BaseController getUIController() {
        // This fragment uses no controller.
        return null;
    }

    @Override
    public void initViewsUIController() {
        // Both actions stop playback through MyReceiver; the registration must be paired with the
        // unregister in onDestroy.
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velnetix.yuai.playing.calling");
        filter.addAction("com.velnetix.yuai.return_desktop");// 按home回到桌面接受广播
        getActivity().registerReceiver(myReceiver, filter);
    }

    @Override
    public void initViewsAndListeners() {
        // 初始化语音播放管理器
        m_soundManager = new MessageSoundManager();
        // Makes TrackEventActivated receive the player's state changes, which keep currentPlaying
        // accurate.
        m_soundManager.m_messageSoundListener = this;
        initView();
        // Loads the first page; key 0 makes the handler replace listData.
        httpRequestAccesHistoryList(0);
    }

    /**
     * 获取谁看过我的列表数据
     *
     * @param sortKey 起始页
     */
    public void httpRequestAccesHistoryList(long sortKey) {
        // Stored before the request so that the response handler can tell a first page from a
        // later one; isClick marks a request in flight and blocks retries from the empty view.
        this.sortkey = sortKey;
        isClick = true;
        ListRequestUtils.httpRequestAccesHistoryList(sortKey, 0, mHandler);
    }

    /**
     * UI组件初始化
     */
    private void initView() {
        // 无数据视图
        emptyLinearLayout = (LinearLayout) fragmentView.findViewById(R.id.list_empty);
        emptyFilureLayout = (LinearLayout) fragmentView.findViewById(R.id.load_failure_layout);
        emptyLoadingLayout = (LinearLayout) fragmentView.findViewById(R.id.loading_layout);
        loadProgress = (ProgressBar) fragmentView.findViewById(R.id.loading_icon);
        errorText = (TextView) fragmentView.findViewById(R.id.error_text);
        Drawable drawable = getResources().getDrawable(R.drawable.empty_load_state);
        loadProgress.setIndeterminateDrawable(drawable);
        // Tapping the empty or failure view retries the load through onClick and clickEmptyView.
        emptyLinearLayout.setOnClickListener(this);

        lv_community_list = (XListView) fragmentView.findViewById(R.id.lv_community_list);
        lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);// 禁止上下来回拉动滑动
        lv_community_list.setXListViewListener(this);
        lv_community_list.setPullLoadEnable(true); // 启用加载
        lv_community_list.setCacheColorHint(0);
        adapter = new AccesHistoryListAdapter(getActivity());
        adapter.setFastCallback(new FastCallBack() {

            @Override
            public void callback(int eventModel, Object ob) {
                // Event 1 with a row object toggles that row's voice; event 1 with any other
                // non-null object only redraws the list.
                if (ob != null) {
                    switch (eventModel) {
                        case 1: {
                            if (ob instanceof JsonHistoryListUserBean.BasicsHistoryUserInfo) {
                                JsonHistoryListUserBean.BasicsHistoryUserInfo info = (JsonHistoryListUserBean.BasicsHistoryUserInfo) ob;

                                if (info != null) {
                                    clickOpearSignUpdateState(info);
                                }
                            } else {
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        lv_community_list.setAdapter(adapter); // 填充数据
        // 设置item监听
        lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is reduced by one before the adapter is indexed, which matches one
                // row placed ahead of the data.
                JsonHistoryListUserBean.BasicsHistoryUserInfo basicsBBSInfo = adapter.getItem(position - 1);
                if (basicsBBSInfo != null) {
                    // Only a VIP level above zero opens the visitor's page with the id and
                    // converted user info; any other value shows the VIP prompt.
                    int vip = LoginUserSession.getInstance().getUserVip();
                    if (vip > 0) {
                        Bundle lookBundle = new Bundle();
                        lookBundle.putLong("personal_user_id", basicsBBSInfo.id);
                        lookBundle.putSerializable("personal_userinfo_key", LoginUserSession.conversionHistoryUserInfoToLookUserInfo(basicsBBSInfo));
                        AppUtils.startForwardActivity(getActivity(), LookPersonalHomePageActivity.class, false, lookBundle);
                        // Passing true resets playback state even if nothing is playing, so no row
                        // is still animating on return.
                        activityForwardStopPlay(true);
                    } else {
                        showDeleteMessageDialog();
                    }
                }
            }
        });
    }

    /**
     * 弹出开通VIP提示
     */
    public void showDeleteMessageDialog() {
        // Shows a dialog with a cancel button and a button that opens VIP sign-up; callback event
        // 1 stops playback and opens VipMembersActivity.
        ViewUtils.showCustomDialog(getActivity(),
                StringUtils.getResourcesString(R.string.btn_cancle), "开通VIP",
                "需要开通VIP才能和访客聊天,马上开通VIP,不错过每一次邂逅", new FastCallBack() {
                    @Override
                    public void callback(int eventModel, Object ob) {
                        if (eventModel == 1) {
                            // 如果正在播放,则停止掉
                            activityForwardStopPlay(true);
                            AppUtils.startForwardActivity(getActivity(), VipMembersActivity.class,
                                    false);
                        }
                    }
                });
    }

    /**
     * 点击图标,获取图标状态
     *
     * @param info
     */
    public void clickOpearSignUpdateState(JsonHistoryListUserBean.BasicsHistoryUserInfo info) {
        // 判断语音是否存在
        String signFileName = NetworkUtils.getNetUrlNameBy(info.signvoice);
        // The local file name is derived from the voice URL; startPlayRecord uses the same
        // derivation to locate the file later.
        boolean userSingnIsok = FileManager.checkFileIsExists(
                FileManager.FileType.Audio, signFileName);
        if (userSingnIsok) {
            // 第一次点击
            boolean isFrist = false;
            // No selection yet, so this click starts playback at once and is not treated as a
            // toggle.
            if (currentSelectedPlayBbsInfo == null) {
                isFrist = true;
                currentSelectedPlayBbsInfo = info;
            }
            // A second click on the selected voice toggles between stop and play; a click on a
            // different voice stops the old one and starts the new one.
            if (currentSelectedPlayBbsInfo.signvoice
                    .equals(info.signvoice)) {
                //暂停
                if (isFrist){
                    currentPlaying = true;
                    startPlayRecord(info);
                }else if (currentPlaying) {
                    // 停止当前播放的音频
                    stopPlayRecord();
                    currentPlaying = false;
                } else {
                    // 开始播放
                    currentPlaying = true;
                    startPlayRecord(info);
                }
            } else {
                // 停止当前播放的音频
                stopPlayRecord();
                // 播放当前点击播放的音频
                startPlayRecord(info);
                currentPlaying = true;
            }
            // 切换图标播放动画状态
            updatePlayAnimState(info);
            // Remembered so that the next click can be compared with it.
            currentSelectedPlayBbsInfo = info;
        } else {
            // The voice is not stored locally, so a download is started unless one is already
            // pending, and DOWN_SIGN_OK resumes playback if currentPlaying is still true then.
            if (NetworkUtils.isNetworkAvailable()) {
                // 判断集合中是否存在下载信息.不存在则开启下载
                if (!bbsDownloadMap.containsKey(info.signvoice)) {
                    SignDownloadUtils.downloadUserSign(info.signvoice, mHandler);// 下载
                }
                // 播放停止
                stopPlayRecord();
                // The condition reduces to: is the same row selected? For example, if row 7 is
                // selected and row 7 is clicked again, currentPlaying becomes false and the
                // pending play is cancelled; a click on row 9 sets it to true.
                if (!((currentSelectedPlayBbsInfo != null)
                        && ((currentSelectedPlayBbsInfo == null) || (currentSelectedPlayBbsInfo.id == info.id)))) {
                    currentPlaying = true;
                } else {
                    currentPlaying = false;
                }
                // 切换播放动画
                updatePlayAnimState(info);
                currentSelectedPlayBbsInfo = info;
            } else {
                // Offline: nothing is downloaded and the playback state stays as it was.
                showToast("网络不稳定,请稍后重试");
            }
        }
    }

    /**
     * 更新列表适配器播放动画状态
     */
    public synchronized void updatePlayAnimState(JsonHistoryListUserBean.BasicsHistoryUserInfo itemInfo) {
        // The clicked row's flag is flipped rather than set, so it stays correct only while the
        // flag tracks currentPlaying; every other row is cleared.
        List<JsonHistoryListUserBean.BasicsHistoryUserInfo> tempData = adapter.getListData();
        if (tempData != null && tempData.size() > 0) {
            // 遍历数据,切换点击项的播放动画,其余项停止动画
            for (int i = 0; i < tempData.size(); i++) {
                JsonHistoryListUserBean.BasicsHistoryUserInfo bbsInfo = tempData.get(i);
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
     * 页面跳转时,停止掉播放,
     *
     * @param isUpdateReadState
     */
    public void activityForwardStopPlay(boolean isUpdateReadState) {
        // true forces the reset; false only acts while something is playing.
        if ((currentPlaying) || isUpdateReadState) {
            stopPlayRecord();
            currentPlaying = false;
            currentSelectedPlayBbsInfo = null;
            // Clears all row animations because currentSelectedPlayBbsInfo is now null.
            updateAllAnimStateStop();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.list_empty:// 点击加载数据
                clickEmptyView();
                break;
        }
    }

    /**
     * 由页面销毁时,停止掉播放
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops only if playing, then unregisters the receiver registered in
        // initViewsUIController.
        activityForwardStopPlay(false);
        // 解注册
        if (myReceiver != null) {
            getActivity().unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }

    /**
     * 单击加载数据
     */
    public void clickEmptyView() {
        // Ignored while a request is in flight; retries from the current sortkey, which stays 0
        // until a page has loaded.
        if (!isClick) {
            emptyFilureLayout.setVisibility(View.GONE);
            emptyLinearLayout.setVisibility(View.VISIBLE);
            emptyLoadingLayout.setVisibility(View.VISIBLE);
            httpRequestAccesHistoryList(sortkey);
        }
    }

    /**
     * 点击事件标记
     */
    public boolean isClick = false;

    /**
     * 判断是否显示无网络视图
     */
    public void showEmptyView() {
        // An empty list, even after a successful but empty first response, shows the failure
        // layout with an offline or generic message; otherwise the list is shown.
        if (listData == null || listData.size() <= 0) {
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
        } else {
            emptyLinearLayout.setVisibility(View.GONE);
            lv_community_list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始播放语音
     *
     * @param bbsInfo
     */
    public void startPlayRecord(JsonHistoryListUserBean.BasicsHistoryUserInfo bbsInfo) {
        // Null rows and empty URLs are skipped; the file is played from the audio directory under
        // the name derived from its URL.
        if (bbsInfo != null && !StringUtils.stringEmpty(bbsInfo.signvoice)) {
            String singFilename = NetworkUtils
                    .getNetUrlNameBy(bbsInfo.signvoice);
            m_soundManager.playSoundByInternal(FileManager
                    .getInitModelFullDir(FileManager.FileType.Audio,
                            singFilename));
        }
    }

    /**
     * 停止播放语音
     */
    public void stopPlayRecord() {
        m_soundManager.stopSoundByInternal();
    }

    @Override
    public void RecordEventActivated(MessageSoundRecord record,
                                     boolean recordSuccess) {

    }

    @Override
    public void RecordTimerChange(MessageSoundRecord record, long time) {

    }

    @Override
    public void TrackEventActivated(MessageSoundTrack track, int playState) {
        // -1 and 2 are both treated as the end of playback and 1 as playback started; other states
        // are ignored.
        switch (playState) {
            case -1:
            case 2:
                currentPlaying = false;
                // The animation reset is posted to mHandler rather than done inside this callback.
                mHandler.sendEmptyMessage(PLAY_OVER);
                break;
            case 1:
                currentPlaying = true;
                break;
        }
    }

    /**
     * 根据url获取对应item
     *
     * @param signUrl
     */
    public JsonHistoryListUserBean.BasicsHistoryUserInfo updateBbsInfoAnimPlayStart(String signUrl) {
        // Returns the first row whose voice URL matches, or null for an empty URL, an empty list
        // or no match.
        if (!StringUtils.stringEmpty(signUrl) && listData != null
                && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                if (listData.get(i) != null) {
                    if (signUrl.equals(listData.get(i).signvoice)) {
                        return listData.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 停止播放,即播放完成后,将所有item的动画全部停止掉
     */
    public synchronized void updateAllAnimStateStop() {
        // Unlike updatePlayAnimState, this only clears flags and never sets one.
        List<JsonHistoryListUserBean.BasicsHistoryUserInfo> tempData = adapter.getListData();
        if (tempData != null && tempData.size() > 0) {
            // 遍历数据,停止所有播放动画
            for (int i = 0; i < tempData.size(); i++) {
                JsonHistoryListUserBean.BasicsHistoryUserInfo bbsInfo = tempData.get(i);
                if (bbsInfo != null) {
                    bbsInfo.isShowAnim = false;
                }
            }
            adapter.ResetListData(tempData);
        }
    }

    /**
     * 接受广播
     *
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions stop playback only if it is running.
            String action = intent.getAction();
            if ((!StringUtils.stringEmpty(action))) {
                if (("com.velnetix.yuai.playing.calling".equals(action))
                        || ("com.velnetix.yuai.return_desktop"
                        .equals(action))) {
                    activityForwardStopPlay(false);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the first page at once; the pull indicators are hidden after one second whether
        // or not the response has arrived.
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
        // Waits one second, requests the page after sortkey, and hides the indicator right away
        // without waiting for the response.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                httpRequestAccesHistoryList(sortkey);
                onLoad();
            }
        }, 1000);
    }

    /**
     * 停止刷新
     */
    public void onLoad() {
        lv_community_list.stopRefresh();
        lv_community_list.stopLoadMore();
        // Also updates the shown refresh time, read from AppSharedData for type 10.
        lv_community_list
                .setRefreshTime(AppSharedData.getRefreshTimeByType(10));// 刷新时间
    }

    /**
     * 是否按台home返回
     */
    @Override
    public void keyCodePressedHome() {
        // The home key stops playback only if it is running.
        activityForwardStopPlay(false);
    }

}
