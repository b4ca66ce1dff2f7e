/*
 * Lazily creates one shared instance that caches the default Typeface from FontManager on first
 * request and returns it afterwards.
 */
package com.baidu.bdreader.utils;

import android.content.Context;
import android.graphics.Typeface;

import uniform.ydcustom.utils.manager.FontManager;

public class TypefaceUtil {

	private static TypefaceUtil instance;

	private Typeface typeface;

	private TypefaceUtil() {

	}

	public static TypefaceUtil getInstance() {
		if (instance == null)
			instance = new TypefaceUtil();
		return instance;
	}

	public Typeface getTypeface(Context context) {
		// A null context returns null without filling the cache. Otherwise the context is unused.
		if (context == null)
			return null;
		if (typeface == null) {
			typeface = FontManager.getInstance().getDefaultTypeface();
		}
		return typeface;
	}
}
