/*
 * Response envelope whose data wraps one output string in a non-static inner class.
 */
package com.velnetix.yuai.json;

public class JsonPPBean {

	public JsonPPBean() {
	}

	public String ret, msg;

	public OutPutData data;

	public class OutPutData {
		public String output;
	}
}
