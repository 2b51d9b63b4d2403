package com.velnetix.yuai;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/** Pictures on the device, saved through MediaStore as a camera or another app saves them. */
public final class DeviceImages {

	private static final AtomicInteger count = new AtomicInteger();

	private DeviceImages() {
	}

	/** Saves a JPEG picture into a top folder of the shared storage (its bucket: DCIM, Pictures) and gives its content URI. */
	public static Uri add(String bucket) throws IOException {
		int n = count.incrementAndGet();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + n + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.RELATIVE_PATH, bucket + "/");
		values.put(MediaStore.Images.Media.BUCKET_ID, bucket.hashCode()); // a device's provider fills it from the path
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40 * n % 256, 120, 200));
		File file;
		try (Cursor c = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			file = new File(c.getString(0));
		}
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return uri;
	}
}
