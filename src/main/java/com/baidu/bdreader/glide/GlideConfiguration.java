/*
 * Glide module built on the OkHttp integration module, so registerComponents keeps OkHttp as the
 * network loader. applyOptions decodes bitmaps as RGB_565 and gives Glide a 50 MB LRU disk cache
 * in the "thumbs" folder under ConfigureCenter.glideDirPath.
 */
package com.baidu.bdreader.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import java.io.File;

import uniform.ydcustom.configuration.ConfigureCenter;

public class GlideConfiguration extends OkHttpGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide) {
        super.registerComponents(context, glide);
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory but
        // dropping alpha.
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);

        // 50 * 1024 * 1024 = 52,428,800 bytes.
        final int diskSize = 50 * 1024 * 1024;

        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                File cacheLocation = new File(ConfigureCenter.glideDirPath,
                		"thumbs");

                // Creates the folder if it is absent; the factory runs only when Glide first needs
                // its disk cache.
                cacheLocation.mkdirs();

                return DiskLruCacheWrapper.get(cacheLocation, diskSize);
            }
        });
    }
}
