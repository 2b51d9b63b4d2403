/*
 * Coordinates at most one voice recording and one playback per manager. Starting either one first
 * tears down the previous MessageSoundRecord or MessageSoundTrack, then hands the new one the
 * current m_messageSoundListener and starts its thread. The listener must therefore be set before
 * starting. A static flag records whether a recording is in progress, shared across all instances.
 */
package com.velnetix.yuai.media;

public class MessageSoundManager {
	public static final String TAG = "MessageSoundManager";// log
	/**
	 * Copied by reference into each new recorder and track at start, so replacing it later does
	 * not reach one that is already running.
	 */
	public iMessageSoundCallBack m_messageSoundListener = null;
	MessageSoundRecord m_soundRecord = null;
	/**
	 * Static, so it reflects the most recent startRecord or stopRecord on any manager instance.
	 */
	private static boolean currentIsRecordState = false;

	public static boolean getCurrentRecordingState() {
		return currentIsRecordState;
	}

	MessageSoundTrack m_soundTrack = null;

	public interface iMessageSoundCallBack {
		void RecordTimerChange(MessageSoundRecord record, long recordLength);

		void RecordEventActivated(MessageSoundRecord record,
				boolean success);

		void TrackEventActivated(MessageSoundTrack track, int state);
	}

	public boolean startRecord(String saveRecordFileName, int recordSec) {
		// The flag is raised before the old recorder is torn down. unInitRecord blocks until the
		// old thread has exited, and the new recorder opens the microphone in initRecord before
		// its thread starts. recordSec becomes the maximum length in seconds, and the method
		// always returns true.
		currentIsRecordState = true;
		synchronized (this) {
			if (m_soundRecord != null)
				m_soundRecord.unInitRecord();
			MessageSoundRecord newRecord = new MessageSoundRecord();
			newRecord.initRecord();
			m_soundRecord = newRecord;
			m_soundRecord.setRecordName(saveRecordFileName, recordSec);
		}
		m_soundRecord.m_recordListener = m_messageSoundListener;
		m_soundRecord.start();
		return true;
	}

	public boolean stopRecord() {
		boolean flag = false;
		// Clears the flag even when no recorder exists, and returns true only if a recorder was
		// present. The reference is kept, so a later call runs unInitRecord on the same finished
		// recorder again.
		currentIsRecordState = false;
		if (m_soundRecord != null) {
			m_soundRecord.unInitRecord();
			flag = true;
		}
		return flag;
	}

	public synchronized void playSoundByInternal(String path) {
		// Synchronized together with stopSoundByInternal, so the old track is torn down before the
		// new one is created and started on its own thread.
		stopSoundByInternal();
		m_soundTrack = new MessageSoundTrack();
		m_soundTrack.m_trackFilePath = path;
		m_soundTrack.m_trackdListener = m_messageSoundListener;
		m_soundTrack.start();
	}

	public synchronized boolean stopSoundByInternal() {
		// Tears the track down while holding the track's own monitor, then drops the reference;
		// returns true whether or not a track existed.
		if (m_soundTrack != null) {
			synchronized (m_soundTrack) {
				m_soundTrack.unInitTrack();
				m_soundTrack = null;
			}
		}
		return true;
	}
}
