/*
 * Callback interface that gets a result code and one data object.
 */
package com.velnetix.yuai.event;

public interface FastCallBack {
    public void callback(int code, Object data);
}
