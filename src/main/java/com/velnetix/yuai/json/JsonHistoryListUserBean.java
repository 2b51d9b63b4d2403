/*
 * Response envelope whose data is a list of serializable user summaries. Each repeats a subset of
 * BasicsUserInfo's fields without extending it, adds an addtime string, and keeps isShowAnim as
 * local state starting false.
 */
package com.velnetix.yuai.json;

import java.io.Serializable;
import java.util.List;

public class JsonHistoryListUserBean {

	public String ret, msg;
	public List<BasicsHistoryUserInfo> data;

	public static class BasicsHistoryUserInfo implements Serializable {

		/**
		 * A fixed serialVersionUID keeps stored instances readable after rebuilds, as long as the
		 * fields stay compatible.
		 */
		private static final long serialVersionUID = -7188270558443739444L;
		public long id;
		public long sortkey;
		public String nickname;
		public String face;
		public int sex;
		public String birthday;
		public String signtext;
		public String signvoice;
		public int signvoicelength;
		public String thumb;
		public int auth;
		public int vip;
		public String addtime;
		public boolean isShowAnim = false;

	}
}
