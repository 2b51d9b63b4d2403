/*
 * Callback interface that gets a result code and two data objects.
 */
package com.velnetix.yuai.event;

public interface FastCallBackParameter {
    public void callback(int code, Object data1, Object data2);
}
