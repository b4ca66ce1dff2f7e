/*
 * A web page screen reached through the router path /webview/hybrid. Its launch settings arrive as
 * intent extras and reach the base web activity through the getRouter overrides. initViews fills
 * the fields before the base setup runs. The bridge method answers page requests about whether a
 * book is already on the shelf.
 */
package com.baidu.eldara.base.webview;

import android.content.Intent;

import business.interfaces.BusinessTransfer;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;

import component.thread.FunctionalThread;

import service.extension.web.BaseWebActivity;
import service.extension.web.panel.EldaRaBridge2View;

@Route(path = "/webview/hybrid")
public class HybridWebActivity extends BaseWebActivity implements EldaRaBridge2View {

    private String TAG = "HybridWebActivity";

    /**
     * These fields are filled by ARouter injection in initViews, using the extra named in each
     * annotation, or the field name when the annotation gives none.
     */
    @Autowired protected String url;
    @Autowired(name = "refresh") protected boolean needRefresh;
    @Autowired(name = "login") protected boolean needLogin;
    @Autowired(name = "share") protected boolean needShare;
    @Autowired protected String title;
    @Autowired(name = "hideheader") protected boolean hideHeader = false;

    @Override protected String getRouterTitle() {
        return title;
    }

    @Override protected boolean getRouterIsShare() {
        return needShare;
    }

    @Override protected boolean getRouterNeedLogin() {
        return needLogin;
    }

    @Override protected boolean getRouterHideHeader() {
        return hideHeader;
    }

    @Override protected boolean getRouterNeedRefresh() {
        return needRefresh;
    }

    @Override protected String getRouterUrl() {
        return url;
    }

    @Override protected void initViews(Intent intent) {
        // Injection must run before super.initViews, so any getRouter value read during base setup
        // already reflects the intent.
        ARouter.getInstance().inject(this);
        super.initViews(intent);
    }

    @Override
    protected boolean isSlide() {
        return true;
    }

    @Override
    public void getBookStatusInShelf(String callbackId, final String callbackFunction, JSONObject jsonObject) {
        final String docId = jsonObject.getString("docId");

        // The shelf lookup runs as a FunctionalThread task rather than on the calling thread. The
        // answer goes back to the page through onJsCallback with the same callbackId and function
        // name.
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override public void run() {
                boolean isAdd = BusinessTransfer.$().getAction().isAdded(docId);
                onJsCallback(callbackId, callbackFunction, getResponseStatus(isAdd));
            }
        }).start();
    }
}
