/*
 * Shows only the fonts whose local download state is DOWNLOAD_STATE_ED, lists them through a
 * FontListAdapter built with its flag set to true, and switches to an empty view when none are
 * left. initViews binds the views, runs a first fetch from BDFontListManager, then subscribes to
 * event types 33 and 38; onDestroy unsubscribes the same two. Each reload runs on the UI thread,
 * clears and refills the shared fontList in place, and then notifies the adapter. The back button
 * finishes the activity.
 */
package font.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import component.event.Event;
import component.event.EventDispatcher;
import component.event.EventHandler;

import font.adapter.FontListAdapter;
import font.entity.FontEntity;
import font.manager.BDFontListManager;

import java.util.ArrayList;
import java.util.List;

import uniform.custom.activity.BaseAppCompatActivity;
import uniform.ydcustom.callback.ICallback;

import eldara.business.reader.R;

public class FontDeleteManagerActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private FontListView fontListView;
    private FontListAdapter fontListAdapter;
    private View emptyViewGroup;
    /**
     * Handed to the adapter once in bindViews and never reassigned, so reloads must mutate this
     * same list object for the adapter to see new contents.
     */
    private List<FontEntity> fontList = new ArrayList<>();
    private View backButton;

    @Override
    public Object getLayout() {
        return R.layout.activity_font_delete_manager;
    }

    @Override
    protected void initViews(Intent intent) {
        bindViews();
        // bindViews must come first, because the load callbacks use fontListAdapter,
        // emptyViewGroup and fontListView.
        loadFonts();

        // eventHandler is a field initialiser, so it already exists when initViews runs even
        // though it is declared further down.
        EventDispatcher.getInstance().subscribe(33, eventHandler);
        EventDispatcher.getInstance().subscribe(38, eventHandler);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the two subscriptions made in initViews, passing the same handler instance.
        EventDispatcher.getInstance().unsubscribe(33, eventHandler);
        EventDispatcher.getInstance().unsubscribe(38, eventHandler);
    }

    private EventHandler eventHandler = new EventHandler() {
        @Override
        public void onEvent(Event event) {
            // These subscriptions name no thread, so each branch posts loadFonts to the UI thread
            // itself. Both handled types trigger the same full reload, and any other type is
            // ignored.
            switch (event.getType()) {
                case 33:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadFonts();
                        }
                    });

                    break;

                case 38:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadFonts();
                        }
                    });

                    break;
            }
        }
    };

    private void bindViews() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("管理字体");
        fontListView = (FontListView) findViewById(R.id.font_list_view);
        emptyViewGroup = findViewById(R.id.font_delete_manager_empty_view_group);

        // Built over the shared fontList with the flag true, where FontListManagerActivity passes
        // false for its list.
        fontListAdapter = new FontListAdapter(this, fontList, true);
        fontListView.setAdapter(fontListAdapter);
        backButton = findViewById(R.id.backbutton);
        backButton.setOnClickListener(this);
    }

    private void loadFonts() {
        BDFontListManager.getInstance().getFontList(new ICallback() {
            @Override
            public void onSuccess(int i, final Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves fontList untouched, but the adapter is still
                        // notified and the empty state is still recomputed.
                        ArrayList<FontEntity> fonts = (ArrayList<FontEntity>) result;
                        if (fonts != null) {
                            fontList.clear();
                            // Locks the returned list while iterating over it. Example: from fonts
                            // in states NO, ED and LOCAL_CONFIG, only the ED one is kept.
                            synchronized (fonts) {
                                for (FontEntity font : fonts) {
                                    if (font.mLocalDownloadState == FontEntity.DOWNLOAD_STATE_ED) {
                                        fontList.add(font);
                                    }
                                }
                            }
                        }

                        fontListAdapter.notifyDataSetChanged();
                        updateEmptyState();
                    }
                });
            }

            @Override
            public void onFail(int i, Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateEmptyState();
                    }
                });
            }
        });
    }

    /**
     * Exactly one of the two views is visible at a time: size 0 shows the empty group and hides
     * the list, and any larger size does the reverse.
     */
    private void updateEmptyState() {
        if (fontList.size() > 0) {
            emptyViewGroup.setVisibility(View.GONE);
            fontListView.setVisibility(View.VISIBLE);
        } else {
            emptyViewGroup.setVisibility(View.VISIBLE);
            fontListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        }
    }
}
