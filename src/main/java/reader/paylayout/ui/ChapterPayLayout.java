/*
 * Builds a pay page for one chapter, with its title, price, word count, a short text preview, and
 * a pay button that only shows a toast. The constructor looks up the chapter's catalog entry on
 * the IO pool and binds it on the main thread. Attaching to a window sends message 101 to handler,
 * which takes the preview from the preload cache or from a POST request sent from an IO task.
 * Parsed text comes back as message 100, and failures go through showError's posted runnable,
 * which adds an empty layout whose tap can close the reader activity. The active flag and a
 * handler cleared on detach keep late results off the views.
 */
package reader.paylayout.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.bdreader.brightness.BDReaderBrightnessManager;
import com.baidu.bdreader.charge.ChargeManeger;
import com.baidu.bdreader.helper.ReaderConfigHelper;
import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.bdreader.ui.widget.YueduText;

import component.net.NetHelper;
import component.net.callback.NetWorkCallback;
import component.thread.FunctionalThread;
import component.thread.base.ParamRunnable;
import component.thread.constants.ThreadEntity;
import component.toolkit.utils.App;
import component.toolkit.utils.NetworkUtils;

import java.util.ArrayList;

import reader.bdjson.entity.BdjsonDownloadRequestEntity;
import reader.bdjson.manager.ReaderController;
import reader.bdjson.model.BDJsonContentPreLoadModel;
import reader.bdjson.model.BdjsonContentModel;
import reader.catalog.CatalogEntity;

import uniform.custom.utils.YdProToastUtils;
import uniform.custom.widget.YdProThinTextView;
import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.utils.manager.FontManager;

import eldara.business.reader.R;

/**
 * Title: ChapterPayLayout
 * Description:
 * 付款界面
 */
public class ChapterPayLayout extends RelativeLayout implements View.OnClickListener {
    private Context context;
    /**
     * Set only when book is non-null. Together with the book id, they select the cached preview
     * and go into the download request.
     */
    private int chapterIndex;
    private int pageIndex;
    private BookEntity book;
    /**
     * Filled from ReaderController by the chapter task on the IO thread; the chapter entry is
     * picked from it by index.
     */
    private ArrayList<CatalogEntity> catalog;
    /**
     * Written by the network callback and shown by refreshPreview; it stays null until a non-null
     * response has been parsed.
     */
    private StringBuffer previewText;

    private TextView titleView;
    private YdProThinTextView previewView;
    private TextView payButton;
    private TextView priceView;
    private TextView wordCountView;
    private TextView payMsgTitle;
    private LinearLayout payContainer;
    /**
     * Stored by loadChapter's main-thread step. A non-null value also tells onDetachedFromWindow
     * the chapter task has finished.
     */
    private CatalogEntity chapter;
    /**
     * True from construction with a non-null book until detach; the chapter and content callbacks
     * return early while it is false.
     */
    private boolean active;
    private ThreadEntity loadTask;
    /**
     * Bound to the looper of the thread that constructs the layout. Message 101 loads the preview,
     * and message 100 puts previewText into the preview view without changing any visibility. It
     * is set to null on detach, and each sender checks it first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    requestContent(chapterIndex, pageIndex);
                    break;
                case 100:
                    refreshPreview();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * With a null book the indexes stay 0, no views are inflated, and showError adds the empty
     * layout. Otherwise the views are built before loadChapter starts, so bindChapterInfo finds
     * them.
     */
    public ChapterPayLayout(Context context, BookEntity book, int chapterIndex, int pageIndex) {
        super(context);
        this.context = context;
        this.book = book;
        if (book != null) {
            active = true;
            this.chapterIndex = chapterIndex;
            this.pageIndex = pageIndex;
            initViews(context);
            loadChapter(chapterIndex);
        }else{
            showError();
        }
    }

    /**
     * The IO step uses ChargeManeger's getChapterIndex(pos) minus 1 as a catalog index. For
     * example, 3 gives index 2, while 0 gives -1 and, like any index past the end, yields null.
     * The main-thread step receives the entry as param.
     */
    private void loadChapter(final int pos) {
        loadTask = FunctionalThread.getInstance().plan(new ParamRunnable() {
            @Override
            public Object run(Object param) {
                int finalPos = ChargeManeger.getInstance().getChapterIndex(pos) - 1;
                catalog = ReaderController.getInstance().getCatalogList();
                //title
                CatalogEntity chapterEntity = null;
                // The check covers a null or empty catalog and any out-of-range index, so
                // catalog.get is only called with a valid position.
                if (finalPos >= 0 && catalog != null && catalog.size() != 0 && finalPos < catalog.size()) {
                    chapterEntity = catalog.get(finalPos);
                }

                return chapterEntity;
            }
        }).onIO().plan(new ParamRunnable() {
            @Override
            public Object run(Object param) {
                return this.applyChapter((CatalogEntity) param);
            }

            public Object applyChapter(final CatalogEntity param) {
                // A null entry or a detached layout leaves the title, price and word count as
                // inflated.
                if (!active || param == null) {
                    return null;
                }
                chapter = param;
                bindChapterInfo();
                return null;
            }
        }).onMainThread().execute();
    }

    /**
     * Entry point for message 101; it only delegates to loadContent.
     */
    private void requestContent(int chapterIndex, int pageIndex) {
        loadContent(chapterIndex, pageIndex);
    }

    /**
     * A non-empty cached preview is shown at once. Otherwise an IO task builds the download
     * request and sends it while active; no wkBook mUri check is made here.
     */
    private void loadContent(final int chapterIndex, final int pageIndex) {
        if (this.book == null) {
            return;
        }
        String preview = BDJsonContentPreLoadModel.getInstance().getCachedPreview(this.book.pmBookId, chapterIndex, pageIndex);
        if (!TextUtils.isEmpty(preview)) {
            showCachedContent(preview);
        } else {
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    if (ReaderController.getInstance().getContentModel() == null) {
                        BdjsonContentModel mContentModel = new BdjsonContentModel();
                        ReaderController.getInstance().setContentModel(mContentModel);
                    }
                    String uTid = Integer.toString(chapterIndex);
                    BdjsonDownloadRequestEntity bdfUri =
                            ReaderController.getInstance().buildDownloadRequest(book, uTid, pageIndex);
                    // Sent only when a request entity was built; the active check below skips
                    // sending after detach.
                    boolean uriAvailable = bdfUri != null && book != null;
                    if (uriAvailable) {
                        if (active) {
                            NetHelper
                                    .getInstance()
                                    .newPostRequest()
                                    .params(bdfUri.mBodyMap)
                                    .url(bdfUri.pmUri)
                                    .build()
                                    .syncRequest(new NetWorkCallback() {
                                        @Override
                                        public void onSuccess(Object data) {
                                            this.applyContent((String) data);
                                        }

                                        public void applyContent(final String response) {
                                            // Checked again because the layout may have been
                                            // detached during the request.
                                            if (!active) {
                                                return;
                                            }
                                            try {
                                                // A null response keeps the earlier previewText but
                                                // still sends message 100.
                                                if (response != null) {
                                                    previewText = parseParagraphs(response);
                                                }
                                                if (handler != null) {
                                                    Message msg = new Message();
                                                    msg.what = 100;
                                                    handler.sendMessage(msg);
                                                }
                                            } catch (Exception e) {
                                                // Exceptions raised while handling the response are
                                                // logged and show the error layout.
                                                e.printStackTrace();
                                                showError();
                                            }
                                        }

                                        @Override
                                        public void onFail(Exception error) {
                                            error.printStackTrace();
                                            showError();
                                        }
                                    });
                        }
                    } else if (handler != null) {
                        Message msg = new Message();
                        msg.what = 100;
                        handler.sendMessage(msg);
                    }

                }
            }).onIO().execute();
        }
    }

    /**
     * Keeps up to four "p" entries from the "c" array, the last entry included. On any parse
     * failure only the full-width indent is returned.
     */
    private StringBuffer parseParagraphs(String paragraphs) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("　　");
        if (paragraphs != null) {
            try {
                int maxParagraphCount = 3;
                JSONObject jsnObject = JSONObject.parseObject(paragraphs);
                JSONArray array = jsnObject.getJSONArray("c");
                JSONObject tmpJsn = null;
                int count = 0;
                for (int i = 0; i < array.size(); i++) {
                    tmpJsn = array.getJSONObject(i);
                    if ("p".equals(tmpJsn.getString("t"))) {
                        String jstr = tmpJsn.getString("c");
                        if (!TextUtils.isEmpty(jstr)) {
                            buffer.append(jstr.trim());
                        }
                        // For six "p" entries, counts 1 to 3 pass, the fourth is appended, and
                        // then count 4 > 3 stops the loop. Entries that are not "p" are skipped
                        // without counting.
                        if (++count > maxParagraphCount) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Every exception, JSON errors included, is logged and swallowed, so a bad body
                // never reaches showError. Text appended before a failure stays in the buffer.
                e.printStackTrace();
            }
        }
        return buffer;
    }

    /**
     * The id is checked before the network, so taps on other views do nothing. Offline, the pay
     * button shows the network error; online it shows a fixed toast, and no purchase request is
     * made.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chapter_pay_btn) {
            if (!NetworkUtils.isNetworkAvailable()) {
                YdProToastUtils.showToast(context.getString(R.string.network_error));
                return;
            }

            YdProToastUtils.showToast("暂不支持购买哦");
        }
    }

    /**
     * The empty layout is inflated into this view. A tap on it closes the reader only when the
     * context is a BDReaderActivity; otherwise the tap does nothing. The work is posted through
     * handler so this can be called from the IO thread. Once handler is cleared on detach, the
     * call does nothing.
     */
    private void showError() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater.from(context).inflate(R.layout.list_empty_layout, ChapterPayLayout.this);
                    YueduText reload_book_catalog = findViewById(R.id.emptylist_second_line);
                    reload_book_catalog.setText(R.string.pay_chapter_layout_error);
                    LinearLayout reload_book_catalog_layout = findViewById(R.id.empty_view);
                    reload_book_catalog_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (context != null && context instanceof BDReaderActivity) {
                                BDReaderActivity readerActivity = (BDReaderActivity) context;
                                readerActivity.finish();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs only for a non-null book. It inflates layout_chapter_pay, finds the title, preview,
     * price, word count and pay views, and registers this layout as the pay button's click
     * listener.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_chapter_pay, this);

        payContainer = (LinearLayout) findViewById(R.id.chapter_pay_ly);
        titleView = (TextView) findViewById(R.id.chapter_title);
        titleView.setTypeface(FontManager.getInstance().getTypefaceByNames("SourceHanSerifCN-SemiBold"));
        previewView = (YdProThinTextView) findViewById(R.id.chapter_pre);
        priceView = (TextView) findViewById(R.id.price_num);
        wordCountView = (TextView) findViewById(R.id.chapter_word_num);
        payButton = (TextView) findViewById(R.id.chapter_pay_btn);
        payMsgTitle = (TextView) findViewById(R.id.chapter_pay_msg_title);
        payButton.setOnClickListener(this);

        //判断夜间模式
        setBackgroundColor(Color.parseColor(ReaderConfigHelper.getBgColor(context.getApplicationContext())));
        // Night mode only swaps the pay button background here; text colours stay as the layout
        // sets them.
        if (BDReaderBrightnessManager.isNightMode(App.getInstance().app)) {
            payButton.setBackgroundResource(R.drawable.book_pay_btn_night);
        }
        payMsgTitle.setVisibility(VISIBLE);
        payMsgTitle.setText(R.string.pay_book_layout_msg_title);
    }

    /**
     * Called on the main thread from applyChapter. The price and word-count string resources are
     * used as String.format patterns for chapter.price and chapter.total_words.
     */
    private void bindChapterInfo() {
        if (chapter != null) {
            titleView.setText(chapter.title);
            priceView.setText(String.format(getContext().getString(R.string.pay_chapter_layout_price), chapter.price));
            wordCountView.setText(String.format(getContext().getString(R.string.pay_chapter_layout_worlds), chapter.total_words));
        }

    }

    private void refreshPreview() { //异步刷新预览数据
        if (previewText != null) {
            previewView.setText(previewText.toString());
        }
    }

    /**
     * The cached string is shown as given, without the parsed indent, and no visibility is
     * changed.
     */
    private void showCachedContent(String preview) {
        previewView.setText(preview);
    }

    @Override
    protected void onAttachedToWindow() { //请求异步网络数据，使用handler处理
        super.onAttachedToWindow();
        // After a detach, handler is null, so attaching again starts no new load.
        if (handler != null) {
            Message msg = new Message();
            msg.what = 101;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onDetachedFromWindow() { //取消后续异步操作,离开这个界面之后--用户再回来之前，它不应该运行数据
        super.onDetachedFromWindow();
        active = false;
        // The chapter task is cancelled only while no chapter has been stored.
        if (loadTask != null && chapter == null) {
            FunctionalThread.getInstance().cancel(loadTask);
        }
        loadTask = null;

        // Dropping queued 100 and 101 messages and clearing handler also turns later showError
        // calls into no-ops.
        if (handler != null) {
            handler.removeMessages(101);
            handler.removeMessages(100);
            handler = null;
        }
    }
}
