// Stand-in for the voice engine (the WebRTC demo's MediaEngine with the app's own additions),
// which can't be had here. It is a device: it keeps what it is set to and whether it runs, and
// plays and sends no sound. isRunning and getRemoteIp are not engine calls of the
// app; they let a test read the state a call left the engine in.
package org.webrtc.webrtcdemo;

import android.content.Context;

public class MediaEngine {

	/** The stand-in's only codec; its index in the codec list. */
	private static final int ISAC_INDEX = 0;

	private String remoteIp;
	private int proxyPort;
	private int keyValue;
	private boolean audio;
	private int audioTxPort;
	private int audioRxPort;
	private boolean debuging;
	private boolean ec;
	private boolean ns;
	private boolean agc;
	private int audioCodec;
	private int mute;
	private int roomId;
	private int roomUserId;
	private boolean running;

	public MediaEngine(Context context) {
	}

	public synchronized void start() {
		running = true;
	}

	public synchronized void stop() {
		running = false;
	}

	public synchronized void dispose() {
		running = false;
	}

	public synchronized void setRemoteIp(String ip, int proxyPort, int keyValue) {
		this.remoteIp = ip;
		this.proxyPort = proxyPort;
		this.keyValue = keyValue;
	}

	public synchronized void setAudio(boolean audio) {
		this.audio = audio;
	}

	public synchronized void setAudioTxPort(int port) {
		this.audioTxPort = port;
	}

	public synchronized void setAudioRxPort(int port) {
		this.audioRxPort = port;
	}

	public synchronized void setDebuging(boolean debuging) {
		this.debuging = debuging;
	}

	public synchronized void setEc(boolean ec) {
		this.ec = ec;
	}

	public synchronized void setNs(boolean ns) {
		this.ns = ns;
	}

	public synchronized void setAgc(boolean agc) {
		this.agc = agc;
	}

	public synchronized void setAudioCodec(int codecIndex) {
		this.audioCodec = codecIndex;
	}

	public int getIsacIndex() {
		return ISAC_INDEX;
	}

	public synchronized void setMute(int mute) {
		this.mute = mute;
	}

	public synchronized void setRoomInfo(int roomId, int userId) {
		this.roomId = roomId;
		this.roomUserId = userId;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized String getRemoteIp() {
		return remoteIp;
	}
}
