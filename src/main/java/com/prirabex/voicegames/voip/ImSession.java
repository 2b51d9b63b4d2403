/*
 * Wraps a native IM library as a lazily created singleton: UserLogin stores the credentials,
 * measures the current network type and calls the native Login, while the other native methods are
 * called directly. The static on... methods turn results into Intents whose actions are built from
 * PACKAGE_NAME, and each Intent is sent only to this app's own package through sendAppBroadcast.
 * Most of them broadcast only once an instance exists. onRtpStart, onTransportFailed and
 * stopSoundChannels broadcast regardless. onKickOff sets the shared userKickOff flag, which stops
 * UserLogin from calling Login again.
 */
package com.prirabex.voicegames.voip;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.init.LogUtils;

import org.apache.commons.codec.binary.Base64;
import org.webrtc.webrtcdemo.NativeWebRtcContextRegistry;

public class ImSession {
  /**
   * Prefix shared by every broadcast action below, so receivers must register the full joined
   * string; for example IM_LOGIN_SUCCESS is this prefix followed by imloginok.
   */
  private static final String PACKAGE_NAME = "com.velnetix.yuai_";

  // 接受到IM 注册成功回包
  public static final String IM_LOGIN_SUCCESS = PACKAGE_NAME + "imloginok";
  // 接受到IM 注册失败回包
  public static final String IM_LOGIN_FAILED = PACKAGE_NAME + "imloginfailed";
  // 接受到韦聊注册成功
  public static final String IM_TALK_REGIST_SUCCESS = PACKAGE_NAME + "talkregistok";
  // 接受到韦聊注册失败
  public static final String IM_TALK_REGIST_FAILED = PACKAGE_NAME + "talkregistfailed";
  // 接受到韦聊随机到的朋友
  public static final String IM_TALK_RANDOM_FRIEND = PACKAGE_NAME + "talkrandomfriend";
  // 接受到韦聊query回包
  public static final String IM_TALK_QUERY = PACKAGE_NAME + "talkquery";
  // 接受到组队房间query回包
  public static final String IM_PARTY_QUERY = PACKAGE_NAME + "partyquery";
  // 接受到好友在线状态query回包
  public static final String IM_ONLINE_QUERY = PACKAGE_NAME + "onlinequery";
  // 接受到韦聊掉线
  public static final String IM_TRANSPORT_FAILED = PACKAGE_NAME + "transportfailed";
  // 接受到组建房间释放房间
  public static final String IM_TALK_CLEARCALL = PACKAGE_NAME + "talkclearcall";
  // 接受到组建房间重新启动语音模块
  public static final String IM_ROOM_Restart = PACKAGE_NAME + "im_room_restart";
  // 接受到别人给自己打招呼的消息
  public static final String IM_TALK_RECVMSG = PACKAGE_NAME + "talkrecvmsg";
  // 发送消息失败
  public static final String IM_TALK_MSGFAILED = PACKAGE_NAME + "talksendmsgfailed";
  // 接受到通话请求的消息
  public static final String IM_TALK_RECVCALL = PACKAGE_NAME + "talkrecvcall";
  // 收到NatRequest的回包
  public static final String IM_NAT_REPLY = PACKAGE_NAME + "natreply";
  // 收到Nat Stop
  public static final String IM_NAT_STOP = PACKAGE_NAME + "natstop";
  // 收到NatRequest
  public static final String IM_NAT_REQUEST = PACKAGE_NAME + "natrequest";
  // 收到KickOff
  public static final String IM_KICK_OFF = PACKAGE_NAME + "imkickoff";
  // 收到IM拉流指令
  public static final String IM_WEB_RTP_START = PACKAGE_NAME + "im_rtp_start";
  // 收到IM停止语音交互指令
  public static final String IM_WEB_RTP_Stop = PACKAGE_NAME + "im_rtp_stop";

  /**
   * Set to true by onKickOff and never cleared in this class; while it is true, UserLogin still
   * stores new credentials but skips the native Login.
   */
  public static boolean userKickOff = false;
  // 用户openid
  private String m_openId;
  // 用户名
  private String m_userName;
  // 密码
  private String m_passWord;
  // 服务器host名字
  private String m_serverHost;
  // 服务器端口
  private int m_serverPort;
  private int m_talkId = -1;
  private boolean m_bMute = false;
  // 初始化单例ImSession
  private static ImSession instance = null;
  // 上下文
  private NativeWebRtcContextRegistry contextRegistry = null;
  static {
    // Loading in the static initializer binds the native methods before any instance is built or
    // any static method runs.
    try {
      System.loadLibrary("Imsession");

    } catch (Exception e) {
      System.out.println(e.getMessage());
    }
  }

  /**
   * Private, so instances come only from GetInstance or AssignInstance; construction registers the
   * application from AppContext with a new registry, so AppContext must already hold the
   * application.
   */
  private ImSession() {
    if (contextRegistry == null)
      contextRegistry = new NativeWebRtcContextRegistry();
    contextRegistry.register(AppContext.getInstance().getApplication());

  }

  public static final String SERVER_IP = "8cbd786416de30270de0fd8d15e7e86f82ebcb9647c710a6";
  public static final int SERVER_PORT = 8066;
  /**
   * Private; callers go through UserLogin, which supplies connectType from getConnectedType.
   */
  private native void Login(String userName, String passWord, String openId, String serverHost, int port,
      int connectType);

  public native void Close();

  public native void LoginOut();

  public native void Ping();

  public native String Md5UserName(String username);

  public native String Md5UserMall(String openid);

  public native void TalkRegist(String SelfOnlienID, int unionID);// 韦聊注册

  public native void TalkLeave();

  public native void TalkNextFriend();// 韦聊下一个

  public native long SendMessage(String msgid, String peerID, String msgcontent);// 发送即时消息

  public native void TalkCallReply(int talkID, String retval);// 回复通话
  public native void TalkHungup(int talkID);// 通话中挂断

  public native void TalkQuery();// 查询同时在线韦聊人数

  public native void OnlineQuery(String friends);// 查询好友的在线状态

  public native int GetLoginStatus();// 获取IM 客户端登陆状态

  public native void NatRequest(String friendOnlineID, String nattype, int oper);// 发送内网穿透请求消息
  public native void NatReply(String friendOnlineID, int HasConnectioned);// 回复好友的推动穿透请求
  public native void NatStop();// 停止内网穿透

  /**
   * 获取上网方式
   * 
   * @param ctx
   *          上下文
   * @return 0： wifi 1： 4g网络 2：3g网络 3:2g或其他移动网络；无网络或未知时返回2
   */
  public int getConnectedType(Context ctx) {
    // A missing context gets the same default as no network or an unknown one: 2.
    if (ctx == null) {
      return 2;
    }
    ConnectivityManager mConnectivityManager = (ConnectivityManager) ctx
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
    // Only an active, available network is classified; anything else falls through to the final
    // return 2.
    if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
      if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        return 0;
      } else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        // The subtype picks the mobile class: LTE gives 1; UMTS, HSDPA and the EVDO variants give
        // 2; CDMA, GPRS, EDGE and any subtype not listed, such as HSPA, give 3.
        int subType = mNetworkInfo.getSubtype();
        if (subType == TelephonyManager.NETWORK_TYPE_CDMA
            || subType == TelephonyManager.NETWORK_TYPE_GPRS
            || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
          return 3;
        } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
            || subType == TelephonyManager.NETWORK_TYPE_HSDPA
            || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
            || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
            || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
          return 2;
        } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
          return 1;
        } else {
          return 3;
        }
      }
    }
    // Reached for active networks that are neither Wi-Fi nor mobile, and when no network is
    // active, so these report 2, the same value as 3G.
    return 2;
  }

  public void UserLogin(String username, String passwd, String openID, String serverip, int port) {
    m_userName = username;
    m_passWord = passwd;
    // A null openID becomes an empty string before it reaches native code; the other values are
    // stored as given.
    m_openId = (openID == null ? "" : openID);
    // The network type is measured on every call, so a login made after switching to Wi-Fi sends
    // 0.
    int connectType = getConnectedType(AppContext.getInstance().getApplication());
    System.out.println("---------------------  network type " + connectType + " ------------------");
    m_serverHost = serverip;
    m_serverPort = port;
    // After a kick-off the fields are still updated, but no login is attempted.
    if (!userKickOff) {
      Login(m_userName, m_passWord, m_openId, m_serverHost, m_serverPort, connectType);
    }

  }

  public static void startSound() {
  }

  public static void startSoundChannel() {
  }

  public static void stopSoundChannels() {
    // The stop is broadcast whether or not an instance exists.
    Intent intent = new Intent(IM_WEB_RTP_Stop);
    sendAppBroadcast(intent);
  }

  private static void sendAppBroadcast(Intent intent) {
    Context app = AppContext.getInstance().getApplication();
    // Setting the package limits delivery to receivers inside this app.
    intent.setPackage(app.getPackageName());
    app.sendBroadcast(intent);
  }

  public void setRecorderMute(boolean valute) {
    this.m_bMute = valute;
  }

  /**
   * Sends captured audio to the singleton's native WriteRtpData. Without an instance the data is
   * dropped, and any exception is swallowed so it never reaches the caller.
   */
  public static void onSoundCapture(byte[] data) {
    try {
      if (instance != null) {
        instance.WriteRtpData(data);
      }
    } catch (Exception ex) {
    }
  }

  public static void onRtpData(byte[] data) {
  }

  public native void WriteRtpData(byte[] data);

  public static void onLoginResp(int result, String errMsg) {
    Intent intent;
    if (instance != null) {
      // Result 1 is success. A result of -1 also marks the failure as a wrong password with errpwd
      // "1", and any other value is a plain failure. errmsg is attached in both branches.
      if (result == 1) {
        intent = new Intent(IM_LOGIN_SUCCESS);
      } else {
        intent = new Intent(IM_LOGIN_FAILED);
        if (result == -1)
          intent.putExtra("errpwd", "1");
      }
      intent.putExtra("errmsg", errMsg);
      sendAppBroadcast(intent);
    }
  }

  public static void onTalkRegistResp(int result, String errMsg) {
    if (instance != null) {
      Intent intent;
      if (result == 1) {
        intent = new Intent(IM_TALK_REGIST_SUCCESS);
      } else {
        intent = new Intent(IM_TALK_REGIST_FAILED);
      }
      intent.putExtra("errmsg", errMsg);
      sendAppBroadcast(intent);
    }
  }

  public static void onTalkRandomFriend(String FriendID) {// 获取随机朋友
    if (instance != null) {
      Intent intent;
      intent = new Intent(IM_TALK_RANDOM_FRIEND);
      intent.putExtra("peerId", FriendID);

      sendAppBroadcast(intent);
    }
  }

  /**
   * This broadcasts even when no instance exists.
   */
  public static void onRtpStart(String IPAddress, int port, int proxyPort,
      int keyValue) {// 开始通话

    System.out.println("######### start rtp " + IPAddress + ":" + port);
    Intent intent = new Intent(IM_WEB_RTP_START);
    intent.putExtra("ip", IPAddress);
    intent.putExtra("port", port);
    intent.putExtra("proxyPort", proxyPort);
    intent.putExtra("keyValue", keyValue);

    sendAppBroadcast(intent);
  }

  public static void onClearCall(int talkID, int goldFinished) {
    if (instance != null) {
      Intent intent;
      intent = new Intent(IM_TALK_CLEARCALL);
      intent.putExtra("TalkID", talkID);
      intent.putExtra("GoldFinished", goldFinished);

      sendAppBroadcast(intent);
    }
  }

  public static void onRecvMsg(String PeerOpenID, long MsgID, String MsgType,
      String content, int MsgRetVal, int isdrift) {// 接收到聊天消息
    if (instance != null) {
      try {
        // Content arrives Base64-encoded and is decoded as UTF-8 before the broadcast. Any
        // exception here, for example from null content, drops the message and only logs a line.
        content = new String(Base64.decodeBase64(content.getBytes()), "UTF-8");

        Intent intent;
        intent = new Intent(IM_TALK_RECVMSG);
        intent.putExtra("BuddyName", PeerOpenID);
        intent.putExtra("MsgID", MsgID);
        intent.putExtra("MsgType", MsgType);
        intent.putExtra("Content", content);
        // The Tick extra carries MsgRetVal, so receivers reading Tick get the return value.
        intent.putExtra("Tick", MsgRetVal);
        intent.putExtra("IsDrift", isdrift);

        System.out.println("##### recvmsg " + content + ",  type=" + MsgType
            + ", isDrift = " + isdrift);

        sendAppBroadcast(intent);
      } catch (Exception ex) {
        System.out.println("---------recv im content error by decode ----");
      }
    }
  }

  public static void onSendMsgFailed(String MsgID, String PeerOpenID) {// 发送即时消息失败
    if (instance != null) {
      Intent intent = new Intent(IM_TALK_MSGFAILED);
      intent.putExtra("msgid", MsgID);
      intent.putExtra("peerid", PeerOpenID);

      System.out.println("---------------------- time out " + MsgID + ",---->"
          + PeerOpenID);

      sendAppBroadcast(intent);
    }
  }

  public static void onRecvCall(String PeerOpenID, int TalkID, int UserTip) {// 接听通话
    if (instance != null) {
      Intent intent;
      intent = new Intent(IM_TALK_RECVCALL);
      intent.putExtra("BuddyName", PeerOpenID);
      intent.putExtra("TalkID", TalkID);
      intent.putExtra("UserTip", UserTip);

      sendAppBroadcast(intent);
    }
  }

  public static void onTalkQueryResp(int count, String info) {
    if (instance != null) {
      Intent intent;
      intent = new Intent(IM_TALK_QUERY);
      // Only the count is broadcast; the info string is not forwarded.
      intent.putExtra("usercount", count);

      sendAppBroadcast(intent);
    }
  }

  public static void onPartyQueryResp(int retval, String info) {
    if (instance != null) {
      Intent intent;
      intent = new Intent(IM_PARTY_QUERY);
      intent.putExtra("friends", info);

      sendAppBroadcast(intent);
    }
  }

  public static void onlineQueryResp(int retval, String info) {// 查询好友是否在线
    if (instance != null) {
      Intent intent;
      intent = new Intent(IM_ONLINE_QUERY);
      intent.putExtra("friends", info);

      sendAppBroadcast(intent);
    }
  }

  public static void onLoginOut() {
  }


  public static void onNatStop(int goldfinished) {// 停止内网穿透
    if (instance != null) {
      Intent intent;
      intent = new Intent(IM_NAT_STOP);
      intent.putExtra("GoldFinished", goldfinished);

      sendAppBroadcast(intent);
    }

    // Logged whether or not an instance exists.
    LogUtils.IM_Login_Log("## IM_JNI　onNatStop ##");
  }

  public static void onNatReply(String info) {// 主动推送回复
    if (instance != null) {
      Intent intent;
      intent = new Intent(IM_NAT_REPLY);
      intent.putExtra("result", info);

      sendAppBroadcast(intent);
    }
  }

  public static void onNatRequest(String info, int scene) {// 接收到主动推送
    if (instance != null) {
      Intent intent;
      intent = new Intent(IM_NAT_REQUEST);
      intent.putExtra("peerid", info);
      intent.putExtra("Scene", scene);
      System.out.println("####### onNatRequest , peerId=" + info
          + ",Scene ：" + scene);
      sendAppBroadcast(intent);
    }
  }

  public static void onKickOff(String info) {// 在其他地方登陆了
    // The flag is set before the instance check, so later logins are blocked even when there is no
    // instance to receive the broadcast.
    userKickOff = true;
    if (instance != null) {
      Intent intent;
      intent = new Intent(IM_KICK_OFF);
      intent.putExtra("reason", info);

      sendAppBroadcast(intent);
    }

    LogUtils.IM_Login_Log("## IM_JNI　IM_KICK_OFF ##");
  }

  /**
   * Broadcast with no instance check, unlike most other callbacks.
   */
  public static void onTransportFailed() {// 网络无法连接
    Intent intent;
    intent = new Intent(IM_TRANSPORT_FAILED);

    sendAppBroadcast(intent);

    LogUtils.IM_Login_Log("## IM_JNI　onTransportFailed ##");
  }

  /**
   * Lazy creation under the class lock, so concurrent first calls get one shared instance.
   */
  public static synchronized ImSession GetInstance() {
    if (instance == null) {
      LogUtils.IM_Login_Log("## IM_JNI　instance==null, Create ImSession ##");
      instance = new ImSession();
    }
    return instance;
  }

  /**
   * Replaces the singleton that the callbacks check; a null argument is ignored and the current
   * instance stays.
   */
  public static void AssignInstance(ImSession o) {
    LogUtils.IM_Login_Log("## IM_JNI　AssignInstance, o=" + o + " ##");
    if (o != null)
      instance = o;
  }
}
