/*
 * Keeps a running call clock and the call's side tasks. startTimer advances hour, minute and
 * seconds once a second on a java.util.Timer thread and posts TIMER_UPDATE, and the handler
 * formats the time for SpeakingActivity. The first time seconds reaches 45, the tick sends a
 * single follow request for friendID. friendID is stored by getUserBasicsInfo, so that call should
 * come before the 45-second mark, or the follow uses 0. setSpeakingTime mirrors a time string into
 * the ongoing notification only while isInSpeakingUi is false.
 */
package com.velnetix.yuai.ui.controller.call;

import android.app.Notification;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.base.BaseRunnable;
import com.velnetix.yuai.json.JsonBasicsBean;
import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.ui.activity.call.SpeakingActivity;
import com.velnetix.yuai.ui.utils.NotificationHelper;
import com.prirabex.voicegames.webapi.AccountApi;

import java.util.Timer;
import java.util.TimerTask;

public class SpeakingController extends BaseController {

    public static final String TAG = "SpeakingController";
    private SpeakingActivity callingActivity;
    private static final int GET_USERINFO_SUCCESS = 2;
    private static final int GET_USERINFO_FAILURE = 3;
    private static final int UPDATE_FLLOW_STATE_SUCCESS = 4;
    private static final int UPDATE_FLLOW_STATE_FAILURE = 5;
    private Handler mHandler;
    private static final int TIMER_UPDATE = 1;
    /**
     * Elapsed call time. The timer task advances these values and the TIMER_UPDATE branch reads
     * them. They are never reset in this class.
     */
    private long hour ;
    private long minute ;
    private long seconds ;
    public int speakType = 0;
    private Timer timer = null;
    /**
     * Notification id passed to NotificationHelper.notify whenever the call notification is
     * reissued.
     */
    public static final int ID = 0X1;
    /**
     * The seconds value at which the one-time follow request fires.
     */
    private static final int AddFriendSecond = 45;
    /**
     * Set when the follow request is sent, so it fires at most once per controller.
     */
    private boolean isFollowUser = false;
    private long friendID = 0;
    //统计的时间 秒位单位 
    public long sumTalkMinute;
    public Notification notification;
    private boolean isInSpeakingUi = false;
    
    public SpeakingController(BaseActivity baseActivity) {
        super(baseActivity);
    }
    
    @Override
    public BaseActivity getActivity() {
        return callingActivity;
    }
    
    @Override
    public void setBaseActivity(BaseActivity activity) {
        callingActivity = (SpeakingActivity) activity;
    }

    @Override
    public void initUIHandler() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case TIMER_UPDATE:
                        String hourStr;
                        // Each part is padded to two digits. For example, 5 becomes "05" and 12
                        // stays "12".
                        if (hour < 10) {
                            hourStr = "0" + hour;
                        } else {
                            hourStr = String.valueOf(hour);
                        }
                        String minuteStr;
                        if (minute < 10) {
                            minuteStr = "0" + minute;
                        } else {
                            minuteStr = String.valueOf(minute);
                        }
                        String secondsStr;
                        if (seconds < 10) {
                            secondsStr = "0" + seconds;
                        } else {
                            secondsStr = String.valueOf(seconds);
                        }
                        String result;
                        // Hours appear only once hour is above zero. For example, 0 h 3 m 7 s
                        // shows "03 : 07", and 1 h 3 m 7 s shows "01 : 03 : 07".
                        if (hour > 0) {
                            result = hourStr + " : " + minuteStr + " : " + secondsStr;
                        } else {
                             result = minuteStr + " : " + secondsStr;
                        }
                        callingActivity.updateCurrentTimer(result);
                        break;
                    case GET_USERINFO_SUCCESS:
                        if (msg.obj != null) {
                            JsonLookUserInfoBean userLoginInfo = (JsonLookUserInfoBean) msg.obj;
                            if (userLoginInfo != null) {
                                callingActivity.updateUserBaseInfo(userLoginInfo);
                            }
                        }
                        break;
                    case UPDATE_FLLOW_STATE_SUCCESS:
                        callingActivity.updateFollowSuccess();
                        break;
                    case UPDATE_FLLOW_STATE_FAILURE:
                        if (msg.obj != null) {
                            // A failure with no obj, such as the exception path, never reaches
                            // updateFollowFailure.
                            String failure = String.valueOf(msg.obj);
                            callingActivity.updateFollowFailure(failure);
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
        if (friendID <= 0) {
            Log.e(TAG, "friend userid is null !");
            return;
        }
        // Saved here because the timer task's follow request uses this id.
        this.friendID = friendID;
        asynCall(new BaseRunnable() {
            @Override
            protected void onRunning() {
                //请求网络
                String requestResult = AccountApi.getInstance().getLookUserInfo(friendID);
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
                mHandler.sendEmptyMessage(GET_USERINFO_FAILURE);
            }
        });
    }
    
    public void startTimer(int speakType) {
        this.speakType = speakType;
        // A new Timer is made on each call and the counters are not cleared, so a restart
        // continues from the previous time. stopTimer cancels only the most recent Timer.
        timer = new Timer();  
        TimerTask timerTask = new TimerTask() {  
            @Override  
            public void run() {  
                // At 59 seconds the next tick rolls over. For example, 0:59 becomes 1:00, and at
                // 59:59 minute resets and hour increments.
                if (seconds < 59) {
                    seconds ++;
                    // The check sits only in the increment branch. With the flag it fires once,
                    // when seconds first reaches 45, no matter how many minutes the call lasts.
                    if(seconds ==AddFriendSecond&&isFollowUser==false){
                        isFollowUser =true;
                        requestFollowFriend(friendID);
                    }
                } else {
                    seconds = 0;
                    if (minute < 59) {
                        minute ++ ;
                    } else {
                        minute = 0;
                        hour ++;
                    }
                }
                //统计时间位 秒位单位
                sumTalkMinute  = (hour*60+minute)*60+seconds;
                Message msg =  new Message();
                msg.what = TIMER_UPDATE;
                // The tick runs on the Timer's own thread, so the display update is handed to
                // mHandler.
                mHandler.sendMessage(msg);
              
                
            }  
        };
        // The first tick comes after one second and later ticks follow one second apart.
        // Timer.schedule uses fixed-delay timing, so slow ticks push later ones back.
        timer.schedule(timerTask, 1000, 1000);
    }
    
    /**
     * 结束定时器
     */
    public void stopTimer() {
        if (timer != null) {
            // Cancelling stops future ticks, but the timer field is not cleared.
            timer.cancel();
        }
    }
    
    /**
     * 请求关注对方
     */
    public void requestFollowFriend(final long friendID) {
        asynCall(new BaseRunnable() {
            @Override
            protected void onRunning() {
                //请求网络
                String requestResult = AccountApi.getInstance().getUpdateFollowState(friendID, 0);
                ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class,
                            new ResponseListener() {
                                @Override
                                public void requestSuccess(Object result) {
                                    Message msg = new Message();
                                    msg.what = UPDATE_FLLOW_STATE_SUCCESS;
                                    // The parsed result is attached, but the success branch
                                    // doesn't read it.
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                                
                                @Override
                                public void requestFailure(int errorCode, String failureStr) {
                                    Message msg = new Message();
                                    msg.what = UPDATE_FLLOW_STATE_FAILURE;
                                    msg.obj = failureStr;
                                    mHandler.sendMessage(msg);
                                }
                            });
            }

            @Override
            protected void onException(Exception e) {
                // This message has a null obj, so the handler skips updateFollowFailure and the UI
                // gets no failure notice.
                mHandler.sendEmptyMessage(UPDATE_FLLOW_STATE_FAILURE);
            }
        });
    }
    
   
    /**
     * 设置通知通话时间
     * @param speakingTime 通话时间
     */
    public void setSpeakingTime(String speakingTime) {
        // Nothing happens while the speaking screen is shown, or when there is no notification or
        // content view to write into.
        if (notification != null && notification.contentView != null && !isInSpeakingUi) {
            notification.contentView.setTextViewText(R.id.tv_notification_time, speakingTime);
            NotificationHelper.notify(ID, notification);
        }
    }
    
    /**
     * 设置当前需要界面是否在通话界面量，这样就不用再去设置notificaton 的值
     * @param isInSpeakingUi
     */
    public void setIsInSpeakingUi(boolean isInSpeakingUi) {
        // Read by setSpeakingTime to decide whether the notification text needs updating.
        this.isInSpeakingUi = isInSpeakingUi;
    }
    
    public void setNotification(Notification notification) {
        this.notification = notification;
    }

}
