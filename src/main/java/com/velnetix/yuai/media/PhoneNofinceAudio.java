/*
 * Plays short ring and prompt sounds from raw resources through one MediaPlayer at a time.
 * playRing maps a ring type to a resource and a looping flag, stops whatever was playing and
 * starts the new sound. stopPlaying and ringIsPlaying act on that same player.
 */
package com.velnetix.yuai.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.velnetix.yuai.R;
import com.velnetix.yuai.event.FastCallBack;

public class PhoneNofinceAudio {

	public static final int RING_MATCH_HUNGUP = 1;
	public static final int RING_CALL_IN = 2;
	public static final int RING_MATCHING = 3;		//匹配中
	public static final int RING_USER_CALL_BUSY = 4; // 用户占线
	public static final int RING_USER_CALL_OFFLINE = 5; // 用户离线
	public static final int RING_USER_CALL_REFUSED = 6; // 用户拒绝通话
	public static final int RING_USER_CALL_TIMEOUT = 7; // 呼叫超时
	public static final int RING_USER_CALL_NOGOLD = 8; // 没钱了
	public static final int RING_USER_HUNGUP = 9;
	public static final int RING_MESSAGE = 10;		//接收到了消息
	public static final int RING_CALL_OUT = 11;		//拨出电话,位移
	public static final int RING_SEND_PARENT = 12;	//发送礼物
	public static final int RING_RECEIVER_PARENT = 13;	//收到礼物
	public static final int RING_SPLASH_PLAY = 15;	//等待页面一直转圈圈
	public static final int RING_MATCH_MSG = 16;	//匹配到异性 发送您设置的招呼
    
    private MediaPlayer m_player;
    private Context 	m_context;
    
    public PhoneNofinceAudio(Context context) {
		this.m_context = context;
	}

    public boolean PlayStatus = false;
    boolean m_LoopingPlay = false;
	/**
	 * A message ring is dropped while any sound, of any type, is still playing; every other known
	 * type interrupts the current sound.
	 */
	public void playRing(int MusicType,
			final FastCallBack fastCallBack) {
		
		if ( PhoneNofinceAudio.RING_MESSAGE == MusicType )
		{
			if ( m_player != null )
			{
				if ( m_player.isPlaying() )
					return ;
			}
		}

		
		int musicResource;
		PlayStatus = false;
		m_LoopingPlay = false;
		// The current sound is stopped before the type is checked, so an unknown type such as 14
		// still silences playback and then returns.
		stopPlaying();

		switch (MusicType) {
		case RING_MATCH_HUNGUP:
			m_LoopingPlay = false;
			musicResource = R.raw.match_hungup;
			break;
		case RING_CALL_IN:
			m_LoopingPlay = true;
			musicResource = R.raw.call_in;
			break;
		case RING_MESSAGE:	//短信接收提示
			m_LoopingPlay = false;
			musicResource = R.raw.msg_recv;
			break;
		case RING_SEND_PARENT:
			m_LoopingPlay = false;
			musicResource = R.raw.gift_send;
			break;
		case RING_RECEIVER_PARENT:
			m_LoopingPlay = false;
			musicResource = R.raw.gift_receive;
			break;	
			
		// Outgoing calls and matching share one resource, and both loop until stopPlaying or
		// another ring replaces them.
		case RING_CALL_OUT:
		case RING_MATCHING:	//位移
			musicResource = R.raw.matching;
			m_LoopingPlay = true;
			break;
		case RING_USER_CALL_BUSY:
			musicResource = R.raw.user_call_busy;
			m_LoopingPlay = false;
			break;
		case RING_USER_CALL_OFFLINE:
			musicResource = R.raw.user_call_offline;
			m_LoopingPlay = false;
			break;
		case RING_USER_CALL_REFUSED:
			musicResource = R.raw.user_call_refused;
			m_LoopingPlay = false;
			break;
		case RING_USER_CALL_TIMEOUT:
			musicResource = R.raw.user_call_timeout;
			m_LoopingPlay = false;
			break;
		case RING_USER_CALL_NOGOLD:
			musicResource = R.raw.user_call_nogold;
			m_LoopingPlay = false;
			break;
		case RING_USER_HUNGUP:
			musicResource = R.raw.user_call_hungup;
			m_LoopingPlay = false;
			break;
			
		case RING_SPLASH_PLAY:
			musicResource = R.raw.splash_play;
			m_LoopingPlay = false;
			break;	
			
		case RING_MATCH_MSG:
			musicResource = R.raw.match_msg;
			m_LoopingPlay = false;
			break;	
			
		default:
			return;
		}
		
		try {

			if ( m_player != null )
			{
				 m_player.stop();
				 m_player.release();
				 m_player = null;
			}
			
			// MediaPlayer.create returns null when the resource cannot be prepared; the exception
			// that follows is caught below, and playback is stopped.
			m_player = MediaPlayer.create(m_context, musicResource);
			
			m_player.start();
			m_player.setLooping(m_LoopingPlay);
			
			// MediaPlayer does not report completion while looping, so the callback fires with 1
			// only for one-shot rings.
			m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	
				@Override
				public void onCompletion(MediaPlayer arg0) {
					if ( fastCallBack != null )
						fastCallBack.callback(1, null);
				}
	
			});
		} catch (Exception e) {
			stopPlaying();
			e.printStackTrace();
		}
	}
	/**
	 * Returns false when no player exists, including after stopPlaying has released it.
	 */
	public boolean ringIsPlaying()
	{
		if ( m_player != null )
		{
			return m_player.isPlaying();
		}
		else
			return false;
	}
	
	/**
	 * Does nothing when no player exists; because the field is nulled after release, a second call
	 * is a no-op.
	 */
	public void stopPlaying() {
		
		m_LoopingPlay = false;
		if (null != m_player) {
			try {
				m_player.stop();
				m_player.release();
				m_player = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
