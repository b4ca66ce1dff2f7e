/*
 * Builds a pay page for a book inside the reader, with a title, a short text preview, the book
 * name and price, and a pay button that only shows a toast. The constructor starts an async title
 * lookup and inflates the views. Attaching to a window sends message 101 to handler, which loads
 * the preview from the preload cache or through a POST request sent from an IO task. Network
 * results reach the views only as message 100 or through showError's posted runnable. The active
 * flag and a handler cleared on detach keep late results away, and event 27 triggers a reload.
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
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.bdreader.brightness.BDReaderBrightnessManager;
import com.baidu.bdreader.charge.ChargeManeger;
import com.baidu.bdreader.charge.model.ChapterInfoModel;
import com.baidu.bdreader.helper.ReaderConfigHelper;
import com.baidu.bdreader.model.WKBook;

import component.event.Event;
import component.event.EventDispatcher;
import component.event.EventHandler;
import component.net.NetHelper;
import component.net.callback.NetWorkCallback;
import component.thread.FunctionalThread;
import component.thread.base.ParamRunnable;
import component.thread.constants.ThreadEntity;
import component.toolkit.utils.App;
import component.toolkit.utils.NetworkUtils;

import reader.bdjson.entity.BdjsonDownloadRequestEntity;
import reader.bdjson.manager.ReaderController;
import reader.bdjson.model.BDJsonContentPreLoadModel;
import reader.bdjson.model.BdjsonContentModel;

import uniform.custom.utils.YdProToastUtils;
import uniform.custom.widget.YdProThinTextView;
import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.utils.manager.FontManager;

import eldara.business.reader.R;

/**
 * Title: BookPayLayout
 * Description:
 * 付款界面
 */
public class BookPayLayout extends RelativeLayout {
    private TextView bookTitle;
    private YdProThinTextView bookPreview;
    private TextView payButton;
    private TextView bookName;
    private TextView priceNum;
    private TextView payMsgTitle;
    private RelativeLayout payContainer;
    private RelativeLayout emptyView;
    private LinearLayout contentLayout;
    private TextView emptyBookTitle;
    private RelativeLayout emptyCenter;
    private RelativeLayout priceContainer;
    /**
     * The book id and these two indexes form the preview cache key and go into the download
     * request; chapterIndex is sent as its decimal string.
     */
    private int chapterIndex = 0;
    private int pageIndex = 0;
    private Context context;
    private BookEntity book;
    private WKBook wkBook;
    /**
     * Written by the network callback and read by refreshPreview when message 100 arrives; it
     * stays null until a non-null response has been parsed.
     */
    private StringBuffer previewText;
    /**
     * Stored by the title task even after detach. A non-null value tells onDetachedFromWindow the
     * task is done, and showError puts it into emptyBookTitle.
     */
    private String chapterTitle;
    /**
     * Becomes true only when a non-null book is bound, and is cleared on detach. The title and
     * content callbacks check it so that results arriving after detach leave the views alone.
     */
    private boolean active;
    private ThreadEntity loadTask;
    /**
     * Subscribed to event 27 in initViews and removed on detach. The error view's tap publishes
     * event 27, so a tap reloads the preview, and the handler null check skips that reload once
     * the layout is detached. Event 31 is passed on as event 13.
     */
    private EventHandler eventHandler = new EventHandler() {

        @Override
        public void onEvent(final Event event) {
            if (event == null) {
                return;
            }

            switch (event.getType()) {
                case 31:
                    EventDispatcher.getInstance().publish(new Event(13, null));
                    break;
                case 27:
                    if (handler != null) {
                        loadContent(chapterIndex, pageIndex);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The network check runs before the id check, so any view using this listener gets the network
     * error toast when offline. When online, the pay button only shows a fixed toast, and no
     * purchase request is made.
     */
    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkAvailable()) {
                YdProToastUtils.showToast(context.getString(R.string.network_error));
                return;
            }
            if (v.getId() == R.id.book_pay_btn) {
                YdProToastUtils.showToast("暂不支持购买哦");
            }
        }
    };

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the layout. Message 101 starts a preview load, and message 100 swaps the empty
     * view for the content and shows previewText. It is set to null on detach, and every sender
     * checks for null first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    loadContent(chapterIndex, pageIndex);
                    break;
                case 100:
                    emptyView.setVisibility(GONE);
                    contentLayout.setVisibility(VISIBLE);
                    showLoadedContent();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * pos goes to loadTitle, while chapterIndex and pageIndex drive the preview load. With a null
     * book, active stays false and no views are inflated, so showError's posted runnable returns
     * at once because emptyView is null.
     */
    public BookPayLayout(Context context, BookEntity book, int chapterIndex, int pageIndex, int pos) {
        super(context);
        this.context = context;
        this.book = book;
        this.chapterIndex = chapterIndex;
        this.pageIndex = pageIndex;
        loadTitle(pos);
        if (book != null) {
            active = true;
            // loadContent requires this object's mUri to be non-empty before it sends the download
            // request.
            this.wkBook = new WKBook(book.pmBookId);
            initViews(context);
            bindBookInfo();
        }else{
            showError();
        }
    }

    /**
     * Runs a two-step FunctionalThread plan. The IO step resolves the title, and its return value
     * becomes the param of the main-thread step that applies it. The parameter named chapterIndex
     * receives the constructor's pos.
     */
    private void loadTitle(final int chapterIndex) {
        final  int titleIndex = chapterIndex;
        loadTask = FunctionalThread.getInstance().plan(new ParamRunnable() {
            @Override
            public Object run(Object param) {
                ChapterInfoModel chapterInfo = ChargeManeger.getInstance().getChapterOfPage(titleIndex);
                //title
                String title = null;
                // Falls back to pmBookName when no chapter info is found or its title is empty.
                // For example, a model whose title is "" still shows the book name.
                if (chapterInfo != null && !TextUtils.isEmpty(chapterInfo.title)) {
                    title = chapterInfo.title;
                } else {
                    title = book.pmBookName;
                }
                return title;
            }
        }).onIO().plan(new ParamRunnable() {
            @Override
            public Object run(Object param) {
                return this.applyTitle((String) param);
            }

            public Object applyTitle(final String title) {
                // chapterTitle is stored before the active check. The text views are touched only
                // while active, and only once initViews has found them.
                if (title != null) {
                    chapterTitle = title;
                    if (active) {
                        if (book != null && bookTitle != null) {
                            bookTitle.setText(chapterTitle);
                        } else if (book == null && emptyBookTitle != null) {
                            emptyBookTitle.setText(chapterTitle);
                        }
                    }
                }

                return null;
            }

        }).onMainThread().execute();
    }

    /**
     * Called for message 101 and for event 27. A non-empty cached preview for this book, chapter
     * and page is shown at once with no request; otherwise an IO task builds and sends the
     * download request.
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
                    // Registers a new content model on ReaderController when none is set, before
                    // buildDownloadRequest is asked for the request.
                    if (ReaderController.getInstance().getContentModel() == null) {
                        BdjsonContentModel mContentModel = new BdjsonContentModel();
                        ReaderController.getInstance().setContentModel(mContentModel);
                    }
                    String uTid = Integer.toString(chapterIndex);
                    BdjsonDownloadRequestEntity bdfUri = ReaderController.getInstance().buildDownloadRequest(book, uTid, pageIndex);
                    boolean uriAvailable = false;
                    try {
                        final String uri = wkBook.mUri;
                        // The request is sent only when mUri is non-empty and a request entity was
                        // built; otherwise the error view is shown. While inactive, nothing is
                        // sent and nothing is shown.
                        uriAvailable = !TextUtils.isEmpty(uri) && bdfUri != null && book != null;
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
                                                // detached while the request was in flight.
                                                if (!active) {
                                                    return;
                                                }
                                                try {
                                                    // A null response keeps the earlier previewText, but
                                                    // message 100 is still sent, so the content view
                                                    // appears with whatever preview was already there.
                                                    if (response != null) {

                                                        previewText = parseParagraphs(response);
                                                    }

                                                    if (handler != null) {
                                                        Message msg = new Message();
                                                        msg.what = 100;
                                                        handler.sendMessage(msg);
                                                    }
                                                } catch (Exception e) {
                                                    showError();
                                                }
                                            }

                                            @Override
                                            public void onFail(Exception error) {
                                                showError();
                                            }
                                        });
                            }
                        } else {
                            showError();
                        }
                    } catch (Exception e) {
                        // Exceptions thrown while preparing or sending the request also end in the
                        // error view.
                        showError();
                    }
                }


            }).onIO().execute();
        }

    }

    /**
     * Only entries of "c" whose "t" is "p" are used, and their "c" text is trimmed and appended
     * with no separator. For six such entries, counts 1 to 3 pass, the fourth is appended, and
     * then count 4 > 3 breaks, so entries five and six are dropped. A "p" entry with empty text
     * still counts.
     */
    private StringBuffer parseParagraphs(String paragraphs) {
        StringBuffer buffer = new StringBuffer();
        // Full-width spaces act as a first-line indent. A body that is not JSON throws on to the
        // caller, which shows the error view; on any other parse failure only the indent comes back.
        buffer.append("　　");
        if (!TextUtils.isEmpty(paragraphs)) {
            try {
                int maxParagraphCount = 3;
                JSONObject jsnObject = JSONObject.parseObject(paragraphs);
                JSONArray array = jsnObject.getJSONArray("c");
                int count = 0;
                // The loop covers every entry of "c". An empty array runs zero times, and
                // a missing array throws and is caught below.
                for (int i = 0; i < array.size(); i++) {
                    JSONObject tmpJsn = array.getJSONObject(i);
                    if ("p".equals(tmpJsn.getString("t"))) {
                        String jstr = tmpJsn.getString("c");
                        if (!TextUtils.isEmpty(jstr)) {
                            buffer.append(jstr.trim());
                        }
                        if (++count > maxParagraphCount) {
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return buffer;
    }

    /**
     * Posts to handler, so it can be called from the IO task or the network callback. It shows the
     * empty view with chapterTitle, and a tap on emptyCenter publishes event 27, which this
     * layout's eventHandler turns into a new load. After detach, handler is null and nothing is
     * posted.
     */
    private void showError() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //error handle
                    if (emptyView == null) {
                        return;
                    }
                    emptyView.setVisibility(VISIBLE);
                    contentLayout.setVisibility(GONE);
                    emptyBookTitle.setText(chapterTitle);
                    emptyCenter.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventDispatcher.getInstance().publish(new Event(27, null));
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs only for a non-null book, so the view fields stay null otherwise. The empty view starts
     * hidden, the pay button shows its disabled text, and eventHandler is subscribed to event 27.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_book_pay, this);
        //add empty layout
        contentLayout = (LinearLayout) findViewById(R.id.text_view);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        emptyCenter = (RelativeLayout) findViewById(R.id.empty_center);
        emptyView.setVisibility(GONE);

        payContainer = (RelativeLayout) findViewById(R.id.book_pay_ly);
        bookTitle = (TextView) findViewById(R.id.book_title);
        bookTitle.setTypeface(FontManager.getInstance().getTypefaceByNames("SourceHanSerifCN-SemiBold"));
        emptyBookTitle = (TextView) findViewById(R.id.empty_book_title);
        bookPreview = (YdProThinTextView) findViewById(R.id.book_pre);
        payButton = (TextView) findViewById(R.id.book_pay_btn);
        payMsgTitle = (TextView) contentLayout.findViewById(R.id.book_pay_msg_title);
        priceContainer = (RelativeLayout) findViewById(R.id.rl_price_container);
        payButton.setText(context.getString(R.string.pay_book_layout_btn_disable));
        bookName = (TextView) findViewById(R.id.book_name);
        priceNum = (TextView) findViewById(R.id.price_num);

        payButton.setOnClickListener(buyClickListener);
        // Color.parseColor throws IllegalArgumentException if the configured background string is
        // not a colour format it can parse.
        setBackgroundColor(Color.parseColor(ReaderConfigHelper.getBgColor(context.getApplicationContext())));
        EventDispatcher.getInstance().subscribe(27, eventHandler);
        payMsgTitle.setVisibility(VISIBLE);
        // bookName and priceContainer start hidden, but bindBookInfo still fills in their text.
        bookName.setVisibility(GONE);
        priceContainer.setVisibility(GONE);
        payMsgTitle.setText(R.string.pay_book_layout_msg_title);

        // Night mode only recolours the title and preview text and swaps the pay button
        // background; day styling comes from the inflated layout.
        if (BDReaderBrightnessManager.isNightMode(App.getInstance().app)) {
            final int textColor = getResources().getColor(R.color.night_pre);
            bookTitle.setTextColor(textColor);
            bookPreview.setTextColor(textColor);
            payButton.setBackgroundResource(R.drawable.book_pay_buy_selector_night);
        }

    }

    /**
     * An empty name or price leaves that view's text as inflated; otherwise the value is formatted
     * into its string resource.
     */
    private void bindBookInfo() {
        if (book != null) {
            if (!TextUtils.isEmpty(book.pmBookName)) {
                bookName.setText(context.getString(R.string.pay_book_layout_book_name, book.pmBookName));
            }
            if (!TextUtils.isEmpty(book.pmBookCurrentPrice)) {
                priceNum.setText(context.getString(R.string.pay_book_layout_price, book.pmBookCurrentPrice));
            }

        }
    }

    /**
     * Does nothing until previewText has been set from a response.
     */
    private void refreshPreview() {
        if (previewText != null) {
            bookPreview.setText(previewText.toString());
        }
    }

    /**
     * The preview load starts on attach rather than in the constructor. After a detach, handler is
     * null, so a later attach starts no load.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler != null) {
            Message msg = new Message();
            msg.what = 101;
            handler.sendMessage(msg);
        }
    }

    /**
     * Clears active so late callbacks skip the views. It cancels the title task only while no
     * title has been stored, drops queued 100 and 101 messages and clears handler, then removes
     * eventHandler from events 27 and 31.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        active = false;

        if (loadTask != null && chapterTitle == null) {
            FunctionalThread.getInstance().cancel(loadTask);
        }
        loadTask = null;

        if (handler != null) {
            handler.removeMessages(101);
            handler.removeMessages(100);
            handler = null;
        }

        EventDispatcher.getInstance().unsubscribe(27, eventHandler);
        EventDispatcher.getInstance().unsubscribe(31, eventHandler);
    }

    /**
     * Used for network results; previewText carries the full-width indent that parseParagraphs
     * puts at the front.
     */
    private void showLoadedContent() {
        emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        refreshPreview();
    }

    /**
     * The cached string is shown as given, without passing through parseParagraphs.
     */
    private void showCachedContent(String preview) {
        emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        bookPreview.setText(preview);
    }
}
