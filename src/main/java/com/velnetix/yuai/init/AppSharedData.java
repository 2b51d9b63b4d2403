/*
 * Keeps small app settings and cached values in Android SharedPreferences, through static getter
 * and setter pairs that hold no state of their own. Every call looks up a preferences file by name
 * through AppContext's application. A getter reads one key and falls back to a default when the
 * key is unset. A setter writes through a synchronous commit and returns whether that write
 * reached storage. File names built from public_xml_Name are the same whoever is logged in; those
 * built from private_xml_Name carry the user ID captured when the class was initialized, and
 * several also append a userID argument. Lists and objects are turned into strings before storage,
 * through StringUtils or through Java serialization plus Base64. A getter only sees what its
 * paired setter wrote under the same file name and key, so both halves of a pair must change
 * together.
 */
package com.velnetix.yuai.init;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.common.DateFormatUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.net.GetServerIp.IMServerInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * @ClassName: AppSharedData
 * @Description: 系统共享数据
 */
public class AppSharedData {
    /**
     * Prefix of the preferences file names shared across users. It is a public, non-final static,
     * so reassigning it changes which files every later call here opens, including ones already
     * written under the old prefix.
     */
    public static String public_xml_Name = "public_shared";
    /**
     * Evaluated once, when the class is first initialized, from LoginUserSession's user ID at that
     * moment. For example, ID 12345 gives "12345", so the audio setting lives in file
     * "12345_open". A later change of logged-in user is not seen unless this field is reassigned.
     */
    public static String private_xml_Name = LoginUserSession.getInstance().getUserId() + "";

    /**
     * Reads "is_create_cut" with default false, so it reports false until setDeskShortCut has
     * committed true. The null initial value is returned only if no preferences object is
     * obtained.
     */
    public static Boolean createDeskShortCut(){
        // The file name resolves to "public_shared_create_cut". MODE_PRIVATE limits the file to
        // this application's own user ID.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_create_cut", Context.MODE_PRIVATE); // private
        Boolean isCreated = null;
        if (m_sharedata != null) {
            isCreated = m_sharedata.getBoolean("is_create_cut",false);
        }
        return isCreated;
    }

    /**
     * One-way flag: it only ever writes true, and no method here sets it back to false.
     */
    public static Boolean setDeskShortCut(){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_create_cut", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putBoolean("is_create_cut",true);
            // commit() writes synchronously on the calling thread and returns true only if the
            // change reached persistent storage. That result is what every setter here hands back
            // to its caller.
            result = editor.commit();
        }
        return result;
    }

    /**
     * Despite the variable name, it returns false on a fresh install and true only after
     * setFirstStartState has run, because "is_first" defaults to false and is only ever set to
     * true.
     */
    public static Boolean hasStartedBefore(){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_first", Context.MODE_PRIVATE); // private
        Boolean isFirst = null;
        if (m_sharedata != null) {
            isFirst = m_sharedata.getBoolean("is_first",false);
        }
        return isFirst;
    }

    /**
     * Writes true into the same "_first" file and "is_first" key that hasStartedBefore reads.
     * There is no reset path.
     */
    public static Boolean setFirstStartState(){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_first", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putBoolean("is_first",true);
            result = editor.commit();
        }
        return result;
    }

    /**
     * Stores the server string as given, in file "public_sharedserver_list". The missing
     * underscore makes this name differ from the "_first"-style names above. The file also holds
     * the NAT and server lists under other keys.
     */
    public static boolean saveDefaultIMServer(final String serverIp) {
        SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name+"server_list", Context.MODE_PRIVATE);

        boolean isSuccess = false;
        if (mySharedPreferences != null) {
            SharedPreferences.Editor edit = mySharedPreferences.edit();
            // The removal is committed on its own before the new value is put. If the second step
            // does not complete, the key is simply absent and getDefaultIMServer returns "" rather
            // than the previous server.
            edit.remove("dft_imserver");
            edit.commit();
            try {
                edit.putString("dft_imserver", serverIp);
                isSuccess = edit.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * Returns "" when nothing has been saved, never null, so callers test for emptiness rather
     * than null.
     */
    public static String getDefaultIMServer() {
        SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name+"server_list", Context.MODE_PRIVATE);

        String liststr = "";
        if (mySharedPreferences != null) {
            liststr = mySharedPreferences.getString("dft_imserver", "");
        }
        return liststr;
    }

    /**
     * Saves the list as a single string under "nat_str" in the shared server_list file. Whatever
     * string StringUtils.ListTotring produces is what getNatList later hands to
     * StringUtils.StringToList.
     */
    public static boolean saveNatList(List<IMServerInfo> serverList) {
        SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name+"server_list", Context.MODE_PRIVATE);

        boolean isSuccess = false;
        if (mySharedPreferences != null) {
            SharedPreferences.Editor edit = mySharedPreferences.edit();
            // The old list is removed and committed first, so a failed conversion below leaves no
            // stale NAT list behind.
            edit.remove("nat_str");
            edit.commit();
            try {
                // If conversion throws IOException, the removal has already been committed, so
                // nothing is stored and false is returned. getNatList then reads the "" default
                // and ends with an empty list.
                String liststr = StringUtils.ListTotring(serverList);
                edit.putString("nat_str", liststr);
                isSuccess = edit.commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * Reads "nat_str" back and returns a non-null list whenever it returns: either what
     * StringToList produced or a new empty ArrayList.
     */
    public static List<IMServerInfo> getNatList() {
        SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name+"server_list", Context.MODE_PRIVATE);

        List<IMServerInfo> serverList = null;
        if (mySharedPreferences != null) {
            // A missing key yields "", which is passed to StringToList unchanged. Its result or
            // exception decides what comes back.
            String liststr = mySharedPreferences.getString("nat_str","");
            try {
                // Any of the three checked exceptions is printed and swallowed, leaving serverList
                // null for the fallback below.
                serverList = StringUtils.StringToList(liststr);
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Net effect of both branches: a null result becomes a new empty list, and a non-null
        // list, empty or not, is returned unchanged.
        if(serverList!=null && serverList.size() == 0){
            if(serverList == null){
                serverList = new ArrayList<>();
            }
        } else if(serverList == null){
            serverList = new ArrayList<>();

        }
        return serverList;
    }

    /**
     * Same remove-then-commit and convert-then-commit steps as saveNatList, but under key
     * "server_str" in the same shared file.
     */
    public static boolean saveServerList(List<IMServerInfo> serverList) {
        SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name+"server_list", Context.MODE_PRIVATE);

        boolean isSuccess = false;
        if (mySharedPreferences != null) {
            SharedPreferences.Editor edit = mySharedPreferences.edit();
            edit.remove("server_str");
            edit.commit();
            try {
                // An IOException here leaves "server_str" removed and returns false. getServerList
                // then falls back to its built-in entry.
                String liststr = StringUtils.ListTotring(serverList);
                edit.putString("server_str", liststr);
                isSuccess = edit.commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * Unlike getNatList, whenever this returns, the list holds at least one entry, because an
     * empty or missing stored list is filled with a fixed fallback server.
     */
    public static List<IMServerInfo> getServerList() {
        SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name+"server_list", Context.MODE_PRIVATE);

        List<IMServerInfo> serverList = null;
        if (mySharedPreferences != null) {
            String liststr = mySharedPreferences.getString("server_str","");
            try {
                serverList = StringUtils.StringToList(liststr);
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Example: nothing stored, so StringToList gets "" and gives null or an empty list. Either
        // way a one-entry list holding the fallback IMServerInfo (id 0, port 10377, empty last
        // field) is returned.
        if(serverList == null || serverList.size() == 0){
            if (serverList == null) {
                serverList = new ArrayList<>();
            }
            //默认外网服务器
            IMServerInfo defaultServer = new IMServerInfo(0, "203.0.113.5", 10377, "");
            // The fallback is appended to the same list object that was read. It is not written
            // back to preferences, so it is rebuilt on every call until saveServerList stores a
            // real list.
            serverList.add(defaultServer);
        }
        return serverList;
    }

    /**
     * 保存注册成功的用户ID
     * @param userID
     * @return boolean
     */
    public static boolean saveRegisterSuccessUserID(long userID){
        // Uses the shared prefix, giving file "public_sharedu_id", so the saved ID does not depend
        // on which user's private_xml_Name was captured.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"u_id", Context.MODE_PRIVATE); // private
        boolean isSuccess = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putLong("user_id", userID);
            isSuccess = editor.commit();
        }
        return isSuccess;
    }

    /**
     * Returns 0 when nothing was saved, so a stored 0 cannot be told apart from no value.
     */
    public static long getRegisterSaveUserid(){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"u_id", Context.MODE_PRIVATE); // private
        long userID = 0;
        if (m_sharedata != null) {
            userID = m_sharedata.getLong("user_id", 0L);
        }
        return userID;
    }

    /**
     * Stores the current time in epoch milliseconds, not seconds, in the per-user file
     * "<id>refresh_timer". Elapsed time is now minus this value.
     */
    public static boolean saveDiscoverRefreshSecond(){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(private_xml_Name+"refresh_timer", Context.MODE_PRIVATE);
        boolean isSuccess = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putLong("dis_timer",System.currentTimeMillis());
            isSuccess = editor.commit();
        }
        return isSuccess;
    }

    /**
     * Returns 0 until saveDiscoverRefreshSecond has run once. A caller computing now minus 0
     * therefore sees a very large elapsed time and treats the data as stale.
     */
    public static long getDiscoverRefreshSecond(){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(private_xml_Name+"refresh_timer", Context.MODE_PRIVATE);
        long refreshTime = 0;
        if (m_sharedata != null) {
            refreshTime = m_sharedata.getLong("dis_timer",0L);
        }
        return refreshTime;
    }


    /**
     * 获取语音是否开启
     * @return Boolean
     */

    public static Boolean getAudioManagerIsOpen(){
        // Defaults to true, so audio counts as on for a user who never changed it. The null
        // initial value survives only without a preferences object.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_open", Context.MODE_PRIVATE); // private
        Boolean isOpen = null;
        if (m_sharedata != null) {
            isOpen = m_sharedata.getBoolean("is_open",true);
        }
        return isOpen;
    }

    /**
     * 设置语音是否开启
     * @return Boolean
     */

    public static Boolean setAudioManagerIsOpen(boolean isOpen){
        // Same per-user "_open" file and "is_open" key as the getter. This is a different file
        // from the shared "_tanmu" file that reuses the key name "is_open".
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_open", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putBoolean("is_open",isOpen);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 获取新浪微博user token
     * @return String
     */

    public static String getSinaWeiboUserToken(){
        // Returns null when no token was saved, so callers must null-check before use.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_token", Context.MODE_PRIVATE); // private
        String userToken = null;
        if (m_sharedata != null) {
            userToken = m_sharedata.getString("u_token",null);
        }
        return userToken;
    }

    /**
     * 设置新浪微博user token
     * @return Boolean
     */

    public static Boolean setSinaWeiboUserToken(String userToken){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_token", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            // Android's Editor.putString treats a null value as remove, so passing null clears the
            // token and the getter returns null again.
            editor.putString("u_token", userToken);
           result = editor.commit();
        }
        return result;
    }


    /**
     * 获取私信提醒选择状态
     * @return Boolean
     */

    public static Boolean voiceIsSelected(){
        // Defaults to true, so the voice reminder counts as selected until explicitly set false.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_v", Context.MODE_PRIVATE); // private
        Boolean isSelected = null;
        if (m_sharedata != null) {
            isSelected = m_sharedata.getBoolean("v_selected",true);
        }
        return isSelected;
    }

    /**
     * 设置私信提醒选择状态
     * @param isSelected
     * @return Boolean
     */

    public static Boolean setVoiceIsSelected(boolean isSelected){
        // Writes "v_selected" in the per-user "_sms_v" file. The reminder and vibration flags live
        // in separate files.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_v", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putBoolean("v_selected",isSelected);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 获取私信震动选择状态
     * @return Boolean
     */

    public static Boolean vibrationIsSelected(){
        // Defaults to true, so vibration counts as selected until explicitly set false.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_vibration", Context.MODE_PRIVATE); // private
        Boolean isSelected = null;
        if (m_sharedata != null) {
            isSelected = m_sharedata.getBoolean("vibration_selected",true);
        }
        return isSelected;
    }

    /**
     * 设置私信震动选择状态
     * @param isSelected
     * @return Boolean
     */

    public static Boolean setVibrationIsSelected(boolean isSelected){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_vibration", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putBoolean("vibration_selected",isSelected);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 获取私信是否显示时间
     * @return Boolean
     */

    public static Boolean timeIsSelected(){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_time", Context.MODE_PRIVATE); // private
        // Both the initial value and the stored default are true, so the result is true unless
        // false was saved.
        Boolean isSelected = true;
        if (m_sharedata != null) {
            isSelected = m_sharedata.getBoolean("time_selected",true);
        }
        return isSelected;
    }

    /**
     * 设置私信是否显示时间
     * @param isSelected
     * @return Boolean
     */

    public static Boolean setTimeIsSelected(boolean isSelected){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_time", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putBoolean("time_selected",isSelected);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 获取私信免费时长
     * @return String
     */

    public static String getFreeTimeStr(){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_f", Context.MODE_PRIVATE); // private
        String freeTime = null;
        if (m_sharedata != null) {
            // When "free_time" is unset, the default comes from AppConfig.defaultFreeTime, so
            // changing that constant changes what users without a saved value see.
            freeTime = m_sharedata.getString("free_time", AppConfig.defaultFreeTime);
        }
        return freeTime;
    }

    /**
     * 设置私信免费时长
     * @param freeTime
     * @return Boolean
     */

    public static Boolean setFreeTimeStr(String freeTime){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_f", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            // A null freeTime removes the key under Editor.putString's rules, so the getter
            // returns AppConfig.defaultFreeTime again.
            editor.putString("free_time", freeTime);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 获取陌生人私信选择状态
     * @return Boolean
     */

    public static Boolean strangerIsSelected(){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_stranger", Context.MODE_PRIVATE); // private
        // true unless false has been saved, the same scheme as timeIsSelected.
        Boolean isSelected = true;
        if (m_sharedata != null) {
            isSelected = m_sharedata.getBoolean("stranger_selected",true);
        }
        return isSelected;
    }

    /**
     * 设置陌生人私信选择状态
     * @param isSelected
     * @return Boolean
     */

    public static Boolean setStrangerIsSelected(boolean isSelected){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_sms_stranger", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putBoolean("stranger_selected",isSelected);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 获取来电方式选择状态
     * @return Boolean
     */

    public static Boolean callInStyleIsSelected(){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_call_style", Context.MODE_PRIVATE); // private
        // The initial true is returned only when no preferences object is obtained. Otherwise an
        // unset "call_in_style" reads as false.
        Boolean isSelected = true;
        if (m_sharedata != null) {
            // Unlike the reminder flags above, this one defaults to false.
            isSelected = m_sharedata.getBoolean("call_in_style",false);
        }
        return isSelected;
    }

    /**
     * 设置来电方式选择状态
     * @param isSelected
     * @return Boolean
     */

    public static Boolean setCallInStyleIsSelected(boolean isSelected){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_call_style", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putBoolean("call_in_style",isSelected);
            result = editor.commit();
        }
        return result;
    }


    /**
     * 获取匹配SEX
     * @return int
     */

    public static int getSaveMatchSex(){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_match_sex", Context.MODE_PRIVATE); // private
        // getCurrentSex is used only if no preferences object is obtained. The normal unset
        // default is getSpecificSex on the next read.
        int sex = LoginUserSession.getInstance().getCurrentSex();
        if (m_sharedata != null) {
            // The default is evaluated on every call, so until setMatchSex stores a value, the
            // result follows whatever LoginUserSession reports at that moment.
            sex = m_sharedata.getInt("sex",LoginUserSession.getInstance().getSpecificSex());
        }
        return sex;
    }

    /**
     * 设置匹配SEX
     * @param sex
     * @return Boolean
     */

    public static Boolean setMatchSex(int sex){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_match_sex", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putInt("sex",sex);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 获取好友列表上次的变化时间戳
     * @return long
     */

    public static long getLastFriendListUpdateChange(){
        // Returns 0 when no change time was saved yet. The value is whatever long
        // setFriendListUpdateChange was given, unchanged.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_read_f_t", Context.MODE_PRIVATE); // private
        long changeTime = 0;
        if (m_sharedata != null) {
            changeTime = m_sharedata.getLong("last_f_t",0);
        }
        return changeTime;
    }

    /**
     * 设置好友列表上次的变化时间戳
     * @param changeTime
     * @return Boolean
     */

    public static Boolean setFriendListUpdateChange(long changeTime){
        // The timestamp is stored exactly as passed; nothing here converts or checks it.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_read_f_t", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putLong("last_f_t",changeTime);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 获取列表下拉刷新时间
     * @param refreshType
     * @return String
     */

    public static String getRefreshTimeByType(int refreshType){
        // Turns the saved pull-to-refresh time for list type refreshType into display text. All
        // types share one per-user file, "<id>list_refresh_timer", with one key per type.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"list_refresh_timer", Context.MODE_PRIVATE); // private
        // This literal is returned whenever the type is unknown or its timestamp is still 0.
        String updateTime = "刚刚";
        long refreshTime = 0;
        if (m_sharedata != null) {
            // Codes 1 to 15 map to keys that must stay identical to those in setRefreshTimeByType.
            // A mismatch would make the getter read 0 and always show the default text.
            switch (refreshType) {
                case 1:
                    refreshTime = m_sharedata.getLong("notify_time",0);
                    break;
                case 2:
                    refreshTime = m_sharedata.getLong("friend_time",0);
                    break;
                case 3:
                    refreshTime = m_sharedata.getLong("bbs_fragment",0);
                    break;
                case 4:
                    refreshTime = m_sharedata.getLong("bbs_look",0);
                    break;
                case 5:
                    refreshTime = m_sharedata.getLong("bbs_look_floor",0);
                    break;
                case 6:
                    refreshTime = m_sharedata.getLong("bbs_reply",0);
                    break;
                case 7:
                    refreshTime = m_sharedata.getLong("bbs_them",0);
                    break;
                case 8:
                    refreshTime = m_sharedata.getLong("bbs_plant",0);
                    break;
                case 9:
                    refreshTime = m_sharedata.getLong("discover_recommend",0);
                    break;
                case 10:
                    refreshTime = m_sharedata.getLong("discover_mosthost",0);
                    break;
                case 11:
                    refreshTime = m_sharedata.getLong("discover_mostnew",0);
                    break;
                case 12:
                    refreshTime = m_sharedata.getLong("banner_list",0);
                    break;
                case 13:
                    refreshTime = m_sharedata.getLong("follow_list",0);
                    break;
                case 14:
                    refreshTime = m_sharedata.getLong("chat_room_list",0);
                    break;
                case 15:
                    refreshTime = m_sharedata.getLong("chat_room_search",0);
                    break;
            }
            // Example: type 2 was saved earlier, so "friend_time" holds that epoch-millisecond
            // value and DateFormatUtils.formatRelativeTime formats it. An unsaved type stays at 0
            // and keeps the default.
            if(refreshTime>0){
                updateTime = DateFormatUtils.formatRelativeTime(refreshTime);
            }
        }
        return updateTime;
    }

    /**
     * 设置列表下拉刷新时间戳
     * @param refreshType
     * @return boolean
     */

    public static boolean setRefreshTimeByType(int refreshType){
        // Records "now" for one list type in the same file the getter reads.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"list_refresh_timer", Context.MODE_PRIVATE); // private
        boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            // One timestamp is taken before the switch, so the stored value is the moment of the
            // call, not of the commit.
            long currentTime = System.currentTimeMillis();
            switch (refreshType) {
                case 1:
                    editor.putLong("notify_time",currentTime);
                    break;
                case 2:
                    editor.putLong("friend_time",currentTime);
                    break;
                case 3:
                    editor.putLong("bbs_fragment",currentTime);
                    break;
                case 4:
                    editor.putLong("bbs_look",currentTime);
                    break;
                case 5:
                    editor.putLong("bbs_look_floor",currentTime);
                    break;
                case 6:
                    editor.putLong("bbs_reply",currentTime);
                    break;
                case 7:
                    editor.putLong("bbs_them",currentTime);
                    break;
                case 8:
                    editor.putLong("bbs_plant",currentTime);
                    break;
                case 9:
                    editor.putLong("discover_recommend",currentTime);
                    break;
                case 10:
                    editor.putLong("discover_mosthost",currentTime);
                    break;
                case 11:
                    editor.putLong("discover_mostnew",currentTime);
                    break;
                case 12:
                    editor.putLong("banner_list",currentTime);
                    break;
                case 13:
                    editor.putLong("follow_list",currentTime);
                    break;
                case 14:
                    editor.putLong("chat_room_list",currentTime);
                    break;
                case 15:
                    editor.putLong("chat_room_search",currentTime);
                    break;
            }
            // For a code outside 1 to 15 no key is put, yet commit still runs and its result is
            // returned. A true result therefore does not prove anything was recorded.
            result = editor.commit();
        }
        return result;
    }

    /**
     * 设置用户不升级的版本
     * @param noUpgradeVersion
     * @return boolean
     */

    public static boolean setUserNoUpgradeCurrentVersion(String noUpgradeVersion){
        // The file name has no prefix, so this value is shared by all users and unaffected by
        // changes to public_xml_Name or private_xml_Name.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences("no_upgrade_version", Context.MODE_PRIVATE); // private
        boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            // Stores the version string as given, replacing any earlier one. Only one skipped
            // version is remembered at a time.
            editor.putString("current_version",noUpgradeVersion);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 获取用户不升级的版本
     * @return String
     */

    public static String getUserNoUpgradeCurrentVersion(){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences("no_upgrade_version", Context.MODE_PRIVATE); // private
        // Returns null when the user never declined a version.
        String noUpgradeVersion = null;
        if (m_sharedata != null) {
            noUpgradeVersion= m_sharedata.getString("current_version",null);
        }
        return noUpgradeVersion;
    }

    /**
     * 保存最近统计时间
     * @return boolean
     */

    public static boolean saveLastStatisticalTime(){
        // Also an unprefixed file, so the statistics timestamp is shared across users. The stored
        // value is epoch milliseconds.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences("last_statistical_time", Context.MODE_PRIVATE); // private
        boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putLong("last_time",System.currentTimeMillis());
            result = editor.commit();
        }
        return result;
    }

    /**
     * 获取上次统计时间
     * @return long
     */

    public static long getLastStatisticalTime(){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences("last_statistical_time", Context.MODE_PRIVATE); // private
        // Returns 0 until saveLastStatisticalTime has run once.
        long statisticalTime = 0;
        if (m_sharedata != null) {
            statisticalTime= m_sharedata.getLong("last_time",0L);
        }
        return statisticalTime;
    }

    /**
     * 判断是第一次打开首页
     * @return Boolean
     */

    public static Boolean isAlreadOpenMain() {
        // Reads "main_first" with default false, so it returns true only after
        // setFirstOpenMainState has committed.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name + "first_open_main", Context.MODE_PRIVATE); // private
        Boolean isFirst = null;
        if (m_sharedata != null) {
            isFirst = m_sharedata.getBoolean("main_first", false);
        }
        return isFirst;
    }

    /**
     * 设置第一次打开首页状态
     * @return Boolean
     */

    public static Boolean setFirstOpenMainState() {
        // One-way flag in the shared file "public_sharedfirst_open_main". No method here clears
        // it.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name + "first_open_main", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putBoolean("main_first", true);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 判断是第一次打开帖子
     * @return Boolean
     */

    public static Boolean isAlreadOpenLookBBS() {
        // Returns true only after setFirstOpenBBSState has run. Until then "look_first" defaults
        // to false.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name + "first_look_bbs", Context.MODE_PRIVATE); // private
        Boolean isFirst = null;
        if (m_sharedata != null) {
            isFirst = m_sharedata.getBoolean("look_first", false);
        }
        return isFirst;
    }

    /**
     * 设置第一次打开帖子状态
     * @return Boolean
     */

    public static Boolean setFirstOpenBBSState() {
        // Writes true into the shared "first_look_bbs" file. No method here clears it.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name + "first_look_bbs", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putBoolean("look_first", true);
            result = editor.commit();
        }
        return result;
    }



    /**
     * 保存BBS记录
     * @return boolean
     */

    public static boolean saveBBSRefreshSecond(int type) {
        // One per-user file holds one key per type. For example, type 3 writes the current epoch
        // milliseconds under "bbs_timer_3".
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"bbs_count_timer", Context.MODE_PRIVATE);
        boolean isSuccess = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putLong("bbs_timer_"+type,System.currentTimeMillis());
            isSuccess = editor.commit();
        }
        return isSuccess;
    }

    /**
     * 获取BBS记录
     * @param type
     * @return long
     */

    public static long getBBSRefreshSecond(int type){
        // Reads the same "bbs_timer_<type>" key. It returns 0 for a type that was never saved.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(private_xml_Name+"bbs_count_timer", Context.MODE_PRIVATE);
        long refreshTime = 0;
        if (m_sharedata != null) {
            refreshTime = m_sharedata.getLong("bbs_timer_"+type,0L);
        }
        return refreshTime;
    }

    /**
     * 获取用户设置指定push是否开启push
     * @param pushType
     * @return boolean
     */

    public static boolean getPushNotifySelectType(long userID,int pushType){
        // The file name combines the captured user prefix and the userID argument. For example,
        // prefix "12345" and userID 12345 give "12345push_12345", and push type 3 is read from key
        // "type_3".
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(private_xml_Name+"push_"+userID, Context.MODE_PRIVATE);
        boolean selected = true;
        if (m_sharedata != null) {
            // An unset type defaults to 1, meaning enabled. Only a stored 0 disables it; any other
            // value, such as 2 or -1, also counts as enabled.
            int methodType= m_sharedata.getInt("type_"+pushType,1);
            if(methodType == 0){
                selected = false;
            } else {
                selected = true;
            }
        }
        return selected;
    }

    /**
     * 保存push设置
     * @param pushType
     * @return boolean
     */

    public static boolean savePushNotifyType(long userID,int pushType,int selectState){
        // selectState is stored raw. Write 0 to disable a push type and any other int to enable
        // it, matching the getter's test.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(private_xml_Name+"push_"+userID, Context.MODE_PRIVATE);
        boolean isSuccess = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putInt("type_"+pushType,selectState);
            isSuccess = editor.commit();
        }
        return isSuccess;
    }

    /**
     * 判断VIP用户设置
     * @param pushType
     * @return boolean
     */

    public static boolean getVipSettingType(long userID,int pushType){
        // Same file-per-userID layout as the push settings, but under "vip_" + userID.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(private_xml_Name+"vip_"+userID, Context.MODE_PRIVATE);
        boolean selected = true;
        if (m_sharedata != null) {
            // The opposite default to the push settings: an unset VIP option reads 0 and so
            // returns false. Any nonzero stored value returns true.
            int methodType= m_sharedata.getInt("type_"+pushType,0);
            if(methodType == 0){
                selected = false;
            } else {
                selected = true;
            }
        }
        return selected;
    }

    /**
     * 保存VIP用户设置
     * @param pushType
     * @return boolean
     */

    public static boolean saveVipSettingType(long userID,int pushType,int selectState){
        // Stores selectState raw under "type_<pushType>". The getter treats 0 as off and anything
        // else as on.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(private_xml_Name+"vip_"+userID, Context.MODE_PRIVATE);
        boolean isSuccess = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putInt("type_"+pushType,selectState);
            isSuccess = editor.commit();
        }
        return isSuccess;
    }

    /**
     * 获取搜索列表类型，searchType为1时默认1，其余默认-1
     * @param searchType
     * @return int
     */
    public static int getSearchListType(long userID,int searchType){
        // The result is an int, not a flag. It is read from "search_" + userID under key
        // "type_<searchType>".
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(private_xml_Name+"search_"+userID, Context.MODE_PRIVATE);
        // This 0 is returned only when no preferences object is obtained. Otherwise the default
        // below applies.
        int type = 0;
        if (m_sharedata != null) {
            int defaultValue = -1;

            // Example: unset searchType 1 returns 1, while unset searchType 2 returns -1. A caller
            // can tell "never chosen" from a stored value only for types other than 1.
            if(searchType == 1){
                defaultValue = 1;
            }
            type= m_sharedata.getInt("type_"+searchType,defaultValue);
        }
        return type;
    }

    /**
     * 保存搜索列表类型
     * @param searchType
     * @param type
     * @return boolean
     */
    public static boolean saveSearchListType(long userID,int searchType,int type){
        // Writes the raw int under "type_<searchType>" in the same per-userID file the getter
        // reads.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(private_xml_Name+"search_"+userID, Context.MODE_PRIVATE);
        boolean isSuccess = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putInt("type_"+searchType,type);
            isSuccess = editor.commit();
        }
        return isSuccess;
    }

    /**
     * 获取用户设置的勿扰设置
     * @return int
     */

    public static int getDontDisturbSettingType(long userID){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(private_xml_Name+"disturb_"+userID, Context.MODE_PRIVATE);
        // -1 is returned only without a preferences object. An unset "disturb_type" reads as 0.
        int type = -1;
        if (m_sharedata != null) {
            type = m_sharedata.getInt("disturb_type",0);
        }
        return type;
    }

    /**
     * 保存用户设置的勿扰
     * @param disturbType
     * @return boolean
     */

    public static boolean saveDontDisturbType(long userID,int disturbType){
        // Stores disturbType as given, in a file named with both the captured user prefix and
        // userID.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(private_xml_Name+"disturb_"+userID, Context.MODE_PRIVATE);
        boolean isSuccess = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putInt("disturb_type",disturbType);
            isSuccess = editor.commit();
        }
        return isSuccess;
    }

    /**
     * 保存消息列表用户信息
     * @param userList
     * @return boolean
     */

    public static boolean saveMessageUserList(List<JsonLookUserInfoBean.BasicsLookUserInfo> userList) {
        // Uses the shared prefix, so the cached message user list in "public_shareduser_list" is
        // not separated by logged-in user.
        SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name+"user_list", Context.MODE_PRIVATE);

        boolean isSuccess = false;
        if (mySharedPreferences != null) {
            SharedPreferences.Editor edit = mySharedPreferences.edit();
            // The old list is removed and committed first, so a failed conversion leaves the key
            // absent rather than stale.
            edit.remove("user_str");
            edit.commit();
            try {
                // An IOException from ListTotring returns false with the key already removed.
                // getMessageUserList then returns null.
                String liststr = StringUtils.ListTotring(userList);
                edit.putString("user_str", liststr);
                isSuccess = edit.commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * 获取消息列表用户信息
     * @return List<BasicsLookUserInfo>
     */
    @SuppressWarnings("unchecked")
    public static List<JsonLookUserInfoBean.BasicsLookUserInfo> getMessageUserList() {
        // Unlike getNatList and getServerList, this returns null when nothing is stored or
        // deserialization fails. Callers must null-check.
        SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name + "user_list", Context.MODE_PRIVATE);

        List<JsonLookUserInfoBean.BasicsLookUserInfo> userList = null;
        if (mySharedPreferences != null) {
            String liststr = mySharedPreferences.getString("user_str", "");
            try {
                // When StringUtils.stringEmpty reports the stored text empty, StringToList is
                // skipped entirely and userList stays null.
                if(!StringUtils.stringEmpty(liststr)){
                    // The unchecked annotation covers this assignment: the list's element type is
                    // not checked here, so a wrong type only surfaces later, when an element is
                    // used.
                    userList = StringUtils.StringToList(liststr);
                }
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return userList;
    }


    /**
     * 是否关闭了提示
     *
     * @return Boolean
     */

    public static Boolean isCloseTips() {
        // Returns false until setCloseTips has run. The null initial value survives only without a
        // preferences object.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name + "_close_tips", Context.MODE_PRIVATE); // private
        Boolean isClosed = null;
        if (m_sharedata != null) {
            isClosed = m_sharedata.getBoolean("is_close", false);
        }
        return isClosed;
    }

    /**
     * 设置关闭提示状态
     *
     * @return Boolean
     */

    public static Boolean setCloseTips() {
        // One-way: writes true to "is_close", and nothing here sets it back.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name + "_close_tips", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putBoolean("is_close", true);
            result = editor.commit();
        }
        return result;
    }


    /**
     * 获取手机机型库
     * @return String
     */

    public static String getMobileModelList(){
        // Returns null when no model list was saved. The string is returned exactly as stored.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_model_str", Context.MODE_PRIVATE); // private
        String modelStr = null;
        if (m_sharedata != null) {
            modelStr = m_sharedata.getString("modelString", null);
        }
        return modelStr;
    }

    /**
     * 保存机型列表
     * @param modelString
     * @return Boolean
     */

    public static Boolean setMobileModeList(String modelString){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_model_str", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            // A null modelString removes the key, so the getter returns null again.
            editor.putString("modelString", modelString);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 设置回复已经读取
     * @param floorReplyID
     * @return boolean
     */

    public static boolean setReplyReadState(int floorReplyID) {
        // The key is the decimal form of the ID; for example, 42 becomes "42" in the per-user
        // "_read_list" file. One key is added per marked reply, and nothing here removes them.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_read_list", Context.MODE_PRIVATE); // private
        boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putBoolean(String.valueOf(floorReplyID), true);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 获取回复是否已经读取了
     * @param floorReplyID
     * @return boolean
     */

    public static boolean checkReplyAlreadRread(int floorReplyID) {
        // Unmarked IDs read as false, so only IDs passed to setReplyReadState for the same
        // captured user report true.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(private_xml_Name+"_read_list", Context.MODE_PRIVATE); // private
        boolean bbsIsRead= false;
        if (m_sharedata != null) {
            bbsIsRead = m_sharedata.getBoolean(String.valueOf(floorReplyID),false);
        }
        return bbsIsRead;
    }

    /**
     * 获取排序类型
     * @param userID
     * @return int
     */

    public static int getSortType(long userID){
        // One per-user file holds a key per userID. For example, "sort_type_12345" reads 1 when
        // unset, and 0 is returned only without a preferences object.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(private_xml_Name+"sort_type", Context.MODE_PRIVATE); // private
        int sortType = 0;
        if (m_sharedata != null) {
            sortType = m_sharedata.getInt("sort_type_"+userID,1);
        }
        return sortType;
    }

    /**
     * 保存排序类型
     * @param userID
     * @param sortType
     * @return boolean
     */

    public static boolean setSortType(long userID,int sortType){
        // Writes the same "sort_type_<userID>" key that getSortType reads.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(private_xml_Name+"sort_type", Context.MODE_PRIVATE); // private
        boolean isSuccess = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putInt("sort_type_"+userID,sortType);
            isSuccess = editor.commit();
        }
        return isSuccess;
    }

    /**
     * 获取排序是倒叙或升序
     * @return Boolean
     */

    public static Boolean isDescSortLookBBS(){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name+"sort_look_bbs", Context.MODE_PRIVATE); // private
        if(m_sharedata!=null){
            // Only a stored 2 yields true (descending). The default 1 and every other value yield
            // false.
            if(m_sharedata.getInt("sort_type",1) == 2){
                return true;
            } else {
                return false;
            }
        } else {
            return  false;
        }
    }

    /**
     * 设置查看帖子排序状态
     * @param sortType
     * @return Boolean
     */

    public static Boolean setSortLookBBSState(int sortType){
        // Stores the raw int. Pass 2 for the ordering that isDescSortLookBBS reports as true.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name+"sort_look_bbs", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putInt("sort_type",sortType);
            result = editor.commit();
        }
        return result;
    }


    /**
     * 获取用户的隐私状态
     * @return int
     */

    public static int getUserPrivatyState(){
        // Uses the shared prefix, so the privacy state is one value for whoever uses the device.
        // It defaults to 0 when unset.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"private_state", Context.MODE_PRIVATE); // private
        int state = 0;
        if (m_sharedata != null) {
            state= m_sharedata.getInt("p_state",0);
        }
        return state;
    }

    /**
     * 设置用户隐私状态
     * @param privateState
     * @return Boolean
     */

    public static Boolean setUserPrivatyState(int privateState){
        // Writes "p_state" in the shared "private_state" file, whatever int is given.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"private_state", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putInt("p_state", privateState);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 获取用户是否超过了5分钟时间没有操作了
     * @return boolean
     */

    public static boolean check5MinutesNoOperations(){
        // Compares now with the last time reset5MinutesNoOperaTime stored, in the shared "is_back"
        // file.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name+"is_back", Context.MODE_PRIVATE); // private
        boolean isOverTime= false;
        if (m_sharedata != null) {
            long lastSaveTime = m_sharedata.getLong("time",0);
            // 5*60*1000 = 300000 ms. Example: reset at time t, then a check at t+299000 is false
            // and one at t+301000 is true. Exactly 300000 is false because the test is strict.
            // With no reset ever, the stored 0 makes any present time count as over.
            if((System.currentTimeMillis() - lastSaveTime)> 5*60*1000){
                isOverTime = true;
            }
        }
        return isOverTime;
    }

    /**
     * 重置暂停时间
     * @return Boolean
     */

    public static Boolean reset5MinutesNoOperaTime(){
        // Stores the current epoch milliseconds that check5MinutesNoOperations measures against.
        // Calling it restarts the five-minute window.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name+"is_back", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putLong("time", System.currentTimeMillis());
            result = editor.commit();
        }
        return result;
    }

    /**
     * 保存最后请求时间
     * @return boolean
     */

    public static boolean saveLastRefreshSecond(){
        // Saves the current epoch milliseconds under "tag_timer" in a shared file.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"last_tag_timer", Context.MODE_PRIVATE); // private
        boolean isSuccess = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putLong("tag_timer",System.currentTimeMillis());
            isSuccess = editor.commit();
        }
        return isSuccess;
    }

    /**
     * 获取记录标签的时间戳
     * @return long
     */

    public static long getLastRefreshSecond(){
        // Returns 0 until saveLastRefreshSecond has run once.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name+"last_tag_timer", Context.MODE_PRIVATE); // private
        long refreshTime = 0;
        if (m_sharedata != null) {
            refreshTime = m_sharedata.getLong("tag_timer",0L);
        }
        return refreshTime;
    }

    /**
     * 聊天室用户头像
     * @return int
     */

    public static int getChatRoomUserFaceID(){
        // Returns 0 when no face ID was saved, from the per-user "face_id" file.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(private_xml_Name+"face_id", Context.MODE_PRIVATE); // private
        int faceID = 0;
        if (m_sharedata != null) {
            faceID = m_sharedata.getInt("face",0);
        }
        return faceID;
    }

    /**
     * Writes the same "face" key that getChatRoomUserFaceID reads.
     */
    public static boolean setChatRoomUserHead(int faceID){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(private_xml_Name+"face_id", Context.MODE_PRIVATE); // private
        boolean isSuccess = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putInt("face",faceID);
            isSuccess = editor.commit();
        }
        return isSuccess;
    }

    /**
     * Rebuilds an object stored by saveObjectByName under the same model_name. The file name is
     * private_xml_Name plus model_name, and the key is "object_str". The caller casts the returned
     * Object and gets null on any failure.
     */
    public static Object readSaveObjectByName(String model_name) {
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(private_xml_Name + model_name, Context.MODE_PRIVATE);
        Object object = null;
        String objectStr = null;
        if (m_sharedata != null) {
            // An unsaved model_name yields "". It decodes to zero bytes, the ObjectInputStream
            // constructor then fails reading the stream header with an IOException, and null is
            // returned.
            objectStr = m_sharedata.getString("object_str","");
        }
        // Base64 text is plain ASCII, so getBytes gives back the same characters the writer
        // stored.
        byte[] base64 = Base64.decodeBase64(objectStr.getBytes());
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        ObjectInputStream bis;
        try {
            bis = new ObjectInputStream(bais);
            try {
                // A ClassNotFoundException, raised when the stored class cannot be loaded, is
                // printed and leaves object null.
                object = bis.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Java-serializes object, Base64-encodes the bytes and stores the text under "object_str". A
     * different model_name gives a different file, so objects do not overwrite each other.
     */
    public static void saveObjectByName(Object object,String model_name) {
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(private_xml_Name + model_name, Context.MODE_PRIVATE);
        if (m_sharedata != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos;
            try {
                oos = new ObjectOutputStream(baos);
                // writeObject needs a Serializable object graph. Otherwise it throws
                // NotSerializableException, an IOException, which is caught below so nothing is
                // stored.
                oos.writeObject(object);
                // Base64 turns the binary stream into text, because SharedPreferences can only
                // hold strings, not raw bytes.
                String productBase64 = new String(Base64.encodeBase64(baos.toByteArray()));

                SharedPreferences.Editor editor = m_sharedata.edit();
                editor.putString("object_str",productBase64);
                // The commit result is discarded, so a failed write is not reported to the caller.
                // The method returns void either way.
                editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取是否开启弹幕
     * @return Boolean
     */
    public static Boolean getTanMuIsOpen(){
        // The "_tanmu" file also holds the first-charge flag under a separate key. The danmu
        // switch defaults to on.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_tanmu", Context.MODE_PRIVATE); // private
        Boolean isOpen = null;
        if (m_sharedata != null) {
            isOpen = m_sharedata.getBoolean("is_open", true);
        }
        return isOpen;
    }

    public static Boolean setTanmuOpenState(boolean isOpen){
        // Writes "is_open" in the shared "_tanmu" file, separate from the per-user audio
        // "is_open".
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_tanmu", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putBoolean("is_open",isOpen);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 是否是第一次充值
     * @return Boolean
     */
    public static Boolean isFirstCharge(){
        // Returns true until updateFirstCharge has run. The default and the initial value are both
        // true.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_tanmu", Context.MODE_PRIVATE); // private
        Boolean isOpen = true;
        if (m_sharedata != null) {
            isOpen = m_sharedata.getBoolean("is_first_charge", true);
        }
        return isOpen;
    }

    /**
     * 标记已不是第一次充值
     */
    public static void updateFirstCharge(){
        // Writes false to "is_first_charge" without reporting the commit result. No method here
        // sets it back to true.
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication().getSharedPreferences(public_xml_Name+"_tanmu", Context.MODE_PRIVATE); // private
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putBoolean("is_first_charge",false);
            editor.commit();
        }
    }

    /**
     * Returns "" when no server was saved. It is read separately from the port and key.
     */
    public static String getWebrtcServerIP(){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name+"_webrtc", Context.MODE_PRIVATE); // private
        String serverIP = "";

        if (m_sharedata != null) {
            serverIP = m_sharedata.getString("s_ip","");
        }

        return serverIP;
    }

    /**
     * Returns 0 when no port was saved.
     */
    public static int getWebrtcServerPort(){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name+"_webrtc", Context.MODE_PRIVATE); // private
        int serverPort = 0;

        if (m_sharedata != null) {
            serverPort = m_sharedata.getInt("s_port",0);
        }

        return serverPort;
    }

    /**
     * Returns 0 when no key value was saved.
     */
    public static int getWebrtcServerKeyValue(){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name+"_webrtc", Context.MODE_PRIVATE); // private
        int serverKey = 0;

        if (m_sharedata != null) {
            serverKey = m_sharedata.getInt("s_key",0);
        }

        return serverKey;
    }

    /**
     * All three values go into one editor and one commit, so they are persisted together. The
     * three getters, however, read them in separate calls.
     */
    public static Boolean setWebrtcServerIP(String ip,int port,int keyValue){
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name+"_webrtc", Context.MODE_PRIVATE); // private
        Boolean result = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putString("s_ip",ip);
            editor.putInt("s_port",port);
            editor.putInt("s_key",keyValue);
            result = editor.commit();
        }
        return result;
    }

    /**
     * Stores the JSON text as given under "medal_gift_str", after committing the removal of the
     * old value first.
     */
    public static boolean saveInitializeList(String initialize_json) {
        SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name+"medal_gift_list", Context.MODE_PRIVATE);

        boolean isSuccess = false;
        if (mySharedPreferences != null) {
            SharedPreferences.Editor edit = mySharedPreferences.edit();
            // The separate removal commit means a failure in the second step leaves the key
            // absent. getInitializeMedalList then returns null.
            edit.remove("medal_gift_str");
            edit.commit();
            try {
                edit.putString("medal_gift_str", initialize_json);
                isSuccess = edit.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * 获取勋章和礼物列表
     * @return String
     */

    public static String getInitializeMedalList(){
        // Returns null when nothing was saved, unlike getDefaultIMServer, which returns "".
        SharedPreferences mySharedPreferences = AppContext.getInstance().getApplication()
                .getSharedPreferences(public_xml_Name+"medal_gift_list", Context.MODE_PRIVATE);
        String liststr = null;
        if (mySharedPreferences != null) {
            liststr = mySharedPreferences.getString("medal_gift_str", null);
        }
        return liststr;
    }

    /**
     * Per-user counter read from "upload_album_count". It returns 0 when unset.
     */
    public static int getCurrentAlreadUploadAlbumCount() {
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(private_xml_Name+"upload_album_count", Context.MODE_PRIVATE); // private
        int albumCount = 0;
        if (m_sharedata != null) {
            albumCount= m_sharedata.getInt("album_count",0);
        }
        return albumCount;
    }

    /**
     * Stores the count as given. Nothing here adds to the old value or checks the range, so
     * callers compute the new total themselves.
     */
    public static boolean saveCurrentAlreadUploadAlbumCount(int albumCount) {
        SharedPreferences m_sharedata = AppContext.getInstance().getApplication()
                .getSharedPreferences(private_xml_Name+"upload_album_count", Context.MODE_PRIVATE); // private
        boolean isSuccess = false;
        if (m_sharedata != null) {
            SharedPreferences.Editor editor = m_sharedata.edit();
            editor.putInt("album_count", albumCount);
            isSuccess = editor.commit();
        }
        return isSuccess;
    }
}
