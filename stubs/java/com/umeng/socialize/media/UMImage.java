// Stand-in for the Umeng social SDK, which can't be had here: an image to share; nothing is
// shared, so it is neither kept nor loaded.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String imageUrl) {
	}
}
