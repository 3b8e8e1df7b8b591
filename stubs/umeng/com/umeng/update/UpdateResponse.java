package com.umeng.update;

/**
 * Stand-in for Umeng's update SDK, which no registry serves: the version a check offers.
 */
public class UpdateResponse {
	/**
	 * Two fields only; Umeng's class carries more, such as hasUpdate.
	 */
	public String version;
	public String updateLog;
}
