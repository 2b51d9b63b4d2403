package com.velnetix.yuai.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velnetix.yuai.R;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.media.MessageSoundManager;
import com.velnetix.yuai.media.MessageSoundRecord;
import com.velnetix.yuai.media.MessageSoundTrack;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.activity.setting.PerfectUserInfoActivity;
import com.velnetix.yuai.ui.activity.setting.UpdateSoundSignActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/** Recording, playing back and uploading my voice signature. */
public class VoiceSignTest extends ProfileTestBase {

	private static final String TEMP = "recorder_sign_temp.g729";
	private final AtomicLong fed = new AtomicLong();
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
		synchronized (played) {
			played.write(data, 0, data.length);
		}
	};

	/** A 440 Hz tone whose loudness swells three times a second, at sample n of 8 kHz. */
	private static double signal(long n) {
		double t = n / 8000.0;
		return Math.sin(2 * Math.PI * 440 * t) * (0.6 + 0.4 * Math.sin(2 * Math.PI * 3 * t));
	}

	/** The microphone: a voice-like tone, delivered at 8 kHz in real time (silence when amplitude is 0). */
	private void microphone(int amplitude) {
		fed.set(0);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long start;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				if (fed.get() == 0) {
					start = System.nanoTime();
				}
				long sample = fed.get() / 2;
				for (int i = 0; i < size / 2; i++, sample++) {
					int v = (int) (amplitude * signal(sample));
					data[offset + 2 * i] = (byte) v;
					data[offset + 2 * i + 1] = (byte) (v >> 8);
				}
				long due = start + fed.addAndGet(size) * 1_000_000_000L / 16000;
				long wait = due - System.nanoTime();
				if (wait > 0) {
					try {
						Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				return size;
			}
		});
	}

	@After
	public void quiet() {
		ShadowAudioRecord.clearSource();
		ShadowAudioTrack.removeAudioDataListener(speaker);
	}

	@Test
	public void recordPlayBackAndUploadMySignature() throws Exception {
		Store.User me = loggedIn("Ming", 0);
		microphone(8000);
		ShadowAudioTrack.addAudioDataListener(speaker);
		PerfectUserInfoActivity edit = open(PerfectUserInfoActivity.class);
		click(edit, R.id.update_user_sign);
		Intent request = nextScreen(UpdateSoundSignActivity.class);
		UpdateSoundSignActivity sign = open(UpdateSoundSignActivity.class, request);

		click(sign, R.id.start_recorder_btn);
		waitFor("six seconds of recording", () -> "6".equals(text(sign, R.id.show_recode_time)));
		click(sign, R.id.start_recordering_btn);
		assertTrue(shown(sign, R.id.start_play_btn));
		File recorded = new File(FileManager.getInitModelFullDir(FileManager.FileType.Audio, TEMP));
		assertEquals(fed.get() / 320 * 38, recorded.length());

		click(sign, R.id.start_play_btn);
		waitFor("the playback to end", () -> played.size() == fed.get() && shown(sign, R.id.start_play_btn));

		click(sign, R.id.custom_titlebar_right_text);
		waitForToast("签名设置成功");
		assertEquals(UpdateSoundSignActivity.Request_Sign_CODE, shadowOf(sign).getResultCode());
		assertTrue(me.signvoice.endsWith(".g729"));
		assertEquals(6, me.signvoicelength);
		File saved = new File(FileManager.getInitModelFullDir(FileManager.FileType.Audio, LoginUserSession.getMyNetRecorderName()));
		try (InputStream served = new URL(me.signvoice).openStream()) {
			assertArrayEquals(Files.readAllBytes(saved.toPath()), served.readAllBytes());
		}
		assertFalse(recorded.exists());

		LookPersonalHomePageActivity page = profile(me.id);
		assertTrue(shown(page, R.id.play_signvoice_layout));
		assertEquals("6\"", text(page, R.id.play_signvoice_second));
	}

	@Test
	public void aTooShortOrSilentRecordingIsNotKept() {
		Store.User me = loggedIn("Ming", 0);
		microphone(8000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateSoundSignActivity.class)
				.putExtra(UpdateSoundSignActivity.Recorder_TYPE_KEY, 1);
		UpdateSoundSignActivity sign = open(UpdateSoundSignActivity.class, intent);
		File recorded = new File(FileManager.getInitModelFullDir(FileManager.FileType.Audio, TEMP));

		click(sign, R.id.start_recorder_btn);
		waitFor("the recording to start", () -> recorded.exists() && "0".equals(text(sign, R.id.show_recode_time)));
		click(sign, R.id.start_recordering_btn);
		assertEquals("录音时间太短，请重新录制", toast());
		assertFalse(recorded.exists());
		click(sign, R.id.custom_titlebar_right_text);
		assertEquals("录音失败，请检查麦克风权限", toast());
		assertFalse(sign.isFinishing());

		microphone(0);
		click(sign, R.id.reset_record_layout);
		waitFor("the silent microphone notice", () -> ShadowDialog.getLatestDialog() != null && dialogMessage().startsWith("录音权限已被禁用"));
		click(sign, R.id.custom_titlebar_right_text);
		assertFalse(sign.isFinishing());
		assertEquals("", me.signvoice);
	}

	@Test
	public void theCodecRoundTripGivesBackTheSignal() throws Exception {
		microphone(8000);
		ShadowAudioTrack.addAudioDataListener(speaker);
		AtomicInteger ended = new AtomicInteger();
		MessageSoundManager sound = new MessageSoundManager();
		sound.m_messageSoundListener = new MessageSoundManager.iMessageSoundCallBack() {
			public void RecordTimerChange(MessageSoundRecord record, long length) {}

			public void RecordEventActivated(MessageSoundRecord record, boolean ok) {}

			public void TrackEventActivated(MessageSoundTrack track, int state) {
				ended.compareAndSet(0, state == 2 ? 2 : 0);
			}
		};
		sound.startRecord("round_trip.g729", 120);
		Thread.sleep(2000);
		sound.stopRecord();
		File file = new File(FileManager.getInitModelFullDir(FileManager.FileType.Audio, "round_trip.g729"));
		assertEquals(fed.get() / 320 * 38, file.length());

		sound.playSoundByInternal(file.getPath());
		waitFor("the playback to end", () -> ended.get() == 2);
		byte[] pcm = played.toByteArray();
		assertEquals(fed.get(), pcm.length);
		// after the coder's delay the decoded samples follow the tone's shape (the suppressor lowers a steady
		// tone, so loudness is not compared; its first 200 ms are left out while it settles)
		double best = 0;
		for (int lag = 0; lag < 320; lag++) {
			double xy = 0, xx = 0, yy = 0;
			for (int n = 1600; n + lag < pcm.length / 2; n++) {
				double x = signal(n), y = (short) ((pcm[2 * (n + lag)] & 0xff) | (pcm[2 * (n + lag) + 1] << 8));
				xy += x * y;
				xx += x * x;
				yy += y * y;
			}
			best = Math.max(best, xy / Math.sqrt(xx * yy));
		}
		assertTrue("correlation " + best, best > 0.8);
	}
}
