/*
 * Pairs a member's user info with a mic id that stays -1 until set.
 */
package com.velnetix.yuai.model;

import com.velnetix.yuai.json.JsonOneSelfUserInfo;

public class ChatRoomMemberInfo {
	public JsonOneSelfUserInfo 	basicsUserInfo ;
	public int micID = -1;
}
