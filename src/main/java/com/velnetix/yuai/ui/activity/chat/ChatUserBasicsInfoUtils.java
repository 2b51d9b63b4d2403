/*
 * Keeps an in-memory map from user ID to basic user info for the chat message list, seeded once
 * from the list stored in AppSharedData. getInstance creates and fills the shared static map on
 * its first call, so it must run before any lookup. Until then checkBasicsLookUserInfo returns
 * null and addBasicsInfoToList does nothing. Each add puts the entry into the map and then saves
 * every value of the map back through AppSharedData, so the stored list follows the map.
 */
package com.velnetix.yuai.ui.activity.chat;

import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.json.JsonLookUserInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatUserBasicsInfoUtils {

	/**
	 * Shared by every caller and created only inside getInstance; null means it is not yet
	 * initialised.
	 */
	private static HashMap<Long, JsonLookUserInfoBean.BasicsLookUserInfo> chatUserBasicsInfo = null;

	/**
	 * The map is filled under the class lock on the first call. The returned object comes from the
	 * holder class, which the JVM initialises on its first access.
	 */
	public static synchronized ChatUserBasicsInfoUtils getInstance() {
		if (chatUserBasicsInfo == null) {
			chatUserBasicsInfo = new HashMap<Long, JsonLookUserInfoBean.BasicsLookUserInfo>();
			initBasicsInfoList();
		}

		return FriendListHolder.INSTANCE;
	}

	private static class FriendListHolder {
		private final static ChatUserBasicsInfoUtils INSTANCE = new ChatUserBasicsInfoUtils();
	}

	/**
	 * 初始化默认加载消息列表的用户基本信息
	 */
	private static void initBasicsInfoList() {
		List<JsonLookUserInfoBean.BasicsLookUserInfo> infoList = AppSharedData
				.getMessageUserList();
		// A missing or empty stored list leaves the map empty but non-null, so later adds still
		// work.
		if (infoList==null||infoList.size()<=0) {
			return;
		}
		for (JsonLookUserInfoBean.BasicsLookUserInfo basicsLookUserInfo : infoList) {
			if (basicsLookUserInfo == null) {
				continue;
			}
			// A later entry with the same id replaces an earlier one.
			chatUserBasicsInfo.put(basicsLookUserInfo.id, basicsLookUserInfo);
		}
	}

	/**
	 * 检测用户信息
	 * 
	 * @param userID
	 * @return
	 */
	public JsonLookUserInfoBean.BasicsLookUserInfo checkBasicsLookUserInfo(
			long userID) {
		if (chatUserBasicsInfo == null) {
			return null;
		}
		if (chatUserBasicsInfo.containsKey(userID)) {
			return chatUserBasicsInfo.get(userID);
		}
		return null;
	}

	/**
	 * 聊天界面消息列表添加新用户基本信息
	 * 
	 * @param friendInfo
	 */
	public synchronized void addBasicsInfoToList(
			JsonLookUserInfoBean.BasicsLookUserInfo friendInfo) {
		if (friendInfo == null || chatUserBasicsInfo == null) {
			return;
		}
		// Putting the same id again overwrites the old info, so callers can use this to update a
		// user.
		chatUserBasicsInfo.put(friendInfo.id, friendInfo);

		if (chatUserBasicsInfo == null || chatUserBasicsInfo.size() <= 0) {
			return;
		}

		List<JsonLookUserInfoBean.BasicsLookUserInfo> listData = new ArrayList<JsonLookUserInfoBean.BasicsLookUserInfo>();
		Iterator<Map.Entry<Long, JsonLookUserInfoBean.BasicsLookUserInfo>> iter = chatUserBasicsInfo
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Long, JsonLookUserInfoBean.BasicsLookUserInfo> entry = (Map.Entry<Long, JsonLookUserInfoBean.BasicsLookUserInfo>) iter
					.next();
			Object value = entry.getValue();
			if (value != null) {
				boolean isBasicsInfo = value instanceof JsonLookUserInfoBean.BasicsLookUserInfo;
			}
			listData.add((JsonLookUserInfoBean.BasicsLookUserInfo) value);
		}

		if (listData == null || listData.size() <= 0) {
			return;
		}
		// Replaces the stored list with all values of the map, in HashMap iteration order rather
		// than insertion order.
		AppSharedData.saveMessageUserList(listData);
	}

}
