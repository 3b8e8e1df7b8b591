package com.umeng.update;

/**
 * Stand-in for Umeng's update SDK, which no registry serves: what UmengUpdateAgent reports to.
 * status 0 offers a new version, 1 says there is none, 3 says the check timed out.
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int status, UpdateResponse info);
}
