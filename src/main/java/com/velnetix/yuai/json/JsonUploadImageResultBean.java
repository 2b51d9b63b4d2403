/*
 * Response envelope whose data is one string, the same shape as JsonRecordBean.
 */
package com.velnetix.yuai.json;

public class JsonUploadImageResultBean {
	public JsonUploadImageResultBean() {
	}

	public String ret, msg;
	public String data;
}
