package com.velnetix.yuai.reveiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.net.GetServerIp;
import com.velnetix.yuai.service.SendBroadCastToServiceUtils;

public class AppReceiver extends BroadcastReceiver { 
	public static final String TAG = "AppReceiver";
	public static final String VOICE_GAME_ACTION = "com.velnetix.yuai.AppReceiver.action";
	/**
	 * Cached result of the last connectivity change. It stays false until the first
	 * CONNECTIVITY_ACTION arrives.
	 */
	private static boolean networkState = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {

			
		}else if(Intent.ACTION_SCREEN_ON.equals(action)) {
			
		}  else if (VOICE_GAME_ACTION.equals(action)) {
                        
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// Re-checks wifi, then mobile. A connected result also notifies the service and starts
			// the server ping.
			networkState = getNetworkConnectedState(true);
			Log.i(TAG, "#### 网络状态改变,当前网络可用状态:" + networkState);

			
		} else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
			// Headset state 0 means unplugged and 1 means plugged. Any other value, or a missing
			// extra, sends nothing.
			if(intent.hasExtra("state")) {
				Application application =AppContext.getInstance().getApplication();
				if(application!=null) {
					if(intent.getIntExtra("state",0)==0) {
						application.sendBroadcast(new Intent("com.velnetix.yuai.Earphone.pull.out.action").setPackage(application.getPackageName()));
					} else if(intent.getIntExtra("state",0)==1) {
						application.sendBroadcast(new Intent("com.velnetix.yuai.Earphone.insertion.action").setPackage(application.getPackageName()));
					}
				}
			} 
		}
	}

	
	public static boolean getNetworkState() {
		return networkState;
	}

	
	/**
	 * Returns true when wifi or mobile is CONNECTED; the argument is not read. Every true result
	 * resends the network-changed broadcast and restarts the ping.
	 */
	public static boolean getNetworkConnectedState(boolean netConnectionIsPing) {
		boolean netIsOk = false;
		ConnectivityManager connManager = (ConnectivityManager) AppContext.getInstance()
				.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connManager!=null) {
			NetworkInfo wifi_networkInfo = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State state = null ;
			if(wifi_networkInfo!=null) {
				state = wifi_networkInfo.getState();
			}
			if (NetworkInfo.State.CONNECTED == state)
				netIsOk = true;
			if (!netIsOk) {
				NetworkInfo mobile_networkInfo = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if(mobile_networkInfo!=null) {
					// If mobile info is null, state keeps the wifi value, which is already known
					// not to be CONNECTED.
					state = mobile_networkInfo.getState();
				}
				if (NetworkInfo.State.CONNECTED == state)
					netIsOk = true;
			}
			if (netIsOk) {
				SendBroadCastToServiceUtils.sendBroad_NetWorkChanged();
				GetServerIp.getInstance().startPing();
				
			}
		}
		return netIsOk;
	}
	

}
