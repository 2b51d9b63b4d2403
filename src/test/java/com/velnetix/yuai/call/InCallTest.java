package com.velnetix.yuai.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnetix.yuai.R;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.service.AbaoYuaiService;
import com.velnetix.yuai.ui.activity.call.SpeakingActivity;
import com.velnetix.yuai.ui.activity.friend.details.LookGiftShoppingActivity;
import com.velnetix.yuai.ui.activity.setting.TopUpCoinsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J49: the talk screen: the voice engine set up from the RTP start notice, timer, gift, hang-ups, coins. */
public class InCallTest extends CallTestBase {

	@Test
	public void theRtpNoticeStartsTheEngineAndHangingUpEndsTheCallForBoth() {
		SpeakingActivity talk = talkWithHer();
		String[] herRtp = peer.await("RTPSTART");
		waitFor("the voice engine", () -> AbaoYuaiService.getEngine().isRunning());
		assertEquals("127.0.0.1", AbaoYuaiService.getEngine().getRemoteIp());
		assertEquals(Integer.parseInt(herRtp[4]), AppSharedData.getWebrtcServerKeyValue());
		waitFor("her name", () -> "小红".equals(text(talk, R.id.show_buddy_name)));
		waitFor("the call timer", () -> text(talk, R.id.show_timer).matches("00 : 0[1-9]"));

		talk.findViewById(R.id.gift_icon).performClick();
		assertEquals(her.id, awaitStarted(LookGiftShoppingActivity.class).getLongExtra("friend_id_key", 0));

		talk.findViewById(R.id.hang_up_button).performClick();
		assertEquals("0", peer.await("NATSTOP")[1]);
		assertTrue(talk.isFinishing());
		waitFor("the engine to stop", () -> !AbaoYuaiService.getEngine().isRunning());
		assertEquals(1, store().user(me.id).cdrcount);
	}

	@Test
	public void herHangingUpEndsMyCall() {
		SpeakingActivity talk = talkWithHer();
		waitFor("the voice engine", () -> AbaoYuaiService.getEngine().isRunning());
		peer.send("NATSTOP");

		waitFor("the talk screen to close", talk::isFinishing);
		waitFor("the engine to stop", () -> !AbaoYuaiService.getEngine().isRunning());
	}

	@Test
	public void runningOutOfCoinsEndsTheCallForBothWithTheTopUpDialog() {
		her.callprice = 10;
		store().setCoins(me.id, 10);
		server.im().setTiming(2_000, 60_000, 600_000);
		SpeakingActivity talk = talkWithHer();

		assertEquals("1", peer.await("NATSTOP")[1]);
		waitFor("the coin dialog", () -> ShadowDialog.getLatestDialog() != null);
		assertEquals("金币不足剩余通话，请充值金币", latestDialogMessage());
		assertEquals(0, store().user(me.id).goldcoin);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_layout).performClick();
		awaitStarted(TopUpCoinsActivity.class);
		assertTrue(talk.isFinishing());
	}
}
