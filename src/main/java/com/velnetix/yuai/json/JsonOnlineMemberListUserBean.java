/*
 * Response envelope whose data is directly a list of BasicsUserInfo records.
 */
package com.velnetix.yuai.json;

import java.util.List;

public class JsonOnlineMemberListUserBean {

	public String ret, msg;
	public List<BasicsUserInfo> data;

}
