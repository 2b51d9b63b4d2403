/*
 * A screen holding three VIP-only privacy toggles and a button to become a VIP. At setup each
 * toggle's state is read from per-user storage by a numeric key, 0 to 2, and drawn as an on or off
 * image. A tap first checks VIP status; non-VIPs get a dialog offering VipMembersActivity, while
 * VIPs see the toggle flip and the state sent to VipSettingController. The controller always
 * receives all three current values, not just the one that changed.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.view.View;
import android.widget.ImageView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.controller.setting.VipSettingController;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyButton;

/**
 * VipSettingActivity
 * VIP会员中各项设置
 */
public class VipSettingActivity extends BaseActivity implements View.OnClickListener {
    // titleBar
    private CustomTitleBar titleBar;
    // 开通Vip
    private MyButton startVipButton;
    // 本城是否隐身
    private ImageView switchLocal;
    // 匿名状态
    private ImageView switchNiming;
    // 排行版隐藏
    private ImageView switchPaihang;
    //三个设置状态
    private boolean localSelected;
    /**
     * Together with localSelected, these hold the in-memory state of the three toggles; onClick
     * flips them and sends them to the controller.
     */
    private boolean nimingSelected;
    private boolean paihangSelected;
    //Controller
    private VipSettingController msgController;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.setting_vip_activity;
    }


    @Override
    public void keyCodePressedHome() {
    }


    @Override
    public void initViewsUIController() {
        // The controller built here is returned by getUIController and used in onClick, so it must
        // exist before any toggle is tapped.
        msgController = new VipSettingController(this);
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
        //开通VIP
        startVipButton = (MyButton) findViewById(R.id.start_vip_button);
        startVipButton.setOnClickListener(this);
        //判断是否显示不显示开通Vip按钮
        if (LoginUserSession.getInstance().getUserVip() > 0) {
            startVipButton.setVisibility(View.GONE);
        } else {
            startVipButton.setVisibility(View.VISIBLE);
        }
        // 本城是否隐身
        switchLocal = (ImageView) findViewById(R.id.select_local);
        // 匿名状态
        switchNiming = (ImageView) findViewById(R.id.select_niming);
        //排行版隐藏
        switchPaihang = (ImageView) findViewById(R.id.select_yangshen);
        //设置点击事件
        switchLocal.setOnClickListener(this);
        switchNiming.setOnClickListener(this);
        switchPaihang.setOnClickListener(this);
        //本城隐身状态
        localSelected = AppSharedData.getVipSettingType(LoginUserSession.getInstance().getUserId(), 0);
        //匿名状态
        nimingSelected = AppSharedData.getVipSettingType(LoginUserSession.getInstance().getUserId(), 1);
        //排行显示
        paihangSelected = AppSharedData.getVipSettingType(LoginUserSession.getInstance().getUserId(), 2);
        //更新Switch控件
        updateSwitchBtnState(switchLocal, localSelected);
        updateSwitchBtnState(switchNiming, nimingSelected);
        updateSwitchBtnState(switchPaihang, paihangSelected);
    }

    //更新State
    public void updateSwitchBtnState(ImageView imageView, boolean isSelected) {
        // The pressed drawable stands for "on" and the normal drawable for "off".
        if (isSelected) {
            imageView.setImageResource(R.drawable.btn_setting_switch_pressed);
        } else {
            imageView.setImageResource(R.drawable.btn_setting_switch_normal);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //开通VIP会员
            case R.id.start_vip_button:
                AppUtils.startForwardActivity(this, VipMembersActivity.class, false);
                break;
            case R.id.select_local:
                //首先检查是否是VIP会员
                if (checkUserIsVip()) {
                    // The flag is flipped and redrawn before sending, so the controller gets the
                    // new value along with the other two unchanged ones, e.g. turning local on
                    // with the others off sends (true, false, false).
                    localSelected = !localSelected;
                    updateSwitchBtnState(switchLocal, localSelected);
                    msgController.updateUserVipStateIpl(localSelected, nimingSelected, paihangSelected);
                }
                break;
            case R.id.select_niming:
                if (checkUserIsVip()) {
                    nimingSelected = !nimingSelected;
                    updateSwitchBtnState(switchNiming, nimingSelected);
                    msgController.updateUserVipStateIpl(localSelected, nimingSelected, paihangSelected);
                }
                break;
            case R.id.select_yangshen:
                if (checkUserIsVip()) {
                    paihangSelected = !paihangSelected;
                    updateSwitchBtnState(switchPaihang, paihangSelected);
                    msgController.updateUserVipStateIpl(localSelected, nimingSelected, paihangSelected);
                }
                break;
        }
    }


    /**
     * 检查是否是VIP会员，不是则提示开通
     */
    public boolean checkUserIsVip() {
        // Besides returning the result, this shows the upgrade dialog when the user is not a VIP,
        // so callers need no dialog of their own.
        boolean vipStatus = false;
        //首先检测是不是VIP
        if (LoginUserSession.getInstance().getUserVip() > 0) {
            vipStatus = true;
        } else {
            //显示下开通Vip会员
            showStartVipDialog();
        }
        return vipStatus;
    }

    /**
     * 弹出开通VIP
     */
    public void showStartVipDialog() {
        // Cancel or "开通VIP"; only eventModel 1 in the callback opens the package list.
        ViewUtils.showCustomDialog(this, StringUtils.getResourcesString(R.string.btn_cancle), "开通VIP", "需要开通语爱会员才能开启此特权", new FastCallBack() {
            @Override
            public void callback(int eventModel, Object ob) {
                if (eventModel == 1) {
                    AppUtils.startForwardActivity(VipSettingActivity.this, VipMembersActivity.class, false);
                }
            }
        });
    }
}
