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
		try {
			context.startService(i);
		} catch (IllegalStateException e) {
			// 后台状态下系统不允许启动服务, 由下一次心跳闹钟再次唤起
			System.out.println("------------ service not started in background: " + e);
		}
		System.out.println("------------ receive alarm , ping ---------");
		ImSession.GetInstance().Ping();
		
	}
}
