/*
 * Callback for ResponseParse, reporting a parsed result or an error code.
 */
package com.velnetix.yuai.net;

public interface ResponseListener {
	public void requestSuccess(Object obj);
	public void requestFailure(int responseCode,String obj);

}
