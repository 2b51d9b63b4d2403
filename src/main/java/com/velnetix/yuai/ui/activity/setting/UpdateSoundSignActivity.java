/*
 * Records, plays back and uploads a voice signature. The activity holds the views and a button
 * state, while UpdateSoundSignController does the recording, playback and upload. The public
 * methods recorderIng, playing, playOver, setRecorderProgress, showUploadSuccess and others take
 * progress and results into the UI. A new recording is kept in the audio file
 * recorder_sign_temp.g729 until saveRecordSign uploads it, while an earlier signature is the audio
 * file named by the Recorder_NAME extra. Leaving with a new recording asks whether to discard it,
 * and a broadcast with the mute-check action cancels a running recording.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.media.CallAudioVolume;
import com.velnetix.yuai.net.utils.SignDownloadUtils;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.controller.setting.UpdateSoundSignController;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.seekbar.outside.SeekCircle;
import com.velnetix.yuai.ui.view.seekbar.within.CircleSeekBar;

/**
 *
 * <p>
 * 指的时更改录音签名
 */
public class UpdateSoundSignActivity extends BaseActivity implements
        View.OnClickListener {

    private CustomTitleBar titleBar;
    private ImageView btn_recorder;
    private ImageView btn_recorderIng;
    private ImageView btn_play;
    /**
     * Created in initViewsUIController and returned by getUIController. Every button and lifecycle
     * step below calls into it.
     */
    private UpdateSoundSignController signController = null;
    private LinearLayout recorderlayout;
    private View splitLine;
    private TextView tv_recodeTime;

    private SeekCircle recorderProgress = null;
    private CircleSeekBar playerProgress = null;
    private TextView showTips;
    /**
     * Read from Recorder_TYPE_KEY. When 1, a missing local file is downloaded on start, and saving
     * without a new recording requires that local copy.
     */
    private int recorderType = 0;
    /**
     * Last state given to showBtnState: 1 ready to record, 2 recording, 3 playing, 4 recording
     * available. onStop uses 3 to decide how to stop playback.
     */
    private int btnState = 0;
    /**
     * File name of the existing signature in audio storage; null or empty means there is none.
     */
    private String recorderName = null;
    public static final String Recorder_TYPE_KEY = "recorder_type";
    public static final String Recorder_NAME = "recorder_name";
    public static final String From_SEX_key = "select_sex";

    /**
     * Passed to setResult as the result code after a successful upload.
     */
    public static final int Request_Sign_CODE = 1003;
    private MyReceiver myReceiver;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.user_soundsign_activity;
    }

    @Override
    public void initViewsUIController() {
        // Must run before initViewsAndListeners, which reads the recorderType and recorderName set
        // here.
        signController = new UpdateSoundSignController(this);

        recorderType = getIntent().getIntExtra(Recorder_TYPE_KEY, 0);
        recorderName = getIntent().getStringExtra(Recorder_NAME);

        // The speaker is set to the inverse of getCurrentEarphoneState, so a true earphone state
        // turns the speaker off.
        boolean state = CallAudioVolume.Instance().getCurrentEarphoneState();
        CallAudioVolume.Instance().setSpeakerState(!state);

        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velnetix.yuai.record_sound_mute_check_action");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(myReceiver, filter);
    }

    @Override
    public BaseController getUIController() {
        return signController;
    }

    @Override
    public void initViewsAndListeners() {
        recorderlayout = (LinearLayout) findViewById(R.id.reset_record_layout);
        recorderlayout.setOnClickListener(this);

        splitLine = findViewById(R.id.split_view);

        showTips = (TextView) findViewById(R.id.record_show_tips);
        titleBar = (CustomTitleBar) findViewById(R.id.title_layout);

        titleBar.setShowBackTitleRightText(new FastCallBack() {

            @Override
            public void callback(int eventModel, Object ob) {
                // 0: 返回, 1: 右侧按钮
                switch (eventModel) {
                    case 0:
                        leaveOrAskToSave();
                        break;
                    case 1:
                        saveRecordSign();
                        break;
                }
            }
        }, StringUtils.getResourcesString(R.string.update_pwd_save));


        btn_recorder = (ImageView) findViewById(R.id.start_recorder_btn);

        btn_recorderIng = (ImageView) findViewById(R.id.start_recordering_btn);
        btn_play = (ImageView) findViewById(R.id.start_play_btn);
        btn_recorder.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_recorderIng.setOnClickListener(this);

        tv_recodeTime = (TextView) findViewById(R.id.show_recode_time);

        recorderProgress = (SeekCircle) findViewById(R.id.recorder_progress);

        playerProgress = (CircleSeekBar) findViewById(R.id.play_progress);

        // Both circles only display progress. Consuming every touch keeps the user from dragging
        // them.
        recorderProgress.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        playerProgress.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Start state: no name gives state 1, and a local file gives state 4 with its length
        // shown. With no local file, type 1 shows state 1 and starts a download, and any other
        // type just shows state 1.
        if (StringUtils.stringEmpty(recorderName)) {
            showBtnState(1);

        } else {
            // 先判断本地是否有录制的语音
            boolean recorderFileExists = FileManager.checkFileIsExists(FileManager.FileType.Audio, recorderName);

            if (recorderFileExists || recorderType == 1) {
                if (recorderFileExists) {
                    showAlreadUploadSign();

                } else {
                    showBtnState(1);

                    // This is always true here, because the outer test passed without a local
                    // file.
                    if (recorderType == 1) {
                        // 下载
                        SignDownloadUtils.downloadUserSign(recorderName, null);
                    }
                }
            } else {
                showBtnState(1);
            }
        }
    }

    // 显示播放操作
    public void showAlreadUploadSign() {
        showBtnState(4);
        // 直接算出录音播放的时间和进度条
        long recorderLenth = FileManager.fileSize(recorderName);
        signController.setRecorderLenthTime((int) recorderLenth);
        // The cast comes before the division, so this is integer maths: length 6 gives 600 / 15 =
        // 40, length 7 gives 700 / 15 = 46, and length 15 gives 100.
        recorderProgress
                .setProgress((int) (100 * recorderLenth) / 15);
        tv_recodeTime.setText(String.valueOf((int) recorderLenth));
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.title_back:
                leaveOrAskToSave();
                break;
            case R.id.start_recorder_btn:
                showBtnState(2);
                signController.startRecorder();

                break;
            case R.id.start_recordering_btn:
                // This button is also shown during playback (state 3), so one tap ends either
                // recording or playback. stopRecord gets true here and false on the cancel paths.
                signController.stopRecord(true);
                signController.stopPlaySound();
                showBtnState(4);
                break;
            case R.id.start_play_btn:
                // 播放录音签名的文件 如果生成是新的录音文件，否则播放老的录音做名

                boolean beforeSaveFile = FileManager.checkFileIsExists(FileManager.FileType.Audio,
                        recorderName);

                // 先判断本地是否有录制的语音
                if (signController.isExitsNewRecorder() || !beforeSaveFile) {
                    // 本地有临时的文件要播放

                    boolean tempIsExits = FileManager.checkFileIsExists(
                            FileManager.FileType.Audio,
                            "recorder_sign_temp.g729");

                    if (tempIsExits) {

                        signController.startPlayRecord("recorder_sign_temp.g729");

                    }

                } else {
                    if (beforeSaveFile) {
                        signController.startPlayRecord(recorderName);
                    }

                }

                break;
            // Re-record link, visible only in state 4. It starts over just like the record button.
            case R.id.reset_record_layout:
                showBtnState(2);
                signController.startRecorder();
                break;

        }

    }

    public void saveRecordSign() {

        // A new recording is uploaded from the temp file behind a progress dialog. The outcome
        // arrives through showUploadSuccess or showUploadFailure, and both close the dialog.
        if (signController.isExitsNewRecorder()) {

            if (!NetworkUtils.isNetworkAvailable()) {
                showToast(R.string.net_disconnect_error);

            } else {
                showProgressDialog(StringUtils.getResourcesString(R.string.reg_submitting), true);

                signController.uploadRecorderIpl("recorder_sign_temp.g729");
            }

        } else {

            // Without a new recording there is nothing to upload, so the screen closes with no
            // result. The exception is when recorderType is 1 and the local file named by
            // LoginUserSession.getMyNetRecorderName() is missing; then a failure toast shows and
            // the screen stays.
            boolean myRecorderFileIsExit = FileManager
                    .checkFileIsExists(FileManager.FileType.Audio,
                            LoginUserSession.getMyNetRecorderName());
            if (!myRecorderFileIsExit && recorderType == 1) {
                showToast(R.string.sign_recorder_failure);
            } else {
                finish();
            }
        }
    }

    public void showUploadSuccess() {
        cancelProgressDialog();
        showToast("签名设置成功");

        Intent intent = new Intent();
        // The result carries no data; the caller learns from code 1003 alone that the signature
        // changed.
        setResult(Request_Sign_CODE, intent);
        finish();
    }

    public void showUploadFailure(String message) {
        cancelProgressDialog();

        // A null or empty message closes the dialog silently and keeps the screen open for another
        // try.
        if (!StringUtils.stringEmpty(message)) {
            showToast(message);
        }
    }

    public void playStopUpdateUI() {

        // Resets the playback circle to the start and returns to state 4.
        signController.stopPlaySound();
        playerProgress.setProgress(0);
        showBtnState(4);
    }

    public void showTimeShort() {
        showToast(R.string.sign_recorder_short_text);
        // A recording that is too short falls back to showing the saved signature file named by
        // recorderName.
        showAlreadUploadSign();
    }

    public void recorderIng(float recodeTime) {
        showTips.setText("正在录音...");

        // Shown as a whole number with the fraction dropped, so 3.7 shows "3".
        tv_recodeTime.setText(String.valueOf((int) recodeTime));
    }

    /**
     * 播放结束更新UI
     */
    public void playOver(final float recodeTime) {

        // Posted to the UI thread, so this method and playing() may be called from any thread. A
        // time of -1 leaves the shown time unchanged.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                showBtnState(4);
                if (recodeTime != -1) {
                    tv_recodeTime.setText(String.valueOf((int) recodeTime));
                }
            }
        });
    }

    public void playing() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                showBtnState(3);
            }
        });

    }

    /**
     * Drives both circles with one value. setPlayPregress moves only the playback circle.
     */
    public void setRecorderProgress(int progress) {
        playerProgress.setProgress(progress);
        recorderProgress.setProgress(progress);
    }

    public void setPlayPregress(int progress) {

        playerProgress.setProgress(progress);
    }

    public void updateVoiceValue(double voiceValue) {

    }

    /**
     * Only one of the three central buttons is visible in each state. The title buttons are hidden
     * only while recording (state 2), so the user can neither leave nor save mid-recording from
     * the title bar. The re-record link and divider show only in state 4. A value outside 1 to 4
     * is still stored in btnState but changes no view.
     */
    public void showBtnState(int state) {
        btnState = state;

        // 显示录音状态
        switch (state) {
            case 1:
                titleBar.setLeftButtonShowState(View.VISIBLE);
                titleBar.setRigthButtonShowState(View.VISIBLE);

                showTips.setText("点击录音...");
                btn_recorder.setVisibility(View.VISIBLE);
                btn_play.setVisibility(View.GONE);
                btn_recorderIng.setVisibility(View.GONE);

                recorderlayout.setVisibility(View.INVISIBLE);
                splitLine.setVisibility(View.INVISIBLE);

                break;
            case 2:
                titleBar.setLeftButtonShowState(View.GONE);
                titleBar.setRigthButtonShowState(View.GONE);

                showTips.setText("正在录音...");
                btn_recorderIng.setVisibility(View.VISIBLE);
                btn_recorder.setVisibility(View.GONE);
                btn_play.setVisibility(View.GONE);

                recorderlayout.setVisibility(View.INVISIBLE);
                splitLine.setVisibility(View.INVISIBLE);

                break;
            case 3:
                titleBar.setLeftButtonShowState(View.VISIBLE);
                titleBar.setRigthButtonShowState(View.VISIBLE);

                showTips.setText("正在播放...");
                btn_recorderIng.setVisibility(View.VISIBLE);
                btn_recorder.setVisibility(View.GONE);
                btn_play.setVisibility(View.GONE);

                recorderlayout.setVisibility(View.INVISIBLE);
                splitLine.setVisibility(View.INVISIBLE);

                break;

            case 4:
                titleBar.setLeftButtonShowState(View.VISIBLE);
                titleBar.setRigthButtonShowState(View.VISIBLE);

                showTips.setText("");
                btn_play.setVisibility(View.VISIBLE);
                btn_recorderIng.setVisibility(View.GONE);
                btn_recorder.setVisibility(View.GONE);

                recorderlayout.setVisibility(View.VISIBLE);
                splitLine.setVisibility(View.VISIBLE);

                break;
        }

    }

    /**
     * Recording is stopped with false and playback is halted before deciding. A new recording
     * brings up the discard dialog; otherwise the screen closes at once.
     */
    private void leaveOrAskToSave() {
        signController.stopRecord(false);
        signController.stopPlaySound();

        if (signController.isExitsNewRecorder()) {
            showSaveDialog();
        } else {
            finish();
        }
    }

    /**
     * 显示是否放弃对话框
     */
    public void showSaveDialog() {
        ViewUtils.showCustomDialog(this,
                StringUtils.getResourcesString(R.string.btn_cancle),
                StringUtils.getResourcesString(R.string.btn_save),
                "是否放弃当前语音签名?", new FastCallBack() {

                    @Override
                    public void callback(int eventModel, Object ob) {
                        // Only event 1 deletes the temp recording and closes. Any other event
                        // keeps the screen and the recording.
                        if (eventModel == 1) {
                            // 确定

                            FileManager.deleteFileByName(FileManager.FileType.Audio,
                                    "recorder_sign_temp.g729");
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // When the screen leaves the foreground during playback, the UI is also reset to state 4
        // with progress 0. In other states playback is just stopped.
        if (btnState == 3) {
            playStopUpdateUI();
        } else {
            signController.stopPlaySound();
        }

    }

    @Override
    protected void onDestroy() {

        // Stops any recording or playback before the receiver is released. The null check and
        // reset make the unregister run only once.
        signController.stopRecord(false);
        signController.stopPlaySound();

        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean value = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With a new recording the back key is consumed (value stays true) and the discard
                // dialog decides. Otherwise normal back handling runs.
                if (signController.isExitsNewRecorder()) {
                    showSaveDialog();
                } else {
                    value = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                value = super.onKeyDown(keyCode, event);
                break;
        }

        return value;
    }

    @Override
    public void finish() {

        super.finish();
        overridePendingTransition(0, R.anim.activity_close);

    }

    @Override
    public void keyCodePressedHome() {

    }

    /**
     * An inner class, so it can reach this activity's controller and progress views.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On the mute-check action it shows the warning, cancels the recording with false and
            // resets both circles to 0.
            if (!StringUtils.stringEmpty(action) && "com.velnetix.yuai.record_sound_mute_check_action".equals(action)) {
                ViewUtils.showCheckMuteDialog(UpdateSoundSignActivity.this);

                // 录音取消
                signController.stopRecord(false);

                setRecorderProgress(0);
            }

        }
    }
}
