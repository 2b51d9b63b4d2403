package com.velnetix.yuai.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velnetix.yuai.R;
import com.velnetix.yuai.ui.activity.call.Calling_Out_Activity;
import com.velnetix.yuai.ui.activity.call.SpeakingActivity;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.activity.setting.TopUpCoinsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Calling a user, and each answer the server can give. */
public class CallOutTest extends CallTestBase {

	private Activity openHerProfile() {
		Activity profile = launch(LookPersonalHomePageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LookPersonalHomePageActivity.class)
						.putExtra("personal_user_id", her.id));
		waitFor("her profile", () -> "小红".equals(text(profile, R.id.custom_titlebar_text)));
		return profile;
	}

	/** The screen shows the answer as text and closes once its tone is over. */
	private void assertOutcome(Calling_Out_Activity calling, String shown) {
		waitFor("\"" + shown + "\"", () -> shown.equals(text(calling, R.id.calling_text)));
		idleFor(Duration.ofSeconds(2));
		assertTrue(calling.isFinishing());
		destroy(calling);
	}

	@Test
	public void callFromHerProfileRingsHerAndHerAnswerOpensTheTalkScreen() {
		store().addIntimacy(me.id, her.id, 2);
		openHerProfile().findViewById(R.id.bottom_call_layout).performClick();

		Calling_Out_Activity calling = launch(Calling_Out_Activity.class, awaitStarted(Calling_Out_Activity.class));
		assertEquals("小红", text(calling, R.id.match_user));
		assertEquals(String.valueOf(me.id), peer.await("NATREQUEST")[1]);
		peer.send("NATREPLY", 0, "");

		Intent talk = awaitStarted(SpeakingActivity.class);
		assertEquals(3, talk.getIntExtra("speak_type", 0));
		assertTrue(calling.isFinishing());
	}

	@Test
	public void belowIntimacyTwoTheCallButtonOffersGiftsInstead() {
		store().addIntimacy(me.id, her.id, 1.5);
		openHerProfile().findViewById(R.id.bottom_call_layout).performClick();

		assertTrue(dialogMessage().startsWith("亲密度升到2℃之后即可呼叫对方"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void refusalsAreShownAsTheServerGivesThem() {
		Calling_Out_Activity calling = launch(Calling_Out_Activity.class, callHerIntent());
		peer.await("NATREQUEST");
		peer.send("NATREPLY", 1, "");
		assertOutcome(calling, "对方拒绝接听");

		calling = launch(Calling_Out_Activity.class, callHerIntent());
		peer.await("NATREQUEST");
		peer.send("NATREPLY", 2, "");
		assertOutcome(calling, "对方正在通话中");

		server.im().setTiming(60_000, 300, 600_000);
		calling = launch(Calling_Out_Activity.class, callHerIntent());
		peer.await("NATREQUEST");
		assertOutcome(calling, "无人接听");
		peer.await("NATSTOP");

		peer.close();
		waitFor("her to go offline", () -> !server.im().isOnline(her.id));
		assertOutcome(launch(Calling_Out_Activity.class, callHerIntent()), "对方不在线");
	}

	@Test
	public void aCallerWhoCantPayHerPriceIsRefusedAndSentToTopUp() {
		her.callprice = 20;
		store().setCoins(me.id, 10);
		Calling_Out_Activity calling = launch(Calling_Out_Activity.class, callHerIntent());
		assertOutcome(calling, "金币不足");

		awaitStarted(TopUpCoinsActivity.class);
		assertFalse(peer.has("NATREQUEST"));
	}
}
