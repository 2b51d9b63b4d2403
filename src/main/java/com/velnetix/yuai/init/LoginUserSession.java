/*
 * Keeps the logged-in user's profile in static fields that the whole process shares. Each change
 * is mirrored into the local user table through DB_MyUsers. The class also runs the phone and
 * third-party login requests. A login request runs on the app's global thread pool and its reply
 * is parsed; loginSuccessFillData then fills the static fields, stores the row, fetches a missing
 * voice-signature file, reports to the caller's Handler and registers the push alias and tag.
 * getInstance reloads the fields from the stored row whenever they look empty, and each setter
 * keys its database write by the current UserID, so that ID has to be loaded first.
 */
package com.velnetix.yuai.init;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.DateFormatUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.db.DB_MyUsers;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.json.BasicsUserInfo;
import com.velnetix.yuai.json.JsonHistoryListUserBean;
import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.json.JsonOneSelfUserInfo;
import com.velnetix.yuai.json.JsonUpdateUserInfo;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.net.utils.SignDownloadUtils;
import com.velnetix.yuai.service.SendBroadCastToServiceUtils;
import com.prirabex.voicegames.webapi.AccountApi;

import java.util.HashSet;
import java.util.Set;

/**
 * 描述: 登录后用户的信息管理类
 */
public class LoginUserSession {

    /***
     * 登录状态:登录成功
     */
    public static final int LOGIN_SUCCESS = 1;
    /***
     * 登录状态:登录失败
     */
    public static final int LOGIN_FAILURE = 2;

    private static final String TAG = "LoginUserSession";
    /**
     * Holds -1 when nobody is logged in. SetLoginInfo collapses every third-party type (1, 2, 3)
     * to 1, so this value can't tell those providers apart; the exact type stays in
     * usersInfo.loginType.
     */
    private static int LoginType = -1;      //登录方式(0:手机方式登录  1:第三方登录)
    private static int LoginState = 0;      //登录状态
    /**
     * Holds the same object that loginSuccessFillData inserts into the database, or the row read
     * back by getInstance or cacheRecoveryRestData. The flat static fields below are copies taken
     * from it by SetLoginInfo.
     */
    private static JsonOneSelfUserInfo.BasicsMySelefUserInfo usersInfo = null;   //登录成功后的用户信息
    private static long UserID = 0;         //用户id (手机号码注册方式,服务器返回的,用户唯一 Id)
    private static String OpenID;          //用户第三方登录的唯一id
    private static int UserAuth;          //用户认证状态
    private static String UserName;        //用户手机号码
    private static String UersPassword;   //用户登录密码
    private static String facePath;        //用户头像地址(大图)
    private static String faceThumb;       //用户头像地址(小图)
    private static String userNickname;   //用户昵称
    private static int userSex = 0;         //用户性别 (用户性别(0:男、1:女))
    private static String userBirthday;   //用户生日
    private static String userConstellation; //用户的星座,由用户的生日日期决定
    private static int userAge;
    private static String signText;        //个性签名文字
    private static String signPath;        //个性签名语音地址
    private static int signvoicelength;    //个性签名语音长度
    private static int signvoicelike;      //个性签名语音点赞数
    private static String hometownText;   //家乡
    private static String jobText;        //工作
    private static String hobbiesText;    //兴趣爱好
    private static long userGoldCoin;      //用户金币
    private static int userVip;              //用户vip等级
    private static long userCredit;         //用户积分
    private static int userStar;             //用户星级
    private static int userCallPrice;        //通话的价格

    /**
     * Uses the holder-class idiom, so the singleton is created on the first getInstance call. The
     * instance has no fields of its own; every getter and setter reads or writes the static fields
     * above.
     */
    private static class LoginUsertInfoHolder {
        private final static LoginUserSession INSTANCE = new LoginUserSession();
    }

    /**
     * 如果登录的数据为空, 重新读取一遍登录的缓存数据
     *
     * @return
     */
    public static LoginUserSession getInstance() {
        // The `&&` binds tighter than `||`, so a reload happens in three cases: no cached row, a
        // zero UserID, or a cached row whose loginType is -1. After ResetLoginInfo sets UserID to
        // 0, the next call reads the stored row again. If the table is empty, usersInfo becomes
        // null and the fields keep their reset values.
        if (usersInfo == null || UserID == 0 || usersInfo != null && usersInfo.loginType == -1) { //如果登录的字段全部为空,那么这个时候去读一次数据库
            usersInfo = DB_MyUsers.queryUserInfo();
            if (usersInfo != null) {
                SetLoginInfo(usersInfo);
            }
        }
        return LoginUsertInfoHolder.INSTANCE;
    }

    /**
     * 检查用户是否已经登录
     *
     * @return
     */
    public JsonOneSelfUserInfo.BasicsMySelefUserInfo CheckUserLogined() {
        // Returns the cached row only if it passes the checks for its login type. Otherwise it
        // returns null, including when nothing is cached.
        JsonOneSelfUserInfo.BasicsMySelefUserInfo loggedInUser = null;
        if (usersInfo != null) {
            // A phone login (type 0) needs a mobile number, a password, a non-zero id and state 1.
            // Any other type needs only state 1 and a non-empty openId.
            if (usersInfo.loginType == 0) {
                if (!StringUtils.stringEmpty(usersInfo.mobile) && !StringUtils.stringEmpty(usersInfo.password) && usersInfo.id != 0 && usersInfo.state == 1) {
                    loggedInUser = usersInfo;
                }
            } else {
                if (usersInfo.state == 1 && !StringUtils.stringEmpty(usersInfo.openId)) {
                    loggedInUser = usersInfo;
                }
            }
        }
        return loggedInUser;
    }

    /**
     * Turns a login type of 0 to 3 into a label for the log line in thirdHttpLoginSuccess. Any
     * other value gives null, which string concatenation prints as "null".
     */
    private static String log_show_loginState(int loginType) {
        String typeStr = null;
        if (loginType == 0) {
            typeStr = "手机方式登录";
        } else if (loginType == 1) {
            typeStr = "微信";
        } else if (loginType == 2) {
            typeStr = "QQ";
        } else if (loginType == 3) {
            typeStr = "新浪微博";
        }
        return typeStr;
    }

    /**
     * Same reload as getInstance, but unconditional, so it overwrites whatever is in memory with
     * the stored row.
     */
    public void cacheRecoveryRestData() {
        usersInfo = DB_MyUsers.queryUserInfo();
        if (usersInfo != null) {
            SetLoginInfo(usersInfo);
        }
    }

    /**
     * Copies every profile value from the row into the static fields. The birthday-derived values
     * are recomputed only when the birthday is non-empty. Otherwise the previous birthday,
     * constellation and age stay in place.
     */
    private static void SetLoginInfo(JsonOneSelfUserInfo.BasicsMySelefUserInfo usersInfo) {
        if (usersInfo != null) {
            UserID = usersInfo.id;
            OpenID = usersInfo.openId;
            UserAuth = usersInfo.auth;
            UserName = usersInfo.mobile;
            UersPassword = usersInfo.password;
            facePath = usersInfo.face;
            faceThumb = usersInfo.thumb;
            userNickname = usersInfo.nickname;
            userSex = usersInfo.sex;
            if (!StringUtils.stringEmpty(usersInfo.birthday)) {
                userBirthday = usersInfo.birthday;
                String monthStr = DateFormatUtils.FormatDataStr_Month(userBirthday);
                String dayStr = DateFormatUtils.FormatDataStr_Day(userBirthday);
                // FormatDataStr_Month and FormatDataStr_Day return strings, and Integer.parseInt
                // throws NumberFormatException if either one is not a plain number.
                userConstellation = DateFormatUtils.getConstellation(Integer.parseInt(monthStr), Integer.parseInt(dayStr));
                userAge = DateFormatUtils.getAge(userBirthday);
            }
            signText = usersInfo.signtext;
            signPath = usersInfo.signvoice;
            signvoicelength = usersInfo.signvoicelength;
            signvoicelike = usersInfo.signvoicelike;
            hometownText = usersInfo.hometown;
            jobText = usersInfo.job;
            hobbiesText = usersInfo.hobbies;
            userGoldCoin = usersInfo.goldcoin;
            userVip = usersInfo.vip;
            userCredit = usersInfo.credit;
            userStar = usersInfo.star;
            userCallPrice = usersInfo.callprice;
            // Example: a row with loginType 2 gives LoginType 1, while 0 stays 0.
            if (usersInfo.loginType == 0) {
                LoginType = 0;
            } else {
                LoginType = 1;
            }
            LoginState = usersInfo.state;
            if (usersInfo.gallery != null) {
                // Stores how many gallery entries the row carries, for later album-upload counting
                // in AppSharedData. A null gallery leaves the previous count untouched.
                AppSharedData.saveCurrentAlreadUploadAlbumCount(usersInfo.gallery.size());
            }
        }
    }

    /**
     * 设置登录的用户名(手机登录方式)
     *
     * @param UserName
     */
    public void setLoginUserName(String UserName) {
        // An empty name is ignored entirely, so neither the database nor memory changes. The
        // database column is "un".
        if (!StringUtils.stringEmpty(UserName)) {
            DB_MyUsers.updateUserFieldTypeObject("un", UserName, UserID);
            this.UserName = UserName;
        }
    }

    /**
     * 更改用户密码(手机登录方式)
     *
     * @param UersPassword
     */
    public void setLoginUserPass(String UersPassword) {
        // Unlike most setters here, memory is updated before the database write. An empty password
        // is ignored.
        if (!StringUtils.stringEmpty(UersPassword)) {
            this.UersPassword = UersPassword;
            DB_MyUsers.updateUserPassword(UersPassword, UserID);
        }
    }

    /**
     * Applies a submitted profile edit to the database first and then to the static fields. Unlike
     * setUserBirthday, there is no empty check before the month and day of the birthday are
     * parsed.
     */
    public void updateUserInfo(JsonUpdateUserInfo.BasicsSubmitUserInfo submitUserInfo) {
        if (submitUserInfo != null) {
            DB_MyUsers.updateUserInfo(submitUserInfo);
            this.facePath = submitUserInfo.face;
            this.faceThumb = submitUserInfo.thumb;
            this.userNickname = submitUserInfo.nickname;
            this.userSex = submitUserInfo.sex;
            this.userBirthday = submitUserInfo.birthday;
            String monthStr = DateFormatUtils.FormatDataStr_Month(userBirthday);
            String dayStr = DateFormatUtils.FormatDataStr_Day(userBirthday);
            this.userConstellation = DateFormatUtils.getConstellation(Integer.parseInt(monthStr), Integer.parseInt(dayStr));
            this.userAge = DateFormatUtils.getAge(userBirthday);
            this.signText = submitUserInfo.signtext;
            this.signPath = submitUserInfo.signvoice;
            this.hometownText = submitUserInfo.hometown;
            this.jobText = submitUserInfo.job;
            this.hobbiesText = submitUserInfo.hobbies;
        }

    }

    /**
     * 设置登录的状态
     *
     * @param LoginState
     */
    public static void setLoginState(int LoginState) {
        // The LoginState value is written into the "login_type" column of the user row keyed by
        // the current UserID.
        DB_MyUsers.updateUserFieldTypeObject("login_type", LoginState, UserID);
        LoginUserSession.LoginState = LoginState;
    }

    /**
     * 设置用户昵称
     *
     * @param userNickName
     */
    public void setUserNickName(String userNickName) {
        // Each simple setter below follows the same pattern: write the named column of the row
        // whose id is UserID, then update the static field. No input is checked.
        DB_MyUsers.updateUserFieldTypeObject("nn", userNickName, UserID);
        userNickname = userNickName;
    }

    /**
     * 设置个性签名
     *
     * @param userSignText
     */
    public void setUserSignText(String userSignText) {
        DB_MyUsers.updateUserFieldTypeObject("u_st", userSignText, UserID);
        signText = userSignText;
    }

    /**
     * 设置用户的家乡
     */
    public void setUserHometownText(String userHometownText) {
        DB_MyUsers.updateUserFieldTypeObject("hometown", userHometownText, UserID);
        hometownText = userHometownText;
    }

    /**
     * 设置用户的工作
     */
    public void setUserJobText(String userJobText) {
        DB_MyUsers.updateUserFieldTypeObject("job", userJobText, UserID);
        jobText = userJobText;
    }

    /**
     * 设置用户的的兴趣爱好
     */
    public void setUserHobbiesText(String userHobbiesText) {
        DB_MyUsers.updateUserFieldTypeObject("hobbies", userHobbiesText, UserID);
        hobbiesText = userHobbiesText;
    }

    /**
     * 设置用户性别(本地数据库)
     *
     * @param sex(0:男 1:女)
     */
    public void setUserSex(int sex) {
        DB_MyUsers.updateUserFieldTypeObject("sex", sex, UserID);
        userSex = sex;
    }

    /**
     * 设置用户新的头像地址
     *
     * @param datHeadName
     */
    public void setUserHead(String datHeadName) {
        DB_MyUsers.updateUserFieldTypeObject("fp", datHeadName, UserID);
        facePath = datHeadName;
    }

    /**
     * 设置用户金币的数量
     *
     * @param goldConiCount
     */
    public void setGoldCoinCount(long goldConiCount) {
        // The long count is passed as the column value; getGoldCoinCount later reports any
        // negative stored value as -1.
        DB_MyUsers.updateUserFieldTypeObject("goldcoin", goldConiCount, UserID);
        userGoldCoin = goldConiCount;
    }

    /**
     * 设置vip的等级
     *
     * @param userVip
     */
    public void setUserVip(int userVip) {
        DB_MyUsers.updateUserFieldTypeObject("vip", userVip, UserID);
        this.userVip = userVip;
    }

    /**
     * 设置用户的积分
     *
     * @param Jifeng
     */
    public void setUserJifeng(int Jifeng) {
        // The int credit is widened into the long userCredit field.
        DB_MyUsers.updateUserFieldTypeObject("credit", Jifeng, UserID);
        userCredit = Jifeng;
    }

    /**
     * 设置用户的星级
     *
     * @param star
     */
    public void setUserStar(int star) {
        DB_MyUsers.updateUserFieldTypeObject("star", star, UserID);
        userStar = star;
    }

    /***
     * 设置用户通话的价格
     *
     * @param callPrice
     */
    public void setUserCallPrice(int callPrice) {
        DB_MyUsers.updateUserFieldTypeObject("price", callPrice, UserID);
        userCallPrice = callPrice;
    }

    /**
     * Renames the freshly recorded local file to the file name taken from the uploaded URL. That
     * way loginSuccessFillData finds it under that name and does not download it again. Nothing
     * happens when the URL is empty.
     */
    public void setUserSign(String numberSignPath, String reservedRecorderFilePath) {
        if (!StringUtils.stringEmpty(numberSignPath)) {
            FileManager.renameFile(FileManager.FileType.Audio, reservedRecorderFilePath, NetworkUtils.getNetUrlNameBy(numberSignPath));
            DB_MyUsers.updateUserFieldTypeObject("u_sv", numberSignPath, UserID);
            signPath = numberSignPath;
        }
    }

    /**
     * 设置用户的生日
     *
     * @param birthday
     */
    public void setUserBirthday(String birthday) {
        // The birthday is stored, and the constellation and age are derived from it. An empty
        // value is ignored.
        if (!StringUtils.stringEmpty(birthday)) {
            DB_MyUsers.updateUserFieldTypeObject("bd", birthday, UserID);
            userBirthday = birthday;
            String monthStr = DateFormatUtils.FormatDataStr_Month(userBirthday);
            String dayStr = DateFormatUtils.FormatDataStr_Day(userBirthday);
            userConstellation = DateFormatUtils.getConstellation(Integer.parseInt(monthStr), Integer.parseInt(dayStr));
            userAge = DateFormatUtils.getAge(userBirthday);
        }

    }

    /**
     * 获取金币的数量
     *
     * @return
     */
    public long getGoldCoinCount() {
        // Any negative stored amount is reported as -1, for example -5 returns -1, while 0 and up
        // are returned unchanged.
        if (userGoldCoin > -1) {
            return userGoldCoin;
        } else {
            return -1;
        }
    }

    /**
     * 得到用户的vip等级
     *
     * @return
     */
    public int getUserVip() {
        // The numeric getters below map any negative value to 0. For example, a stored VIP level
        // of -3 returns 0.
        if (userVip > -1) {
            return userVip;
        } else {
            return 0;
        }
    }

    /**
     * 得到用户的积分
     *
     * @return
     */
    public long getUserJifeng() {
        if (userCredit > -1) {
            return userCredit;
        } else {
            return 0;
        }
    }

    /**
     * 得到用户星级
     *
     * @return
     */
    public int getUserStar() {
        if (userStar > -1) {
            return userStar;
        } else {
            return 0;
        }
    }

    /**
     * 得到通话价格
     *
     * @return
     */
    public int getUserCallPrice() {
        if (userCallPrice > -1) {
            return userCallPrice;
        } else {
            return 0;
        }
    }

    /**
     * 得到登录后的用户Id
     *
     * @return
     */
    public long getUserId() {
        // Falls back to the ID that loginSuccessFillData saved through
        // AppSharedData.saveRegisterSuccessUserID, which covers the case where UserID is still 0
        // because no row has been loaded.
        if (UserID > 0) {
            return UserID;
        } else {
            return AppSharedData.getRegisterSaveUserid();

        }
    }

    /**
     * 得到第三方登录的(openID)唯一标识
     *
     * @return
     */
    public String getOpenID() {
        // The string getters below turn an empty value into null, so callers only need a null
        // check.
        if (!StringUtils.stringEmpty(OpenID)) {
            return OpenID;
        } else {
            return null;
        }
    }

    /**
     * 得到登录用户的用户名
     *
     * @return
     */
    public String getUserName() {
        if (!StringUtils.stringEmpty(UserName)) {
            return UserName;
        } else {
            return null;
        }
    }

    /**
     * 获得用户昵称
     */
    public String getUserNickName() {
        if (!StringUtils.stringEmpty(userNickname)) {
            return userNickname;
        } else {
            return null;
        }
    }

    /**
     * 得到登录的密码
     *
     * @return
     */
    public String getUserPassword() {
        if (!StringUtils.stringEmpty(UersPassword)) {
            return UersPassword;
        } else {
            return null;
        }
    }

    /**
     * 获取用户登录的类型(0:手机方式登录 1:第三方登录, 未登录时为-1)
     *
     * @return
     */
    public int getLoginType() {
        // Returns the raw field, so it is -1 until SetLoginInfo runs and again after
        // ResetLoginInfo.
        return LoginType;
    }

    /**
     * 获取当前用户的性别的字符串
     *
     * @return
     */
    public String getUserSex() {
        // Any value other than AppConfig.SEX_FEMALE is shown as "男", including the default 0.
        String resultSexStr = "男";
        if (userSex == AppConfig.SEX_FEMALE) {
            resultSexStr = "女";
        }
        return resultSexStr;
    }

    /**
     * The raw sex code as loaded or set, with no mapping.
     */
    public int getCurrentSex() {
        return userSex;
    }

    /**
     * 获取用户的出生日期
     *
     * @return
     */
    public String getCurrentUserBirthday() {
        if (!StringUtils.stringEmpty(userBirthday)) {
            return userBirthday;
        } else {
            return null;
        }
    }

    /**
     * 获取用户面部头像路径
     *
     * @return
     */
    public String getCurrentUserFacePath() {
        if (!StringUtils.stringEmpty(facePath)) {
            return facePath;
        } else {
            return null;
        }
    }

    /**
     * 获取用户面部头像小图路径
     *
     * @return
     */
    public String getCurrentUserFaceThumbPath() {
        if (!StringUtils.stringEmpty(faceThumb)) {
            return faceThumb;
        } else {
            return null;
        }
    }

    /**
     * 获取用户语音签名的路径
     *
     * @return
     */
    public String getCurrentUserSignPath() {
        if (!StringUtils.stringEmpty(signPath)) {
            return signPath;
        } else {
            return null;
        }
    }

    /**
     * 获得用户的个性签名文字
     */
    public String getUserSignText() {
        if (!StringUtils.stringEmpty(signText)) {
            return signText;
        } else {
            return null;
        }
    }

    /**
     * 获取用户家乡
     *
     * @return
     */
    public String getUserHometownText() {
        if (!StringUtils.stringEmpty(hometownText)) {
            return hometownText;
        } else {
            return null;
        }
    }

    /**
     * 获取用户的工作
     *
     * @return
     */
    public String getUserJobText() {
        if (!StringUtils.stringEmpty(jobText)) {
            return jobText;
        } else {
            return null;
        }
    }

    /**
     * 获取用户的兴趣
     *
     * @return
     */
    public String getUserHobbiesText() {
        if (!StringUtils.stringEmpty(hobbiesText)) {
            return hobbiesText;
        } else {
            return null;
        }
    }

    /**
     * 获取当前登录用户的通话用户的性别
     *
     * @return
     */
    public int getSpecificSex() {
        // Returns 0 when the current user's sex equals AppConfig.SEX_FEMALE and 1 for every other
        // value.
        int specificSex = 1;
        if (userSex == AppConfig.SEX_FEMALE) {
            specificSex = 0;
        }
        return specificSex;
    }

    /**
     * Static form of getUserSex for any sex code, using the same mapping.
     */
    public static String getUserSex(int userSex) {
        String resultSexStr = "男";
        if (userSex == AppConfig.SEX_FEMALE) {
            resultSexStr = "女";
        }
        return resultSexStr;
    }


    /**
     * 重置登录信息
     */
    public static void ResetLoginInfo() {
        // Clears only the in-memory fields; the stored row is not touched. Because UserID and
        // LoginType go back to 0 and -1, the next getInstance call reads the stored row again.
        UserName = null;
        UersPassword = null;
        facePath = null;
        faceThumb = null;
        userNickname = null;
        userSex = 0;                     //用户性别 (用户性别(0:男、1:女))
        userBirthday = null;
        userConstellation = null;
        userAge = 0;
        signText = null;               //个性签名文字
        signPath = null;                //个性签名语音地址
        signvoicelength = 0;
        signvoicelike = 0;
        hometownText = null;          //家乡
        jobText = null;                //工作
        hobbiesText = null;            //兴趣爱好
        userGoldCoin = 0;                 //用户金币
        userVip = 0;                     //用户vip等级
        userCredit = 0;                 //用户积分
        userStar = 0;                    //用户星级
        UserID = 0;
        OpenID = null;
        LoginType = -1;
    }

    /**
     * 开始登录服务器  (手机号码登录服务器)
     *
     * @param userMobile
     * @param userPassword
     * @param mHandler
     */
    public static void startLogin(final String userMobile, final String userPassword, final Handler mHandler) {
        // The HTTP call blocks, so it runs on the shared pool. Every result reaches the caller
        // only as a Handler message. A failure message carries LOGIN_FAILURE in what, 1 in arg2 to
        // mark a phone login, and on request failure also the response code in arg1 and the reply
        // text in obj.
        AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {

            @Override
            public void run() {
                // The reply string is handed to ResponseParse, which calls exactly one of the two
                // listener methods below.
                String resultHttpStr = AccountApi.getInstance().userLogin(userMobile, userPassword);  //手机登录
                ResponseParse.getInstance().parseJsonData(resultHttpStr, JsonOneSelfUserInfo.class, new ResponseListener() {
                    @Override
                    public void requestSuccess(Object valueBean) {
                        if (valueBean != null) {
                            // The mobile number and password given by the caller are passed on, so
                            // they are stored with the user row, not taken from the reply.
                            phoneHttpLoginSuccess((JsonOneSelfUserInfo) valueBean, mHandler, userPassword, userMobile);
                        } else {
                            Message msg = new Message();
                            msg.what = LOGIN_FAILURE;
                            msg.arg2 = 1;
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void requestFailure(int responseCode, String requestResultStr) {
                        Message msg = new Message();
                        msg.what = LOGIN_FAILURE;
                        msg.arg1 = responseCode;
                        msg.arg2 = 1;
                        msg.obj = requestResultStr;
                        mHandler.sendMessage(msg);
                    }

                });
            }
        });

    }

    /**
     * 开始登录服务器(第三方方式登录服务器)
     *
     * @param OpenID
     * @param UserLoginType
     * @param mHandler
     */
    public static void startThirdLogin(final String OpenID, final int UserLoginType, final Handler mHandler) {

        // Same flow as startLogin, but for a third-party identity. Failure messages carry 2 in
        // arg2, and the provider type goes into the stored row as loginType.
        AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {

            @Override
            public void run() {
                String resultHttpStr = AccountApi.getInstance().loginThird(OpenID, UserLoginType);
                ResponseParse.getInstance().parseJsonData(resultHttpStr, JsonOneSelfUserInfo.class, new ResponseListener() {
                    @Override
                    public void requestSuccess(Object valueBean) {
                        if (valueBean != null) {
                            thirdHttpLoginSuccess((JsonOneSelfUserInfo) valueBean, mHandler, OpenID, UserLoginType);
                        } else {
                            Message msgObj = new Message();
                            msgObj.what = LOGIN_FAILURE;
                            msgObj.arg2 = 2;
                            mHandler.sendMessage(msgObj);
                        }
                    }

                    @Override
                    public void requestFailure(int responseCode, String requestResultStr) {
                        Message msg = new Message();
                        msg.what = LOGIN_FAILURE;
                        msg.arg1 = responseCode;
                        msg.arg2 = 2;
                        msg.obj = requestResultStr;
                        mHandler.sendMessage(msg);
                    }
                });
            }
        });
    }

    /**
     * Fills the phone credentials and login type 0 into the parsed user, then completes the login.
     * A reply with no data sends LOGIN_FAILURE with arg2 1. The callers in this class only pass a
     * non-null reply.
     */
    public static void phoneHttpLoginSuccess(JsonOneSelfUserInfo oneSelfUserInfo, Handler mHandler, String userPassword, String userMobile) {
        if (oneSelfUserInfo != null) {
            Log.i(TAG, ">>>>>>>>>>>>>>>>> 手机登录成功!!!  <<<<<<<<<<<<<<<<<<");
            if (oneSelfUserInfo != null && oneSelfUserInfo.data != null) {
                JsonOneSelfUserInfo.BasicsMySelefUserInfo userInfo = oneSelfUserInfo.data;
                if (userInfo != null) {
                    userInfo.mobile = userMobile;
                    userInfo.password = userPassword;
                    userInfo.loginType = 0;
                    loginSuccessFillData(userInfo, mHandler,1);
                    // The broadcast to the service goes out after loginSuccessFillData, so the
                    // fields and database row are already updated when the service reacts.
                    SendBroadCastToServiceUtils.sendBroad_IM_Login();
                }
            } else if (mHandler != null) {
                Message msg = new Message();
                msg.what = LOGIN_FAILURE;
                msg.arg2 = 1;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Same as phoneHttpLoginSuccess for third-party logins: the openId and the exact provider type
     * are written into the parsed user. A reply with no data sends LOGIN_FAILURE with arg2 2.
     */
    public static void thirdHttpLoginSuccess(JsonOneSelfUserInfo oneSelfUserInfo, Handler mHandler, String openID, int userLoginType) {
        if (oneSelfUserInfo != null) {
            Log.i(TAG, ">>>>>>>>>>>>>>>>> 第三方登录成功!!!  <<<<<<<<<<<<<<<<<<");
            Log.i(TAG, ">>>>>>>>>>>>>>>>>  登录方式:" + log_show_loginState(userLoginType));
            if (oneSelfUserInfo != null && oneSelfUserInfo.data != null) {
                JsonOneSelfUserInfo.BasicsMySelefUserInfo userInfo = oneSelfUserInfo.data;
                if (userInfo != null) {
                    userInfo.openId = openID;
                    userInfo.loginType = userLoginType;
                    loginSuccessFillData(userInfo, mHandler,2);
                    SendBroadCastToServiceUtils.sendBroad_IM_Login();
                }
            } else if (mHandler != null) {
                Message msg = new Message();
                msg.what = LOGIN_FAILURE;
                msg.arg2 = 2;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 登录成功后 对象数据填充,之后进行的操作
     * 1. Set到全局中去
     * 2. 保持到数据库中去
     * 3. 检测声音文件是否存在,不存在则下载
     * 4. 发送到消息给caller 去触发登录成功后的其他逻辑
     * 5. 设置Jpush别名和标签
     *
     * @param userInfo
     * @param mHandler
     * @param flat     登录方式(1:手机登录 2:第三方登录), 放在消息的arg2中
     */
    private static void loginSuccessFillData(JsonOneSelfUserInfo.BasicsMySelefUserInfo userInfo, Handler mHandler, int flat) {

        if (userInfo != null) {
            // Saves the ID where getUserId can find it even before a row is loaded.
            AppSharedData.saveRegisterSuccessUserID(userInfo.id);
            // State is set to 1 before the row is stored, so the stored row passes
            // CheckUserLogined when it is later read back by getInstance.
            userInfo.state = 1;
            // The cache and the static fields are filled before the success message is sent, so
            // the Handler can read the new user at once.
            usersInfo = userInfo;
            SetLoginInfo(userInfo);
            DB_MyUsers.insertUser(userInfo);//保存到自己用户的数据库中去
            if(!StringUtils.stringEmpty(userInfo.signvoice)){
                // The local audio file is named after the last part of the signature URL. The
                // download starts only when no file by that name exists, with no callback.
                String recorderName = NetworkUtils.getNetUrlNameBy(userInfo.signvoice);
                if (!FileManager.checkFileIsExists(FileManager.FileType.Audio,recorderName)) {   //检查声音文件是否存在
                    SignDownloadUtils.downloadUserSign(userInfo.signvoice, null);
                }
            }

            // The success message carries LOGIN_SUCCESS in what and the flat value (1 phone, 2
            // third-party) in arg2. A null Handler simply skips the notice.
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = LOGIN_SUCCESS;
                msg.arg2 = flat;
                mHandler.sendMessage(msg);
            }

            setJPushInterfaceTags(userInfo.id);
        }
    }

    /**
     * 设置Jpush别名(用户id)和标签(版本号)
     */
    private static void setJPushInterfaceTags(long alisId){
        // The alias is the user ID as text, and the only tag is the app version with dots replaced
        // by underscores. For example, version "2.3.1" becomes tag "2_3_1".
        Context context = AppContext.getInstance().getApplication();
        final String aliasString = String.valueOf(alisId);
        Set<String> tagSet = new HashSet<String>();
        String versionCodeStr = AppUtils.getApkVersion(context);
        String tagString = versionCodeStr.replace(".", "_");
        tagSet.add(tagString);
        // Push is resumed before the alias and tags are set, so a session whose push had been
        // stopped receives messages again. The callback only logs the result code, where 0 means
        // success.
        JPushInterface.resumePush(context);
        JPushInterface.setAliasAndTags(context,aliasString , tagSet, new TagAliasCallback() {
            @Override
            public void gotResult(int resultCode, String alias, Set<String> tags) {
                if(resultCode==0){
                    Log.i(TAG, "Jpush设置成功");
                }else{
                    Log.e(TAG, "Jpush设置setAliasAndTags结果码:"+resultCode);
                }

            }
        });
    }

    /**
     * 得到用户的录音名称
     */
    public static String getMyNetRecorderName() {
        // Gives the same file name that setUserSign and loginSuccessFillData use for the local
        // copy of the voice signature, or null when there is no signature URL.
        if (!StringUtils.stringEmpty(signPath)) {
            return NetworkUtils.getNetUrlNameBy(signPath);
        } else {
            return null;
        }
    }

    /**
     * 将数据库(自己用户数据库数据)转换成基本用户数据格式
     */
    public static BasicsUserInfo conversionDBUserinfoToBasicsInfo() {
        // Reads the stored row directly instead of the static fields, so it reflects what is in
        // the database. It returns null when the table has no row, and copies only the basic
        // profile values.
        JsonOneSelfUserInfo.BasicsMySelefUserInfo dbUserInfo = DB_MyUsers.queryUserInfo();
        BasicsUserInfo userInfo = null;
        if (dbUserInfo != null) {
            userInfo = new BasicsUserInfo();
            userInfo.id = dbUserInfo.id;
            userInfo.face = dbUserInfo.face;
            userInfo.thumb = dbUserInfo.thumb;
            userInfo.nickname = dbUserInfo.nickname;
            userInfo.sex = dbUserInfo.sex;
            userInfo.birthday = dbUserInfo.birthday;
            userInfo.signtext = dbUserInfo.signtext;
            userInfo.signvoice = dbUserInfo.signvoice;
        }
        return userInfo;
    }

    /**
     * Copies the listed profile and relation values into a new view object; null in gives null
     * out. Fields not listed keep their defaults.
     */
    public static JsonLookUserInfoBean.BasicsLookUserInfo conversionOnlineUserInfoToLookUserInfo(BasicsUserInfo onlineUserInfo) {
        JsonLookUserInfoBean.BasicsLookUserInfo userInfo = null;
        if (onlineUserInfo != null) {
            userInfo = new JsonLookUserInfoBean.BasicsLookUserInfo();
            userInfo.id = onlineUserInfo.id;
            userInfo.auth = onlineUserInfo.auth;
            userInfo.face = onlineUserInfo.face;
            userInfo.thumb = onlineUserInfo.thumb;
            userInfo.nickname = onlineUserInfo.nickname;
            userInfo.sex = onlineUserInfo.sex;
            userInfo.birthday = onlineUserInfo.birthday;
            userInfo.signtext = onlineUserInfo.signtext;
            userInfo.signvoice = onlineUserInfo.signvoice;
            userInfo.signvoicelength = onlineUserInfo.signvoicelength;
            userInfo.vip = onlineUserInfo.vip;
            userInfo.star = onlineUserInfo.star;
            userInfo.rich = onlineUserInfo.rich;
            userInfo.charm = onlineUserInfo.charm;
            userInfo.concern = onlineUserInfo.concern;
            userInfo.concerned = onlineUserInfo.concerned;
        }
        return userInfo;
    }

    /**
     * Copies a history entry's basic profile values into a new BasicsUserInfo; null in gives null
     * out.
     */
    public static BasicsUserInfo conversionHistoryUserInfoToLookUserInfo(JsonHistoryListUserBean.BasicsHistoryUserInfo onlineUserInfo) {
        BasicsUserInfo userInfo = null;
        if (onlineUserInfo != null) {
            userInfo = new BasicsUserInfo();
            userInfo.id = onlineUserInfo.id;
            userInfo.auth = onlineUserInfo.auth;
            userInfo.face = onlineUserInfo.face;
            userInfo.thumb = onlineUserInfo.thumb;
            userInfo.nickname = onlineUserInfo.nickname;
            userInfo.sex = onlineUserInfo.sex;
            userInfo.birthday = onlineUserInfo.birthday;
            userInfo.signtext = onlineUserInfo.signtext;
            userInfo.signvoice = onlineUserInfo.signvoice;
            userInfo.signvoicelength = onlineUserInfo.signvoicelength;
            userInfo.vip = onlineUserInfo.vip;
        }
        return userInfo;
    }

}
