package com.velnetix.yuai.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.velnetix.yuai.R;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.setting.ConfirmHeadActivity;
import com.velnetix.yuai.ui.activity.setting.TakeCertificationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Getting my avatar certified. */
public class CertificationTest extends ProfileTestBase {

	@Test
	public void aPhotoFromTheCameraIsCroppedConfirmedAndUploaded() throws Exception {
		Store.User me = loggedIn("Ming", 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the camera needs the SD card
		TakeCertificationActivity take = open(TakeCertificationActivity.class);
		click(take, R.id.certification_now);
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		photo(new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()));
		shadowOf(take).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(take).receiveResult(crop, Activity.RESULT_OK, new Intent());

		ConfirmHeadActivity confirm = open(ConfirmHeadActivity.class, nextScreen(ConfirmHeadActivity.class));
		click(confirm, R.id.head_submit);
		waitForToast("上传成功,等待后台审核");
		assertTrue(confirm.isFinishing());
		assertEquals(1, me.auth);
		File sent = new File(FileManager.getInitModelFullDir(FileManager.FileType.Image, "avatar_take_certification.jpg"));
		try (InputStream served = new URL(me.authPhoto).openStream()) {
			assertArrayEquals(Files.readAllBytes(sent.toPath()), served.readAllBytes());
		}
	}

	@Test
	public void aCancelledCropConfirmsNothingAndAnUnreadablePhotoIsNotUploaded() throws Exception {
		Store.User me = loggedIn("Ming", 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TakeCertificationActivity take = open(TakeCertificationActivity.class);
		click(take, R.id.certification_now);
		Intent camera = nextStarted();
		File shot = new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
		Files.write(shot.toPath(), "not a picture".getBytes());
		shadowOf(take).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(take).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		new File(FileManager.getInitModelFullDir(FileManager.FileType.Image, "avatar_take_certification.jpg")).delete();
		ConfirmHeadActivity confirm = open(ConfirmHeadActivity.class);
		assertEquals("头像是空的", toast());
		click(confirm, R.id.head_submit);
		waitForToast("没有头像");
		assertFalse(confirm.isFinishing());
		assertEquals(0, me.auth);
	}
}
