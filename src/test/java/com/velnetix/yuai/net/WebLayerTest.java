package com.velnetix.yuai.net;

import com.velnetix.yuai.R;
import com.velnetix.yuai.ui.activity.user.AppStartActivity;
import com.velnetix.yuai.user.UserTestBase;

import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;

/** The app's web calls when the API server can't be reached (the calls that reach it: the screens' tests). */
public class WebLayerTest extends UserTestBase {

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
