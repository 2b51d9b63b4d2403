/*
 * Response envelope whose data holds one redirectUrl inside a non-static inner class.
 */
package com.velnetix.yuai.json;

public class JsonDuihuanBean {

	public JsonDuihuanBean() {
	}

	public String ret, msg;
	public OutPutData data;

	public class OutPutData {
		public String redirectUrl;
	}
}
