/*
 * Keeps chat room membership in static fields shared by the whole process: a flag for whether the
 * user is currently in a room, and one member list. Members are matched by basicsUserInfo.data.id;
 * search returns the first match and delete removes the first match.
 */
package com.velnetix.yuai.init;

import com.velnetix.yuai.model.ChatRoomMemberInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomMemberList {

	private static boolean currentInChatRoom = false;
	private static List<ChatRoomMemberInfo> memberListData = null;

	public static void updateCurrentInChatRoomState(boolean isinRoom){
		currentInChatRoom = isinRoom;
	}
	
	public static boolean getCurrentInChatRoomState(){
		return currentInChatRoom;
	}
	
	public static void saveChatRoomMemberList(List<ChatRoomMemberInfo> memberlist){
		// Saving back the stored list keeps it. Another list clears the old one in place, so a
		// list handed out earlier by getRoomMemberList becomes empty as well.
		if(memberlist == memberListData) memberListData = null;
		else clearChatRoomMemberList();
		// A null or empty list leaves the stored list null, so getRoomMemberCount gives 0 and
		// searches return null.
		if(memberlist != null && memberlist.size() > 0){
			memberListData = memberlist;
		}
	}
	
	public static void clearChatRoomMemberList(){
		if(memberListData != null){
			memberListData.clear();
			memberListData = null;
		}
	}
	
	//在聊天室成员列表中搜索某个成员
	public static ChatRoomMemberInfo SearchUserInMemberList(long userid){
		if(memberListData == null || memberListData.size() <= 0) return null;
		ChatRoomMemberInfo mfriend = null;
		if (memberListData != null && memberListData.size() >= 0) {
			for (ChatRoomMemberInfo friendInfo : memberListData) {
				// Entries that are null or lack basicsUserInfo are skipped rather than compared.
				if(friendInfo != null && (friendInfo.basicsUserInfo != null) &&  (friendInfo.basicsUserInfo.data.id == userid)){
					mfriend = friendInfo;
					break;
				}
			}
		}
		return mfriend;	
	}
	
	public static List<ChatRoomMemberInfo> getRoomMemberList(){
		return memberListData;
	}
	
	public static int getRoomMemberCount(){
		return memberListData == null ? 0 : memberListData.size();
	}
	
	/**
	 * Creates the list on first add; there is no duplicate check, so adding a user twice keeps
	 * both entries.
	 */
	public static void addUserToMemberList(ChatRoomMemberInfo mAccostFriend){
		if(mAccostFriend == null)return;
		if(memberListData == null){
			memberListData = new ArrayList<ChatRoomMemberInfo>();
		}
		memberListData.add(mAccostFriend);
	}
	
	public static boolean DeleteUserInMemberList(long userid){
		if(memberListData == null || memberListData.size() <= 0) return false;
		
		if (memberListData != null && memberListData.size() >= 0) {
			for (ChatRoomMemberInfo friendInfo : memberListData) {
				if(friendInfo != null && (friendInfo.basicsUserInfo != null) && (friendInfo.basicsUserInfo.data.id == userid)){
					// Returns at once after remove, so the loop never continues on a list changed
					// under its iterator.
					return memberListData.remove(friendInfo);
				}
			}
		}
		return false;
	}
	
	
}
