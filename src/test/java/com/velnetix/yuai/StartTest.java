package com.velnetix.yuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.velnetix.yuai.ui.SplashActivity;
import com.velnetix.yuai.ui.UserGuideActivity;
import com.velnetix.yuai.ui.activity.user.AppStartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Issue 2: the app starts from its launcher and, on a new install, reaches the login screen. */
public class StartTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	private Intent nextScreen() {
		idleFor(Duration.ofSeconds(3));
		return shadowOf(app).getNextStartedActivity();
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void launcherGoesThroughTheGuideToTheLoginScreen() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(SplashActivity.class, launch);

		UserGuideActivity guide = open(UserGuideActivity.class, nextScreen());
		guide.findViewById(R.id.enter_button).performClick();

		AppStartActivity start = open(AppStartActivity.class, shadowOf(app).getNextStartedActivity());
		assertEquals(1, start.currentStep);
		assertEquals(View.VISIBLE, start.findViewById(R.id.login_layout).getVisibility());
	}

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
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
	}

	@Test
	public void guidePlaysItsSoundOnThePlayButton() {
		// the device's player knows the guide's sound
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
				+ "/" + R.raw.splash_play), new ShadowMediaPlayer.MediaInfo(3000, 0));
		UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		guide.findViewById(R.id.play_record_layout).performClick();
		assertTrue(com.velnetix.yuai.media.MyRingAudio.getCallMusicPlayer().ringIsPlaying());
	}
}
