/*
 * Plain serializable record of one user's profile. It is the element type of the online-member
 * list and the base class of ranked users, and isShowAnim is the only field with a set default,
 * false.
 */
package com.velnetix.yuai.json;

import java.io.Serializable;

public class BasicsUserInfo implements Serializable {

	public BasicsUserInfo() {

	}

	public long id;
	public long sortkey;
	public String nickname;
	public String face;
	public int sex;
	public String birthday;
	public String signtext;
	public String signvoice;
	public int signvoicelength;
	public int star;
	public String activetime;
	public int charm;
	public String partner;
	public int concern;
	public int concerned;
	public int rich;
	public String thumb;
	public int vip;
	public int auth;
	public boolean isShowAnim = false;
	public float callprice;
}
