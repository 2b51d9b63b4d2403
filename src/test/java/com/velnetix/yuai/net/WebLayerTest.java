package com.velnetix.yuai.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.prirabex.voicegames.webapi.AccountApi;
import com.velnetix.yuai.R;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonOneSelfUserInfo;
import com.velnetix.yuai.net.utils.ImageDownloadUtils;
import com.velnetix.yuai.net.utils.ImageUploadUtils;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.user.AppStartActivity;
import com.velnetix.yuai.user.UserTestBase;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** Issue 3: the app's web calls, uploads and downloads against the replacement API server. */
public class WebLayerTest extends UserTestBase {

	@Test
	public void userRegisteredWithAvatarLogsInAndTheAppHoldsTheStoredProfile() throws IOException {
		AccountApi.getInstance().getRegistrationCode("13300000001");
		AccountApi.getInstance().checkCode("13300000001", store().lastSmsCode("13300000001"));
		File avatar = new File(FileManager.getInitModelFullDir(FileManager.FileType.Image, "avatar_rect.jpg"));
		photo(avatar);
		AtomicReference<Object> registered = new AtomicReference<>();
		ImageUploadUtils.UserRegisterUploadHeadFile("avatar_rect.jpg", new ResponseListener() {
			@Override
			public void requestSuccess(Object result) {
				registered.set(result);
			}

			@Override
			public void requestFailure(int code, String message) {
				registered.set(code + " " + message);
			}
		}, "13300000001", "小雨", 1, "1997-01-01", "");
		String password = ((JsonOneSelfUserInfo) registered.get()).data.password;

		assertEquals(LoginUserSession.LOGIN_SUCCESS, loginAnswer("13300000001", password).what);
		Store.User stored = store().userByMobile("13300000001");
		LoginUserSession session = LoginUserSession.getInstance();
		assertEquals(stored.id, session.getUserId());
		assertEquals("小雨", session.getUserNickName());
		assertEquals("1997-01-01", session.getCurrentUserBirthday());
		assertEquals(stored.face, session.getCurrentUserFacePath());

		// the avatar is served back by the address the server gave
		AtomicReference<Object> downloaded = new AtomicReference<>();
		ImageDownloadUtils.downloadUserHead(FileManager.FileType.Image, session.getCurrentUserFacePath(),
				(event, path) -> downloaded.set(path));
		waitFor("the avatar download", () -> downloaded.get() != null);
		assertArrayEquals(Files.readAllBytes(avatar.toPath()), Files.readAllBytes(new File((String) downloaded.get()).toPath()));
	}

	@Test
	public void anUnreachableServerIsALoginFailure() throws IOException {
		store().addUser("13300000002", "secret1", "Tao", 0);
		String api = System.getProperty("yuai.server");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("yuai.server", "http://127.0.0.1:" + closed.getLocalPort());
		}
		try {
			AppStartActivity start = open(AppStartActivity.class);
			type(start, R.id.input_mobile_edit, "13300000002");
			type(start, R.id.input_pass_edit, "secret1");
			click(start, R.id.login_button);
			waitForToast("登录失败");
		} finally {
			System.setProperty("yuai.server", api);
		}
	}
}
