package com.umeng.socialize.media;

/**
 * Stand-in for Umeng's social share SDK, which no registry serves.
 */
public class QQShareContent extends BaseShareContent {
}
