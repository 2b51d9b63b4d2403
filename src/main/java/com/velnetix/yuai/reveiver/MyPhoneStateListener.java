package com.velnetix.yuai.reveiver;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.velnetix.yuai.AppContext;

public class MyPhoneStateListener extends PhoneStateListener { 
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
						// phone call state callback
						switch (state) {
						case TelephonyManager.CALL_STATE_RINGING: // 响铃
							sendSystemCallInReceiver();
							break;
						case TelephonyManager.CALL_STATE_OFFHOOK: //接通
							sendSystemCallInReceiver();
							break;
						default:
							break;
						}
						super.onCallStateChanged(state, incomingNumber);
	}
	
	/**
	 * broadcasts that a system call is coming in
	 */
	public void sendSystemCallInReceiver() {
		Intent intent = new Intent();
		// Receivers must register this exact action string. setPackage keeps delivery inside this
		// app.
		intent.setAction("com.abo.yuai.telephony.call_in.action");
		intent.setPackage(AppContext.getInstance().getApplication().getPackageName());
		AppContext.getInstance().getApplication().sendBroadcast(intent);
	}
}
