/*
 * Dialog that fills ImageViews in its layout from URLs registered by view id. Callers chain
 * putImage or putImageWithSecondary on an instance from create. initView later loads each
 * registered URL, through ImageDisplayer, into the view with that id, so registrations must happen
 * before initView runs.
 */
package com.baidu.yuedupro.main.presentation.view.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import component.imageload.api.ImageDisplayer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import uniform.custom.widget.CustomExtraDialog;

public class WapDataDialog extends CustomExtraDialog<WapDataDialog> {

    /**
     * key : id,value : url
     */
    private HashMap<Integer, String> imageUrls = new LinkedHashMap<>();
    /**
     * Holds secondary URLs keyed by the same view id, stored only when the secondary is non-null.
     */
    private HashMap<Integer, String> secondaryUrls = new LinkedHashMap<>();

    public WapDataDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        super.initView();
        // LinkedHashMap keeps insertion order, so images start loading in the order they were put.
        // Putting an id again replaces its URL but keeps its first position.
        for (Map.Entry<Integer, String> m : imageUrls.entrySet()) {
            loadImage(m.getKey(), m.getValue());
        }
    }

    public WapDataDialog putImage(int id, String url) {
        return putImageWithSecondary(id, url, null);
    }

    public WapDataDialog putImageWithSecondary(int id, String url, String secondary) {
        if (secondary != null) {
            secondaryUrls.put(id, secondary);
        }
        imageUrls.put(id, url);
        return this;
    }

    private void loadImage(int id, String url) {
        // Ids that are missing or not ImageViews are skipped silently.
        View v = findView(id);
        if (v instanceof ImageView) {
            ImageDisplayer.with(context).load(url).into((ImageView) v);
        }
    }

    public static WapDataDialog create(Context context) {
        return new WapDataDialog(context);
    }
}
