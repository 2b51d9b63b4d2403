package com.velnetix.yuai.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnetix.yuai.ImPeer;
import com.velnetix.yuai.R;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.MainActivity;
import com.velnetix.yuai.ui.activity.user.AppStartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The IM server ends the app's session; the main screen sends the user back to log in. */
public class KickOffTest extends UserTestBase {

	@Before
	public void startTheService() {
		startTheServiceWithItsServerList();
	}

	@After
	public void normalTiming() {
		server.im().setTiming(60_000, 60_000, 600_000);
	}

	@Test
	public void aLoginOnAnotherDeviceSendsTheUserToLoginWithTheNotice() {
		// someone else used this phone before and logged out
		loggedIn("Gus", 0);
		logOutInTheSettings();

		Store.User hal = store().addUser("13400000002", "secret1", "Hal", 0);
		login("13400000002", "secret1");
		waitFor("the app's IM login", () -> server.im().isOnline(hal.id));
		open(MainActivity.class);
		try (ImPeer elsewhere = ImPeer.login(hal.id, "secret1")) {
			AppStartActivity start = open(AppStartActivity.class, nextScreen(AppStartActivity.class));
			assertTrue(dialogMessage().endsWith("账号已在其他设备上登录"));
			assertEquals("13400000002", text(start, R.id.input_mobile_edit));
		}
	}

	@Test
	public void aBanEndsTheSessionWithTheBanNoticeAndRefusesTheNextLogin() {
		Store.User jo = store().addUser("13400000004", "secret1", "Jo", 0);
		login("13400000004", "secret1");
		waitFor("the app's IM login", () -> server.im().isOnline(jo.id));
		open(MainActivity.class);
		store().ban(jo.id, "发布广告");
		AppStartActivity start = open(AppStartActivity.class, nextScreen(AppStartActivity.class));
		assertTrue(dialogMessage().endsWith("您的账户已被封禁，请注意遵循用户协议。"));

		type(start, R.id.input_pass_edit, "secret1");
		click(start, R.id.login_button);
		waitForToast("账号已被封禁：发布广告");
	}

	@Test
	public void aPasswordChangedElsewhereEndsTheSessionWhenItReconnects() {
		// the server drops connections idle for 2 s; the app then logs in again
		server.im().setTiming(60_000, 60_000, 2_000);
		Store.User ida = store().addUser("13400000003", "secret1", "Ida", 1);
		login("13400000003", "secret1");
		waitFor("the app's IM login", () -> server.im().isOnline(ida.id));
		synchronized (store()) {
			ida.passwordMd5 = Store.md5("changed1");
		}
		open(MainActivity.class);
		AppStartActivity start = open(AppStartActivity.class, nextScreen(AppStartActivity.class));
		assertTrue(dialogMessage().endsWith("账号登录异常,请尝试重新登录"));
		assertEquals("13400000003", text(start, R.id.input_mobile_edit));
	}
}
