package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

/**
 * Stand-in for Umeng's social share SDK, which no registry serves: keeps what is to be shared and hands it to
 * Android's own share sheet, as no platform's service can be reached here.
 */
public class UMSocialService {
	private String mShareContent;
	private UMediaObject mShareMedia;

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareContent(String text) {
		mShareContent = text;
	}

	public void setShareMedia(UMediaObject media) {
		mShareMedia = media;
	}

	public void postShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		if (listener != null) listener.onStart();
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		String text = mShareContent;
		if (mShareMedia instanceof BaseShareContent) {
			BaseShareContent content = (BaseShareContent) mShareMedia;
			send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
			text = content.getShareContent() + " " + content.getTargetUrl();
		}
		send.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, platform.toString()));
		// Reports status 200 as soon as the chooser opens, whether or not anything is shared;
		// Umeng's service reports after the platform answers.
		if (listener != null) listener.onComplete(platform, 200);
	}
}
