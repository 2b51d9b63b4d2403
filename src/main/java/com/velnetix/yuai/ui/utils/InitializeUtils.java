/*
 * Holds the medal and gift lists loaded from a JSON string cached in shared data and makes sure
 * their images are on local storage. Every getInstance call reloads the cache while either list is
 * missing or empty. It asks the service for a fresh list when the cache is empty, fails to parse,
 * or lacks one of the two lists. Loaded lists start background threads that check each image file
 * and start downloads for missing ones, and a shared map keeps each URL from being started more
 * than once.
 */
package com.velnetix.yuai.ui.utils;

import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.file.FileManager.FileType;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.json.JsonInitializeListBean;
import com.velnetix.yuai.json.JsonInitializeListBean.InitializeGiftInfo;
import com.velnetix.yuai.json.JsonInitializeListBean.InitializeMedalInfo;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.net.utils.ImageDownloadUtils;
import com.velnetix.yuai.service.SendBroadCastToServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InitializeUtils {
    private static class InitializeHolder {
        private static final InitializeUtils INSTANCE = new InitializeUtils();
    }

    public static InitializeUtils getInstance() {
        // Both static lists must be non-empty to skip the reload. For example, with medals loaded
        // but gift empty, the cache is reparsed on every call.
        if (medals == null || gift == null || medals.size() == 0 || gift.size() == 0) {
            String initializeJsonStr = AppSharedData.getInitializeMedalList();
            if (!StringUtils.stringEmpty(initializeJsonStr)) {
                ResponseParse.getInstance().parseJsonData(initializeJsonStr, JsonInitializeListBean.class, new ResponseListener() {
                    @Override
                    public void requestSuccess(Object result) {
                        boolean medalisOk = false;
                        boolean giftisOk = false;
                        if (result != null) {
                            JsonInitializeListBean josnBean = (JsonInitializeListBean) result;
                            if (josnBean != null) {
                                if (josnBean.data != null) {
                                    // Each list is replaced only when the parsed one is non-empty,
                                    // so an empty field keeps whatever list was held before.
                                    if (josnBean.data.medals != null && josnBean.data.medals.size() > 0) {
                                        medalisOk = true;
                                        medals = josnBean.data.medals;
                                        CheckMedalListAlreadDownload(josnBean.data.medals);
                                    }

                                    if (josnBean.data.gift != null && josnBean.data.gift.size() > 0) {
                                        giftisOk = true;
                                        gift = josnBean.data.gift;
                                        CheckGiftListAlreadDownload(josnBean.data.gift);
                                    }
                                }
                            }
                        }
                        // A missing list on either side triggers a service request, even when the
                        // other list loaded.
                        if (!medalisOk || !giftisOk) {
                            SendBroadCastToServiceUtils.sendBroad_GetInitializeList();
                        }
                    }

                    @Override
                    public void requestFailure(int code, String errorMsg) {
                        SendBroadCastToServiceUtils.sendBroad_GetInitializeList();
                    }
                });

            } else {
                SendBroadCastToServiceUtils.sendBroad_GetInitializeList();
            }
        }
        return InitializeHolder.INSTANCE;
    }

    public void checkInitializeList() {

    }

    /**
     * Keys are image URLs already handed to the downloader, guarded by synchronizing on the map
     * itself.
     */
    private static HashMap<String, Object> initializeDownloadMap = new HashMap<String, Object>();
    private static List<InitializeMedalInfo> medals;
    private static List<InitializeGiftInfo> gift;

    /**
     * Returns a new list, possibly empty, of medals whose type equals sex, or null when no medals
     * are loaded.
     */
    public List<InitializeMedalInfo> getMedalList(final int sex) {
        if (medals != null && medals.size() > 0) {
            List<InitializeMedalInfo> list = new ArrayList<InitializeMedalInfo>();
            for (int i = 0; i < medals.size(); i++) {
                InitializeMedalInfo info = medals.get(i);
                if (info != null) {
                    if(info.type==sex){
                        list.add(info);
                    }
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Returns the shared static list itself, or null before loading.
     */
    public List<InitializeGiftInfo> getGiftList() {
        return gift;
    }

    /**
     * Runs the file checks on a new thread so disk and network work stays off the caller's thread.
     * Both the image URL and the light URL of each medal are checked.
     */
    public static void CheckMedalListAlreadDownload(final List<InitializeMedalInfo> medalList) {
        if (medalList != null && medalList.size() > 0) {
            new Thread() {
                public void run() {
                    for (int i = 0; i < medalList.size(); i++) {
                        InitializeMedalInfo itemMedalInfo = medalList.get(i);
                        if (itemMedalInfo != null) {
                            if (!StringUtils.stringEmpty(itemMedalInfo.image)) {
                                CheckFileIsExists(FileType.Initialize, itemMedalInfo.image);
                            }
                            if (!StringUtils.stringEmpty(itemMedalInfo.light)) {
                                CheckFileIsExists(FileType.Initialize, itemMedalInfo.light);
                            }
                        }
                    }
                }
            }.start();

        }

    }

    public static void CheckGiftListAlreadDownload(final List<InitializeGiftInfo> giftList) {
        if (giftList != null && giftList.size() > 0) {
            new Thread() {
                public void run() {
                    for (int i = 0; i < giftList.size(); i++) {
                        InitializeGiftInfo giftItemInfo = giftList.get(i);
                        if (giftItemInfo != null) {
                            if (!StringUtils.stringEmpty(giftItemInfo.image)) {
                                CheckFileIsExists(FileType.Initialize, giftItemInfo.image);
                            }
                        }
                    }
                }
            }.start();

        }
    }

    /**
     * The local file name is derived from the URL, and the check looks for it under the given file
     * type. The map lock lets only one thread claim a URL, and entries are never removed, so each
     * URL is handed to downloadUserHead at most once per process, even if that download fails.
     */
    private static void CheckFileIsExists(FileType type, String imageNetUrl) {
        if (!StringUtils.stringEmpty(imageNetUrl)) {
            boolean alreadDownload = FileManager.checkFileIsExists(type, NetworkUtils.getNetUrlNameBy(imageNetUrl));
            if (!alreadDownload) {
                if (NetworkUtils.isNetworkAvailable()) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        boolean startDownload;
                        synchronized (initializeDownloadMap) {
                            startDownload = !initializeDownloadMap.containsKey(imageNetUrl);
                            if (startDownload) {
                                initializeDownloadMap.put(imageNetUrl, imageNetUrl);
                            }
                        }
                        if (startDownload) {
                            ImageDownloadUtils.downloadUserHead(type, imageNetUrl, null);
                        }
                    }
                }
            }
        }
    }
}
