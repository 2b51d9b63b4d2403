package com.velnetix.yuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.net.GetServerIp;
import com.velnetix.yuai.service.AbaoYuaiService;
import com.velnetix.yuai.start.ShadowDeviceInstrumentation;
import com.velnetix.yuai.stubserver.ReplacementServer;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.dialog.CustomizeListDialogs;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the replacement server runs in-process on free ports (one per test JVM;
 * surefire forks a JVM per test class) and the app's settings point at it. Tests drive the app's
 * own classes as the app joins them: open a screen, type, click, read what is shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final ReplacementServer server;
	protected static final String PASSWORD = "secret1";
	private static final AtomicInteger mobiles = new AtomicInteger();

	static {
		try {
			server = ReplacementServer.start(0, 0);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("yuai.server", server.baseUrl());
		System.setProperty("yuai.im", "127.0.0.1:" + server.imPort());
	}

	protected static Store store() {
		return server.store();
	}

	/** Runs the main looper (and lets background work go on) until the condition holds, at most 10 s. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper's clock run on, for the app's timers. */
	protected static void idleFor(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** Logs in through LoginUserSession.startLogin and gives the answer the login screen gets. */
	protected static Message loginAnswer(String mobile, String password) {
		AtomicReference<Message> answer = new AtomicReference<>();
		LoginUserSession.startLogin(mobile, password, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer.set(Message.obtain(msg));
			}
		});
		waitFor("the login answer", () -> answer.get() != null);
		return answer.get();
	}

	/** Logs the app in through its own mobile login (LoginUserSession.startLogin) and waits for the answer. */
	protected static void login(String mobile, String password) {
		Message answer = loginAnswer(mobile, password);
		if (answer.what != LoginUserSession.LOGIN_SUCCESS) {
			throw new AssertionError("login refused: " + answer.obj);
		}
	}

	/** The service as the app's start began it: the host starts it on the main thread, as the system does. */
	protected static AbaoYuaiService startTheServiceAsTheAppStartBeganIt() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AbaoYuaiService.class.getName(), started.getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDeviceInstrumentation.runningService(AbaoYuaiService.class);
	}

	/** The service as the app's start began it, with the server list fetched as the splash screen fetches it. */
	protected static void startTheServiceWithItsServerList() {
		startTheServiceAsTheAppStartBeganIt();
		GetServerIp.getInstance().requestServerList();
		waitFor("the server list", () -> GetServerIp.getInstance().getIMServerInfo() != null);
	}

	/** A mobile number no other user of the test's server has. */
	protected static String nextMobile() {
		return mobile(mobiles.incrementAndGet());
	}

	private static String mobile(int n) {
		return String.format("1371000%04d", n);
	}

	/** A new user on the server, with PASSWORD and a numbered nickname. */
	protected static Store.User user(String nick, int sex) {
		int n = mobiles.incrementAndGet();
		return store().addUser(mobile(n), PASSWORD, nick + n, sex);
	}

	protected static Store.User loggedIn(String nick, int sex) {
		Store.User me = user(nick, sex);
		login(me.mobile, PASSWORD);
		return me;
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Waits for the app to start its next screen (or another app's, e.g. the gallery) and gives its intent. */
	protected static Intent nextStarted() {
		AtomicReference<Intent> next = new AtomicReference<>();
		waitFor("the next screen to start", () -> {
			if (next.get() == null) {
				next.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			}
			return next.get() != null;
		});
		return next.get();
	}

	/** Waits for the app to start its next screen, checks which one it is and gives its intent. */
	protected static Intent nextScreen(Class<? extends Activity> expected) {
		Intent next = nextStarted();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Hands a finished screen's answer back to the screen that started it. */
	protected static void answer(Activity caller, Intent request, Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** A profile as every list opens it, once the server's answer is shown. */
	protected static LookPersonalHomePageActivity profile(long userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookPersonalHomePageActivity.class)
				.putExtra(LookPersonalHomePageActivity.PERSONAL_USER_ID_KEY, userId);
		LookPersonalHomePageActivity page = open(LookPersonalHomePageActivity.class, intent);
		waitFor("the profile", () -> !text(page, R.id.user_id).isEmpty());
		return page;
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		waitFor("the click to be handled", () -> true);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String title(Activity a) {
		return text(a, R.id.custom_titlebar_text);
	}

	protected static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	/** The drawable resource an image view shows. */
	protected static int imageOf(Activity a, int id) {
		return imageOf(a.getWindow().getDecorView(), id);
	}

	protected static int imageOf(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForTitle(Activity a, String expected) {
		waitFor("the step " + expected, () -> expected.equals(title(a)));
	}

	protected static void waitForToast(String expected) {
		waitFor("the notice " + expected, () -> expected.equals(toast()));
	}

	/** The message of the dialog the app shows last (CustomizeDialogs). */
	protected static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.control_customize_dialog_text)).getText().toString();
	}

	/** Presses the right ("confirm") button of the dialog shown last. */
	protected static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_layout).performClick();
		waitFor("the dialog's action", () -> true);
	}

	/** The items of the list dialog shown last. */
	protected static List<String> dialogItems() {
		ListAdapter adapter = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_menu_list)).getAdapter();
		List<String> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(((CustomizeListDialogs.DialogMenuItem) adapter.getItem(i)).menuText);
		}
		return items;
	}

	/** Picks the item with the given text in the list dialog shown last. */
	protected static void pick(String item) {
		int i = dialogItems().indexOf(item);
		if (i < 0) {
			throw new AssertionError("no item " + item);
		}
		pick(i);
	}

	/** Picks the item at this position in the list dialog shown last. */
	protected static void pick(int position) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_menu_list)).performItemClick(null, position, position);
		waitFor("the item's action", () -> true);
	}

	/** Taps a list's "load more" footer; the list asks for the next page a moment later. */
	protected static void tapLoadMore(ListView list) {
		ListAdapter adapter = list.getAdapter();
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		idleFor(Duration.ofSeconds(1));
	}

	/** The device's player knows this sound of the app and its length. */
	protected static void deviceCanPlay(int rawSound, int millis) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + rawSound), new ShadowMediaPlayer.MediaInfo(millis, 0));
	}

	/** A small JPEG picture, as a camera or the gallery gives it. */
	protected static byte[] jpeg() {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	protected static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The system's list of running processes puts the app in the background (or the foreground). */
	protected static void appInBackground(boolean background) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = RuntimeEnvironment.getApplication().getPackageName();
		process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(process));
	}

	/** A text as an IM message body carries it. */
	protected static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** The broadcasts sent so far, copied: the app's threads go on adding to Robolectric's list. */
	protected static List<Intent> broadcasts() {
		return new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
	}

	/** Waits until the service has stored and announced n messages from this user. */
	protected static void awaitAnnounced(long from, int n) {
		waitFor(n + " messages from " + from, () -> broadcasts().stream()
				.filter(i -> "com.velnetix.yuai.message_receiver_action".equals(i.getAction())
						&& i.getLongExtra("friend_id", 0) == from).count() == n);
	}
}
