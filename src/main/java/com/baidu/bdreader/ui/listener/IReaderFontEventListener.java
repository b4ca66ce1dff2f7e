/*
 * Font hooks for the reader: supply a string-to-string font map, refresh fonts, load a Typeface by
 * name, and hear of font changes.
 */
package com.baidu.bdreader.ui.listener;

import android.graphics.Typeface;

import com.baidu.bdreader.ui.BDReaderActivity;

import java.util.Map;

public interface IReaderFontEventListener {

    Map<String, String> getFontMap();

    void refreshFonts();

    Typeface loadTypeface(String name);

    void onFontChanged(BDReaderActivity act);
}
