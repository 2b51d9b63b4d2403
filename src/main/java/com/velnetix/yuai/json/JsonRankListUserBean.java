/*
 * Response envelope listing BasicsRankUserInfo, which extends BasicsUserInfo with integer index
 * and value.
 */
package com.velnetix.yuai.json;

import java.util.List;

public class JsonRankListUserBean {

	public String ret, msg;
	public List<BasicsRankUserInfo> data;

	public static class BasicsRankUserInfo extends BasicsUserInfo {
		public int index;
		public int value;
	}
}
