/*
 * Loads images through the shared Universal Image Loader instance. It either crops the loaded
 * bitmap to a round shape before setting it on an ImageView, or displays it with a fallback head
 * icon.
 */
package com.velnetix.yuai.net;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.common.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * ImageLoader 图片加载工具
 */
public class ImageLoaderUtils {

	/**
	 * The loader fetches the bitmap and the listener sets the rounded copy on the view. The view
	 * is left unchanged when ImageUtils.toRoundBitmap returns null.
	 */
	public static void loadImageToRound(String loadImageUrl, final ImageView image) {
		ImageLoader.getInstance().loadImage(loadImageUrl,new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					Bitmap roundBm = ImageUtils.toRoundBitmap(loadedImage);
					if(roundBm != null){
						image.setImageBitmap(roundBm);
					}
				}
			});
	}

	/**
	 * Same as the other overload, but the loader is asked for a bitmap sized to width by height
	 * before it is rounded.
	 */
	public static void loadImageToRound(String loadImageUrl, int width, int height, final ImageView image) {
		ImageSize mImageSize = new ImageSize(width, height);
		ImageLoader.getInstance().loadImage(loadImageUrl,mImageSize,new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					Bitmap roundBm = ImageUtils.toRoundBitmap(loadedImage);
					if(roundBm != null){
						image.setImageBitmap(roundBm);
					}
				}
			});
	}
	

	/**
	 * Caches the bitmap in memory and decodes it as RGB_565. Uses default_userhead_icon when
	 * loading fails.
	 */
	public static void loadImageByDisplayOptions(String loadImageUrl,ImageView image) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().
				showImageOnFail(R.drawable.default_userhead_icon).
				cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).
				build();
		ImageLoader.getInstance().displayImage(loadImageUrl,image,options);
	}
}
