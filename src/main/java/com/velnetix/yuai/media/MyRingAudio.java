/*
 * Keeps one lazily created PhoneNofinceAudio, bound to the application context, so callers share a
 * single ring player.
 */
package com.velnetix.yuai.media;

import android.content.Context;

import com.velnetix.yuai.AppContext;

public class MyRingAudio {
	private static MyRingAudio g_instance = new MyRingAudio();
	
	public static MyRingAudio instance()
	{
		if ( g_instance == null )
		{
			g_instance = new MyRingAudio();
		}
		return g_instance;
	}
	
	// 播放器管理，统一化处理
	PhoneNofinceAudio phoneAudio = null;
	public static PhoneNofinceAudio getCallMusicPlayer()
	{
		if ( instance().phoneAudio == null )
			instance().phoneAudio = new PhoneNofinceAudio(AppContext.getInstance().getApplication());
		return instance().phoneAudio;
	}
	
	/**
	 * The context argument is not used; the shared player's application context is.
	 */
	public static  void playReceiverMessageRing(Context context )
	{
		getCallMusicPlayer().playRing(PhoneNofinceAudio.RING_MESSAGE,null);
	}

}
