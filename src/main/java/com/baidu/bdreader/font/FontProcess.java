/*
 * Measures how a string renders in a chosen font and returns a FontGlyphInfo holding the ink width
 * and height, the left and right side bearings and the line height. getGlyphInfo, buildGlyphInfo
 * and measureWidthWithFont set up their own Paint on each call. initPaint instead fills one static
 * Paint, which measureGlyphInfo and measureWidth then read, so initPaint has to run before either
 * of those. Each entry point that takes an int size multiplies it by 100 before measuring, so its
 * results come back at 100 times that size.
 */
package com.baidu.bdreader.font;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.baidu.bdreader.entity.FontGlyphInfo;
import com.baidu.bdreader.utils.FontUtil;

public class FontProcess { 
	/**
	 * Set only by initPaint and null until then, so measureGlyphInfo and measureWidth need
	 * initPaint to have run first.
	 */
	private static Paint paint;

	public static FontGlyphInfo getGlyphInfo(String fontPath, int fontType, int textSize, String str) {
		Typeface typefaceSource = FontUtil.getTypeface(fontPath);

		Typeface typefaceRaw = Typeface.create(typefaceSource, fontType);

		// The size is scaled before measuring, e.g. 16 becomes 1600, so every metric returned is
		// 100 times the size of the 16 px text.
		return buildGlyphInfo(typefaceRaw, textSize * 100, str);
	}

	public static FontGlyphInfo buildGlyphInfo(Typeface typeFaceRaw, float textSize, String str) {
		FontGlyphInfo glyphInfo = new FontGlyphInfo();

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setTextSize(textSize);
		paint.setTypeface(typeFaceRaw);

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();

		// Rect实际字符大小 绘画时的相对距离
		Rect rect = new Rect();
		// The bounds are the ink box relative to the drawing origin on the baseline, so left is
		// the left bearing and top is negative for ink above the baseline.
		paint.getTextBounds(str, 0, str.length(), rect);

		glyphInfo.setWidth(rect.right - rect.left);
		glyphInfo.setHeight(rect.bottom - rect.top);
		
		float width = paint.measureText(str);
		glyphInfo.setLeftSpace(rect.left);
		// Right space is the advance width minus the ink's right edge, e.g. an advance of 1000.7
		// (truncated to 1000) and rect.right of 950 gives 50.
		glyphInfo.setRightSpace(Float.valueOf(width).intValue() - rect.right);
		// Ascent is negative, so descent minus ascent is the full line height, e.g. 300 - (-1200)
		// = 1500.
		glyphInfo.setExtra(Float.valueOf((fontMetrics.descent - fontMetrics.ascent)).intValue());
		glyphInfo.setCode(str);

		return glyphInfo;
	}

	public static void initPaint(String fontPath, int fontType, int textSize) {
		Typeface typefaceSource = FontUtil.getTypeface(fontPath);

		Typeface typefaceRaw = Typeface.create(typefaceSource, fontType);
		
		paint = new Paint();
		paint.setTypeface(typefaceRaw);
		paint.setTextSize(textSize * 100);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
	}
	
	/**
	 * Same calculation as buildGlyphInfo, but using the shared Paint from initPaint instead of a
	 * new one.
	 */
	public static FontGlyphInfo measureGlyphInfo(String str) {		
		FontGlyphInfo glyphInfo = new FontGlyphInfo();
			
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();

		// Rect实际字符大小 绘画时的相对距离
		Rect rect = new Rect();
		paint.getTextBounds(str, 0, str.length(), rect);

		glyphInfo.setWidth(rect.right - rect.left);
		glyphInfo.setHeight(rect.bottom - rect.top);
		
		float width = paint.measureText(str);
		glyphInfo.setLeftSpace(rect.left);
		glyphInfo.setRightSpace(Float.valueOf(width).intValue() - rect.right);
		glyphInfo.setExtra(Float.valueOf((fontMetrics.descent - fontMetrics.ascent)).intValue());
		glyphInfo.setCode(str);

		return glyphInfo;
	}
	public static int measureWidth(String text) {
		return Float.valueOf(paint.measureText(text)).intValue();
	}
	
	/**
	 * Uses a local Paint, so it leaves the shared one from initPaint untouched.
	 */
	public static int measureWidthWithFont(String fontPath, int fontType,
			int textSize, String str) {
		Typeface typefaceSource = FontUtil.getTypeface(fontPath);

		Typeface typefaceRaw = Typeface.create(typefaceSource, fontType);
		Paint paint = new Paint();
		paint.setTypeface(typefaceRaw);
		paint.setTextSize(textSize * 100);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		return Float.valueOf(paint.measureText(str)).intValue();
	}
}
