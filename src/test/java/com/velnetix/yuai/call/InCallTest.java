package com.velnetix.yuai.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.FrameLayout;

import com.velnetix.yuai.R;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.service.AbaoYuaiService;
import com.velnetix.yuai.ui.activity.call.Calling_Out_Activity;
import com.velnetix.yuai.ui.activity.call.SpeakingActivity;
import com.velnetix.yuai.ui.activity.friend.details.LookGiftShoppingActivity;
import com.velnetix.yuai.ui.activity.setting.TopUpCoinsActivity;
import com.velnetix.yuai.ui.utils.NotificationHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The talk screen: the voice engine set up from the RTP start notice, timer, gift, hang-ups, coins. */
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
		assertEquals("金币不足剩余通话，请充值金币", dialogMessage());
		assertEquals(0, store().user(me.id).goldcoin);
		confirm();
		awaitStarted(TopUpCoinsActivity.class);
		assertTrue(talk.isFinishing());
	}

	@Test
	public void fortyFiveSecondsIntoTheCallIFollowHer() throws Exception {
		SpeakingActivity talk = talkWithHer();
		// the call timer is a java.util.Timer on real time, which the looper's clock does not move: 45 s of the call go by
		Thread.sleep(40_000);
		assertFalse(store().following(me.id, her.id));

		waitFor("the follow notice", () -> "你已关注了对方".equals(text(talk, R.id.add_friend_tips)));
		assertTrue(store().following(me.id, her.id));
	}

	@Test
	public void pressingHomeShowsTheCallNotificationWhoseTapReturnsToTheCall() throws Exception {
		launch(Calling_Out_Activity.class, callHerIntent());
		peer.await("NATREQUEST");
		peer.send("NATREPLY", 0, "");
		ActivityController<SpeakingActivity> screen = Robolectric.buildActivity(SpeakingActivity.class,
				awaitStarted(SpeakingActivity.class)).setup();
		SpeakingActivity talk = screen.get();

		// Home: the system closes its dialogs for the home key, and the screen goes to the background
		talk.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		waitFor("the call notification", () -> notification() != null);
		screen.pause().stop();
		assertEquals("语音通话中，点击返回通话", notification().tickerText.toString());
		waitFor("the call time in the notification", () -> !"00:00".equals(notificationTime()));

		// the tap brings this call's screen back (single-top: the running screen, not a new one) and the notice goes
		Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(SpeakingActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, talk.getPackageManager().getActivityInfo(tap.getComponent(), 0).launchMode);
		screen.newIntent(tap).restart().resume();
		assertNull(notification());
		talk.findViewById(R.id.hang_up_button).performClick();
		screen.pause().stop().destroy();
	}

	private static Notification notification() {
		return shadowOf(NotificationHelper.getInstance()).getNotification(NotificationHelper.inSpeakingNotifyId);
	}

	private static String notificationTime() {
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		return text(notification().contentView.apply(RuntimeEnvironment.getApplication(), parent), R.id.tv_notification_time);
	}
}
