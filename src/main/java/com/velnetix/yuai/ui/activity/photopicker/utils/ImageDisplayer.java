package com.velnetix.yuai.ui.activity.photopicker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.velnetix.yuai.AppContext;

import java.io.File;

/**
 * 本地图片显示: decodes a local picture (its thumbnail, or else the source file scaled down) off
 * the UI thread, keeps it in a memory cache and sets it on the ImageView, unless the view has
 * since been given another picture.
 */
public class ImageDisplayer {

	/** Longest side of a decoded picture in pixels, enough for a grid cell. */
	private static final int MAX_SIDE = 256;

	private static ImageDisplayer instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> cache;

	private ImageDisplayer(Context context) {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageDisplayer getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDisplayer(context);
		}
		return instance;
	}

	public void displayBmp(final ImageView imageView, final String thumbPath, final String sourcePath) {
		final String path = exists(thumbPath) ? thumbPath : sourcePath;
		if (TextUtils.isEmpty(path)) {
			imageView.setTag(null);
			imageView.setImageBitmap(null);
			return;
		}
		imageView.setTag(path);
		Bitmap cached = cache.get(path);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageBitmap(null);
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path);
				if (bitmap == null) {
					return;
				}
				cache.put(path, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A recycled cell may show another picture by now.
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static boolean exists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= MAX_SIDE && options.outHeight / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
