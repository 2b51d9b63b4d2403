/*
 * Shows an incoming-call banner as an overlay strip across the top of the screen, rings and
 * vibrates according to the user's settings, and routes an answer or hang-up tap to the voice
 * session. createFloatView must run first: it prepares the window and layout, adds the view, fills
 * it from the caller's ID and starts a 60-second timeout. removeFloatView and the timer's finish
 * both tear the banner down through destoryWindowUninit. Caller details are fetched on a thread
 * pool and come back through mHandler, which updates the views and records facePath and userSex
 * for passing to the call screen. One shared instance holds all of this state, so every call goes
 * through the same fields.
 */
package com.velnetix.yuai.ui.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.media.CallAudioVolume;
import com.velnetix.yuai.media.MyRingAudio;
import com.velnetix.yuai.net.GetServerIp;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.service.AbaoYuaiService;
import com.velnetix.yuai.service.SendBroadCastToServiceUtils;
import com.velnetix.yuai.ui.MainActivity;
import com.velnetix.yuai.ui.activity.call.SpeakingActivity;
import com.velnetix.yuai.ui.view.MyTextView;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;

import java.io.Serializable;

public class CallInWindow {

    /**
     * Serializable so it can travel in Intent extras to the call screen. callInType 1 marks a
     * point-to-point call and 2 a random call; answer taps dispatch on this value, while hang-up
     * tests talkId instead, which the point-to-point constructor leaves at 0.
     */
    public static class CallParameteInfo implements Serializable {
        // 类型
        public int callInType = 0;
        // 呼入场景
        public int callInScene = 0;
        // 用户ID
        public String callInUserID;
        // talkId
        public int talkId;
        public int KeyValue;
        // IP
        public String NatIP;
        // 端口
        public int NatPort;
        public int UserTip;

        /**
         * 点对点
         */
        public CallParameteInfo(String inUserID, int callScene) {
            callInType = 1;
            callInScene = callScene;
            callInUserID = inUserID;
        }

        /**
         * Builds a random-call record: type 2, scene fixed at 4, plus the talk ID and the NAT
         * address and port used by the voice session.
         */
        public CallParameteInfo(String inUserID, int aTalkId, int aUserTip, String aNatIP, int aNatPort, int aKeyValue) {
            callInType = 2;
            callInScene = 4;
            callInUserID = inUserID;
            talkId = aTalkId;
            UserTip = aUserTip;
            NatIP = aNatIP;
            NatPort = aNatPort;
            KeyValue = aKeyValue;
        }

        private static final long serialVersionUID = -7188270558443739444L;
    }

    /**
     * Holder idiom: the JVM initialises INSTANCE lazily and exactly once, on the first getInstance
     * call, without explicit locking.
     */
    private static class CallInShowHolder {
        private static final CallInWindow INSTANCE = new CallInWindow();
    }

    public static CallInWindow getInstance() {
        return CallInShowHolder.INSTANCE;
    }

    /**
     * Message codes for mHandler. GET_USERINFO_FAILURE is posted but falls to the default branch,
     * so a failed lookup leaves the banner's default text and image in place.
     */
    private static final int DOWNLOAD_USER_HEAD = 1;
    private static final int GET_USERINFO_SUCCESS = 2;
    private static final int GET_USERINFO_FAILURE = 3;
    /**
     * Caller avatar URL, kept to pass to the call screen; set by both fill methods and cleared
     * only when fullBasicsUserInfo receives no face.
     */
    private String facePath;

    private WindowManager mWindowManager;
    private LinearLayout mFloatLayout;
    private LinearLayout mViewLayout;
    private WindowManager.LayoutParams wmParams;
    private ImageView answerButton;
    private ImageView hangupButton;
    private ImageView friendFace;
    private MyTextView friendNickName;
    private MyTextView friendFromTips;
    private CallParameteInfo callParameteInfo;
    /**
     * currentIsShow keeps removeFloatView from removing a view that was never added;
     * currentIsWaiting lets the timeout act only while the call is still unanswered.
     */
    private boolean currentIsShow = false;
    private boolean currentIsWaiting = true;
    private CountDownTimer connectTimer = null;
    private Vibrator vibrator;
    /**
     * Ring timeout in milliseconds: 60 * 1000 = 60000, so an unanswered call is dropped after one
     * minute.
     */
    private int waitLongTime = 60 * 1000;

    private int userSex;
    private boolean voiceSelected;
    private boolean vibrationSelected;

    /**
     * Cancels any earlier timer before starting a new one, so repeated calls never leave two
     * countdowns running. The one-second ticks do nothing; only onFinish has an effect.
     */
    public void startTimeOutTimer() {
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
        connectTimer = new CountDownTimer(waitLongTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // destoryWindowUninit sets currentIsWaiting to false, so a call that was already
                // answered or hung up skips this branch. Otherwise the ring, vibration, sound
                // channels and NAT session are stopped and the keyguard is restored before the
                // banner is removed.
                if (currentIsWaiting) {
                    currentIsWaiting = false;
                    MyRingAudio.getCallMusicPlayer().stopPlaying();
                    if (vibrator != null)
                        vibrator.cancel();
                    ImSession.stopSoundChannels();
                    ImSession.GetInstance().NatStop();
                    AbaoYuaiService.reenableKeyguard();
                    removeFloatView();
                }
            }
        };
        connectTimer.start();
    }

    public boolean callInWindowIsShow() {
        return currentIsShow;
    }

    /**
     * Configures the overlay window, starts ringing and vibration according to stored preferences,
     * then inflates the layout. The LayoutParams and WindowManager are created once and reused on
     * later calls.
     */
    private void initWindowManager(Context context) {
        if (wmParams == null)
            wmParams = new WindowManager.LayoutParams();
        // NOT_FOCUSABLE leaves key input with the app underneath, and KEEP_SCREEN_ON holds the
        // display on while the banner is attached. Full width and wrapped height at x 0, y 0
        // produce a strip across the top of the screen.
        wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        if (mWindowManager == null)
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        voiceSelected = AppSharedData.voiceIsSelected();
        vibrationSelected = AppSharedData.vibrationIsSelected();

        if (voiceSelected)
            SendBroadCastToServiceUtils.sendBroad_PlayRingtone(RingtoneManager.TYPE_NOTIFICATION);
        if (vibrationSelected) {
            // Vibration starts only when no Vibrator is held. destoryWindowUninit drops the
            // reference, so the next call can start vibration again. The pattern waits 200 ms,
            // vibrates 200 ms, pauses 100 ms and vibrates 2500 ms; repeat index 0 loops it until
            // cancel.
            if (vibrator == null) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                long[] pattern = {200, 200, 100, 2500};
                vibrator.vibrate(pattern, 0);
            }
        }
        inflateFloatLayout(context);
    }

    /**
     * Inflates the layout once and reuses it, but looks up the views and reattaches the listeners
     * on every call, so the listeners capture the latest Context.
     */
    private void inflateFloatLayout(Context context) {
        if (mFloatLayout == null)
            mFloatLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.test_baseview_top, null);

        mViewLayout = (LinearLayout) mFloatLayout.findViewById(R.id.call_in_layout);
        answerButton = (ImageView) mFloatLayout.findViewById(R.id.left_button);
        hangupButton = (ImageView) mFloatLayout.findViewById(R.id.right_button);
        friendFace = (ImageView) mFloatLayout.findViewById(R.id.call_in_user_face);
        friendNickName = (MyTextView) mFloatLayout.findViewById(R.id.call_in_user_nick);
        friendFromTips = (MyTextView) mFloatLayout.findViewById(R.id.call_in_from_tips);

        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Answer dispatches on callInType. The banner is removed either way, which also
                // stops ringing and cancels the timeout.
                if (callParameteInfo != null) {
                    if (callParameteInfo.callInType == 1) {
                        answerCallInByPointToPoint(callParameteInfo, context);
                    } else if (callParameteInfo.callInType == 2) {
                        answerCallInByRandom(callParameteInfo, context);
                    }
                }
                removeFloatView();
            }
        });

        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signals the remote side first, then tears down the banner.
                hangUpCallIn(context);
                removeFloatView();
            }
        });
    }

    /**
     * 接听随机来电，如果应用退到后台则打开应用
     */
    public void answerCallInByRandom(CallParameteInfo info, Context context) {
        // In the foreground this opens the call screen directly with speak_type 4; in the
        // background it goes through MainActivity with the same values. NEW_TASK is required
        // because context may not be an Activity.
        if (info != null) {
            boolean isBackground = AppUtils.isBackground(AppContext.getInstance().getApplication());
            if (!isBackground) {
                Bundle bundle = new Bundle();
                bundle.putInt("speak_type", 4);
                bundle.putString("User_face", facePath);
                bundle.putInt("User_sex", userSex);
                bundle.putSerializable("call_in_info", info);
                Intent dialogIntent = new Intent(context, SpeakingActivity.class);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialogIntent.putExtras(bundle);
                context.startActivity(dialogIntent);
            } else {
                answerCallStartMain(info, context, 4);
            }
        }
    }

    /**
     * 接听点对点来电，如果应用是后台了也打开应用
     */
    public void answerCallInByPointToPoint(CallParameteInfo info, Context context) {
        if (info != null) {
            // Accepts the NAT session with reply code 0, using the server list from GetServerIp,
            // before any screen opens; hang-up sends code 1 instead.
            ImSession.GetInstance().NatReply(GetServerIp.getInstance().getNatServers(), 0);

            boolean isBackground = AppUtils.isBackground(AppContext.getInstance().getApplication());
            if (!isBackground) {
                Bundle bundle = new Bundle();
                bundle.putInt("speak_type", 2);
                bundle.putString("User_face", facePath);
                bundle.putInt("User_sex", userSex);
                bundle.putSerializable("call_in_info", info);
                Intent dialogIntent = new Intent(context, SpeakingActivity.class);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialogIntent.putExtras(bundle);
                context.startActivity(dialogIntent);
            } else {
                answerCallStartMain(info, context, 2);
            }
        }
    }

    /**
     * Carries the same extras as the direct call-screen path, plus is_service_open set to true.
     */
    public void answerCallStartMain(CallParameteInfo info, Context context, int speakingType) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("is_service_open", true);
        mainIntent.putExtra("speak_type", speakingType);
        mainIntent.putExtra("User_face", facePath);
        mainIntent.putExtra("User_sex", userSex);
        mainIntent.putExtra("call_in_info", info);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }

    /**
     * 挂断电话
     */
    public void hangUpCallIn(Context context) {
        // talkId is 0 only for records built by the point-to-point constructor, so it decides
        // which reply to send. The close broadcast and the keyguard restore run even when no call
        // record is held.
        if (callParameteInfo != null) {
            if (callParameteInfo.talkId == 0) {
                // 挂断点对点来电语音
                ImSession.GetInstance().NatReply("", 1);
            } else {
                // 挂断随机来电语音
                ImSession.GetInstance().TalkCallReply(callParameteInfo.talkId, "UserBusy");
            }
        }
        context.sendBroadcast(new Intent("com.velnetix.yuai.matcha.activity.close"));
        AbaoYuaiService.reenableKeyguard();
    }

    /**
     * Falls back to the numeric ID when the nickname is empty. Unlike fullBasicsUserInfo, it keeps
     * the previous avatar and facePath when no face is given.
     */
    public void fullFriendInfo(JsonLookUserInfoBean.BasicsLookUserInfo userInfo) {
        if (userInfo != null) {
            if (!StringUtils.stringEmpty(userInfo.nickname)) {
                friendNickName.setText(userInfo.nickname);
            } else {
                friendNickName.setText(String.valueOf(userInfo.id));
            }
            if (!StringUtils.stringEmpty(userInfo.face)) {
                facePath = userInfo.face;
                updateUserHead(userInfo.face, friendFace);
            }
            userSex = userInfo.sex;
        }
    }

    public void fullBasicsUserInfo(JsonLookUserInfoBean.BasicsLookUserInfo userInfo) {
        if (userInfo != null) {
            if (!StringUtils.stringEmpty(userInfo.nickname)) {
                friendNickName.setText(userInfo.nickname);
            } else {
                friendNickName.setText(String.valueOf(userInfo.id));
            }
            if (!StringUtils.stringEmpty(userInfo.face)) {
                facePath = userInfo.face;
                updateUserHead(userInfo.face, friendFace);
            } else {
                facePath = null;
                friendFace.setImageResource(R.drawable.default_userhead_icon);
            }
            userSex = userInfo.sex;
            // 男用户呼入女用户，提示接听可赚积分
            if (userSex == 0 && LoginUserSession.getInstance().getCurrentSex() == 1) {
                friendFromTips.setText("土豪帅哥来电啦，接听电话赚积分");
            }
        }
    }

    /**
     * Shows a bitmap at once if ImageUtils returns one. The callback, whenever it is invoked,
     * posts the face path to mHandler, whose DOWNLOAD_USER_HEAD branch reloads the image into
     * friendFace on the handler's thread.
     */
    public void updateUserHead(final String face, final ImageView imageFace) {
        if (!StringUtils.stringEmpty(face)) {
            FastCallBack fastCallBack = new FastCallBack() {
                @Override
                public void callback(int eventModel, Object ob) {
                    Message message = new Message();
                    message.what = DOWNLOAD_USER_HEAD;
                    message.obj = face;
                    mHandler.sendMessage(message);
                }
            };
            Bitmap chareUserFace = ImageUtils.getSmallHeadBitmap(face, fastCallBack);
            if (chareUserFace != null) {
                imageFace.setImageBitmap(chareUserFace);
            }
        }
    }

    /**
     * Order matters: initWindowManager must run before addView so that mFloatLayout exists, and it
     * also finds the views that are filled below. Measuring with UNSPECIFIED specs lets the layout
     * size itself before the first layout pass.
     */
    public void createFloatView(Context context, CallParameteInfo parameteInfo) {
        currentIsShow = true;
        currentIsWaiting = true;
        initWindowManager(context);

        context.sendBroadcast(new Intent("com.velnetix.yuai.playing.calling"));
        if (mWindowManager != null)
            mWindowManager.addView(mFloatLayout, wmParams);
        if (mFloatLayout != null)
            mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (parameteInfo != null) {
            callParameteInfo = parameteInfo;
            if (!StringUtils.stringEmpty(parameteInfo.callInUserID)) {
                // Long.parseLong needs callInUserID to hold only decimal digits. The parsed ID
                // drives an asynchronous lookup whose result later replaces the nickname and
                // avatar.
                long userId = Long.parseLong(parameteInfo.callInUserID);
                answerButton.setImageResource(R.drawable.btn_window_answer_bg);
                hangupButton.setImageResource(R.drawable.btn_window_hangup_bg);
                mViewLayout.setBackgroundColor(StringUtils.getResourceColor(R.color.strange_call_in_window_color));
                mViewLayout.getBackground().setAlpha(200);
                friendFromTips.setText("语爱好友呼叫你");
                readUserBasicsInfo(userId);
            }
        }
        // 开始定时器
        startTimeOutTimer();
    }

    /**
     * When the banner is not shown, this only clears the flag, so the timer, answer and hang-up
     * paths can each call it.
     */
    public void removeFloatView() {
        if (currentIsShow) {
            destoryWindowUninit();
            if (mFloatLayout != null)
                mWindowManager.removeView(mFloatLayout);
        }
        currentIsShow = false;
    }

    /**
     * Clearing currentIsWaiting makes a timeout that is already pending skip its teardown, and the
     * timer itself is cancelled as well.
     */
    public void destoryWindowUninit() {
        // 停止音频播放
        MyRingAudio.getCallMusicPlayer().stopPlaying();
        currentIsWaiting = false;
        // 停止没有接通的定时器
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        // 恢复手机原始模式
        CallAudioVolume.Instance().setModelReduction();
    }

    /**
     * IDs of 0 or below are ignored. The request and the parsing run on the app's shared thread
     * pool, and results return as mHandler messages because views may only be touched on the
     * handler's thread.
     */
    public void readUserBasicsInfo(long id) {
        if (id > 0) {
            final long userId = id;
            Runnable readRunnable = new Runnable() {
                @Override
                public void run() {
                    String result = AccountApi.getInstance().getLookUserInfo(userId);
                    ResponseParse.getInstance().parseJsonData(result, JsonLookUserInfoBean.class, new ResponseListener() {
                        @Override
                        public void requestSuccess(Object result) {
                            Message reguestmMsg = new Message();
                            reguestmMsg.what = GET_USERINFO_SUCCESS;
                            reguestmMsg.obj = result;
                            mHandler.sendMessage(reguestmMsg);
                        }

                        @Override
                        public void requestFailure(int code, String errorMsg) {
                            Message reguestmMsg = new Message();
                            reguestmMsg.what = GET_USERINFO_FAILURE;
                            reguestmMsg.obj = errorMsg;
                            mHandler.sendMessage(reguestmMsg);
                        }
                    });
                }
            };
            AppContext.getInstance().getGlobalThreadPools().execute(readRunnable);
        }
    }

    /**
     * Created with the no-argument constructor when the singleton is first built, so it binds to
     * that thread's Looper. That thread must have a Looper, and because handleMessage updates
     * views it has to be the UI thread.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_USER_HEAD:
                    if (msg.obj != null) {
                        String facePath = String.valueOf(msg.obj);
                        Bitmap listUserHeadIcon = ImageUtils.getMaxBigZoomBitmap(facePath, null);
                        if (listUserHeadIcon != null && friendFace != null) {
                            friendFace.setImageBitmap(listUserHeadIcon);
                        }
                    }
                    break;
                case GET_USERINFO_SUCCESS:
                    if (msg.obj != null) {
                        JsonLookUserInfoBean josnBean = (JsonLookUserInfoBean) msg.obj;
                        if (josnBean != null && josnBean.data != null) {
                            JsonLookUserInfoBean.BasicsLookUserInfo userInfo = josnBean.data;
                            if (userInfo != null) {
                                fullBasicsUserInfo(userInfo);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns false when the stored device list, split on '|', has any non-empty entry found
     * case-insensitively in the system info text; otherwise it returns true, including when either
     * string is empty. For example, with the list "abc|xyz" and system info containing "XYZ-1",
     * the second entry matches and the result is false.
     */
    @SuppressLint("DefaultLocale")
    public static boolean checkSystemFloatingWindowNormal() {
        String currentMobileSystemInfos = AppUtils.getSystemInfo().toString();
        if (!StringUtils.stringEmpty(currentMobileSystemInfos)) {
            String currentSystemInfo = currentMobileSystemInfos.toLowerCase();
            String modelListStr = AppSharedData.getMobileModelList();
            if (!StringUtils.stringEmpty(modelListStr)) {
                String[] modelArray = modelListStr.split("\\|");
                if (modelArray != null && modelArray.length > 0) {
                    for (int i = 0; i < modelArray.length; i++) {
                        String modelStr = modelArray[i];
                        if (!StringUtils.stringEmpty(modelStr)) {
                            if (currentSystemInfo.indexOf(modelStr.toLowerCase()) > -1) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }
}
