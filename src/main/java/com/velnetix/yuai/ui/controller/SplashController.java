/*
 * Runs the splash screen's background work: a one-time desktop shortcut setup and login requests
 * whose results come back as Handler messages. mHandler is only assigned in initUIHandler, so that
 * method must run before userLoginHttpIpl or userThirdLoginHttpIpl, or they hand LoginUserSession
 * a null handler. The handler then routes login success and failure messages to the SplashActivity
 * stored by setBaseActivity.
 */
package com.velnetix.yuai.ui.controller;

import android.os.Handler;
import android.os.Message;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.base.BaseRunnable;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.ui.SplashActivity;

public class SplashController extends BaseController {

    
    public static final String TAG = "SplashController";
    private SplashActivity splashActivity;
    private Handler mHandler ;
    
    public SplashController(BaseActivity baseActivity) {
        super(baseActivity);
    }
    
    
    @Override
    public BaseActivity getActivity() {
        return splashActivity;
    }
    
    @Override
    public void setBaseActivity(BaseActivity activity) {
        splashActivity = (SplashActivity) activity;
    }

    @Override
    public void initUIHandler() {
        // Built without an explicit Looper, so the callback runs on the thread that called
        // initUIHandler.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // 登录成功
                    case LoginUserSession.LOGIN_SUCCESS:
                        // A success message with no obj is dropped, and obj must be an Integer or
                        // the cast throws.
                        if (msg.obj != null) {
                            int loginState = (Integer) msg.obj;
                            splashActivity.backGroundLoginSuccess(loginState);
                        }
                        break;
                    // 登录失败
                    case LoginUserSession.LOGIN_FAILURE:
                        // Unlike success, failure is always forwarded: the text is null when no
                        // obj was sent, and arg1 is passed as the second argument.
                        String failureStr = null;
                        if (msg.obj != null) {
                            failureStr = String.valueOf(msg.obj);
                        }
                        splashActivity.backGroundLoginFafilure(failureStr , msg.arg1);
                        break;
                    default:
                        break;
                }
                // Returning true marks every message as handled, including unknown codes.
                return true;
            }
        });
    }
    
    /**
     *  初始化app 初始的相关操作
     */
    public void initApp() {
        asynCall(new BaseRunnable() {
            @Override
            protected void onRunning() {
                // The flag is recorded before the shortcut work, so if deletion or creation
                // throws, the shortcut is not attempted again on a later launch.
                boolean isCreate = AppSharedData.createDeskShortCut();
                if (!isCreate) {
                    AppSharedData.setDeskShortCut();
                    //创建快捷方式
                    AppUtils.delShortcut(splashActivity, splashActivity.getPackageName(), 
                            StringUtils.getResourcesString(R.string.app_name), splashActivity.getLocalClassName());
                    // Any shortcut with the app name and this activity is removed first, so
                    // creation doesn't stack a second icon.
                    AppUtils.createDeskShortCut(splashActivity, StringUtils.getResourcesString(R.string.app_name),
                            R.drawable.app_icon, SplashActivity.class);
                }
            }
            @Override
            protected void onException(Exception e) {
                e.printStackTrace();
            }
        });
    }
    
    /**
     * 后台进行登录操作
     * @param userMobile 手机号码
     * @param userPassword 密码
     */
    public void userLoginHttpIpl(String userMobile, String userPassword) {
        // The login outcome is delivered asynchronously to mHandler as LOGIN_SUCCESS or
        // LOGIN_FAILURE.
        LoginUserSession.startLogin(userMobile, userPassword, mHandler);
    }
    
    /**
     * 第三方登录的登录
     * @param openID 登录ID
     * @param loginType 类型
     */
    public void userThirdLoginHttpIpl(String openID, int loginType) {
        LoginUserSession.startThirdLogin(openID, loginType, mHandler);
    }
    
}
