package com.velnetix.yuai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.stubserver.ReplacementServer;
import com.velnetix.yuai.stubserver.Store;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the replacement server runs in-process on free ports (one per test JVM;
 * surefire forks a JVM per test class) and the app's settings point at it. Tests drive the app's
 * own classes as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final ReplacementServer server;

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

	/** Logs the app in through its own mobile login (LoginUserSession.startLogin) and waits for the answer. */
	protected static void login(String mobile, String password) {
		AtomicReference<Message> answer = new AtomicReference<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer.set(Message.obtain(msg));
			}
		};
		LoginUserSession.startLogin(mobile, password, handler);
		waitFor("the login answer", () -> answer.get() != null);
		if (answer.get().what != LoginUserSession.LOGIN_SUCCESS) {
			throw new AssertionError("login refused: " + answer.get().obj);
		}
	}
}
