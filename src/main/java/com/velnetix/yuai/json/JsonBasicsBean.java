/*
 * Generic response envelope with ret and msg strings and an untyped data payload.
 */
package com.velnetix.yuai.json;

public class JsonBasicsBean {

	public JsonBasicsBean() {

	}

	public String ret, msg;
	public Object data;
}
