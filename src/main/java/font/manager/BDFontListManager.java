/*
 * Coordinates font actions for the reader: syncing the list, downloading, deleting and choosing a
 * font. Work that touches files is planned on the FunctionalThread IO queue. The persisted list is
 * handled by one shared BDFontModel, while FontManager handles the font files and registrations.
 * Results reach the UI as EventDispatcher events with numeric codes that carry the entity or the
 * family, or through the ICallback passed in.
 */
package font.manager;

import android.text.TextUtils;

import com.baidu.bdreader.helper.BDReaderPreferenceHelper;
import com.baidu.bdreader.ui.BDReaderActivity;

import component.event.Event;
import component.event.EventDispatcher;
import component.net.NetHelper;
import component.net.callback.DownloadProgressCallback;
import component.thread.FunctionalThread;
import component.toolkit.utils.App;

import font.entity.FontEntity;
import font.model.BDFontModel;

import java.util.ArrayList;

import reader.bdjson.manager.ReaderController;
import reader.helper.OpenBookHelper;

import uniform.ydcustom.callback.ICallback;
import uniform.ydcustom.configuration.ConfigureCenter;
import uniform.ydcustom.utils.manager.FontManager;

public class BDFontListManager {

    private static BDFontListManager sInstance;

    public static boolean sEnabled = false;

    /**
     * The only model instance here; every method reads and rewrites the same list file through it.
     */
    private BDFontModel mFontModel = new BDFontModel();

    private BDFontListManager() {

    }

    public static BDFontListManager getInstance() {
        if (sInstance == null) {
            sInstance = new BDFontListManager();
        }
        return sInstance;
    }

    /**
     * Runs the server sync on the IO thread; the callback results come from
     * BDFontModel.syncFromServer.
     */
    public void syncFontList(ICallback callback) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                mFontModel.syncFromServer(callback);
            }
        }).onIO().execute();
    }

    //删除字体
    public void deleteFont(FontEntity item, ICallback callback) {

        // A null item does nothing, and the callback is never called.
        if(item != null) {
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    // The font is unregistered and its file removed before the stored state is
                    // reset. Event 33 goes out only after the list file has been rewritten, so
                    // listeners that reload the list see the font as not downloaded.
                    FontManager.getInstance().deleteFont(item.mFontFamily);
                    FontManager.getInstance().deleteFontFile(item.mFontFamily);
                    mFontModel.updateDownloadState(item.mFontFamily,FontEntity.DOWNLOAD_STATE_NO);
                    Event event = new Event(33, null);
                    EventDispatcher.getInstance().publish(event);
					if(callback != null) {
						callback.onSuccess(0, null);
					}
                }
            }).onIO().execute();
        }
    }

    /**
     * Downloads the font file into the fonts directory. Progress goes out as event 35, the end as
     * 38 then 34 (relayout), a failure as 37; each carries the entity.
     */
    public void downloadFont(final FontEntity item) {
        // Without a URL or a file name there is nothing to fetch or to name the file by, so the
        // call returns without any event.
        if (item == null || TextUtils.isEmpty(item.mDownloadUrl) || TextUtils.isEmpty(item.mFileName)) {
            return;
        }
        NetHelper.getInstance().newDownloadRequest()
                .url(item.mDownloadUrl)
                .saveDir(ConfigureCenter.fontsDirPath)
                .fileName(item.mFileName)
                .build()
                .download(new DownloadProgressCallback() {
                    @Override
                    public void onProgress(long progress, long total, long speed) {
                        // A zero or unknown total is skipped to avoid dividing by zero. For
                        // example, progress 512 of total 2048 gives 512*100/2048 = 25. The
                        // multiplication is done in long, so large files do not overflow before
                        // the division.
                        if (total > 0) {
                            item.mDownLoadProgress = (int) (progress * 100 / total);
                            EventDispatcher.getInstance().publish(new Event(35, item));
                        }
                    }

                    @Override
                    public void onComplete() {
                        // The completion work rewrites the list file and reloads fonts, so it is
                        // moved onto the IO thread.
                        FunctionalThread.getInstance().plan(new Runnable() {
                            @Override
                            public void run() {
                                item.mLocalDownloadState = FontEntity.DOWNLOAD_STATE_ED;
                                mFontModel.updateDownloadState(item.mFontFamily, FontEntity.DOWNLOAD_STATE_ED);
                                // Fonts are reloaded before events 38 and 34 are published, so
                                // listeners can already use the new family.
                                FontManager.getInstance().loadFonts();
                                EventDispatcher.getInstance().publish(new Event(38, item));
                                EventDispatcher.getInstance().publish(new Event(34, item));
                            }
                        }).onIO().execute();
                    }

                    @Override
                    public void onFail(Exception e) {
                        // Only the in-memory entity is reset; the persisted state is left as it
                        // was.
                        item.mLocalDownloadState = FontEntity.DOWNLOAD_STATE_NO;
                        EventDispatcher.getInstance().publish(new Event(37, item));
                    }
                });
    }

    //取消字体下载
    public void cancelDownload(final FontEntity item) {
        if(item != null) {
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {

                }
            }).onIO().execute();
        }
    }

    /**
     * Selecting a font does nothing for a null item or an empty family.
     */
    public void useFont(FontEntity item){

        if(item != null && !TextUtils.isEmpty(item.mFontFamily)) {
            // The stored family falls back to "DEFAULT" when none has been saved.
            String fontFamily = BDReaderPreferenceHelper.getInstance(App.getInstance().appContext)
                            .getString("bdreader_font_family", "DEFAULT");

            // The title is saved even when the family is already current; a null title is stored
            // as the text "null".
            FontManager.getInstance().saveFontNormalName(""+item.mFontTitle);
            // The preference write, event 40 and the reader refresh happen only when the chosen
            // family differs from the stored one.
            if(!item.mFontFamily.equals(fontFamily)) {
                BDReaderPreferenceHelper.getInstance(App.getInstance().appContext).putString("bdreader_font_family", item.mFontFamily);
                BDFontListManager.getInstance().notifyFontChanged(item.mFontFamily);

                // With no reader owner recorded, there is no open reader to refresh.
                if (!TextUtils.isEmpty(OpenBookHelper.readerOwnerClassName)) {
                    BDReaderActivity readerActivity = null;
                    // The reader is refreshed only when readerOwnerClassName equals the
                    // ReaderController class name and its activity is not finishing.
                    if (ReaderController.class.getName().equals(OpenBookHelper.readerOwnerClassName)) {
                        readerActivity = ReaderController.getInstance().getActivity();
                    }
                    if (readerActivity != null && !readerActivity.isFinishing()) {
                        readerActivity.refreshAfterSettings();
                    }
                }
            }
        }
    }

    public void notifyFontChanged(String fontFamily){
        if(!TextUtils.isEmpty(fontFamily)) {
            Event event = new Event(40, fontFamily);
            EventDispatcher.getInstance().publish(event);
        }
    }

    /**
     * Loads the persisted or default list on the IO thread and passes it to callback.onSuccess,
     * already sorted by mSort.
     */
    public void getFontList(ICallback callback){

        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                ArrayList<FontEntity> list = mFontModel.loadLocalFonts();
                if(list != null) {
                    if (callback != null) {
                        callback.onSuccess(0,list);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(0,null);
                    }
                }
            }
        }).onIO().execute();
    }
}
