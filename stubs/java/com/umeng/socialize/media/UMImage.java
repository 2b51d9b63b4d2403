// Stand-in for the Umeng social SDK, which can't be had here: an image to share, kept by its URL
// and never loaded.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String imageUrl;

	public UMImage(Context context, String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
