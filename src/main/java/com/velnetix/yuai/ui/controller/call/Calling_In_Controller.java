/*
 * Looks up the other party's profile for an incoming call and shows it on Calling_In_Activity.
 * getUserBasicsInfo runs the request through asynCall, parses the JSON into JsonLookUserInfoBean,
 * and passes the outcome to mHandler. The handler from initUIHandler must exist first. Only the
 * success case reaches the activity; failure messages fall into the default branch.
 */
package com.velnetix.yuai.ui.controller.call;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.base.BaseRunnable;
import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.ui.activity.call.Calling_In_Activity;
import com.prirabex.voicegames.webapi.AccountApi;

public class Calling_In_Controller extends BaseController {

    public static final String TAG = "Calling_In_Controller";
    private Calling_In_Activity callingActivity;
    /**
     * Private message codes, read only by this controller's handler.
     */
    private static final int GET_USERINFO_SUCCESS = 1;
    private static final int GET_USERINFO_FAILURE = 2;
    private Handler mHandler;
    
    public Calling_In_Controller(BaseActivity baseActivity) {
        super(baseActivity);
    }
    
    @Override
    public BaseActivity getActivity() {
        return callingActivity;
    }
    
    @Override
    public void setBaseActivity(BaseActivity activity) {
        callingActivity = (Calling_In_Activity) activity;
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
                            // A response whose data part is null is dropped without touching the
                            // UI.
                            if (userLoginInfo != null && userLoginInfo.data != null) {
                                JsonLookUserInfoBean.BasicsLookUserInfo userInfo = userLoginInfo.data;
                                if (userInfo != null) {
                                    callingActivity.updateUserInfoUI(userInfo);
                                }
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
     * 查看对方用户信息
     * @param friendID
     */
    public void getUserBasicsInfo(final long friendID) {
        // Zero or negative ids stop here, before any network request is made.
        if (friendID <= 0) {
            Log.e(TAG, "friend userid is null !");
            return;
        }
        asynCall(new BaseRunnable() {
            @Override
            protected void onRunning() {
                //请求网络
                String requestResult = AccountApi.getInstance().getLookUserInfo(friendID);
                // The listener methods are invoked from inside onRunning, so they forward results
                // through mHandler instead of touching views directly.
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
                                    // The failure text is attached, but the handler has no
                                    // GET_USERINFO_FAILURE case, so it is discarded.
                                    msg.obj = failureStr;
                                    mHandler.sendMessage(msg);
                                }
                            });
            }

            @Override
            protected void onException(Exception e) {
                // An exception during the request or parse sends an empty failure message with a
                // null obj, which the handler also ignores.
                mHandler.sendEmptyMessage(GET_USERINFO_FAILURE);
            }
        });
    }
    
}
