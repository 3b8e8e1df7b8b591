package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for Umeng's social share SDK, which no registry serves.
 */
public class WeiXinShareContent extends BaseShareContent {
}
