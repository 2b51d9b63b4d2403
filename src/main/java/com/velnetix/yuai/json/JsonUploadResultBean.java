/*
 * Response envelope whose data holds a url and a long recorderLenth inside a non-static inner
 * class.
 */
package com.velnetix.yuai.json;

public class JsonUploadResultBean {

	public JsonUploadResultBean() {
	}

	public String ret, msg;
	public MessageResult data;

	public class MessageResult {

		public String url;
		public long recorderLenth;

	}

}
