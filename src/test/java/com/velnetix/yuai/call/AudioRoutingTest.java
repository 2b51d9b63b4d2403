package com.velnetix.yuai.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.service.AbaoYuaiService;
import com.velnetix.yuai.ui.activity.call.Calling_Out_Activity;
import com.velnetix.yuai.ui.activity.call.SpeakingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The earphone routes the call's sound off the speaker; a phone call ends a voice call. */
public class AudioRoutingTest extends CallTestBase {

	private static AudioManager audio() {
		return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	}

	private static void plugEarphone(int state) {
		audio().setWiredHeadsetOn(state == 1);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
	}

	@Test
	public void pluggingTheEarphoneTakesTheCallOffTheSpeakerAndPullingItPutsItBack() {
		SpeakingActivity talk = talkWithHer();
		ImageView speaker = talk.findViewById(R.id.voice_btn);
		assertTrue(audio().isSpeakerphoneOn());

		plugEarphone(1);
		waitFor("the speaker icon to turn off", () -> imageOf(talk, R.id.voice_btn) == R.drawable.btn_calling_speaker_normal);
		assertFalse(audio().isSpeakerphoneOn());

		plugEarphone(0);
		waitFor("the speaker icon to turn on", () -> imageOf(talk, R.id.voice_btn) == R.drawable.btn_calling_speaker_pressed);
		assertTrue(audio().isSpeakerphoneOn());

		speaker.performClick();
		assertFalse(audio().isSpeakerphoneOn());
		assertFalse(AppSharedData.getAudioManagerIsOpen());
	}

	@Test
	public void aPhoneCallEndsTheVoiceCallAndTheRinging() {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		SpeakingActivity talk = talkWithHer();
		waitFor("the voice engine", () -> AbaoYuaiService.getEngine().isRunning());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);

		assertEquals("0", peer.await("NATSTOP")[1]);
		waitFor("the talk screen to close", talk::isFinishing);
		waitFor("the engine to stop", () -> !AbaoYuaiService.getEngine().isRunning());
		destroy(talk);

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Calling_Out_Activity calling = launch(Calling_Out_Activity.class, callHerIntent());
		peer.await("NATREQUEST");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		peer.await("NATSTOP");
		assertTrue(calling.isFinishing());
	}
}
