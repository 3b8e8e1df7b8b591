package com.umeng.socialize.media;

/**
 * Stand-in for Umeng's social share SDK, which no registry serves: what one platform's share holds.
 */
public class BaseShareContent implements UMediaObject {
	private String mTitle;
	private String mShareContent;
	private UMImage mShareMedia;
	private String mTargetUrl;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getShareContent() {
		return mShareContent;
	}

	public void setShareContent(String text) {
		mShareContent = text;
	}

	public void setShareMedia(UMImage image) {
		mShareMedia = image;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}
}
