/*
 * Response envelope whose data is a list of dated groups, each GoldItemInfo holding a date string
 * and its GoldHistoryItem entries with type, title, addtime and integer value.
 */
package com.velnetix.yuai.json;

import java.util.ArrayList;

public class JsonGoldHistoryListBean {

	public String ret, msg;
	public ArrayList<GoldItemInfo> data;

	public static class GoldItemInfo {

		public String date;
		public ArrayList<GoldHistoryItem> list;

	}

	public static class GoldHistoryItem {

		public int id;
		public long sortkey;
		public long userid;
		public int type;
		public String title;
		public String addtime;
		public int value;

	}

}
