/*
 * Response envelope whose data pairs an integer goldcoin with a double intimacy.
 */
package com.velnetix.yuai.json;

public class JsonParentResultBean {

	public String ret, msg;
	public ParentResultInfo data;

	public static class ParentResultInfo {

		public int goldcoin;
		public double intimacy;

	}

}
