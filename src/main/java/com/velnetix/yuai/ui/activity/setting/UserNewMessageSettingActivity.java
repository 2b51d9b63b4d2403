/*
 * Shows four on/off switches for new-message alerts: message, notification, sound and vibration.
 * Their saved values are read per user from AppSharedData, keyed by the current user id and a type
 * number from 0 to 3. Each tap flips one of the four boolean fields, redraws its image and passes
 * all four current values to UserNewMessageController. The fields here are therefore the state
 * every update is built from.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.view.View;
import android.widget.ImageView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.ui.controller.setting.UserNewMessageController;
import com.velnetix.yuai.ui.view.CustomTitleBar;

/**
 *
 * <p>
 * 该界面是为了新消息通知
 */
public class UserNewMessageSettingActivity extends BaseActivity implements
        View.OnClickListener {

    private CustomTitleBar titleBar;
    /**
     * Created in initViewsUIController and returned by getUIController; it receives every switch
     * change.
     */
    private UserNewMessageController msgController;

    private ImageView switchMsg;
    private ImageView switchNotify;
    private ImageView switchVoice;
    private ImageView switchVibration;

    /**
     * In-memory copy of each switch. They are loaded once in initViewsAndListeners and then
     * changed only by taps, and all four are sent together on every change.
     */
    private boolean msgSelected;
    private boolean notifySelected;
    private boolean voiceSelected;
    private boolean vibrationSelected;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.setting_push_notify_activity;
    }

    @Override
    public void initViewsUIController() {
        msgController = new UserNewMessageController(this);
    }

    @Override
    public BaseController getUIController() {
        return msgController;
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
        switchMsg = (ImageView) findViewById(R.id.msg_image);
        switchNotify = (ImageView) findViewById(R.id.notify_image);
        switchVoice = (ImageView) findViewById(R.id.voice_iamge);
        switchVibration = (ImageView) findViewById(R.id.zhendong_iamge);

        switchMsg.setOnClickListener(this);
        switchNotify.setOnClickListener(this);
        switchVoice.setOnClickListener(this);
        switchVibration.setOnClickListener(this);

        // 类型: 0 消息, 1 通知, 2 声音, 3 震动
        msgSelected = AppSharedData.getPushNotifySelectType(
                LoginUserSession.getInstance().getUserId(),
                0);
        notifySelected = AppSharedData.getPushNotifySelectType(
                LoginUserSession.getInstance().getUserId(),
                1);
        voiceSelected = AppSharedData.getPushNotifySelectType(
                LoginUserSession.getInstance().getUserId(),
                2);
        vibrationSelected = AppSharedData.getPushNotifySelectType(
                LoginUserSession.getInstance().getUserId(),
                3);

        updateSwitchBtnState(switchMsg, msgSelected);
        updateSwitchBtnState(switchNotify, notifySelected);
        updateSwitchBtnState(switchVoice, voiceSelected);
        updateSwitchBtnState(switchVibration, vibrationSelected);

    }

    /**
     * The pressed image means on and the normal image means off; this is the only place the four
     * images are set.
     */
    public void updateSwitchBtnState(ImageView switchImage, boolean isSelected) {
        if (isSelected) {
            switchImage.setImageResource(R.drawable.btn_setting_switch_pressed);
        } else {
            switchImage.setImageResource(R.drawable.btn_setting_switch_normal);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.msg_image:
                // Same as negating the flag: false becomes true and true becomes false.
                msgSelected = !msgSelected ? true : false;
                updateSwitchBtnState(switchMsg, msgSelected);

                // Sends all four values, not just the changed one, so the controller always gets
                // the full set with the new value in place. The three other cases below follow the
                // same pattern.
                msgController
                        .updateNewMessageStateIpl(msgSelected, notifySelected,
                                voiceSelected, vibrationSelected);

                break;
            case R.id.notify_image:
                notifySelected = !notifySelected ? true : false;
                updateSwitchBtnState(switchNotify, notifySelected);

                msgController
                        .updateNewMessageStateIpl(msgSelected, notifySelected,
                                voiceSelected, vibrationSelected);

                break;
            case R.id.voice_iamge:
                voiceSelected = !voiceSelected ? true : false;
                updateSwitchBtnState(switchVoice, voiceSelected);

                msgController
                        .updateNewMessageStateIpl(msgSelected, notifySelected,
                                voiceSelected, vibrationSelected);

                break;
            case R.id.zhendong_iamge:
                vibrationSelected = !vibrationSelected ? true : false;
                updateSwitchBtnState(switchVibration, vibrationSelected);

                msgController
                        .updateNewMessageStateIpl(msgSelected, notifySelected,
                                voiceSelected, vibrationSelected);

                break;
        }
    }

    @Override
    public void keyCodePressedHome() {

    }
}
