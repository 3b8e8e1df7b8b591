package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for Umeng's social share SDK, which no registry serves: an image to share, by its
 * address. The share sheet gets text only, so the image is not sent.
 */
public class UMImage implements UMediaObject {

	/**
	 * Both arguments are dropped here; Umeng's UMImage keeps the address to fetch the picture.
	 */
	public UMImage(Context context, String address) {
	}
}
