/*
 * Recording thread that captures mono 16-bit microphone audio in 20 ms frames and reduces each
 * frame to 160 samples at 8 kHz. Each reduced frame goes through noise suppression and iLBC
 * encoding, and the encoded bytes are appended to a file. The constructor picks the capture rate
 * and buffer size. initRecord must run before start() to open and start the AudioRecord, and
 * unInitRecord stops the loop and waits until run sets m_thread_exit. Progress and the final
 * outcome reach m_recordListener, and every callback is skipped when the listener is null.
 */
package com.velnetix.yuai.media;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.file.FileManager;
import com.prirabex.voicegames.voip.NS;
import com.prirabex.voicegames.voip.iLBC;

import java.io.FileOutputStream;

public class MessageSoundRecord extends Thread {
	public static final String TAG = "MessageSoundRecord";// log

	protected MessageSoundManager.iMessageSoundCallBack m_recordListener = null;
	/**
	 * volatile so that a stop request from another thread is seen by the capture loop in run.
	 */
	protected volatile boolean m_keep_running;
	protected String m_recordFilePath = null;
	protected long m_recordFileLength = 0;
	/**
	 * Length of the encoded output buffer; each frame written adds this many bytes to the file and
	 * to m_recordFileLength.
	 */
	final int ilbc_frame_len = 38;
	/**
	 * Capture frame length in bytes, which the constructor sets to 320, 640 or 1920. Each is 20 ms
	 * of 16-bit mono audio: 160 samples at 8 kHz, 320 at 16 kHz, or 960 at 48 kHz.
	 */
	protected int m_framelen = 320;
	/**
	 * Set when run or recordErrorBack finishes; unInitRecord polls it.
	 */
	protected volatile boolean m_thread_exit = false;
	protected boolean ThreadSuccessStop = true;
	iLBC m_jniSjbBase = null;

	public MessageSoundRecord() {
		setName("imsr");// 录音线程名字

		audioRecord = null;
		int min_48k = AudioRecord.getMinBufferSize(48000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		int min_8k = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		int min_16k = AudioRecord.getMinBufferSize(16000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		int min_32k = AudioRecord.getMinBufferSize(32000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

		int miniSize_48to16 = min_48k / 6;
		int miniSize_16 = min_16k / 2;

		Log.i(TAG, "SoundRecorder construct, min 8k=" + min_8k + ",min 16k="
				+ min_16k + ",min 32k=" + min_32k + ",min 48k=" + min_48k);

		int rate = 0;
		int size = 0;
		int len = 0;

		// 8 kHz is chosen when its minimum buffer equals one sixth of the 48 kHz minimum (integer
		// division), for example 640 and 3840 bytes. Otherwise 48 kHz is used if its minimum holds
		// at least one 1920-byte frame, then 16 kHz if its minimum is positive, and 8 kHz last.
		// getMinBufferSize returns a negative error code for unsupported settings, which the
		// min_16k > 0 test screens out.
		if (min_8k == miniSize_48to16) {
			rate = 8000;
			len = m_framelen = 320;
			size = min_8k;
		}
		else {
			if (min_48k >= 1920) {

				rate = 48000;
				len = m_framelen = 1920;
				size = min_48k;
			} else if (min_16k > 0) {
				rate = 16000;
				len = m_framelen = 640;
				size = min_16k;
			} else {
				size = min_8k;
				rate = 8000;
				len = m_framelen = 320;
			}

		}

		if (len == 320 && size < min_8k) {
			size = min_8k;
		}

		if (len == 640 && size < min_16k) {
			size = min_16k;
		}
		if (len == 1920 && size < min_48k) {
			size = min_48k;
		}

		// initRecord reads these three values to open the AudioRecord.
		m_bufsize = size;
		m_framelen = len;
		m_rate = rate;
		Log.i(TAG, "Create Audio Recorder, rate=" + rate + ", bufsize=" + size);

	}

	public String getSoundPath() {
		// Null until run builds the path from saveRecordFileName.
		return m_recordFilePath;
	}

	/**
	 * Must be set through setRecordName before start(), because run derives both file paths from
	 * it.
	 */
	private String saveRecordFileName = null;
	/**
	 * Maximum length in seconds. run multiplies it by 1000 and stops once that many milliseconds
	 * have passed; with 0, the first full frame ends the loop and nothing is written.
	 */
	protected int m_max_record_time = 0;

	/*
	 * 设置语音名字
	 */
	public void setRecordName(String saveRecordFileName, int maxTime) {
		this.saveRecordFileName = saveRecordFileName;
		m_max_record_time = maxTime;
	}

	/*
	 * 返回录音文件长度
	 */
	public long getSoundTimer() {
		// Counts bytes of encoded audio written, not time. At 38 bytes per 20 ms frame, 1900 bytes
		// is 50 frames, one second.
		return m_recordFileLength;
	}

	protected AudioRecord audioRecord;
	protected int m_bufsize = 0;
	protected int m_rate = 0;

	/*
	 * 初始化录音线程
	 */
	public void initRecord() {

		// Raises the loop flag before the thread starts, then opens and starts the microphone with
		// the constructor's rate and buffer. If the AudioRecord did not initialize, startRecording
		// throws IllegalStateException to the caller.
		m_keep_running = true;

		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, m_rate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
				m_bufsize);
		audioRecord.startRecording();
		this.setPriority(Thread.MAX_PRIORITY);
	}

	Object mLock = new Object();

	/**
	 * Ignores any exception from stop or release and always nulls the field, so a second call from
	 * run or unInitRecord does nothing.
	 */
	void ResetFreeRecoder(boolean isCloseRecoderFile) {
		try {
			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
			}
		} catch (Exception e) {

		}
		audioRecord = null;
	}

	void recordErrorBack() {
		// Used when the output file cannot be opened: it releases the recorder, reports failure,
		// and sets m_thread_exit so that a waiting unInitRecord returns.
		ResetFreeRecoder(true);

		ThreadSuccessStop = true;
		if (m_recordListener != null) {
			m_recordListener.RecordEventActivated(this, false);
		}
		m_thread_exit = true;
	}

	@Override
	public void run() {

		// The encoded output goes to the Audio directory, while the Temp path with the same name
		// is only deleted.
		m_recordFilePath = FileManager.getInitModelFullDir(FileManager.FileType.Audio,
				saveRecordFileName);
		String tmpPath = FileManager.getInitModelFullDir(FileManager.FileType.Temp,
				saveRecordFileName);
		FileManager.DeleteFile(tmpPath);
		FileOutputStream fileOS = null;
		try {
			// createFileByName is called with a fixed name rather than saveRecordFileName, and its
			// result alone decides whether m_recordFilePath is opened. A false result or an
			// exception ends the thread before any capture.
			if (FileManager.createFileByName(FileManager.FileType.Audio,
					"recorder_sign_temp" + ".g729", true)) {
				fileOS = new FileOutputStream(m_recordFilePath);
			} else {
				recordErrorBack();
				return;
			}
		} catch (Exception e) {
			recordErrorBack();
			return;
		}

		ThreadSuccessStop = false;
		int maxSignal = 0;
		// Raises this thread's OS scheduling priority to urgent-audio so that reads keep pace with
		// capture.
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		try {
			// Limit in milliseconds; for example, recordSec 60 gives 60000.
			int max_count_gap = m_max_record_time * 1000;
			// capture holds one raw frame, pcm the 160-sample 8 kHz frame, buf1 the
			// noise-suppressed result, and send one encoded frame.
			byte[] capture = new byte[m_framelen];
			byte[] pcm = new byte[320];
			byte[] buf1 = new byte[320];
			byte[] send = new byte[ilbc_frame_len];

			if (m_recordListener != null) {
				m_recordListener.RecordTimerChange(this, 0);
			}
			long startTick = System.currentTimeMillis();
			short stmp = 0;
			short sCur = 0;
			int nReads;
			int iPackets = 0;
			boolean bSlienceTipSend = false;
			boolean checkMuteIsOver = false;
			// The encoder and noise suppressor are created for each run and are freed after the
			// loop ends normally.
			iLBC ilbc = new iLBC();
			ilbc.EncoderInit();
			NS ns = new NS();
			ns.Init(3);
			while (m_keep_running) {

				// A read shorter than m_framelen, including a negative error code, drops that
				// frame and retries, so the time limit is checked only after a full frame.
				nReads = audioRecord.read(capture, 0, m_framelen);
				if (nReads < m_framelen) {
					continue;
				}

				// Reduces each frame to 160 samples. At 320 bytes every sample is copied, at 640
				// bytes every second sample (4-byte step), and at 1920 bytes every sixth (12-byte
				// step); for example, i=1 at 48 kHz copies capture[12] and capture[13].
				if (m_framelen == 320) {
					for (int i = 0; i < 160; i++) {
						pcm[i * 2] = capture[i * 2];
						pcm[i * 2 + 1] = capture[i * 2 + 1];
					}
				} else if (m_framelen == 640) {
					for (int i = 0; i < 160; i++) {
						pcm[i * 2] = capture[i * 4]; // for 16k sample rate
						pcm[i * 2 + 1] = capture[i * 4 + 1];
					}
				} else {

					for (int i = 0; i < 160; i++) {
						pcm[i * 2] = capture[i * 12]; // for 48k sample rate
						pcm[i * 2 + 1] = capture[i * 12 + 1];
					}

				}
				// stmp keeps the last non-zero sample across frames
				for (int i = 0; i < 160; i++) {
					// Samples are little-endian: the odd index holds the high byte and the even
					// index the low byte.
					sCur = (short) (pcm[i * 2 + 1]);
					sCur = (short) (sCur << 8);
					sCur = (short) ((sCur | pcm[i * 2]));
					if (sCur != 0) {
						stmp = sCur;
						if (stmp > maxSignal)
							maxSignal = stmp;
					}
				}
				if (!checkMuteIsOver) {
					// 静音检测
					iPackets++;
					// Fires once, on the 51st frame (about one second): stmp is still 0 only if
					// every sample so far was exactly zero, and then the broadcast is sent.
					// checkMuteIsOver is set either way, so the test never repeats.
					if (!bSlienceTipSend && iPackets > 50) {
						if (stmp == 0) {
							bSlienceTipSend = true;
							AppContext
									.getInstance()
									.getApplication()
									.sendBroadcast(
											new Intent(
													"com.velnetix.yuai.record_sound_mute_check_action"));
						}
						checkMuteIsOver = true;
					}
				}

				// Each frame inside the time limit is noise-suppressed, encoded, written and
				// flushed. The first frame past the limit is dropped and ends the loop.
				if ((System.currentTimeMillis() - startTick) < (max_count_gap)) {
					ns.ProcessRaw(pcm, buf1);
					ilbc.Encoder(buf1, send);
					fileOS.write(send, 0, send.length);
					fileOS.flush();

					// Grows by 38 per frame, so it reaches a multiple of 1900 every 50 frames. For
					// example, after 100 frames it is 3800 and the listener gets a progress call,
					// roughly once per second.
					m_recordFileLength += send.length;
					if (m_recordFileLength % 1900 == 0) {
						if (m_recordListener != null) {
							m_recordListener.RecordTimerChange(this,
									m_recordFileLength);
						}

					}
				} else {// 停止录制
					m_keep_running = false;
				}

			}
			// Normal end: the recorder and native codec state are released and success is
			// reported, and only after RecordEventActivated returns is the file closed.
			ResetFreeRecoder(true);
			ns.Free();
			ilbc.EncoderFree();
			ThreadSuccessStop = true;
			if (m_recordListener != null) {
				m_recordListener.RecordEventActivated(this, true);
			}
			if (fileOS != null) {
				fileOS.close();
			}
		} catch (Exception e) {
			ResetFreeRecoder(true);
			ThreadSuccessStop = true;
			Log.i(TAG, "VoiceGame ### 11 ## Exception !!!!!!");
			if (fileOS != null) {
				try {
					fileOS.close();
				} catch (Exception e2) {
				}
			}
			if (m_recordListener != null) {
				// Passing !m_keep_running reports success when a stop had been requested, for
				// example a read failing after unInitRecord released the recorder, and failure for
				// an error during an active recording.
				m_recordListener.RecordEventActivated(this, !m_keep_running);
			}
		}
		// Releases unInitRecord's wait; the early-return paths set it through recordErrorBack.
		m_thread_exit = true;
	}

	/*
	 * 反初始化录音线程
	 */
	protected void unInitRecord() {
		// Requires that start() was called, since only run or recordErrorBack set m_thread_exit.
		// The caller then blocks, polling every 100 ms, until the thread finishes its last frame
		// and callbacks.
		m_keep_running = false;

		ResetFreeRecoder(true);
		while (m_thread_exit != true) {
			try {
				Thread.sleep(100, 0);
			} catch (Exception e) {

			}
		}
		System.gc();

	}

	public double getAmplitude() {
		if (audioRecord != null) {
		}
		return 0;
	}

}
