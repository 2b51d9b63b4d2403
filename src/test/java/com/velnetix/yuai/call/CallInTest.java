package com.velnetix.yuai.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.velnetix.yuai.ImPeer;
import com.velnetix.yuai.R;
import com.velnetix.yuai.service.AbaoYuaiService;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.MainActivity;
import com.velnetix.yuai.ui.activity.call.Calling_In_Activity;
import com.velnetix.yuai.ui.activity.call.SpeakingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.time.Duration;

/**
 * Her call comes in; answer, decline, busy, unanswered; the background hand-off; a talk call
 * from a man matching outside the pool.
 */
public class CallInTest extends CallTestBase {

	private static final float RIGHT = 300, LEFT = -300;

	private Calling_In_Activity herCallRings() {
		peer.send("NATREQ", me.id, 2, "");
		Calling_In_Activity ringing = launch(Calling_In_Activity.class, awaitStarted(Calling_In_Activity.class));
		waitFor("her name", () -> "小红".equals(text(ringing, R.id.show_user_nickName)));
		return ringing;
	}

	private void assertAnsweredIntoTalkScreen() {
		assertEquals("OK", peer.await("NATREPLY")[1]);
		Intent talk = awaitStarted(SpeakingActivity.class);
		assertEquals(2, talk.getIntExtra("speak_type", 0));
		peer.await("RTPSTART");
	}

	@Test
	public void herCallRingsAndSlidingToAnswerConnectsIt() {
		Calling_In_Activity ringing = herCallRings();
		swipe(ringing.findViewById(R.id.glow_pad_view), RIGHT);

		assertAnsweredIntoTalkScreen();
		assertTrue(ringing.isFinishing());
	}

	@Test
	public void declinedBusyAndUnansweredCallsReachHerAsRefusals() {
		Calling_In_Activity ringing = herCallRings();
		swipe(ringing.findViewById(R.id.glow_pad_view), LEFT);
		assertEquals("RefusedByUser", peer.await("NATREPLY")[1]);
		assertTrue(ringing.isFinishing());
		destroy(ringing);

		ringing = herCallRings();
		idleFor(Duration.ofSeconds(60));
		assertTrue(ringing.isFinishing());
		assertEquals("RefusedByTimeOut", peer.await("NATREPLY")[1]);
		destroy(ringing);

		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		peer.send("NATREQ", me.id, 2, "");
		assertEquals("RefusedByBusy", peer.await("NATREPLY")[1]);
	}

	@Test
	public void aCallSheCancelsWhileRingingDoesNotEndHerNextCall() {
		Calling_In_Activity first = herCallRings();
		peer.send("NATSTOP");
		waitFor("the ring to stop", first::isFinishing);
		destroy(first);
		swipe(herCallRings().findViewById(R.id.glow_pad_view), RIGHT);
		assertAnsweredIntoTalkScreen();
		waitFor("the voice engine", () -> AbaoYuaiService.getEngine().isRunning());
		// the first screen's 60 s ring would have run out by now
		idleFor(Duration.ofSeconds(60));
		assertTrue(AbaoYuaiService.getEngine().isRunning());
	}

	@Test
	public void herCallUnlocksTheLockedPhoneOnlyUntilTheCallEnds() {
		KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.KEYGUARD_SERVICE);
		shadowOf(keyguard).setinRestrictedInputMode(true);
		ShadowKeyguardManager.ShadowKeyguardLock lock = shadowOf(keyguard.newKeyguardLock("test"));

		Calling_In_Activity ringing = herCallRings();
		assertFalse(lock.isEnabled());
		swipe(ringing.findViewById(R.id.glow_pad_view), LEFT);
		assertTrue(lock.isEnabled());
		peer.await("NATREPLY");
		destroy(ringing);

		ringing = herCallRings();
		swipe(ringing.findViewById(R.id.glow_pad_view), RIGHT);
		SpeakingActivity talk = launch(SpeakingActivity.class, awaitStarted(SpeakingActivity.class));
		destroy(ringing);
		assertFalse(lock.isEnabled());
		talk.findViewById(R.id.hang_up_button).performClick();
		destroy(talk);
		assertTrue(lock.isEnabled());
	}

	@Test
	public void aManMatchingWithNobodyInThePoolRingsAWomanWhoChargesAndPaysHerForTheTalk() {
		Store.User fang = store().addUser(nextMobile(), PASSWORD, "小芳", 1);
		fang.callprice = 10;
		login(fang.mobile, PASSWORD);
		waitFor("her IM login", () -> server.im().isOnline(fang.id));
		Store.User gang = store().addUser(nextMobile(), PASSWORD, "大刚", 0);
		store().setCoins(gang.id, 100);
		try (ImPeer man = ImPeer.login(gang.id, PASSWORD)) {
			man.send("TALKREG", 1, "");
			assertEquals(String.valueOf(fang.id), man.await("TALKFRIEND")[1]);
			String talkId = man.await("RECVCALL")[2];

			Calling_In_Activity ringing = launch(Calling_In_Activity.class, awaitStarted(Calling_In_Activity.class));
			waitFor("his call", () -> text(ringing, R.id.show_strange_user_scene).contains("接听电话赚积分提高星级"));
			swipe(ringing.findViewById(R.id.glow_pad_view), RIGHT);
			Intent talk = awaitStarted(SpeakingActivity.class);
			assertEquals(4, talk.getIntExtra("speak_type", 0));
			launch(SpeakingActivity.class, talk);
			man.send("TALKREPLY", talkId, "UserReceived");
			man.await("RTPSTART");
			assertEquals(90, gang.goldcoin);
			assertEquals(10, fang.credit);
		}
	}

	@Test
	public void inTheBackgroundHerCallComesThroughMainActivity() {
		appInBackground(true);
		peer.send("NATREQ", me.id, 2, "");

		Intent toMain = awaitStarted(MainActivity.class);
		assertTrue(toMain.getBooleanExtra("is_service_open", false));
		launch(MainActivity.class, toMain);
		Calling_In_Activity ringing = launch(Calling_In_Activity.class, awaitStarted(Calling_In_Activity.class));
		swipe(ringing.findViewById(R.id.glow_pad_view), RIGHT);

		assertAnsweredIntoTalkScreen();
	}
}
