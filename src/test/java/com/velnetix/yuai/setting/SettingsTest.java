package com.velnetix.yuai.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.ImPeer;
import com.velnetix.yuai.R;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.media.MyRingAudio;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.setting.AboutActivity;
import com.velnetix.yuai.ui.activity.setting.BlackListActivity;
import com.velnetix.yuai.ui.activity.setting.DontDisturbSettingActivity;
import com.velnetix.yuai.ui.activity.setting.FeedBackActivity;
import com.velnetix.yuai.ui.activity.setting.UserNewMessageSettingActivity;
import com.velnetix.yuai.ui.activity.setting.UserSettingActivity;
import com.velnetix.yuai.ui.activity.setting.VipSettingActivity;
import com.velnetix.yuai.user.UserTestBase;

import org.junit.After;
import org.junit.Test;

import java.util.Map;

/** The settings hub, new-message settings, do not disturb, feedback. */
public class SettingsTest extends UserTestBase {

	@After
	public void logOut() {
		AppContext.getInstance().exitApp();
	}

	/** Clicks a row of the screen and opens the screen it starts from the intent it built. */
	private static <T extends Activity> T openFrom(Activity from, int row, Class<T> next) {
		click(from, row);
		Intent intent = nextScreen(next);
		return open(next, intent);
	}

	private static boolean switchOn(Activity a, int id) {
		return imageOf(a, id) == R.drawable.btn_setting_switch_pressed;
	}

	/** The server holds these new-message flags and the app has kept them too (it keeps them once the server answers). */
	private static boolean notifyKept(Store.User u, String flags) {
		synchronized (store()) {
			if (!flags.equals(u.notify)) {
				return false;
			}
		}
		for (int i = 0; i < 4; i++) {
			if (AppSharedData.getPushNotifySelectType(u.id, i) != (flags.charAt(i) == '1')) {
				return false;
			}
		}
		return true;
	}

	/** The server holds this do-not-disturb type and the app has kept it too. */
	private static boolean dndKept(Store.User u, int type) {
		synchronized (store()) {
			return u.dndst == type && AppSharedData.getDontDisturbSettingType(u.id) == type;
		}
	}

	@Test
	public void settingsHubOpensEachSettingScreen() {
		loggedIn("Hub", 1);
		UserSettingActivity settings = open(UserSettingActivity.class);
		assertEquals("未开启", text(settings, R.id.private_text));
		openFrom(settings, R.id.vip_setting_layout, VipSettingActivity.class);
		openFrom(settings, R.id.jpush_notif, UserNewMessageSettingActivity.class);
		openFrom(settings, R.id.no_disturb_layout, DontDisturbSettingActivity.class);
		openFrom(settings, R.id.black_list_layout, BlackListActivity.class);
		openFrom(settings, R.id.about_layout, AboutActivity.class);
	}

	@Test
	public void newMessageSwitchesReachTheServerTheServiceHonoursThemAndTheyComeBackAfterANewLogin() {
		startTheServiceAsTheAppStartBeganIt();
		Store.User me = loggedIn("Notify", 1);
		Store.User ann = user("Ann", 1);
		waitFor("the app's IM login", () -> server.im().isOnline(me.id));
		UserSettingActivity settings = open(UserSettingActivity.class);
		UserNewMessageSettingActivity screen = openFrom(settings, R.id.jpush_notif, UserNewMessageSettingActivity.class);
		assertTrue(switchOn(screen, R.id.voice_iamge));
		// two quick taps: the server ends as the screen does
		click(screen, R.id.voice_iamge);
		click(screen, R.id.zhendong_iamge);
		waitFor("the sound and vibration switches on the server", () -> notifyKept(me, "1100"));

		// a message in the background: notified, without the message tone
		deviceCanPlay(R.raw.msg_recv, 1000);
		appInBackground(true);
		assertTrue(delivered(ann, me));
		waitFor("the notification", () -> shadowOf(notifications()).getNotification((int) ann.id) != null);
		assertFalse(MyRingAudio.getCallMusicPlayer().ringIsPlaying());

		AppContext.getInstance().exitApp();
		login(me.mobile, PASSWORD);
		screen = open(UserNewMessageSettingActivity.class);
		assertTrue(switchOn(screen, R.id.msg_image));
		assertTrue(switchOn(screen, R.id.notify_image));
		assertFalse(switchOn(screen, R.id.voice_iamge));
		assertFalse(switchOn(screen, R.id.zhendong_iamge));
	}

	@Test
	public void doNotDisturbIsKeptByTheServerWhichRefusesStrangersOrEveryone() {
		Store.User me = loggedIn("Quiet", 1);
		Store.User friend = user("Friend", 1);
		Store.User stranger = user("Stranger", 1);
		store().addRel(store().follows, me.id, friend.id);
		UserSettingActivity settings = open(UserSettingActivity.class);
		DontDisturbSettingActivity screen = openFrom(settings, R.id.no_disturb_layout, DontDisturbSettingActivity.class);
		assertTrue(shown(screen, R.id.dontdisturb_tips_text));

		// switched on, strangers are refused first; the change drops the IM link, the app logs in again
		waitFor("the app's IM login", () -> server.im().isOnline(me.id));
		click(screen, R.id.open_dontdisturb_img);
		waitFor("strangers refused on the server", () -> dndKept(me, 1));
		waitFor("the drop", () -> !server.im().isOnline(me.id));
		waitFor("the app's new IM login", () -> server.im().isOnline(me.id));
		assertEquals("陌生人", text(screen, R.id.dontdisturb_state_text));
		assertFalse(delivered(stranger, me));
		assertTrue(delivered(friend, me));

		// the type menu: everyone
		click(screen, R.id.dontdisturb_layout);
		pick(0);
		waitFor("everyone refused on the server", () -> dndKept(me, 2));
		assertFalse(delivered(friend, me));

		// the hub shows it, also after a new login
		AppContext.getInstance().exitApp();
		login(me.mobile, PASSWORD);
		settings = open(UserSettingActivity.class);
		assertEquals("所有人", text(settings, R.id.private_text));

		// off again: everyone gets through
		screen = openFrom(settings, R.id.no_disturb_layout, DontDisturbSettingActivity.class);
		assertEquals("所有人", text(screen, R.id.dontdisturb_state_text));
		click(screen, R.id.open_dontdisturb_img);
		waitFor("do not disturb off on the server", () -> dndKept(me, 0));
		assertTrue(delivered(stranger, me));
	}

	/** A message over IM ("在吗"): true when the server takes it, false when it refuses it. */
	private static boolean delivered(Store.User from, Store.User to) {
		try (ImPeer peer = ImPeer.login(from.id, PASSWORD)) {
			peer.send("MSG", 1, to.id, "text", "5Zyo5ZCX");
			waitFor("the server's answer", () -> peer.has("MSGACK") || peer.has("MSGNACK"));
			return peer.has("MSGACK");
		}
	}

	@Test
	public void feedbackOfFiveToTwoHundredCharactersIsSent() {
		Store.User me = loggedIn("Feedback", 1);
		FeedBackActivity screen = open(FeedBackActivity.class);
		type(screen, R.id.feedback_contact, "qq 12345");
		type(screen, R.id.feedback_content, " abcd ");
		click(screen, R.id.custom_titlebar_right_text);
		assertEquals(screen.getString(R.string.feed_back_submit_law), toast());
		type(screen, R.id.feedback_content, "a".repeat(201));
		click(screen, R.id.custom_titlebar_right_text);
		assertEquals(screen.getString(R.string.feed_back_submit_law), toast());
		synchronized (store()) {
			assertTrue(store().feedback.stream().noneMatch(f -> f.get("userid").equals(me.id)));
		}

		type(screen, R.id.feedback_content, "声音有回声,请看看");
		click(screen, R.id.custom_titlebar_right_text);
		waitForToast(screen.getString(R.string.feed_back_success));
		synchronized (store()) {
			Map<String, Object> sent = store().feedback.get(store().feedback.size() - 1);
			assertEquals(me.id, sent.get("userid"));
			assertEquals("声音有回声,请看看", sent.get("content"));
			assertEquals("qq 12345", sent.get("contact"));
		}
	}
}
