/*
 * Keeps one app-wide stack of page urls, with the newest at the end of a LinkedList, plus a
 * section type string. Callers push urls as pages open, pop or popTo to go back, and read
 * getCurrent to know what to show. The stack methods are synchronized on the instance, while the
 * type is a plain field.
 */
package com.brivilio.utils;

import java.util.LinkedList;

/**
 * The pages MainActivity shows, the current one on top, and the section type.
 */
public class AppUrlList {
	private static volatile AppUrlList mInstance;
	private final LinkedList<String> mUrls = new LinkedList<String>();
	private String mType = "";

	public static AppUrlList getInstance() {
		if (mInstance == null) {
			synchronized(AppUrlList.class) {
				if (mInstance == null) {
					mInstance = new AppUrlList();
				}
			}
		}
		return mInstance;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	/**
	 * Puts url on top, keeping at most limit pages.
	 */
	public synchronized void push(int limit, String url) {
		mUrls.addLast(url);
		while (mUrls.size() > limit) {
			mUrls.removeFirst();
		}
	}

	/**
	 * With mode 2, a url that is the top page but for its query replaces the top and gives 1 (the
	 * current screen shows it); else url is pushed and 2 is given (a new screen shows it).
	 */
	public synchronized int push(int limit, String url, int mode) {
		// Example: with top r.php?k=a and url r.php?k=b, page() gives r.php for both, so the top
		// is replaced and the size stays the same.
		if (mode == 2 && !mUrls.isEmpty() && page(mUrls.getLast()).equals(page(url))) {
			mUrls.set(mUrls.size() - 1, url);
			return 1;
		}
		push(limit, url);
		return 2;
	}

	/**
	 * Drops the pages above the newest one that matches regex; with none, the list stays.
	 */
	public synchronized void popTo(String regex) {
		int i = mUrls.size() - 1;
		while (i >= 0 && !mUrls.get(i).matches(regex)) {
			i--;
		}
		// i is the index of the newest match, so removing until the size is i + 1 leaves it on
		// top; an i of -1 skips the loop.
		while (i >= 0 && mUrls.size() > i + 1) {
			mUrls.removeLast();
		}
	}

	public synchronized String getCurrent() {
		return mUrls.peekLast();
	}

	public synchronized void pop() {
		mUrls.removeLast();
	}

	public synchronized int size() {
		return mUrls.size();
	}

	private static String page(String url) {
		int i = url.indexOf('?');
		return i < 0 ? url : url.substring(0, i);
	}
}
