/*
 * A settings screen that links to the sub-settings screens and offers logout.
 * initViewsAndListeners binds the views and registers this activity as the click listener for
 * every row. onResume refreshes the do-not-disturb label from the per-user stored value. onClick
 * routes each tap by view id, and logout goes through a confirmation dialog before anything
 * happens.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.activity.user.AppStartActivity;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyTextView;

/**
 * 此Activity是是用户的设置页面，有一些常用设置，也有关于和退出的，退出用户都是在这边。
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener {

    // titleBar
    private CustomTitleBar titleBar;
    // 勿打扰状态显示
    private MyTextView privateText;

    // 新消息通知
    private LinearLayout messageNotiyLayout;

    // 勿打扰
    private LinearLayout noDisturbLayout;

    // Vip设置
    private LinearLayout vipSettingLayout;

    // 黑名单
    private LinearLayout blackListLayout;

    // 关于
    private LinearLayout aboutAppLayout;

    // 退出软件
    private TextView loginOutText;


    @Override
    public int getContentViewLayoutId() {
        return R.layout.user_setting_layout;
    }


    @Override
    public void keyCodePressedHome() {
    }


    @Override
    public void initViewsUIController() {
    }


    @Override
    public BaseController getUIController() {
        // No controller is used here; initViewsUIController is left empty to match this null.
        return null;
    }


    @Override
    public void initViewsAndListeners() {
        titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
        // The title bar's back action closes this screen whatever event code it reports.
        titleBar.setShowBackTitle(new FastCallBack() {
            @Override
            public void callback(int eventModel, Object ob) {
                finish();
            }
        });
        // Only looked up here; its text is set in onResume, not at setup.
        privateText = (MyTextView) findViewById(R.id.private_text);
        //VIP设置
        vipSettingLayout = (LinearLayout) findViewById(R.id.vip_setting_layout);
        // Every row shares this activity as listener, so onClick must tell them apart by view id;
        // a new row needs both a listener here and a case there.
        vipSettingLayout.setOnClickListener(this);
        // 新消息通知
        messageNotiyLayout = (LinearLayout) findViewById(R.id.jpush_notif);
        messageNotiyLayout.setOnClickListener(this);
        //不受打扰
        noDisturbLayout = (LinearLayout) findViewById(R.id.no_disturb_layout);
        noDisturbLayout.setOnClickListener(this);
        // 黑名单
        blackListLayout = (LinearLayout) findViewById(R.id.black_list_layout);
        blackListLayout.setOnClickListener(this);
        // 关于
        aboutAppLayout = (LinearLayout) findViewById(R.id.about_layout);
        aboutAppLayout.setOnClickListener(this);
        // 退出登录
        loginOutText = (TextView) findViewById(R.id.login_out_text);
        loginOutText.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //更新勿打扰状态显示
        int selectType = AppSharedData.getDontDisturbSettingType(LoginUserSession.getInstance().getUserId());
        // Maps 0, 1 and 2 to the three labels, e.g. a stored 1 shows "陌生人". Any other value leaves
        // whatever text the view already had.
        if (selectType == 0) {
            privateText.setText("未开启");
        } else if (selectType == 1) {
            privateText.setText("陌生人");
        } else if (selectType == 2) {
            privateText.setText("所有人");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vip_setting_layout:
                AppUtils.startForwardActivity(this, VipSettingActivity.class, false);
                break;
            // 更新新消息通知
            case R.id.jpush_notif:
                AppUtils.startForwardActivity(this, UserNewMessageSettingActivity.class, false);
                break;
            // 勿打扰
            case R.id.no_disturb_layout:
                AppUtils.startForwardActivity(this, DontDisturbSettingActivity.class, false);
                break;
            // 黑名单
            case R.id.black_list_layout:
                AppUtils.startForwardActivity(this, BlackListActivity.class, false);
                break;
            // 进入自己的关于
            case R.id.about_layout:
                AppUtils.startForwardActivity(this, AboutActivity.class, false);
                break;
            // 退出登录
            case R.id.login_out_text:
                // Logout is not immediate; it waits for the dialog's answer.
                exitAppDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 退出应用程序的Dialog弹出提示框
     */
    public void exitAppDialog() {
        // Shows a two-button confirmation dialog; the outcome arrives later through the callback
        // as eventModel.
        ViewUtils.showCustomDialog(UserSettingActivity.this, "取消", "退出", "确定要退出吗？", "退出后,下次登录软件需要您手动输入账号和密码", new FastCallBack() {
            @Override
            public void callback(int eventModel, Object ob) {
                // Only eventModel 1 leads to logout; any other value closes the dialog with no
                // effect.
                if (eventModel == 1) {
                    // The start screen is launched before exitApp is called, and with true as the
                    // last argument where every other navigation here passes false.
                    AppUtils.startForwardActivity(UserSettingActivity.this, AppStartActivity.class, true);
                    AppContext.getInstance().getApplication().exitApp();
                }
            }
        });
    }

}
