/*
 * Callers read the public fields directly; all are final and set only by the constructor, and
 * progressDrawable is the same Drawable instance for every reader.
 */
package com.brivilio.zuowen;

import android.graphics.drawable.Drawable;

/**
 * What App.getConfig gives for a section type: its home page, title, colour resource and progress
 * drawable.
 */
public class TypeConfig {
	public final String type;
	public final String url;
	public final String title;
	public final int color;
	public final Drawable progressDrawable;

	public TypeConfig(String type, String url, String title, int color, Drawable progressDrawable) {
		this.type = type;
		this.url = url;
		this.title = title;
		this.color = color;
		this.progressDrawable = progressDrawable;
	}
}
