package com.velnetix.yuai.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.net.utils.ImageDownloadUtils;
import com.prirabex.voicegames.webapi.ProcolApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * 图片工具类。网络图片缓存在 FileManager 的 Image 目录, 文件名为 NetworkUtils.getNetUrlNameBy(url);
 * 取图方法在已缓存时返回图片, 否则开始下载并返回 null, 下载成功后回调。
 */
public class ImageUtils {

	/** 各尺寸类型解码后的最长边(像素) */
	private static final int SIZE_SMALL_HEAD = 160;
	private static final int SIZE_HEAD = 480;
	private static final int SIZE_BIG_HEAD = 720;
	private static final int SIZE_MAX_BIG_ZOOM = 2048;
	/** 上传前压缩的最长边(像素) */
	private static final int SIZE_REVISION = 640;
	/** 速配时随机头像的数量(每种性别) */
	private static final int RANDOM_HEAD_COUNT = 8;

	private static final Random random = new Random();

	public static Bitmap getSmallHeadBitmap(String url, FastCallBack callBack) {
		return getCachedBitmap(url, SIZE_SMALL_HEAD, callBack);
	}

	public static Bitmap getHeadBitmapByUrl(String url, FastCallBack callBack) {
		return getCachedBitmap(url, SIZE_HEAD, callBack);
	}

	public static Bitmap getBigHeadBitmap(String url, FastCallBack callBack) {
		return getCachedBitmap(url, SIZE_BIG_HEAD, callBack);
	}

	public static Bitmap getMaxBigZoomBitmap(String url, FastCallBack callBack) {
		return getCachedBitmap(url, SIZE_MAX_BIG_ZOOM, callBack);
	}

	/** 速配随机头像: 已下载则返回图片, 否则开始下载并返回 null */
	public static Bitmap getBitMapImage(String url, int sexType) {
		return getCachedBitmap(url, SIZE_HEAD, null);
	}

	private static Bitmap getCachedBitmap(String url, int maxSide, FastCallBack callBack) {
		if (StringUtils.stringEmpty(url)) {
			return null;
		}
		String fileName = NetworkUtils.getNetUrlNameBy(url);
		if (FileManager.checkFileIsExists(FileManager.FileType.Image, fileName)) {
			Bitmap bitmap = decodeFile(FileManager.getInitModelFullDir(FileManager.FileType.Image, fileName), maxSide);
			if (bitmap != null) {
				return bitmap;
			}
		}
		ImageDownloadUtils.downloadUserHead(FileManager.FileType.Image, url, fileName, callBack);
		return null;
	}

	/** 按最长边缩小解码文件 */
	private static Bitmap decodeFile(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxSide);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int computeSampleSize(int width, int height, int maxSide) {
		int sampleSize = 1;
		int longSide = Math.max(width, height);
		while (longSide / sampleSize > maxSide) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/** 随机的男性头像地址 */
	public static String RandomGenerationMale() {
		return randomHeadUrl("male");
	}

	/** 随机的女性头像地址 */
	public static String RandomGenerationFemale() {
		return randomHeadUrl("female");
	}

	/** 随机的头像地址(不限性别) */
	public static String RandomGeneration() {
		return randomHeadUrl(random.nextBoolean() ? "male" : "female");
	}

	/** 服务器文件目录下的 randomhead_{male|female}_{1..8}.jpg */
	private static String randomHeadUrl(String sex) {
		int index = random.nextInt(RANDOM_HEAD_COUNT) + 1;
		String apiUrl = ProcolApi.getInstance().getHttpUrl();
		String serverUrl = apiUrl.substring(0, apiUrl.lastIndexOf('/'));
		return serverUrl + "/files/randomhead_" + sex + "_" + index + ".jpg";
	}

	/** 裁成圆形 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.min(width, height);
		if (side <= 0) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF dst = new RectF(0, 0, side, side);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(dst, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		Rect src = new Rect(left, top, left + side, top + side);
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/** 模糊(用于背景), radius 为模糊半径 */
	public static Bitmap fastblur(Context context, Bitmap bitmap, int radius) {
		return blur(bitmap, 4, Math.max(1, radius / 4));
	}

	/** 相册上锁照片的模糊效果 */
	public static Bitmap alumbGalleryFastblur(Context context, Bitmap bitmap) {
		return blur(bitmap, 4, 6);
	}

	/** 缩小 scale 倍后做三次盒式模糊(近似高斯模糊) */
	private static Bitmap blur(Bitmap source, int scale, int radius) {
		if (source == null || source.isRecycled()) {
			return null;
		}
		int width = Math.max(1, source.getWidth() / scale);
		int height = Math.max(1, source.getHeight() / scale);
		Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] buffer = new int[pixels.length];
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, buffer, width, height, radius, true);
			boxBlur(buffer, pixels, width, height, radius, false);
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/** 一维盒式模糊, horizontal 为 true 时按行, 否则按列 */
	private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
		int lines = horizontal ? height : width;
		int length = horizontal ? width : height;
		for (int line = 0; line < lines; line++) {
			long a = 0, r = 0, g = 0, b = 0;
			// 窗口 [i - radius, i + radius], 超出边界的取边缘像素
			for (int k = -radius; k <= radius; k++) {
				int p = in[index(line, clamp(k, length), width, horizontal)];
				a += (p >>> 24); r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			int window = 2 * radius + 1;
			for (int i = 0; i < length; i++) {
				out[index(line, i, width, horizontal)] = ((int) (a / window) << 24) | ((int) (r / window) << 16)
						| ((int) (g / window) << 8) | (int) (b / window);
				int pOut = in[index(line, clamp(i - radius, length), width, horizontal)];
				int pIn = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
				a += (pIn >>> 24) - (pOut >>> 24);
				r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}

	private static int index(int line, int i, int width, boolean horizontal) {
		return horizontal ? line * width + i : i * width + line;
	}

	/** 聊天背景: 从中间裁出竖向 9:16 的区域 */
	public static Bitmap squareToRectangleBitmapByChatting(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int cropWidth = Math.min(width, height * 9 / 16);
		int cropHeight = Math.min(height, width * 16 / 9);
		if (cropWidth <= 0 || cropHeight <= 0) {
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
	}

	/** 解码本地图片, 缩小到适合上传的尺寸 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		if (StringUtils.stringEmpty(path)) {
			throw new FileNotFoundException("empty path");
		}
		if (!new File(path).exists()) {
			throw new FileNotFoundException(path);
		}
		return decodeFile(path, SIZE_REVISION);
	}

	/** 由 Uri 解码图片, 最长边不超过 maxSize */
	public static Bitmap decodeUriAsBitmap(Context context, Uri uri, int maxSize) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxSize);
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 从相册选图 */
	public static void selectImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** 拍照, 照片保存到 outUri */
	public static void takePhoto(Activity activity, int requestCode, Uri outUri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		activity.startActivityForResult(intent, requestCode);
	}

	/** 裁剪图片, 结果保存到 outUri */
	public static void startPhotoZoom(Activity activity, Uri uri, int outputX, int outputY, Uri outUri,
			int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, requestCode);
	}
}
