/*
 * Plays a file of 38-byte encoded voice frames on a background thread, decoding each into 320
 * bytes of 16-bit PCM and streaming it to the 8000 Hz mono AudioTrack built in the constructor.
 * Callers set the file path and listener, then call start(). run reports 1 when playback begins, 2
 * when the file ends and -1 on a failure. unInitTrack stops the loop, releases the track and marks
 * the stop as manual, so the manual-stop paths in run report neither 2 nor -1. ThreadSuccessStop
 * is false while run is active and true once it has released the track.
 */
package com.velnetix.yuai.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.file.FileManager;
import com.prirabex.voicegames.voip.iLBC;

import java.io.FileInputStream;
import java.io.InputStream;

public class MessageSoundTrack extends Thread {
	public static final String TAG = "MessageSoundTrack";

	protected MessageSoundManager.iMessageSoundCallBack m_trackdListener = null;
	protected byte[] m_pcmbuff = null;
	protected byte[] m_prewriteBuf = null;

	boolean m_isManualStop = false;

	protected String m_trackFilePath = null;
	InputStream m_inputStream = null;
	protected volatile boolean m_keep_running = false;
	public boolean ThreadSuccessStop = true;
	iLBC m_decoder = null;

	/**
	 * 320 bytes of 16-bit PCM are 160 samples, which at 8000 Hz is 20 ms, the span of one 38-byte
	 * input frame.
	 */
	final int pcm_frame_len = 320;
	final int ilbc_frame_len = 38;
	public MessageSoundTrack() {
		super();
		setName("imst");
		try {
			m_keep_running = true;
			try {
				int nMinBufSize = AudioTrack.getMinBufferSize(8000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT);

				String model = android.os.Build.MODEL;
				if (null == model || "".equals(model))
					model = android.os.Build.BOARD;

				System.out.println("### Model= " + model);

				// If construction throws, audioPlayer stays null, and run later reports -1 unless
				// the stop was manual.
				audioPlayer = new AudioTrack(
						AudioManager.STREAM_MUSIC, 8000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, nMinBufSize,
						AudioTrack.MODE_STREAM);

				System.out.println("Speaker player buffer len = " + nMinBufSize
						+ " Min play buf=" + nMinBufSize);
			} catch (Exception e) {
				e.printStackTrace();
			}

			m_pcmbuff = new byte[pcm_frame_len];
			m_prewriteBuf = new byte[ilbc_frame_len];

		} catch (Exception e) {
			Log.i(TAG, "VoiceGame ### 22 ## Exception !!!!!!");
		}
	}

	/**
	 * Releases the track and marks the thread stopped before reporting -1; the errorState argument
	 * is not forwarded to the listener.
	 */
	void trackErrorBack(int errorState) {
		// 1. 急停止PCM流线程
		ResetFreeeAudioTrack(true);
		ThreadSuccessStop = true;

		// 2. 调用回调，返回结果
		sendTackPayoutState(-1);
	}

	void sendTackPayoutState(int state) {
		if (null != m_trackdListener)
			m_trackdListener.TrackEventActivated(this, state);
	}

	/**
	 * m_keep_running is set before the thread starts, so the loop in run is entered.
	 */
	@Override
	public void start() {
		m_keep_running = true;
		initVolume();
		super.start();
	}

	@Override
	public void run() {

		ThreadSuccessStop = false;
		if (FileManager
				.checkDirIsExists(m_trackFilePath) == false) {
			trackErrorBack(-1);
			return;
		}

		if (null == audioPlayer) {
			// unInitTrack also nulls the track; a manual stop is no failure
			ThreadSuccessStop = true;
			if (false == m_isManualStop)
				trackErrorBack(-1);
			return;
		}

		if (null != audioPlayer) // 扬声器接口
		{
			// A track that failed to construct or initialize is reported as failure (-1).
			if (audioPlayer.getState() != AudioTrack.STATE_INITIALIZED) {
				trackErrorBack(-1);
				return;
			}
		}

		try {
			// 1. 通知PCM播放初始化成功
			sendTackPayoutState(1);

			m_inputStream = new FileInputStream(m_trackFilePath);

			System.gc();

			// 2. 启动音频播放
			if (null != audioPlayer) {
				synchronized (audioPlayer) {
					audioPlayer.play();
				}
			}

			m_decoder = new iLBC();
			m_decoder.DecoderInit();

			// unInitTrack clears this flag, so a manual stop ends the loop before the next read.
			while (m_keep_running) {

				int length = m_inputStream.read(m_prewriteBuf, 0,
						ilbc_frame_len); // 一次读取一帧

				// 读到末尾或不完整的帧时结束播放
				if (length <= 0 || length != ilbc_frame_len)
					break;

				try {
					// If decoding throws, m_pcmbuff still holds the previous frame's samples, and
					// those are what get written.
					m_decoder.Decoder20ms(m_prewriteBuf,m_pcmbuff);
				} catch (Exception e) {
					Log.i(TAG, "VoiceGame ### 55 ## Exception !!!!!!");
				}

				// Checked again after decoding, so no frame is written once a stop has been
				// requested.
				if ( null != audioPlayer && m_keep_running) {
					audioPlayer.write(m_pcmbuff, 0, pcm_frame_len);
				}
			}

			// 3. 释放播放资源
			ResetFreeeAudioTrack(true);
			ThreadSuccessStop = true;

			// 4. 返回回调，播放文件数据完成
			if (false == m_isManualStop)
				sendTackPayoutState(2);

		} catch (Exception e) {
			// An exception after start is reported as failure (-1), unless the stop was manual.
			m_keep_running = false;
			ResetFreeeAudioTrack(true);
			ThreadSuccessStop = true;

			Log.i(TAG, "VoiceGame ### 33 ## Exception !!!!!!");

			if (m_keep_running == false && false == m_isManualStop)
				sendTackPayoutState(-1);
		} finally {
			if (null != m_inputStream) {
				try {
					m_inputStream.close();
				} catch (Exception e) {
				}
			}
			System.gc();
		}

		// Reached on both the normal and the exception path, after the stream is closed; the early
		// returns above exit before a decoder exists.
		if (null != m_decoder) {
			m_decoder.DecoderFree();
		}
		m_decoder = null;
	}

	/**
	 * This null initializer runs before the constructor body, so it does not undo the track
	 * created there.
	 */
	protected AudioTrack audioPlayer = null; // 扬声器接口

	/**
	 * Reads the voice-call stream volume and sets it back to the same value with no flags;
	 * exceptions are ignored.
	 */
	public void initVolume() {
		try {

			AudioManager audioManager = (AudioManager) AppContext.getInstance().getApplication()
					.getSystemService(Context.AUDIO_SERVICE);
			int m_savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, m_savedVolume, 0);

		} catch (Exception e) {
		}
	}

	/**
	 * Stops and releases the track under its own lock, the same lock play() takes in run, then
	 * nulls the field so run's null checks see it gone; the argument is not read.
	 */
	void ResetFreeeAudioTrack(boolean isResetTackFile) {
		try {
			if (null != audioPlayer) // 扬声器接口
			{
				synchronized (audioPlayer) {
					try {
						audioPlayer.stop();
						audioPlayer.release();
					} catch (Exception e) {
					}

					audioPlayer = null;
				}
			}

		} catch (Exception e) {
			Log.i(TAG, "VoiceGame ### 44 ## Exception !!!!!!");
			audioPlayer = null;
		}
	}

	/**
	 * The manual-stop flag keeps run from reporting completion or failure for this stop.
	 */
	protected void unInitTrack() {
		m_keep_running = false;
		m_isManualStop = true;		
		ResetFreeeAudioTrack(true);
	}

}
