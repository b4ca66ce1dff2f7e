package com.baidu.yuedupro.base.playwindow;

import android.text.TextUtils;

import business.interfaces.BusinessTransfer;
import business.interfaces.IMediaPlayer;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Opens the player page (/mediaplayer/page) from outside an activity, as a new task.
 */
public class MediaPlayerImpl implements IMediaPlayer {

    @Override
    public void openPlayerView() {
        openPlayerView(BusinessTransfer.$().getVoiceController().getBookId());
    }

    @Override
    public void openPlayerView(String bookId) {
        openPlayerView(bookId, null);
    }

    @Override
    public void openPlayerView(String bookId, String chapterId) {
        Postcard postcard = ARouter.getInstance().build("/mediaplayer/page").withString("docId", bookId);
        if (!TextUtils.isEmpty(chapterId)) {
            postcard.withString("position", chapterId);
        }
        // Without a context ARouter starts the page from the application, in a new task.
        postcard.navigation();
    }
}
