/*
 * Fills two process-wide HTML templates held in static fields: one for a book info block and one
 * for a cover page. Templates must be stored through the setters before building. While a template
 * is empty, its builder returns a single space. Placeholders are replaced by plain string
 * substitution, so every occurrence is replaced and absent placeholders are ignored.
 */
package com.baidu.bdreader.parser;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.bdreader.utils.DeviceUtils;

import eldara.business.reader.R;

public class CoverParser {
	/**
	 * These are static, so one template is shared by every caller in the process. An empty string
	 * means the template is not set.
	 */
	private static String infoTemplate = "";
	private static String coverTemplate = "";
	
	public static boolean hasInfoTemplate() {
		return !TextUtils.isEmpty(infoTemplate);
	}
	
	public static boolean hasCoverTemplate() {
		return !TextUtils.isEmpty(coverTemplate);
	}
	
	public static void setInfoTemplate(String infoTemplate) {
		CoverParser.infoTemplate = infoTemplate;
	}
	
	public static void setCoverTemplate(String coverTemplate) {
		CoverParser.coverTemplate = coverTemplate;
	}

	/**
	 * Each field has a label placeholder (0) and a value placeholder (1). A null or empty value
	 * blanks both, so that field vanishes from the output. An empty right instead gets a fixed
	 * filler string.
	 */
	public static String buildInfoText(String name, String author, String publisher, String isbn, String right) {
	    String content = " ";
		try {
			// Reading the static into a local keeps the emptiness check and the substitution on
			// the same template, even if a setter runs meanwhile.
			String localInfoTemplate = CoverParser.infoTemplate;
			if (TextUtils.isEmpty(localInfoTemplate)) {
                return content;
            }
			
			content = localInfoTemplate.replace("{{name0}}", TextUtils.isEmpty(name) ? "" : "\u4e66\u2000\u540d\uff1a ")
					.replace("{{name1}}", TextUtils.isEmpty(name) ? "" : name)
					.replace("{{author0}}", TextUtils.isEmpty(author) ? "" : "\u4f5c\u2000\u8005\uff1a ")
					.replace("{{author1}}", TextUtils.isEmpty(author) ? "" : author)
					.replace("{{Publish0}}", TextUtils.isEmpty(publisher) ? "" : "\u51fa\u7248\u793e\uff1a ")
					.replace("{{Publish1}}", TextUtils.isEmpty(publisher) ? "" : publisher)
					.replace("{{Number0}}", TextUtils.isEmpty(isbn) ? "" : "ISBN \uff1a ")
					.replace("{{Number1}}", TextUtils.isEmpty(isbn) ? "" : isbn)
					.replace("{{Right}}", TextUtils.isEmpty(right) ? "\u2000" : "" + right);
		} catch (Exception e) {
		}
		
		// If any replacement throws, the exception is swallowed and the initial single space is
		// returned.
		return content;
	}

	/***
	 * 构建封面html代码
	 * 
	 * @param context 上下文
	 * @param boxWidth  封面外框宽度
	 * @param boxHeight	封面外框高度
	 * @param logoWidth	封面中间logo宽度
	 * @param logoHeight 封面中间logo高度
	 * @param coverUrl 封面地址
	 */
	public static String buildCoverUrl(Context context, int boxWidth, int boxHeight, int logoWidth, int logoHeight, String coverUrl) {
        // Pixel sizes are turned into dp and truncated. For example, 720px at density 2.0 becomes
        // 360.
        String content = " ";
		try {
			String localCoverTemplate = CoverParser.coverTemplate;
			if (TextUtils.isEmpty(localCoverTemplate)) {
                return content;
            }
			
	        // 封面外框
			content = localCoverTemplate.replace("{{cover_w}}", "" + ((int)DeviceUtils.px2dp(context, boxWidth)))
		         .replace("{{cover_h}}", "" + ((int)DeviceUtils.px2dp(context, boxHeight)))
		         
		         // 屏幕logo宽、高
		         .replace("{{logo_w}}", "" + ((int)DeviceUtils.px2dp(context, logoWidth)))
		         .replace("{{logo_h}}", "" + ((int)DeviceUtils.px2dp(context, logoHeight)));
			
			// 设置封面图片src
			if (!TextUtils.isEmpty(coverUrl)) {
                // Without a cover URL, the template's default image name stays in place.
                content = content.replace("book_cover.jpg", coverUrl);
            }
			
			// The logo name is replaced with the drawable's numeric resource id, written as a
			// decimal string.
			content = content.replace("book_logo.jpg", "" + R.drawable.book_logo);
		    
		} catch (Exception e) {
		}
		
		return content;
	}
}
