/*
 * Serializable response envelope for a user profile. Besides fields shared with
 * BasicsLookUserInfo, it carries openId, userOpenId, password, state and loginType, and it reuses
 * JsonLookUserInfoBean's GiftInfo and GalleryInfo for gifts and gallery.
 */
package com.velnetix.yuai.json;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonOneSelfUserInfo implements Serializable {
	public String ret, msg;
	public BasicsMySelefUserInfo data;

	public static class BasicsMySelefUserInfo implements Serializable {

		public long id;
		public String nickname;
		public String face;
		public int sex;
		public String birthday;
		public int concern;
		public int concerned;
		public int invitation;
		public ArrayList<JsonLookUserInfoBean.GiftInfo> gifts;
		public ArrayList<Integer> medals;
		public ArrayList<JsonLookUserInfoBean.GalleryInfo> gallery;
		public String signtext;
		public int vip;
		public String signvoice;
		public int signvoicelength;
		public long goldcoin;
		public String hobbies, job, hometown, mobile, thumb;
		public int report;
		public int rich;
		/**
		 * credit is a long here but an int in BasicsLookUserInfo.
		 */
		public long credit;
		public int charm;
		public int star;
		public int auth;
		public String changetime;
		public int cdrcount;
		public int signvoicelike;
		public String openId;
		public int state = 0;// 0:中途启动以服务器为准，1：微信登录，2：QQ登录，3：运营商登录
		/**
		 * Defaults to -1 and state to 0, so an instance keeps these values unless they are
		 * assigned.
		 */
		public int loginType = -1;// 1:微信，2：QQ，3：运营商登录
		public int cdrtime;
		/**
		 * callprice is an int here but a float in BasicsUserInfo and BasicsLookUserInfo, so
		 * copying between them needs a conversion.
		 */
		public int callprice;
		public String userOpenId;
		public String password;
	}
}
