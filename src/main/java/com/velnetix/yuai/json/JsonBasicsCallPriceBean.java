/*
 * Response envelope whose data carries a single integer callprice.
 */
package com.velnetix.yuai.json;

public class JsonBasicsCallPriceBean {
	public String ret, msg;
	public JsonSetCallPriceInfo data;

	public static class JsonSetCallPriceInfo {
		public int callprice;
	}
}
