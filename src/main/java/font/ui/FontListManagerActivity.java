/*
 * Lists every font from BDFontListManager through an adapter built with the flag false, keeps the
 * rows current through events, and opens FontDeleteManagerActivity from the title-right button.
 * initViews sets BDFontListManager.sEnabled, binds the views, loads the list, starts a sync, then
 * subscribes six event types for delivery on the UI thread; onDestroy clears the flag and
 * unsubscribes all six. Events either reload the whole list or find the matching entry by
 * mFontFamily and patch it in place. fontList is shared with the adapter and is changed only on
 * the UI thread.
 */
package font.ui;

import android.content.Intent;
import android.view.View;

import component.event.Event;
import component.event.EventDispatcher;
import component.event.EventHandler;

import font.adapter.FontListAdapter;
import font.entity.FontEntity;
import font.manager.BDFontListManager;

import java.util.ArrayList;
import java.util.List;

import uniform.custom.activity.BaseAppCompatActivity;
import uniform.custom.utils.YdProToastUtils;
import uniform.ydcustom.callback.ICallback;

import eldara.business.reader.R;

public class FontListManagerActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private FontListView fontListView;
    private FontListAdapter fontListAdapter;
    private List<FontEntity> fontList = new ArrayList<>();

    private View backButton;
    private View titleRightButton;

    @Override
    public Object getLayout() {
        return R.layout.activity_font_manager;
    }

    @Override
    protected void initViews(Intent intent) {
        // Set to true here and back to false in onDestroy, so it holds while this screen is alive.
        BDFontListManager.sEnabled = true;
        bindViews();
        loadFontList();

        // When the sync succeeds, loadFontList runs again, so the list first shows current data
        // and is then reloaded. A failed sync keeps the first load.
        observeFontChanges();

        // Delivery on the UiThread lets the handler touch views and fontList directly, without
        // runOnUiThread.
        EventDispatcher.getInstance().subscribe(33, eventHandler, EventDispatcher.PerformThread.UiThread);
        EventDispatcher.getInstance().subscribe(40, eventHandler, EventDispatcher.PerformThread.UiThread);
        EventDispatcher.getInstance().subscribe(35, eventHandler, EventDispatcher.PerformThread.UiThread);
        EventDispatcher.getInstance().subscribe(36, eventHandler, EventDispatcher.PerformThread.UiThread);
        EventDispatcher.getInstance().subscribe(37, eventHandler, EventDispatcher.PerformThread.UiThread);
        EventDispatcher.getInstance().subscribe(38, eventHandler, EventDispatcher.PerformThread.UiThread);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        BDFontListManager.sEnabled = false;
        EventDispatcher.getInstance().unsubscribe(33, eventHandler);
        EventDispatcher.getInstance().unsubscribe(40, eventHandler);
        EventDispatcher.getInstance().unsubscribe(35, eventHandler);
        EventDispatcher.getInstance().unsubscribe(36, eventHandler);
        EventDispatcher.getInstance().unsubscribe(37, eventHandler);
        EventDispatcher.getInstance().unsubscribe(38, eventHandler);
    }

    private EventHandler eventHandler = new EventHandler() {
        @Override
        public void onEvent(Event event) {
            if (event == null) {
                return;
            }

            // Types 33 and 40 reload the whole list. The other handled types carry a FontEntity in
            // the event data, which is matched against fontList by mFontFamily.
            if (event.getType() == 33) {
                loadFontList();
            } else if (event.getType() == 40) {
                loadFontList();
            } else if (event.getType() == 38) {
                // The first matching entry is marked downloaded and the adapter is notified, so
                // its row redraws with the use action. With no match, nothing is redrawn.
                FontEntity tempfont = (FontEntity) event.getData();
                if (tempfont != null) {
                    for (FontEntity font : fontList) {
                        if (font.mFontFamily.equals(tempfont.mFontFamily)) {
                            font.mLocalDownloadState = FontEntity.DOWNLOAD_STATE_ED;
                            fontListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }


            } else if (event.getType() == 35) {
                FontEntity tempfont = (FontEntity) event.getData();
                if (tempfont != null) {
                    for (FontEntity font : fontList) {
                        if (font.mFontFamily.equals(tempfont.mFontFamily)) {
                            // Copies the progress, marks the entry as downloading, and redraws
                            // only that row through refreshItem instead of notifying the adapter.
                            // Example: progress 60 makes the row show "60%".
                            font.mDownLoadProgress = tempfont.mDownLoadProgress;
                            font.mLocalDownloadState = FontEntity.DOWNLOAD_STATE_ING;
                            fontListView.refreshItem(font);
                            break;
                        }
                    }
                }
            } else if (event.getType() == 37) {
                FontEntity tempfont = (FontEntity) event.getData();
                if (tempfont != null) {
                    for (FontEntity font : fontList) {
                        if (font.mFontFamily.equals(tempfont.mFontFamily)) {
                            // The matching entry goes back to not downloaded, so its row offers
                            // download again. The adapter notification and toast below happen
                            // whenever the event carries a font, even if nothing matched.
                            font.mLocalDownloadState = FontEntity.DOWNLOAD_STATE_NO;
                            break;
                        }
                    }
                    fontListAdapter.notifyDataSetChanged();
                    YdProToastUtils.showToast(getString(R.string.font_download_error));
                }
            }
        }
    };


    private void bindViews() {
        fontListView = (FontListView) findViewById(R.id.font_list_view);
        // The flag is false here, unlike the true used by FontDeleteManagerActivity.
        fontListAdapter = new FontListAdapter(this, fontList, false);
        fontListView.setAdapter(fontListAdapter);
        backButton = findViewById(R.id.backbutton);
        backButton.setOnClickListener(this);
        titleRightButton = findViewById(R.id.title_right_btn_view_group);
        titleRightButton.setOnClickListener(this);
    }

    private void observeFontChanges() {
        BDFontListManager.getInstance().syncFontList(new ICallback() {
            @Override
            public void onSuccess(int i, Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadFontList();
                    }
                });
            }

            @Override
            public void onFail(int i, Object o) {

            }
        });
    }


    private void loadFontList() {
        BDFontListManager.getInstance().getFontList(new ICallback() {
            @Override
            public void onSuccess(int i, final Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result, like onFail, leaves both the list and the adapter as they
                        // were.
                        ArrayList<FontEntity> fonts = (ArrayList<FontEntity>) result;
                        if (fonts != null) {
                            fontList.clear();
                            fontList.addAll(fonts);
                            fontListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onFail(int i, Object o) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        } else if (view == titleRightButton) {
            // This activity stays subscribed while the delete screen is open, since unsubscribing
            // happens only in onDestroy.
            Intent intent = new Intent(this, FontDeleteManagerActivity.class);
            startActivity(intent);
        }
    }
}
