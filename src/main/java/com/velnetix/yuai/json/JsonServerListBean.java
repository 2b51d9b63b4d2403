/*
 * Response envelope whose data holds two lists, servers and nat, with entries of the same
 * ServiceInfo shape: type, ip, port and a ping string.
 */
package com.velnetix.yuai.json;

import java.util.List;

/**
 * 服务器列表
 * 
 */
public class JsonServerListBean {

	public String ret, msg;

	public Data data;

	public static class Data {

		public List<ServiceInfo> servers;
		public List<ServiceInfo> nat;

		public static class ServiceInfo {

			public int type;
			public String ip;
			public int port;
			public String ping;

		}

	}

}
