/*
 * Response envelope whose data wraps one modelString value.
 */
package com.velnetix.yuai.json;

public class JsonBasicsModelListBean {
	public JsonBasicsModelListBean() {
	}

	public String ret, msg;
	public ModelBean data;

	public static class ModelBean {
		public String modelString;
	}
}
