package com.velnetix.yuai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.media.MyRingAudio;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.user.AppStartActivity;
import com.velnetix.yuai.user.UserTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** J01/J02: the launcher screen, with and without a stored login. */
public class SplashLoginTest extends UserTestBase {

	private static SplashActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		return open(SplashActivity.class, launcher);
	}

	@Test
	public void newInstallGoesThroughTheGuideToTheLoginScreen() {
		launch();
		idleFor(Duration.ofSeconds(2));
		UserGuideActivity guide = open(UserGuideActivity.class, nextScreen(UserGuideActivity.class));
		// the demo voice plays to its end (3 s here) and the button turns back to "play"
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.velnetix.yuai/" + R.raw.splash_play),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		click(guide, R.id.play_record_layout);
		ImageView play = guide.findViewById(R.id.play_record_icon);
		assertEquals(R.drawable.guide_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertTrue(MyRingAudio.getCallMusicPlayer().ringIsPlaying());
		idleFor(Duration.ofSeconds(3));
		assertEquals(R.drawable.guide_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		click(guide, R.id.enter_button);
		nextScreen(AppStartActivity.class);
	}

	@Test
	public void storedLoginLogsInAgainInTheBackgroundAndOpensMain() {
		store().addUser("13800000001", "secret1", "Lin", 1);
		login("13800000001", "secret1");
		int logins = store().logins.size();

		launch();
		waitFor("the background login", () -> store().logins.size() > logins);
		idleFor(Duration.ofSeconds(2));
		nextScreen(MainActivity.class);
	}

	@Test
	public void passwordChangedElsewhereSendsTheMobileUserToLoginWithTheNotice() {
		Store.User user = store().addUser("13800000002", "secret1", "Lin", 1);
		login("13800000002", "secret1");
		synchronized (store()) {
			user.passwordMd5 = Store.md5("changed1");
		}

		SplashActivity splash = launch();
		waitFor("the server's refusal (700)", () -> splash.isPasswordIsUpdate);
		idleFor(Duration.ofSeconds(2));
		assertEquals("账号或者密码不正确", toast());
		AppStartActivity start = open(AppStartActivity.class, nextScreen(AppStartActivity.class));
		assertEquals("13800000002", text(start, R.id.input_mobile_edit));
		assertEquals("此语爱账号登录异常,请尝试重新登录", dialogMessage());
	}
}
