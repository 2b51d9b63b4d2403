package com.velnetix.yuai.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.prirabex.voicegames.voip.ImSession;
import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.ImPeer;
import com.velnetix.yuai.R;
import com.velnetix.yuai.db.DB_Message;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.media.MyRingAudio;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.chat.ChattingActivity;
import com.velnetix.yuai.user.UserTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The service gets a message over IM while the app is in the background, stores it and notifies. */
public class BackgroundMessageTest extends UserTestBase {

	private Store.User me;
	private Store.User ann;

	/** The app's start began the service; the user logs in and the service logs into IM. */
	@Before
	public void logIn() {
		startTheServiceAsTheAppStartBeganIt();
		me = store().addUser(nextMobile(), PASSWORD, "Me", 1);
		ann = store().addUser(nextMobile(), PASSWORD, "Ann", 0);
		login(me.mobile, PASSWORD);
		waitFor("the app's IM login", () -> server.im().isOnline(me.id));
	}

	@After
	public void logOut() {
		AppContext.getInstance().exitApp();
	}

	/** Ann's message number n (1, 2, ...): the server acks it, the service has handled it and stored it as unread. */
	private void annSends(ImPeer peer, int n, String text) {
		peer.send("MSG", n, me.id, "text", base64(text));
		peer.await("MSGACK");
		awaitAnnounced(ann.id, n);
		assertEquals(n, DB_Message.getMessageNotReadCount(ann.id));
	}

	@Test
	public void messageInTheBackgroundIsStoredAndNotifiedAndOpensTheChat() {
		// the device's player knows the message tone
		deviceCanPlay(R.raw.msg_recv, 1000);
		appInBackground(true);
		try (ImPeer peer = ImPeer.login(ann.id, PASSWORD)) {
			peer.send("MSG", 1, me.id, "text", base64("在吗"));
			annSends(peer, 2, "晚上好");
		}
		waitFor("the notification", () -> shadowOf(notifications()).getNotification((int) ann.id) != null);

		Notification n = shadowOf(notifications()).getNotification((int) ann.id);
		assertEquals("Ann", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("有2条新消息", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("晚上好", DB_Message.getChatingMsgList(ann.id).get(1).msg_body);
		assertTrue(MyRingAudio.getCallMusicPlayer().ringIsPlaying());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChattingActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(ann.id, tap.getLongExtra("user_id", 0));
		// the tap opens the chat with Ann
		ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, tap).setup().get();
		waitFor("Ann's chat", () -> "Ann".equals(text(chat, R.id.title_text)));
	}

	@Test
	public void aSecondAccountOnTheDeviceGetsAMessageNumberedAsOneTheFirstHas() {
		try (ImPeer peer = ImPeer.login(ann.id, PASSWORD)) {
			annSends(peer, 1, "在吗");
			logOutInTheSettings();
			Store.User other = store().addUser(nextMobile(), PASSWORD, "Other", 1);
			login(other.mobile, PASSWORD);
			waitFor("the other's IM login", () -> server.im().isOnline(other.id));
			peer.send("MSG", 1, other.id, "text", base64("你好"));
			peer.await("MSGACK");
			awaitAnnounced(ann.id, 2);
		}
		assertEquals("你好", DB_Message.getChatingMsgList(ann.id).get(0).msg_body);
	}

	@Test
	public void secretaryTextIsShownWhileForegroundAndSwitchedOffMessagesRaiseNone() {
		// the secretary's welcome, asked for as the empty chat list does: its own text is shown
		appInBackground(true);
		ImSession.GetInstance().SendMessage("10000", base64("CMD[[1]]"), "text");
		waitFor("the welcome", () -> shadowOf(notifications()).getNotification(10000) != null);
		assertEquals(store().data.get("welcome").getAsString(),
				shadowOf(notifications()).getNotification(10000).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		try (ImPeer peer = ImPeer.login(ann.id, PASSWORD)) {
			// in the foreground the message is stored without a notification
			appInBackground(false);
			annSends(peer, 1, "在吗");
			// with message notices switched off in the settings, none in the background either
			appInBackground(true);
			AppSharedData.savePushNotifyType(me.id, 0, 0);
			annSends(peer, 2, "在吗?");
		}
		assertNull(shadowOf(notifications()).getNotification((int) ann.id));
	}
}
