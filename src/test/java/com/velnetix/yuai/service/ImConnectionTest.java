package com.velnetix.yuai.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.net.GetServerIp;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.user.UserTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

/** The service keeps the user's IM connection: login after the HTTP login, heartbeat, reconnect, failover. */
public class ImConnectionTest extends UserTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void normalServer() {
		server.im().setTiming(60_000, 60_000, 600_000);
		System.setProperty("yuai.im", "127.0.0.1:" + server.imPort());
		AppContext.getInstance().exitApp();
	}

	@Test
	public void serviceLogsIntoImAfterLoginPingsOnTheAlarmAndReconnectsAfterADrop() {
		AbaoYuaiService service = startTheServiceAsTheAppStartBeganIt();
		Notification foreground = shadowOf(service).getLastForegroundNotification();
		assertEquals("Yuai", foreground.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("YuaiAppService", foreground.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));

		// the server drops a connection that stays silent for 1.5 s
		server.im().setTiming(60_000, 60_000, 1_500);
		Store.User joy = store().addUser("13700000001", "secret1", "Joy", 1);
		login("13700000001", "secret1");
		waitFor("the app's IM login", () -> server.im().isOnline(joy.id));

		// the start's alarm pings: the connection stays up for 4 s
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (int i = 0; i < 40; i++) {
			if (i % 5 == 0) {
				alarms.fireAlarm(alarms.peekNextScheduledAlarm());
			}
			shadowOf(Looper.getMainLooper()).idle();
			sleep(100);
			assertTrue("online at step " + i, server.im().isOnline(joy.id));
		}

		// no more pings: the server drops it, the app notices and logs in again by itself
		waitFor("the drop", () -> !server.im().isOnline(joy.id));
		waitFor("the app's new IM login", () -> server.im().isOnline(joy.id));
	}

	/** An IM server of the list that is down: it closes every connection at once. */
	private static final class BrokenServer implements AutoCloseable {
		final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final AtomicInteger connections = new AtomicInteger();

		BrokenServer() throws IOException {
			Thread t = new Thread(() -> {
				while (true) {
					try (Socket c = socket.accept()) {
						connections.incrementAndGet();
					} catch (IOException e) {
						return;
					}
				}
			});
			t.setDaemon(true);
			t.start();
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}

	private static JsonObject serverEntry(int port) {
		JsonObject entry = new JsonObject();
		entry.addProperty("type", 0);
		entry.addProperty("ip", "127.0.0.1");
		entry.addProperty("port", port);
		entry.addProperty("ping", "");
		return entry;
	}

	@Test
	public void aFailingImServerIsLeftForTheNextOneOfTheList() throws IOException {
		startTheServiceAsTheAppStartBeganIt();
		int closedPort;
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		// the server list names three servers that are down: two close the connection, one refuses
		JsonArray servers = store().data.getAsJsonObject("serverList").getAsJsonArray("servers");
		JsonElement live = servers.remove(0);
		try (BrokenServer a = new BrokenServer(); BrokenServer b = new BrokenServer()) {
			servers.add(serverEntry(a.socket.getLocalPort()));
			servers.add(serverEntry(closedPort));
			servers.add(serverEntry(b.socket.getLocalPort()));
			System.clearProperty("yuai.im");
			GetServerIp.getInstance().requestServerList();
			waitFor("the server list", () -> AppSharedData.getServerList().size() == 3);
			store().addUser("13700000002", "secret1", "Kim", 0);
			login("13700000002", "secret1");
			// the app goes round the list: between two tries of a it has tried the refusing one and b
			waitFor("a round of the list", () -> a.connections.get() >= 2 && b.connections.get() >= 1);
		} finally {
			while (servers.size() > 0) {
				servers.remove(0);
			}
			servers.add(live);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
