package com.velnetix.yuai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.velnetix.yuai.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The app's first start from its launcher puts its shortcut on the home screen. */
public class StartTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void firstStartCreatesTheHomeScreenShortcutOnce() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		waitFor("the shortcut", () -> countShortcuts() == 1);
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		idleFor(Duration.ofSeconds(1));
		assertEquals(1, countShortcuts());
	}

	private long countShortcuts() {
		return broadcasts().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
	}
}
