/*
 * Response envelope whose data holds a msgs list of MessageInfo entries with type, two long ids,
 * an isFriend integer, content, nick and a long time.
 */
package com.velnetix.yuai.json;

import java.util.List;

public class JsonNotifyListBean {

	public String ret, msg;
	public ResultFriendListData data;

	public static class ResultFriendListData {

		public List<MessageInfo> msgs;

		public static class MessageInfo {

			public int type;
			public long m_id;
			public long id;
			public int isFriend;
			public String content, nick;
			public long time;

		}

	}

}
