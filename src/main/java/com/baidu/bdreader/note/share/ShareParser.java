/*
 * Maps four fixed path names to bundled drawable resources and decodes the one asked for. Any
 * other name returns null, which drawElement treats as nothing to draw.
 */
package com.baidu.bdreader.note.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import eldara.business.reader.R;

/**
 * 分享文件解析类
 */
public class ShareParser {

    /**
     * 加载bitmap，
     * 通过path和context参数，即可判断加载哪个bitmap
     * @param context
     * @param path  bitmap路径
     * @param sourceDensity
     * @return
     */
    public static Bitmap loadShareBitmap(Context context, String path, int sourceDensity) {
        // -1 marks a name that matched none of the four cases. Matching uses equals, so it is
        // exact and case-sensitive.
        int identifior = -1;

        // 判断所要加载的位图
        if (path.equals("notebg")) {
            identifior = R.drawable.bdreader_note_share_bg;
        } else if (path.equals("bookbg")) {
            identifior = R.drawable.bdreader_content_share_bg;
        } else if (path.equals("baiduyuedu")) {
            identifior = R.drawable.bdreader_logo;
        } else if (path.equals("leftmark")) {
            identifior = R.drawable.left_mark;
        }

        if (identifior == -1) {
            return null;
        }
        // Each call decodes a new bitmap from resources, and the caller must recycle it.
        return BitmapFactory.decodeResource(context.getResources(), identifior);
    }

}
