package com.velnetix.yuai.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetix.yuai.AppTestBase;
import com.velnetix.yuai.R;
import com.velnetix.yuai.db.DB_MyUsers;
import com.velnetix.yuai.init.AppConfig;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.ui.activity.setting.SelectBirthdayBottomActivity;
import com.velnetix.yuai.ui.activity.user.AppStartActivity;
import com.velnetix.yuai.ui.view.whell.WheelView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

/** What a person does on the log-in screens: open a screen, type, click, read what is shown. */
public abstract class UserTestBase extends AppTestBase {

	/**
	 * Each test starts as a new install: the database helper, the session and the app's folder are
	 * statics that outlive an earlier test of the same class, so that test's login and avatar go.
	 */
	@Before
	public void forgetEarlierTestsLogin() {
		DB_MyUsers.deleteAllData();
		LoginUserSession.ResetLoginInfo();
		LoginUserSession.getInstance().cacheRecoveryRestData();
		new File(AppConfig.AVATAR_RECT_FILE).delete();
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Waits for the app to start its next screen (or another app's, e.g. the gallery) and gives its intent. */
	protected static Intent nextStarted() {
		AtomicReference<Intent> next = new AtomicReference<>();
		waitFor("the next screen to start", () -> {
			if (next.get() == null) {
				next.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			}
			return next.get() != null;
		});
		return next.get();
	}

	/** Waits for the app to start its next screen, checks which one it is and gives its intent. */
	protected static Intent nextScreen(Class<? extends Activity> expected) {
		Intent next = nextStarted();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The user the server logged in last. */
	protected static long lastLoginUserId() {
		synchronized (store()) {
			return (Long) store().logins.get(store().logins.size() - 1).get("userid");
		}
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		waitFor("the click to be handled", () -> true);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String title(Activity a) {
		return text(a, R.id.custom_titlebar_text);
	}

	protected static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForTitle(Activity a, String expected) {
		waitFor("the step " + expected, () -> expected.equals(title(a)));
	}

	protected static void waitForToast(String expected) {
		waitFor("the notice " + expected, () -> expected.equals(toast()));
	}

	/** The message of the dialog the app shows last (CustomizeDialogs). */
	protected static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.control_customize_dialog_text)).getText().toString();
	}

	/**
	 * The birthday step: opens the picker the screen starts, drags the year wheel up by the given
	 * number of rows, saves, and hands the picker's answer back to the screen.
	 */
	protected static void pickBirthday(AppStartActivity start, int yearRowsUp) {
		click(start, R.id.register_birthday_text);
		Intent request = nextScreen(SelectBirthdayBottomActivity.class);
		SelectBirthdayBottomActivity picker = open(SelectBirthdayBottomActivity.class, request);
		View years = picker.findViewById(R.id.year_view);
		float x = years.getWidth() / 2f, y = years.getHeight() / 2f;
		float row = ((WheelView) years).getSelectedView().getHeight();
		years.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= yearRowsUp; i++) {
			years.dispatchTouchEvent(MotionEvent.obtain(0, 1000L * i, MotionEvent.ACTION_MOVE, x, y - i * row, 0));
		}
		years.dispatchTouchEvent(MotionEvent.obtain(0, 1000L * yearRowsUp + 1000, MotionEvent.ACTION_UP, x, y - yearRowsUp * row, 0));
		click(picker, R.id.save_text);
		shadowOf(start).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The avatar step: "本地图片" in the menu, a photo from the gallery, then the crop. */
	protected static void pickAvatar(AppStartActivity start) throws IOException {
		click(start, R.id.select_photo_layout);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_menu_list)).performItemClick(null, 0, 0);
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = File.createTempFile("photo", ".jpg");
		writePhoto(photo);
		shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePhoto(new File(out.getPath()));
		shadowOf(start).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	private static void writePhoto(File file) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.MAGENTA);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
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
