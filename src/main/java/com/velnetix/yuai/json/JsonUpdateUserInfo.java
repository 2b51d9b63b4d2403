/*
 * Serializable response envelope whose data repeats a set of profile fields. BasicsSubmitUserInfo
 * is a non-static inner class, so serializing it also writes the enclosing envelope it references.
 */
package com.velnetix.yuai.json;

import java.io.Serializable;

public class JsonUpdateUserInfo implements Serializable {
	public String ret, msg;
	public BasicsSubmitUserInfo data;

	public class BasicsSubmitUserInfo implements Serializable {

		public long id;
		public String nickname;
		public String face;
		public int sex;
		public String birthday;
		public String signtext;
		public String signvoice;
		public String hobbies, job, hometown, mobile, thumb;
		public int auth;
		public String changetime;
	}

}
