/*
 * Response envelope whose data carries two lists, medals and gift, of serializable catalog entries
 * with ids, names, images, times and either charm or price values. InitializeMedalInfo also has
 * isLight, the only field in either entry type with a set default.
 */
package com.velnetix.yuai.json;

import java.io.Serializable;
import java.util.List;

public class JsonInitializeListBean {

	public String ret, msg;
	public InitializeListData data;

	public static class InitializeListData {

		public List<InitializeMedalInfo> medals;
		public List<InitializeGiftInfo> gift;

	}

	public static class InitializeGiftInfo implements Serializable {

		/**
		 * A serialVersionUID fixed at 1 in both entry types keeps serialized forms stable while
		 * the fields stay compatible.
		 */
		private static final long serialVersionUID = 1L;
		public int id;
		public long sortkey;
		public String name;
		public String category;
		public String addtime;
		public int price;
		public String image;
		public int giftSize;
	}

	public static class InitializeMedalInfo implements Serializable {

		private static final long serialVersionUID = 1L;
		public int id;
		public long sortkey;
		public String name;
		public String desc;
		public int charm;
		public String image;
		public String light;
		public String addtime;
		public int type;
		public boolean isLight = false;
	}
}
