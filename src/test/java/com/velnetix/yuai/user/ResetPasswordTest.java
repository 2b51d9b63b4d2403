package com.velnetix.yuai.user;

import static org.junit.Assert.assertEquals;

import com.velnetix.yuai.R;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.MainActivity;
import com.velnetix.yuai.ui.activity.user.AppStartActivity;

import org.junit.Test;

/** Resetting a forgotten password. */
public class ResetPasswordTest extends UserTestBase {

	/** "忘记密码?" and a mobile number: the new-password step, or the server's refusal. */
	private static AppStartActivity askCodeFor(String mobile) {
		AppStartActivity start = open(AppStartActivity.class);
		click(start, R.id.get_pass_text);
		assertEquals("输入手机号码", title(start));
		type(start, R.id.register_input_mobile_edit, mobile);
		click(start, R.id.register_first_step_button);
		return start;
	}

	@Test
	public void resetThePasswordAndGoOnLoggedIn() {
		Store.User eve = store().addUser("13500000001", "old-secret", "Eve", 1);
		AppStartActivity start = askCodeFor("13500000001");
		waitForTitle(start, "设置密码");
		type(start, R.id.input_yanzhen_code, store().lastSmsCode("13500000001"));
		type(start, R.id.input_password, "new-secret");
		click(start, R.id.submit_button);
		nextScreen(MainActivity.class);

		assertEquals(Store.md5("new-secret"), eve.passwordMd5);
		assertEquals("new-secret", LoginUserSession.getInstance().CheckUserLogined().password);
		login("13500000001", "new-secret");
	}

	@Test
	public void anUnknownMobileOrAWrongCodeIsRefused() {
		AppStartActivity start = askCodeFor("13500000002");
		waitForToast("该手机号未注册");
		assertEquals("输入手机号码", title(start));

		Store.User fay = store().addUser("13500000003", "old-secret", "Fay", 1);
		start = askCodeFor("13500000003");
		waitForTitle(start, "设置密码");
		String code = store().lastSmsCode("13500000003");
		type(start, R.id.input_yanzhen_code, code);
		type(start, R.id.input_password, "short");
		click(start, R.id.submit_button);
		assertEquals(start.getString(R.string.reg_pass_invalidate), toast());
		type(start, R.id.input_yanzhen_code, code.equals("00000") ? "11111" : "00000");
		type(start, R.id.input_password, "new-secret");
		click(start, R.id.submit_button);
		waitForToast("验证码错误");
		assertEquals(Store.md5("old-secret"), fay.passwordMd5);
	}
}
