/*
 * Lazily created singleton around the system AudioManager, which it fetches once from the
 * application context. It switches voice-call audio between speakerphone routing in normal mode
 * and earpiece routing in in-call mode, can reset the mode to normal, and reports whether a wired
 * headset is plugged in. Callers reach it only through Instance(), which creates the object on
 * first use.
 */
package com.velnetix.yuai.media;

import android.content.Context;
import android.media.AudioManager;

import com.velnetix.yuai.AppContext;

public class CallAudioVolume {
	public static final String TAG = "CallAudioVolume";// log

	private static CallAudioVolume instance = null;
	/**
	 * Set once in the constructor; getSystemService can return null, which setModelReduction and
	 * setSpeakerState check for.
	 */
	public AudioManager m_audioManager = null;

	public static CallAudioVolume Instance() {
		if (instance == null)
			instance = new CallAudioVolume();
		return instance;
	}

	private CallAudioVolume() {
		m_audioManager = (AudioManager) AppContext.getInstance()
				.getApplication().getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Only resets the audio mode to MODE_NORMAL; speakerphone and volume stay as they were.
	 */
	public void setModelReduction() {
		if (m_audioManager != null)
			m_audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	public boolean setSpeakerState(boolean SpeakOn) {
		// Speaker on means normal mode, voice-call volume raised to its maximum, and speakerphone
		// on. Speaker off means in-call mode, volume rewritten with its current value, and
		// speakerphone off. The 0 flag shows no volume UI. Any exception makes the result false,
		// while a null manager returns true without changing anything.
		boolean ret = true;
		try {
			if (m_audioManager != null) {
				if (SpeakOn) {
					m_audioManager.setMode(AudioManager.MODE_NORMAL);
					m_audioManager.setStreamVolume(
							AudioManager.STREAM_VOICE_CALL,
							m_audioManager
									.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
							0);
					m_audioManager.setSpeakerphoneOn(true);// 是否打开扬声器
				} else {
					m_audioManager.setMode(AudioManager.MODE_IN_CALL);
					m_audioManager
							.setStreamVolume(
									AudioManager.STREAM_VOICE_CALL,
									m_audioManager
											.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
									0);
					m_audioManager.setSpeakerphoneOn(false);// 是否打开扬声器
				}
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	public boolean getCurrentEarphoneState() {
		// Unlike the other methods, this one does not check for a null m_audioManager, so it
		// requires that the constructor obtained the service.
		return m_audioManager.isWiredHeadsetOn();
	}

}
