package com.velnetix.yuai.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/** J43: the service gets a message over IM while the app is in the background, stores it and notifies. */
public class BackgroundMessageTest extends UserTestBase {

	private static final AtomicInteger users = new AtomicInteger();

	private Store.User me;
	private Store.User ann;

	/** The app's start began the service; the user logs in and the service logs into IM. */
	@Before
	public void logIn() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(AbaoYuaiService.class, started).create().startCommand(0, 1);
		me = store().addUser("1350000" + (1000 + users.incrementAndGet()), "secret1", "Me", 1);
		ann = store().addUser("1350000" + (2000 + users.get()), "secret1", "Ann", 0);
		login(me.mobile, "secret1");
		waitFor("the app's IM login", () -> server.im().isOnline(me.id));
	}

	@After
	public void logOut() {
		AppContext.getInstance().exitApp();
	}

	private static void appInBackground(boolean background) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = RuntimeEnvironment.getApplication().getPackageName();
		process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(process));
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static String b64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Ann's message number n (1, 2, ...): the server acks it, the service has handled it and stored it as unread. */
	private void annSends(ImPeer peer, int n, String text) {
		peer.send("MSG", n, me.id, "text", b64(text));
		peer.await("MSGACK");
		waitFor("the message handled", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.velnetix.yuai.message_receiver_action".equals(i.getAction())
						&& i.getLongExtra("friend_id", 0) == ann.id).count() == n);
		assertEquals(n, DB_Message.getMessageNotReadCount(ann.id));
	}

	@Test
	public void messageInTheBackgroundIsStoredAndNotifiedAndOpensTheChat() {
		// the device's player knows the message tone
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.msg_recv), new ShadowMediaPlayer.MediaInfo(1000, 0));
		appInBackground(true);
		try (ImPeer peer = ImPeer.login(ann.id, "secret1")) {
			annSends(peer, 1, "在吗");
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
		waitFor("Ann's chat", () -> "Ann".equals(((TextView) chat.findViewById(R.id.title_text)).getText().toString()));
	}

	@Test
	public void secretaryTextIsShownWhileForegroundAndSwitchedOffMessagesRaiseNone() {
		// the secretary's welcome, asked for as the empty chat list does: its own text is shown
		appInBackground(true);
		ImSession.GetInstance().SendMessage("10000", b64("CMD[[1]]"), "text");
		waitFor("the welcome", () -> shadowOf(notifications()).getNotification(10000) != null);
		assertEquals(store().data.get("welcome").getAsString(),
				shadowOf(notifications()).getNotification(10000).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		try (ImPeer peer = ImPeer.login(ann.id, "secret1")) {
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
