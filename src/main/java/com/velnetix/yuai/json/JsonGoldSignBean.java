/*
 * Response envelope whose data holds a users list, each item pairing an integer id with a goldcoin
 * amount.
 */
package com.velnetix.yuai.json;

import java.util.List;

public class JsonGoldSignBean {

	public String ret, msg;
	public GoldSignInfo data;

	public static class GoldSignInfo {

		public List<BasicsGoldSignItem> users;

	}

	public static class BasicsGoldSignItem {

		public int id;
		public int goldcoin;

	}
}
