package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for Umeng's social share SDK, which no registry serves: an image to share, by its address.
 */
public class UMImage implements UMediaObject {
	private final String mAddress;

	public UMImage(Context context, String address) {
		mAddress = address;
	}

	public String getAddress() {
		return mAddress;
	}
}
