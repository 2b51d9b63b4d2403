/*
 * Response envelope with ret and msg strings plus data whose list holds banner entries. BannerData
 * is a non-static inner class, so creating it needs an enclosing envelope instance.
 */
package com.velnetix.yuai.json;

import java.util.List;

public class JsonBannerListBean {

	public String ret, msg;
	public BannerData data;

	public class BannerData {

		public List<BannerItemInfo> list;

	}

	public static class BannerItemInfo {

		public int id;
		public long sortkey;
		public int advType;
		public String advTitle;
		public String advSubtitle;
		public String advBackground;
		public String advUrl;
		public int advStatus, advVisiable;

	}

}
