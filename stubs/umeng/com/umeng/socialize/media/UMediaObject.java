package com.umeng.socialize.media;

/**
 * Stand-in for Umeng's social share SDK, which no registry serves: what a share service takes as its media.
 */
public interface UMediaObject {
}
