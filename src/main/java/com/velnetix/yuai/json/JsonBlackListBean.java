/*
 * Response envelope whose data is directly an ArrayList of entries, each pairing an ownerid with a
 * userid plus that user's nickname, thumbnail and addtime.
 */
package com.velnetix.yuai.json;

import java.util.ArrayList;

public class JsonBlackListBean {

	public String ret, msg;
	public ArrayList<BlackItemInfo> data;

	public static class BlackItemInfo {

		public long sortkey;
		public long ownerid;
		public long userid;
		public int blockid;
		public String usernickname;
		public String userthumb;
		public String addtime;

	}

}
