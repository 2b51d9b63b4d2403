/*
 * Chooses which IM server the client uses and ranks NAT servers by measured round-trip time.
 * requestServerList fetches both lists on a new thread, replaces the in-memory lists, marks them
 * loaded and calls startPing. startPing runs on the app thread pool, sends five rounds of 10-byte
 * UDP probes to each NAT server and saves the list sorted with the lowest total time first.
 * getNatServers waits for any running ping to end, then formats the saved NAT list.
 * getIMServerInfo, getNextIMServerInfo and saveCurrentIMServer share m_serverIndex: the first
 * picks a server, the second moves past it, and the third stores its IP as the default for later
 * picks.
 */
package com.velnetix.yuai.net;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonServerListBean;
import com.prirabex.voicegames.webapi.ServerApi;

import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetServerIp
{
	public static class IMServerInfo implements Serializable
	{
		public int serverType;
		public String serverIP;
		public int serverPort;
		public String serverPing;
		
		/**
		 * pingTime is the sum in milliseconds over all five probe rounds, not an average. A probe
		 * that gets no matching reply adds 2000. pingCount counts the probes sent.
		 */
		public int pingTime = 0;
		public int pingCount = 0;
		
		public IMServerInfo(int type, String ip, int post, String ping)
		{
			super();
			serverType = type;
			serverIP = ip;
			serverPort = post;
			serverPing = ping;
		}
	}
	/**
	 * Orders servers by ascending pingTime, so after sorting the server with the smallest total
	 * comes first.
	 */
	class SortByPingValue implements Comparator {
		public int compare(Object o1, Object o2) {
			IMServerInfo e1 = (IMServerInfo) o1;
			IMServerInfo e2 = (IMServerInfo) o2;
			return (e1.pingTime - e2.pingTime);
		}
	}
	
	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static GetServerIp getServerIp = null;
	public static GetServerIp getInstance(){
		if(getServerIp == null)
		{
			getServerIp = new GetServerIp();
		}
		return getServerIp;
	}
	
	/**
	 * m_voipServerList feeds the IM server choice, and m_natServerList is the list that startPing
	 * probes and sorts.
	 */
	private ArrayList<IMServerInfo> m_voipServerList = new ArrayList<IMServerInfo>();
	private ArrayList<IMServerInfo> m_natServerList = new ArrayList<IMServerInfo>();
	/**
	 * -1 means no server has been chosen yet. The next pick then looks up the stored default or
	 * derives an index from the clock.
	 */
	private int m_serverIndex = -1; 
	
	/**
	 * If the list is empty, it is refilled from the copy in AppSharedData first. Returns null only
	 * when both the memory list and the stored list are empty.
	 */
	public IMServerInfo getIMServerInfo() {
		IMServerInfo server = null;
		
		if(m_voipServerList == null)
		{
			m_voipServerList = new ArrayList<IMServerInfo>();
			saveLocalServerList(AppSharedData.getServerList());
		}
		
		if(m_voipServerList.size() == 0){
			saveLocalServerList(AppSharedData.getServerList());
		}
		
		if(m_voipServerList.size() > 0)
		{
			//获取一个随机的server
			if(m_serverIndex == -1)
			{
				// The index stays -1 when no entry's IP equals the stored default, and the clock
				// fallback below then applies.
				String dft_server = AppSharedData.getDefaultIMServer();
				for(int i = 0;i< m_voipServerList.size();i++)
				{
					if(dft_server.equals(m_voipServerList.get(i).serverIP))
					{
						m_serverIndex = i;
						break;
					}
					
				}
				System.out.println("xue get default server="+dft_server+", index="+m_serverIndex);
			}
			if(m_serverIndex == -1)
			{
				// For example, with 4 servers and a clock of 1000003 ms, the index is 1000003 % 4
				// = 3. This spreads first picks across the list.
				m_serverIndex = (int) (System.currentTimeMillis()%m_voipServerList.size());
			}
			// Wraps an index that getNextIMServerInfo moved past the end. For example, with 4
			// servers, index 3 incremented to 4 comes back to 0 here.
			if(m_serverIndex >= m_voipServerList.size())
			{
				m_serverIndex = 0;
			}
			
			if(m_serverIndex > -1 && m_serverIndex <= m_voipServerList.size()-1)
			{
				server = m_voipServerList.get(m_serverIndex);
			}
		}
		
		return server;
	}
	/**
	 * Runs the same initial selection as getIMServerInfo, then only increments the index, with no
	 * bounds check. The wrap to 0 happens on the next getIMServerInfo call.
	 */
	public void getNextIMServerInfo() {
		
		if(m_voipServerList == null)
		{
			m_voipServerList = new ArrayList<IMServerInfo>();
			saveLocalServerList(AppSharedData.getServerList());
		}
		
		if(m_voipServerList.size() == 0){
			saveLocalServerList(AppSharedData.getServerList());
		}
		
		if(m_voipServerList.size() > 0)
		{
			//获取一个随机的server
			if(m_serverIndex == -1)
			{
				String dft_server = AppSharedData.getDefaultIMServer();
				for(int i = 0;i< m_voipServerList.size();i++)
				{
					if(dft_server.equals(m_voipServerList.get(i).serverIP))
					{
						m_serverIndex = i;
						break;
					}
					
				}
			}
			if(m_serverIndex == -1)
			{
				m_serverIndex = (int) (System.currentTimeMillis()%m_voipServerList.size());
			}
			m_serverIndex++;
		}
	}
	
	/**
	 * Stores the current server's IP so that a later selection starting from -1 finds it first.
	 * Nothing is saved if no server is chosen or if the index is past the end of the list.
	 */
	public void saveCurrentIMServer() {
		if(m_serverIndex == -1)
		{
			return;
		}
		
		if(m_voipServerList == null)
		{
			return;
		}
		
		if(m_serverIndex >= m_voipServerList.size())
		{
			return;
		}
		
		IMServerInfo server = m_voipServerList.get(m_serverIndex);
		AppSharedData.saveDefaultIMServer(server.serverIP);
	}

	/**
	 * m_pinging is volatile because the pool thread clears it while getNatServers polls it from
	 * another thread. m_serverLoaded becomes true only after a successful server-list response.
	 */
	private volatile boolean m_pinging = false;
	private boolean m_serverLoaded = false;
	/**
	 * Polls every 100 ms until the ping run finishes, then reads the list saved by the ping run,
	 * not m_natServerList. For example, two servers A and B with totals 120 and 340 give
	 * "A:120,B:340". A null list gives an empty string.
	 */
	public String getNatServers() {
		String str = "";
		
		while(m_pinging){
			try {
				Thread.sleep(100, 0);
			} catch (Exception e) {
			}
		}
		
		List<IMServerInfo> serverList = AppSharedData.getNatList();
		if(serverList != null){
			for(int i=0; i<serverList.size(); i++)
			{
				IMServerInfo server = serverList.get(i);
				str = str + server.serverIP;
				str = str + ":";
				str = str + server.pingTime;
				if(i < serverList.size()-1)//if not last then add comma
				{
					str = str + ",";
				}
			}
			return str;
		}
		
		return str;
	}
	/**
	 * Returns without probing if a run is already active, if no server-list response has succeeded
	 * yet, or if the NAT list is empty.
	 */
	public void startPing() {
		if(m_pinging){
			return;
		}
		
		if(m_natServerList == null)
		{
			m_natServerList = new ArrayList<IMServerInfo>();
			m_natServerList.addAll(AppSharedData.getNatList());
		}
		
		if(m_serverLoaded == false){
			return;
		}
		if(m_natServerList == null || m_natServerList.size() == 0){
			return;
		}
		// The flag is set before the task is queued, so a second call made meanwhile returns at
		// the first check.
		m_pinging = true;
		
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					// The 2000 ms timeout limits each receive. A timeout surfaces as an
					// IOException caught below, which leaves timeValue at 2000 for that probe.
					socket.setSoTimeout(2000);
				} catch (SocketException e) {
					e.printStackTrace();
				}
				
				PingPacket sendData = new PingPacket();
				PingPacket recvData = new PingPacket();
				
				// Counters are reset so that totals from a previous run do not carry over.
				for(int i=0; i<m_natServerList.size(); i++)
				{
					IMServerInfo si = m_natServerList.get(i);
					si.pingCount = 0;
					si.pingTime = 0;
				}
				
				for(int i=0; i<5; i++){
					long startTick = System.currentTimeMillis();
					for(int j=0; j<m_natServerList.size(); j++)
					{
						IMServerInfo si = m_natServerList.get(j);
						si.pingCount++;
						
						// Each probe carries its round and server index plus its send time. The
						// reply is read back through the same fields, which lets it be matched and
						// timed.
						sendData.setPacketIndex(i);
						sendData.setServerIndex(j);
						sendData.setTimeStamp(System.currentTimeMillis());
						try {
							// Probes go to the port one above the listed serverPort.
							DatagramPacket p = new DatagramPacket(sendData.packet, 10, InetAddress.getByName(si.serverIP), si.serverPort+1);
							socket.send(p);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						
						long timeValue = 2000;
						try {
							DatagramPacket p;
							// Replies that do not match the current round and server, such as a
							// late answer to an earlier probe, are skipped. The loop ends on a
							// match or on timeout.
							while(true){
								p = new DatagramPacket(recvData.packet, 10);
								socket.receive(p);
								long now = System.currentTimeMillis();
								if(recvData.getPacketIndex() == i && recvData.getServerIndex() == j)
								{
									timeValue = now - recvData.getTimeStamp();;
									break;
								}
								else {
									System.out.println("Recv wrong packet!");
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						si.pingTime += timeValue;
					}							
					// Each round lasts at least 300 ms. For example, a round finished in 120 ms
					// sleeps for the remaining 180 ms.
					long timeUsed = System.currentTimeMillis() - startTick;
					if(timeUsed < 300)
					{
						try {
							Thread.sleep(300-timeUsed, 0);
						} catch (Exception e) {
						}
					}
				}
				
				if(socket != null)
				{
					socket.close();
				}
				
				// The list is sorted before saving, so getNatServers lists servers from lowest to
				// highest total.
				Collections.sort(m_natServerList, new SortByPingValue());

				if(m_natServerList != null && m_natServerList.size() > 0){
					AppSharedData.saveNatList(m_natServerList);
				}
				

				// The flag is cleared last, so a getNatServers call waiting on it reads the newly
				// saved list.
				m_pinging = false;
			}
		});
	}
	
	/**
	 * Layout of the 10 bytes: byte 0 holds the server index, byte 1 the round index, and bytes 2
	 * to 9 the timestamp in big-endian order. The indices are read back as signed bytes, so values
	 * above 127 would come back negative.
	 */
	public class PingPacket
	{
		public byte[] packet = new byte[10];
		public PingPacket()
		{
		}
		public void setServerIndex(int sn){
			packet[0]=(byte) sn;
		}
		public int getServerIndex(){
			return packet[0];
		}
		public void setPacketIndex(int i){
			packet[1]=(byte) i;
		}
		public int getPacketIndex(){
			return packet[1];
		}
		public void setTimeStamp(long time){
			setLong(time, packet, 2, 10);
		}
		public long getTimeStamp(){
			return getLong(packet, 2, 10);
		}
		/**
		 * Fills bytes from the end backwards with the low 8 bits of n. For example, 258 written
		 * into bytes 8..9 gives byte 8 = 1 and byte 9 = 2.
		 */
		private void setLong(long n, byte[] data, int begin, int end){
			for(int i=end-1; i>=begin; i--){
				data[i]=(byte) (n%256);
				n = n>>8;
			}
		}
		private void setInt(int n, byte[]data, int begin, int end){
			for(int i=end-1; i>=begin; i--){
				data[i]=(byte) (n%256);
				n = n>>8;
			}
		}
		private int getInt(byte[] data, int begin, int end){
			int n=0;
			for(int i=begin; i<end; i++){
				n=n<<8;
				n+=data[i]&0xff;
			}
			return n;
		}
		/**
		 * Rebuilds the value most significant byte first. Masking with 0xff stops a byte above 127
		 * from adding a negative amount.
		 */
		private long getLong(byte[] data, int begin, int end){
			long n=0;
			for(int i=begin; i<end; i++){
				n=n<<8;
				n+=data[i]&0xff;
			}
			return n;
		}
	}
	
	/**
	 * Clears the loaded flag so startPing refuses to run until a fresh response arrives. On
	 * failure nothing changes and the flag stays false.
	 */
	public void requestServerList(){
		m_serverLoaded = false;
		new Thread(){
			public void run() {
				String serverListStr = ServerApi.getInstance().getServerList(LoginUserSession
						.getInstance().getUserId(), 0);
				
				ResponseParse.getInstance().parseJsonData(serverListStr, JsonServerListBean.class, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object obj) {
						if(obj != null){
							JsonServerListBean serverResult = (JsonServerListBean) obj;
							JsonServerListBean.Data jsonData = serverResult.data;
							if (jsonData != null
									&& jsonData.servers != null
									&& jsonData.servers.size() > 0) {
								saveNetResponseServerList(jsonData.servers);
							}
							
							if (jsonData != null
									&& jsonData.nat != null
									&& jsonData.nat.size() > 0) {
								saveNetResponseNatList(jsonData.nat);
							}
							
							// Set even when both lists in the response were empty. startPing then
							// returns early because the NAT list is empty.
							m_serverLoaded = true;
							startPing();
						}
					}
					
					@Override
					public void requestFailure(int responseCode, String obj) {
						
					}
				});
			};
			
		}.start();

	}
	
	/**
	 * 保存网络服务器列表
	 *
	 * @param serverList
	 */
	private void saveNetResponseNatList(
			List<com.velnetix.yuai.json.JsonServerListBean.Data.ServiceInfo> serverList) {
		// The list is cleared before the null check, so a null or empty input leaves it empty.
		// Unlike the IM list, it is not persisted here; the ping run saves it.
		m_natServerList.clear();
		if (serverList == null || serverList.size() <= 0) {
			return;
		}
		for (JsonServerListBean.Data.ServiceInfo serviceInfo : serverList) {
			if (serviceInfo == null) {
				continue;
			}
			IMServerInfo imInfo = new IMServerInfo(serviceInfo.type,
					serviceInfo.ip, serviceInfo.port, serviceInfo.ping);
			m_natServerList.add(imInfo);
		}
	}
	
	/**
	 * 保存网络服务器列表
	 *
	 * @param serverList
	 */
	private void saveNetResponseServerList(
			List<com.velnetix.yuai.json.JsonServerListBean.Data.ServiceInfo> serverList) {
		// Entries that are null are skipped. The list is written to AppSharedData only when at
		// least one entry remains, so an empty response keeps the stored copy.
		m_voipServerList.clear();
		if (serverList != null && serverList.size() > 0) {
			for (JsonServerListBean.Data.ServiceInfo serviceInfo : serverList) {
				if (serviceInfo == null) {
					continue;
				}
				IMServerInfo imInfo = new IMServerInfo(serviceInfo.type,
						serviceInfo.ip, serviceInfo.port, serviceInfo.ping);
				m_voipServerList.add(imInfo);
			}
		}
		if(m_voipServerList != null && m_voipServerList.size() > 0){
			AppSharedData.saveServerList(m_voipServerList);
		}
	}
	/**
	 * 保存本地服务器列表
	 * 
	 */
	@SuppressWarnings("unchecked")
	public void saveLocalServerList(List<IMServerInfo> localServerList) {
		// Replaces only the in-memory list with the given entries; nothing is written to
		// AppSharedData here.
		m_voipServerList.clear();
		if (localServerList != null && localServerList.size() > 0){
			m_voipServerList.addAll(localServerList);
		}
	}
}
