package com.velnetix.yuai.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.velnetix.yuai.R;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.MainActivity;
import com.velnetix.yuai.ui.SplashActivity;
import com.velnetix.yuai.ui.UserGuideActivity;
import com.velnetix.yuai.ui.activity.user.AppStartActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Logging in with mobile and password, logging out. */
public class MobileLoginTest extends UserTestBase {

	@Test
	public void loginWithMobileAndPasswordOpensMain() {
		Store.User ann = store().addUser("13900000001", "secret1", "Ann", 1);
		AppStartActivity start = open(AppStartActivity.class);
		type(start, R.id.input_mobile_edit, "13900000001");
		type(start, R.id.input_pass_edit, "secret1");
		click(start, R.id.login_button);

		nextScreen(MainActivity.class);
		assertEquals(ann.id, lastLoginUserId());
	}

	@Test
	public void loginScreenChecksWhatIsTypedAndShowsTheServersRefusal() {
		store().addUser("13900000002", "secret1", "Bo", 0);
		AppStartActivity start = open(AppStartActivity.class);
		type(start, R.id.input_mobile_edit, "1390000");
		type(start, R.id.input_pass_edit, "secret1");
		click(start, R.id.login_button);
		assertEquals(start.getString(R.string.reg_account_invalidate_only_phone), toast());

		type(start, R.id.input_mobile_edit, "13900000002");
		type(start, R.id.input_pass_edit, "");
		click(start, R.id.login_button);
		assertEquals(start.getString(R.string.reg_pass_empty), toast());

		type(start, R.id.input_pass_edit, "12345");
		click(start, R.id.login_button);
		assertEquals(start.getString(R.string.reg_pass_invalidate), toast());

		// the keyboard's Done key logs in as the button does
		type(start, R.id.input_pass_edit, "wrong-password");
		((EditText) start.findViewById(R.id.input_pass_edit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitForToast("账号或者密码不正确");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void logoutForgetsTheStoredLogin() {
		loggedIn("Cai", 1);
		logOutInTheSettings();

		// the next launch no longer logs in by itself
		open(SplashActivity.class);
		idleFor(Duration.ofSeconds(2));
		nextScreen(UserGuideActivity.class);
	}
}
