/*
 * Fetches the callee's profile for an outgoing call and shows the avatar and sex on
 * Calling_Out_Activity. The request runs inside asynCall, the JSON is parsed into
 * JsonLookUserInfoBean, and the result travels to the handler built by initUIHandler, which must
 * be called before getUserBasicsInfo. Failure and exception paths post GET_USERINFO_FAILURE, but
 * the handler acts only on success.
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
import com.velnetix.yuai.ui.activity.call.Calling_Out_Activity;
import com.prirabex.voicegames.webapi.AccountApi;

public class Calling_Out_Controller extends BaseController {

    public static final String TAG = "Calling_Out_Controller";
    private Calling_Out_Activity callOutActivity;
    private static final int GET_USERINFO_SUCCESS = 1;
    private static final int GET_USERINFO_FAILURE = 2;
    private Handler mHandler;
    
    public Calling_Out_Controller(BaseActivity baseActivity) {
        super(baseActivity);
    }
    
    @Override
    public BaseActivity getActivity() {
        return callOutActivity;
    }
    
    @Override
    public void setBaseActivity(BaseActivity activity) {
        callOutActivity = (Calling_Out_Activity) activity;
    }

    @Override
    public void initUIHandler() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case GET_USERINFO_SUCCESS:
                        // Each level is checked in turn, so a missing message object or missing
                        // data part ends silently.
                        if (msg.obj != null) {
                            JsonLookUserInfoBean userLoginInfo = (JsonLookUserInfoBean) msg.obj;
                            if (userLoginInfo != null && userLoginInfo.data != null) {
                                JsonLookUserInfoBean.BasicsLookUserInfo userInfo = userLoginInfo.data;
                                if (userInfo != null) {
                                    // Only face and sex are taken from the profile. The third
                                    // argument is always null here.
                                    callOutActivity.updateFriendInfoUI(userInfo.face, userInfo.sex, null);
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
        // Ids of zero or below are logged and rejected, and no request is queued.
        if (friendID <= 0) {
            Log.e(TAG, "friend userid is null !");
            return;
        }
        asynCall(new BaseRunnable() {
            @Override
            protected void onRunning() {
                //请求网络
                String requestResult = AccountApi.getInstance().getLookUserInfo(friendID);
                // Because the listener is called from within onRunning, results are sent as
                // messages to mHandler rather than updating the activity directly.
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
                                    // The failure string goes into obj, yet no handler case reads
                                    // GET_USERINFO_FAILURE.
                                    mHandler.sendMessage(msg);
                                }
                            });
            }

            @Override
            protected void onException(Exception e) {
                // An exception produces an empty message, so the UI sees nothing in this case
                // either.
                mHandler.sendEmptyMessage(GET_USERINFO_FAILURE);
            }
        });
    }
}
