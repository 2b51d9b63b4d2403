package com.velnetix.yuai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.media.MyRingAudio;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.user.AppStartActivity;
import com.velnetix.yuai.user.UserTestBase;

import org.junit.Test;

import java.time.Duration;

/** The launcher screen on a new install and with a stored login the server refuses (one it takes: RegisterTest). */
public class SplashLoginTest extends UserTestBase {

	@Test
	public void newInstallGoesThroughTheGuideToTheLoginScreen() {
		launchFromTheLauncher();
		idleFor(Duration.ofSeconds(2));
		UserGuideActivity guide = open(UserGuideActivity.class, nextScreen(UserGuideActivity.class));
		// the demo voice plays to its end (3 s here) and the button turns back to "play"
		deviceCanPlay(R.raw.splash_play, 3000);
		click(guide, R.id.play_record_layout);
		ImageView play = guide.findViewById(R.id.play_record_icon);
		assertEquals(R.drawable.guide_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertTrue(MyRingAudio.getCallMusicPlayer().ringIsPlaying());
		idleFor(Duration.ofSeconds(3));
		assertEquals(R.drawable.guide_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		click(guide, R.id.enter_button);
		AppStartActivity start = open(AppStartActivity.class, nextScreen(AppStartActivity.class));
		assertEquals(1, start.currentStep);
		assertEquals(View.VISIBLE, start.findViewById(R.id.login_layout).getVisibility());
	}

	@Test
	public void secondStartGoesStraightToTheLoginScreen() {
		launchFromTheLauncher();
		idleFor(Duration.ofSeconds(2));
		nextScreen(UserGuideActivity.class);
		launchFromTheLauncher();
		idleFor(Duration.ofSeconds(2));
		AppStartActivity start = open(AppStartActivity.class, nextScreen(AppStartActivity.class));
		assertEquals(View.VISIBLE, start.findViewById(R.id.login_layout).getVisibility());
	}

	@Test
	public void passwordChangedElsewhereSendsTheMobileUserToLoginWithTheNotice() {
		Store.User user = store().addUser("13800000002", "secret1", "Lin", 1);
		login("13800000002", "secret1");
		synchronized (store()) {
			user.passwordMd5 = Store.md5("changed1");
		}

		SplashActivity splash = launchFromTheLauncher();
		waitFor("the server's refusal (700)", () -> splash.isPasswordIsUpdate);
		idleFor(Duration.ofSeconds(2));
		assertEquals("账号或者密码不正确", toast());
		AppStartActivity start = open(AppStartActivity.class, nextScreen(AppStartActivity.class));
		assertEquals("13800000002", text(start, R.id.input_mobile_edit));
		assertTrue(dialogMessage().endsWith("账号登录异常,请尝试重新登录"));
	}
}
