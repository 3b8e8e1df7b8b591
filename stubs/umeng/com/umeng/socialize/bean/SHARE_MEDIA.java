package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng's social share SDK, which no registry serves: the platforms a share goes to.
 */
public enum SHARE_MEDIA {
	/**
	 * Only six platforms here; Umeng's own enum lists many more.
	 */
	WEIXIN_CIRCLE, SINA, QZONE, QQ, WEIXIN, TENCENT
}
