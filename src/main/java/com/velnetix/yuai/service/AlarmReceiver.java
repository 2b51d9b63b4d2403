package com.velnetix.yuai.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirabex.voicegames.voip.ImSession;

public class AlarmReceiver extends BroadcastReceiver { 
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Each alarm starts AbaoYuaiService, then sends an IM session ping.
		Intent i = new Intent(context, AbaoYuaiService.class); 
		context.startService(i);
		System.out.println("------------ receive alarm , ping ---------");
		ImSession.GetInstance().Ping();
		
	}
}
