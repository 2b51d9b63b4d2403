package com.velnetix.yuai.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.init.AppConfig;
import com.velnetix.yuai.net.utils.ImageDownloadUtils;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.MainActivity;
import com.velnetix.yuai.ui.activity.setting.PublicWebModuleActivity;
import com.velnetix.yuai.ui.activity.user.AppStartActivity;

import org.junit.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

/** Registering with a mobile number, the SMS code filled in by itself, the next launch logging in by itself. */
public class RegisterTest extends UserTestBase {

	/** The screen after "注册" and a mobile number: the code step. */
	private static AppStartActivity codeStepFor(String mobile) {
		AppStartActivity start = open(AppStartActivity.class);
		click(start, R.id.custom_titlebar_right_text);
		assertEquals("手机号(1/3)", title(start));
		type(start, R.id.register_input_mobile_edit, mobile);
		click(start, R.id.register_first_step_button);
		waitForTitle(start, "验证码(2/3)");
		return start;
	}

	@Test
	public void registerByMobileLogsTheNewUserIn() throws IOException {
		Store.User inviter = store().addUser("13600000009", "secret1", "Inviter", 0);
		AppStartActivity start = codeStepFor("13600000001");
		String code = store().lastSmsCode("13600000001");
		receiveSms("【" + AppConfig.smsSignName + "】您的验证码是" + code + "，请勿告诉他人");
		assertEquals(code, text(start, R.id.input_code_edit));
		click(start, R.id.register_code_next_button);
		waitForTitle(start, "基本资料(3/3)");

		type(start, R.id.register_nick_edit, "小雨");
		click(start, R.id.nick_female);
		pickBirthday(start, 2);
		assertEquals("1997-01-01", text(start, R.id.register_birthday_text));
		pickAvatar(start);
		type(start, R.id.register_input_invite_code, String.valueOf(inviter.id));
		click(start, R.id.register_finish_button);
		nextScreen(MainActivity.class);

		Store.User me = store().userByMobile("13600000001");
		assertEquals("小雨", me.nickname);
		assertEquals(1, me.sex);
		assertEquals("1997-01-01", me.birthday);
		assertEquals(1, inviter.invitation);

		// the avatar is served back by the address the server gave
		byte[] avatar = Files.readAllBytes(Paths.get(AppConfig.AVATAR_RECT_FILE));
		AtomicReference<String> downloaded = new AtomicReference<>();
		ImageDownloadUtils.downloadUserHead(FileManager.FileType.Image, me.face, (event, path) -> downloaded.set((String) path));
		waitFor("the avatar download", () -> downloaded.get() != null);
		assertArrayEquals(avatar, Files.readAllBytes(Paths.get(downloaded.get())));

		// the password the server made was stored: the next launch logs in with it
		nextLaunchLogsInByItself();
	}

	@Test
	public void aRegisteredMobileIsAskedForItsPasswordInstead() {
		store().addUser("13600000002", "secret1", "Ding", 0);
		AppStartActivity start = open(AppStartActivity.class);
		click(start, R.id.custom_titlebar_right_text);
		click(start, R.id.prioty_text);
		PublicWebModuleActivity agreement = open(PublicWebModuleActivity.class, nextScreen(PublicWebModuleActivity.class));
		assertEquals("file:///android_asset/user_protocol.html",
				shadowOf((WebView) agreement.findViewById(R.id.my_webView)).getLastLoadedUrl());

		type(start, R.id.register_input_mobile_edit, "12600000002");
		click(start, R.id.register_first_step_button);
		assertEquals(start.getString(R.string.reg_account_invalidate_only_phone), toast());

		type(start, R.id.register_input_mobile_edit, "13600000002");
		click(start, R.id.register_first_step_button);
		waitForTitle(start, "登录");
		assertEquals("手机号13600000002已注册，请直接输入密码登录", text(start, R.id.alread_register_tip_mobile_text));
		assertFalse(shown(start, R.id.input_mobile_top_layout));
	}

	@Test
	public void wrongCodesAndAnIncompleteProfileAreRefused() {
		AppStartActivity start = codeStepFor("13600000003");
		String code = store().lastSmsCode("13600000003");
		receiveSms("您的验证码是" + code);
		receiveSms("【" + AppConfig.smsSignName + "】您的验证码是" + code + "9");
		assertEquals("", text(start, R.id.input_code_edit));

		type(start, R.id.input_code_edit, code.substring(1));
		click(start, R.id.register_code_next_button);
		assertEquals(start.getString(R.string.reg_captcha_invalidate), toast());
		type(start, R.id.input_code_edit, code.equals("00000") ? "11111" : "00000");
		click(start, R.id.register_code_next_button);
		waitForToast("验证码错误");
		type(start, R.id.input_code_edit, code);
		click(start, R.id.register_code_next_button);
		waitForTitle(start, "基本资料(3/3)");

		type(start, R.id.register_nick_edit, "雨");
		click(start, R.id.register_finish_button);
		assertEquals(start.getString(R.string.nickname_empty_law), toast());
		type(start, R.id.register_nick_edit, "小雨");
		click(start, R.id.register_finish_button);
		assertEquals(start.getString(R.string.no_sex_select), toast());
		click(start, R.id.nick_male);
		click(start, R.id.register_finish_button);
		assertEquals(start.getString(R.string.birthday_not_empty), toast());
		pickBirthday(start, 0);
		click(start, R.id.register_finish_button);
		assertEquals(start.getString(R.string.no_picture_tips), toast());
		assertNull(store().userByMobile("13600000003"));
	}
}
