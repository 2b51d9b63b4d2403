/*
 * Response envelope for a full user profile. BasicsLookUserInfo holds counters, levels, gift
 * entries, integer lists and gallery entries, with flags such as isconcern and isblock kept as
 * ints. GalleryInfo and GiftInfo are serializable entry types that other envelopes reuse, and
 * GalleryInfo adds local flags that the profile data does not set.
 */
package com.velnetix.yuai.json;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonLookUserInfoBean {
	public String ret, msg;
	public BasicsLookUserInfo data;

	public static class BasicsLookUserInfo implements Serializable {

		public long id;
		public String nickname;
		public String face;
		public int sex;
		public String birthday;
		public int concern;
		public int concerned;
		public ArrayList<GiftInfo> gifts;
		/**
		 * All three share one declaration, so medals, galleryunlock and gallerylike are each an
		 * ArrayList<Integer>.
		 */
		public ArrayList<Integer> medals, galleryunlock, gallerylike;
		public ArrayList<GalleryInfo> gallery;
		public String signtext;
		public int vip;
		public String signvoice;
		public int signvoicelength;
		public String hobbies, partner, job, hometown, mobile, thumb;
		public int invitation;
		public int report;
		public long goldcoin;
		public int rich;
		public int star;
		public int charm;
		public int credit;
		public int isconcern;
		public int charmlevel;
		public int richlevel;
		public int auth;
		public int isblock;
		public String changetime;
		public int cdrcount, signvoicelike;
		public int signvoiceislike;
		public double intimacy;
		public float callprice;
		public int cdrtime;
	}

	public static class GalleryInfo implements Serializable {
		public int id;
		public String thumb;
		public String addtime;
		public String image;
		public long userid;
		public int lock;
		public int like;
		public boolean isAddItem = false;
		public boolean isUserHead = false;
		public int flag = 0;

		/**
		 * Sets only isAddItem from the argument; isUserHead stays false and flag stays 0.
		 */
		public GalleryInfo(boolean isAdd) {
			isAddItem = isAdd;
		}

		/**
		 * The no-argument form leaves isAddItem and isUserHead false and flag 0.
		 */
		public GalleryInfo() {

		}
	}

	public static class GiftInfo implements Serializable {
		public int id;
		public int count;
	}
}
