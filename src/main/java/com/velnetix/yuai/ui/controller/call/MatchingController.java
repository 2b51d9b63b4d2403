/*
 * Drives the matching screen: while matching, the handler cycles a random avatar into
 * MatchingActivity, and a matched user's profile can be fetched. randomHeadRunnable reposts itself
 * every 2500 ms on mHandler until stopHeadImageAnimation removes it. currentSelectType picks which
 * avatar generator is used, and isNextCreate is false only for the very first update.
 * initUIHandler must run before any other method, because the runnable and the request both use
 * mHandler.
 */
package com.velnetix.yuai.ui.controller.call;

import android.os.Handler;
import android.os.Message;

import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.base.BaseRunnable;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.ui.activity.call.MatchingActivity;
import com.prirabex.voicegames.webapi.AccountApi;

public class MatchingController extends BaseController {

    private MatchingActivity matchingActivity;
    /**
     * Message codes begin at 2 here. They only need to be distinct within this handler.
     */
    private static final int GET_USERINFO_SUCCESS = 2;
    private static final int GET_USERINFO_FAILURE = 3;
    private Handler mHandler;
    /**
     * Avatar category read by each tick of randomHeadRunnable, and set by startHeadImageAnimation.
     */
    private int currentSelectType = 0;
    /**
     * Passed to the activity on each update. It is false for the first tick only, because nothing
     * resets it to false.
     */
    private boolean isNextCreate = false;
    
    public MatchingController(BaseActivity baseActivity) {
        super(baseActivity);
    }
    
    @Override
    public BaseActivity getActivity() {
        return matchingActivity;
    }
    
    @Override
    public void setBaseActivity(BaseActivity activity) {
        matchingActivity = (MatchingActivity) activity;
    }

    @Override
    public void initUIHandler() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case GET_USERINFO_SUCCESS:
                        if (msg.obj != null) {
                            JsonLookUserInfoBean userLoginInfo = (JsonLookUserInfoBean) msg.obj;
                            if (userLoginInfo != null) {
                                // The whole bean is passed on, so any null checks on its data are
                                // left to updateUserBaseInfo.
                                matchingActivity.updateUserBaseInfo(userLoginInfo);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }
    
    /**
     * 开始头像动画
     */
    public void startHeadImageAnimation(int selectType) {
        currentSelectType = selectType;
        // post runs the first update immediately on the handler's thread rather than after 2500
        // ms.
        mHandler.post(randomHeadRunnable);
    }
    
    /**
     * 停止头像动画
     */
    public void stopHeadImageAnimation(int selectedType) {
        // removeCallbacks drops every pending post of this runnable, so a single call stops the
        // cycle even if it was started more than once.
        mHandler.removeCallbacks(randomHeadRunnable);
    }
    
    Runnable randomHeadRunnable = new Runnable() {
        @Override
        public void run() {
            // The first tick after construction passes isNextCreate false, every later tick passes
            // true, and a restart after stopping still passes true.
            matchingActivity.updateUserRandomHead(randomCreateHeadImage(currentSelectType), isNextCreate);
            isNextCreate = true;
            // Reposting itself keeps the cycle going every 2500 ms until it is removed.
            mHandler.postDelayed(this, 2500);
        }
    };
    
    /**
     * 随机生成头像
     */
    public String randomCreateHeadImage(int userSex) {
        // Codes 0, 1 and 2 choose RandomGenerationMale, RandomGenerationFemale and
        // RandomGeneration. Any other value returns this empty string.
        String randomHead = "";
        if (userSex == 0) {
            randomHead = ImageUtils.RandomGenerationMale();
        } else if (userSex == 1) {
            randomHead = ImageUtils.RandomGenerationFemale();
        } else if (userSex ==2) {
            randomHead = ImageUtils.RandomGeneration();
        }
        return randomHead;
    }
    
    /**
     * 查看对方用户信息
     * @param friendID
     */
    public void getUserBasicsInfo(final long friendID) {
        if (friendID <= 0) {
            // Non-positive ids return silently, unlike the call controllers, which log them.
            return;
        }
        asynCall(new BaseRunnable() {
            @Override
            protected void onRunning() {
                //请求网络
                String requestResult = AccountApi.getInstance().getLookUserInfo(friendID);
                // The listener runs from inside onRunning and reaches the UI only by sending a
                // message to mHandler.
                ResponseParse.getInstance().parseJsonData(requestResult, JsonLookUserInfoBean.class,
                            new ResponseListener() {
                                
                                @Override
                                public void requestSuccess(Object result) {
                                    Message msg = new Message();
                                    msg.what = GET_USERINFO_SUCCESS;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                                
                                @Override
                                public void requestFailure(int errorCode, String failureStr) {
                                    Message msg = new Message();
                                    msg.what = GET_USERINFO_FAILURE;
                                    msg.obj = failureStr;
                                    mHandler.sendMessage(msg);
                                }
                            });
            }

            @Override
            protected void onException(Exception e) {
                // Exceptions and parse failures both post GET_USERINFO_FAILURE, which the handler
                // ignores.
                mHandler.sendEmptyMessage(GET_USERINFO_FAILURE);
            }
        });
    }
    
    
}
