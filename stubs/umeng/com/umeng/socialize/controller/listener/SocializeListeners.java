package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for Umeng's social share SDK, which no registry serves: what a share reports to.
 */
public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		/**
		 * No SocializeEntity argument, unlike Umeng's three-argument callback.
		 */
		void onComplete(SHARE_MEDIA platform, int status);
	}
}
