/*
 * Holds two process-wide listeners in static fields and routes font requests through them.
 * getTypeface and getFontMap delegate to the event listener, and notifyFontDownload forwards to
 * the download listener. Without a listener, calls fall back to Typeface.DEFAULT, a null map or no
 * action, and reset clears both.
 */
package com.baidu.bdreader.utils;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.baidu.bdreader.ui.listener.IBDReaderFontDownloadListener;
import com.baidu.bdreader.ui.listener.IReaderFontEventListener;

import java.util.Map;

public class FontUtil {
	private static IReaderFontEventListener fontEventListener;
	private static IBDReaderFontDownloadListener fontDownloadListener;

	public static void reset() {
        fontEventListener = null;
        fontDownloadListener = null;
	}

	public static void setFontDownloadListener(IBDReaderFontDownloadListener listener) {
	    fontDownloadListener = listener;
	}

	public static Typeface getTypeface(String typefaceName) {

		Typeface face = Typeface.DEFAULT;
		
		// Null, empty and "DEFAULT" give Typeface.DEFAULT, and "DEFAULT_BOLD" gives the built-in
		// bold face. Any other name is resolved by the event listener.
		if(!TextUtils.isEmpty(typefaceName) && !typefaceName.equals("DEFAULT")){
            if (typefaceName.equals("DEFAULT_BOLD")) {
                face = Typeface.DEFAULT_BOLD;
            } else {
                if (null == fontEventListener) {
                    face = Typeface.DEFAULT;
                } else {
                    face = fontEventListener.loadTypeface(typefaceName);
                }
            }

        }
		return face;
	}
	
	public static Map<String, String> getFontMap(){
		if(null == fontEventListener){
			return null;
		}else{
			return fontEventListener.getFontMap();
		}
	}

	public static void notifyFontDownload() {
	    if (null != fontDownloadListener) {
	        fontDownloadListener.onDownloadFinished();
	    }
	}

    public static void setFontEventListener(IReaderFontEventListener iReaderFontEventListener) {
		fontEventListener = iReaderFontEventListener;
	}
}
