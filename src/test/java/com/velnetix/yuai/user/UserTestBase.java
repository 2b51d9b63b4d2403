package com.velnetix.yuai.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.prirabex.voicegames.voip.ImSession;
import com.velnetix.yuai.AppTestBase;
import com.velnetix.yuai.R;
import com.velnetix.yuai.db.DB_MyUsers;
import com.velnetix.yuai.init.AppConfig;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.ui.MainActivity;
import com.velnetix.yuai.ui.SplashActivity;
import com.velnetix.yuai.ui.activity.setting.SelectBirthdayBottomActivity;
import com.velnetix.yuai.ui.activity.setting.UserSettingActivity;
import com.velnetix.yuai.ui.activity.user.AppStartActivity;
import com.velnetix.yuai.ui.view.whell.WheelView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/** The log-in screens and what rests on a stored login: each test starts as a new install. */
public abstract class UserTestBase extends AppTestBase {

	/**
	 * Each test starts as a new install: the database helper, the session and the app's folder are
	 * statics that outlive an earlier test of the same class, so that test's login, avatar and
	 * kick-off (which stops the IM login until a login on the login screen) go.
	 */
	@Before
	public void forgetEarlierTestsLogin() {
		DB_MyUsers.deleteAllData();
		LoginUserSession.ResetLoginInfo();
		LoginUserSession.getInstance().cacheRecoveryRestData();
		new File(AppConfig.AVATAR_RECT_FILE).delete();
		ImSession.userKickOff = false;
	}

	/** The user the server logged in last. */
	protected static long lastLoginUserId() {
		synchronized (store()) {
			return (Long) store().logins.get(store().logins.size() - 1).get("userid");
		}
	}

	/** "退出登录" in the settings, confirmed: the login screen opens. */
	protected static void logOutInTheSettings() {
		UserSettingActivity settings = open(UserSettingActivity.class);
		click(settings, R.id.login_out_text);
		confirm();
		nextScreen(AppStartActivity.class);
	}

	/** The app's start from the launcher's intent, as the manifest declares the app's entry. */
	protected static SplashActivity launchFromTheLauncher() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		return open(SplashActivity.class, launcher);
	}

	/** The next launch logs in again in the background with the stored login and opens the main screen. */
	protected static void nextLaunchLogsInByItself() {
		int logins = store().logins.size();
		launchFromTheLauncher();
		waitFor("the background login", () -> store().logins.size() > logins);
		mainScreenOpensAfterTheLogin();
	}

	/** The app opens the main screen a moment after it has taken the server's login answer: the clock runs until then. */
	protected static void mainScreenOpensAfterTheLogin() {
		waitFor("the main screen", () -> {
			idleFor(Duration.ofMillis(100));
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		nextScreen(MainActivity.class);
	}

	/** Drags a wheel up by the given number of rows, as a finger does. */
	protected static void dragWheelUp(View wheel, int rows) {
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		float row = ((WheelView) wheel).getSelectedView().getHeight();
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= rows; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000L * i, MotionEvent.ACTION_MOVE, x, y - i * row, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000L * rows + 1000, MotionEvent.ACTION_UP, x, y - rows * row, 0));
	}

	/**
	 * The birthday step: opens the picker the screen starts, drags the year wheel up by the given
	 * number of rows, saves, and hands the picker's answer back to the screen.
	 */
	protected static void pickBirthday(AppStartActivity start, int yearRowsUp) {
		click(start, R.id.register_birthday_text);
		Intent request = nextScreen(SelectBirthdayBottomActivity.class);
		SelectBirthdayBottomActivity picker = open(SelectBirthdayBottomActivity.class, request);
		dragWheelUp(picker.findViewById(R.id.year_view), yearRowsUp);
		click(picker, R.id.save_text);
		answer(start, request, picker);
	}

	/** The avatar step: "本地图片" in the menu, a photo from the gallery, then the crop. */
	protected static void pickAvatar(AppStartActivity start) throws IOException {
		click(start, R.id.select_photo_layout);
		pickPhotoAndCrop(start);
	}

	/** "本地图片" in the menu shown last, a photo from the gallery, then the crop. */
	protected static void pickPhotoAndCrop(Activity screen) throws IOException {
		pick(0);
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(File.createTempFile("photo", ".jpg")))));

		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		photo(new File(crop.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()));
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** A photo as the gallery, the camera or the crop leaves it. */
	protected static File photo(File file) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), jpeg());
		return file;
	}

	/** An incoming SMS as the phone broadcasts it (a GSM deliver PDU, UCS-2 text). */
	protected static void receiveSms(String text) {
		byte[] body = text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
		byte[] head = {0x00, 0x04, 0x08, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0x00, 0x08,
				0x52, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00, (byte) body.length};
		byte[] pdu = new byte[head.length + body.length];
		System.arraycopy(head, 0, pdu, 0, head.length);
		System.arraycopy(body, 0, pdu, head.length, body.length);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] {pdu});
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		waitFor("the SMS to be delivered", () -> true);
	}
}
