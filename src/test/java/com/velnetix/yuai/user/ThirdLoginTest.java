package com.velnetix.yuai.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnetix.yuai.R;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.MainActivity;
import com.velnetix.yuai.ui.activity.user.AppStartActivity;

import org.junit.Test;

import java.io.IOException;

/** Signing in with QQ, WeChat or Weibo; the profile a new third-party user fills in. */
public class ThirdLoginTest extends UserTestBase {

	/** Taps a platform's icon on the login screen; a new account gets the profile step. */
	private static AppStartActivity signInWith(int platformIcon) {
		AppStartActivity start = open(AppStartActivity.class);
		click(start, platformIcon);
		return start;
	}

	@Test
	public void firstQqSignInRegistersThenLaterOnesLogIn() throws IOException {
		AppStartActivity start = signInWith(R.id.qq_login_layout);
		waitForTitle(start, "填写资料");
		String nick = text(start, R.id.register_nick_edit);
		assertTrue(nick, nick.startsWith("QQ用户"));
		pickBirthday(start, 0);
		pickAvatar(start);
		click(start, R.id.register_finish_button);
		nextScreen(MainActivity.class);

		Store.User me = store().user(lastLoginUserId());
		assertEquals(2, me.openType);
		assertEquals(nick, me.nickname);
		assertEquals(0, me.sex);

		// the stored third-party login logs in again on the next launch
		nextLaunchLogsInByItself();

		// signing in with QQ again logs the same account in
		int logins = store().logins.size();
		signInWith(R.id.qq_login_layout);
		waitFor("the third-party login", () -> store().logins.size() > logins);
		mainScreenOpensAfterTheLogin();
		assertEquals(me.id, lastLoginUserId());
	}

	@Test
	public void weChatAndWeiboProfilesFillTheForm() {
		AppStartActivity start = signInWith(R.id.wechat_login_layout);
		waitForTitle(start, "填写资料");
		assertTrue(text(start, R.id.register_nick_edit).startsWith("微信用户"));

		start = signInWith(R.id.weibo_login_layout);
		waitForTitle(start, "填写资料");
		assertTrue(text(start, R.id.register_nick_edit).startsWith("微博用户"));
	}
}
