/*
 * Response envelope with a string data and a top-level long recorderLenth beside it.
 */
package com.velnetix.yuai.json;

public class JsonUploadRecorderResultBean {
	public JsonUploadRecorderResultBean() {
	}

	public String ret, msg;
	public long recorderLenth;
	public String data;
}
