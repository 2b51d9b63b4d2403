/*
 * Response envelope whose data is a single string rather than a nested object.
 */
package com.velnetix.yuai.json;

public class JsonRecordBean {

	public String ret, msg;
	public String data;
}
