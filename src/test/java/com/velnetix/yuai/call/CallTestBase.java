package com.velnetix.yuai.call;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velnetix.yuai.AppTestBase;
import com.velnetix.yuai.ImPeer;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.call.Calling_Out_Activity;
import com.velnetix.yuai.ui.activity.call.SpeakingActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Calls between the app's user (a man, "阿明") and a test peer (a woman, "小红") on the IM server.
 * The phone is on WiFi; the service runs with its server list, the app logs in over HTTP and then
 * IM, and the peer logs in over its own socket.
 */
public abstract class CallTestBase extends AppTestBase {

	protected Store.User me, her;
	protected ImPeer peer;
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void logInBoth() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		me = store().addUser(nextMobile(), PASSWORD, "阿明", 0);
		her = store().addUser(nextMobile(), PASSWORD, "小红", 1);
		store().setCoins(me.id, 100);
		startTheServiceWithItsServerList();
		login(me.mobile, PASSWORD);
		waitFor("the app's IM login", () -> server.im().isOnline(me.id));
		peer = ImPeer.login(her.id, PASSWORD);
	}

	@After
	public void closeAll() {
		for (ActivityController<?> c : opened) {
			if (!c.get().isDestroyed()) {
				c.close();
			}
		}
		if (peer != null) {
			peer.close();
		}
		server.im().setTiming(60_000, 60_000, 600_000);
	}

	/** Waits until the app starts an activity of this class and returns the intent it built. */
	protected static Intent awaitStarted(Class<? extends Activity> cls) {
		AtomicReference<Intent> found = new AtomicReference<>();
		waitFor(cls.getSimpleName() + " to be started", () -> {
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
					found.set(next);
					return true;
				}
			}
			return false;
		});
		return found.get();
	}

	/** The intent her profile's call button builds (LookPersonalHomePageActivity). */
	protected Intent callHerIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), Calling_Out_Activity.class)
				.putExtra("friend_face", her.face).putExtra("friend_sex", her.sex).putExtra("friend_id", her.id)
				.putExtra("friend_name", her.nickname).putExtra("scene_type", 2);
	}

	/** I call her from her profile, she answers: the talk screen of an outgoing call. */
	protected SpeakingActivity talkWithHer() {
		launch(Calling_Out_Activity.class, callHerIntent());
		peer.await("NATREQUEST");
		peer.send("NATREPLY", 0, "");
		return launch(SpeakingActivity.class, awaitStarted(SpeakingActivity.class));
	}

	/** Builds and shows the activity from the intent its caller built; the test's end closes it. */
	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		opened.add(controller);
		return controller.setup().get();
	}

	/** The system destroys a finished activity. */
	protected void destroy(Activity activity) {
		for (ActivityController<?> c : opened) {
			if (c.get() == activity && !activity.isDestroyed()) {
				c.close();
			}
		}
	}

	/** A finger drags the centre handle dx pixels to the side and lets go. */
	protected static void swipe(View pad, float dx) {
		waitFor("the pad to be laid out", () -> pad.getWidth() > 0);
		float x = pad.getWidth() / 2f, y = pad.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y, 0));
	}
}
