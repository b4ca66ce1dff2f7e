/*
 * Shows a reader page that asks the user to spend reading time on a book. The page has a chapter
 * title, a short text preview and one action button whose label and action depend on the user's
 * power and the status of one task. The title is resolved on a background thread and set on the
 * main thread. The preview comes from a cache or from a network request whose parsed result
 * reaches the main thread through messageHandler. Attaching to a window starts the preview load,
 * and any load failure shows an empty view; tapping it publishes event type 27, which loads again,
 * while event type 200 re-reads power and then either exchanges or redraws the button.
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

import business.interfaces.BusinessTransfer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.bdreader.brightness.BDReaderBrightnessManager;
import com.baidu.bdreader.charge.ChargeManeger;
import com.baidu.bdreader.charge.model.ChapterInfoModel;
import com.baidu.bdreader.helper.ReaderConfigHelper;
import com.baidu.bdreader.model.WKBookmark;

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
import reader.paylayout.presenter.EnergyConfirmPresenter;

import service.extension.interfaces.IPassport;
import service.interfaces.ServiceTransfer;
import service.usertask.data.model.TaskResultEntity;
import service.usertask.presentation.callback.DoTaskRequestCallback;
import service.usertask.presentation.manager.UserTaskManager;

import uniform.custom.utils.YdProToastUtils;
import uniform.custom.widget.YdProThinTextView;
import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.callback.ICallback;
import uniform.ydcustom.utils.manager.FontManager;

import eldara.business.reader.R;

/**
 * usage: 阅读时间领取及兑换layout
 */

public class EnergyConfirmLayout extends RelativeLayout {

    /**
     * Message codes for messageHandler: CONTENTFINISH reports that a downloaded preview was parsed
     * into contentText, and FONTCHANGE asks for the preview to be loaded.
     */
    private final static int CONTENTFINISH = 100;
    private final static int FONTCHANGE = 101;
    /**
     * Shown in place of the button row when the preview cannot be loaded; emptyCenter is its tap
     * target for retrying.
     */
    private RelativeLayout emptyView;
    private RelativeLayout emptyCenter;
    private TextView emptyTitleView;

    /**
     * chapterIndex and pageOffset select the preview that is fetched once the view attaches. The
     * power argument is kept only until refreshButton, called from initView, overwrites it with
     * the user center value.
     */
    public EnergyConfirmLayout(Context context, BookEntity book, int power,
            WKBookmark start, WKBookmark end, int chapterIndex, int pageOffset) {
        super(context);
        this.context = context;
        this.book = book;
        this.power = power;
        this.chapterIndex = chapterIndex;
        this.pageOffset = pageOffset;
        // Set before attachment, so the title load started below can write titleView early; only
        // onDetachedFromWindow clears it.
        isAttached = true;
        // eventHandler is already assigned here because field initializers run after super() and
        // before the rest of the constructor body. Both subscriptions are removed in
        // onDetachedFromWindow.
        EventDispatcher.getInstance().subscribe(27,
                eventHandler);
        EventDispatcher.getInstance().subscribe(200,
                eventHandler);
        initView(context);
        // Runs after initView, so titleView exists when the main-thread step of loadTitle sets the
        // text.
        loadTitle(start, end);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_energy_confirm, this);
        buttonContainer = (LinearLayout) this.findViewById(R.id.ll_energy_book_btn);
        titleView = (TextView) this.findViewById(R.id.tv_energy_book_title);
        titleView.setTypeface(FontManager.getInstance().getTypefaceByNames("SourceHanSerifCN-SemiBold"));
        prePageView = (YdProThinTextView) this
                .findViewById(R.id.tv_energy_book_pre);
        buttonView = (TextView) this.findViewById(R.id.tv_energy_book_btn);
        emptyView = (RelativeLayout) this.findViewById(R.id.empty_view);
        emptyCenter = (RelativeLayout) this.findViewById(R.id.empty_center);
        emptyView.setVisibility(View.GONE);
        emptyTitleView = (TextView) this.findViewById(R.id.empty_book_title);

        // Color.parseColor throws IllegalArgumentException if the configured color string cannot
        // be parsed.
        this.setBackgroundColor(Color.parseColor(ReaderConfigHelper.getBgColor(context.getApplicationContext())));

        // Must follow the view lookups, since it writes to buttonView, titleView and prePageView.
        refreshButton();

        buttonView.setOnClickListener(buttonClickListener);
    }

    private void showEmptyView() {
        // Copying the field to a local keeps the null check and the post on one object even if
        // onDetachedFromWindow nulls the field meanwhile; after detach nothing is shown.
        Handler handler = messageHandler;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    emptyView.setVisibility(View.VISIBLE);
                    buttonContainer.setVisibility(View.GONE);
                    emptyTitleView.setText(bookTitle);
                    // The listener is set again on each failure; tapping publishes event type 27,
                    // which this layout's own eventHandler answers by calling loadContent again
                    // while messageHandler is set.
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
     * Receives onSuccess(0, null) from exchangeEnergy; cleared on detach.
     */
    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    /**
     * A non-empty cached preview is shown on the calling thread right away. Otherwise the request
     * is built and sent from a background thread, and the result arrives either as a CONTENTFINISH
     * message or as the empty view.
     */
    private void loadContent(final int chapter_index, final int offset) {
        String preContent = BDJsonContentPreLoadModel.getInstance().getCachedPreview(book.pmBookId, chapter_index, offset);
        if (!TextUtils.isEmpty(preContent)) {
            // The cached string is shown as it is, with no JSON parsing and no message round trip.
            showText(preContent);
        } else {
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    // buildDownloadRequest below runs against the controller's content model, so
                    // one is created first if none is set.
                    if (ReaderController.getInstance().getContentModel() == null) {
                        BdjsonContentModel contentModel = new BdjsonContentModel();
                        ReaderController.getInstance().setContentModel(contentModel);
                    }
                    String index = Integer.toString(chapter_index);
                    BdjsonDownloadRequestEntity mRequestEntity = ReaderController.getInstance()
                            .buildDownloadRequest(book, index, offset);
                    try {
                        if (mRequestEntity != null && book != null) {
                            // Checked before sending, so no request is made for a layout that was
                            // detached while this task waited.
                            if (!isAttached) {
                                return;
                            }
                            NetHelper.getInstance().post().params(mRequestEntity.mBodyMap)
                                    .url(mRequestEntity.pmUri).build()
                                    .enqueue(new NetWorkCallback() {
                                        @Override
                                        public void onSuccess(Object content) {
                                            handleResponse((String) content);
                                        }

                                        public void handleResponse(String content) {
                                            // Responses that arrive after detach are dropped, and
                                            // contentText is then never written.
                                            if (!isAttached) {
                                                return;
                                            }
                                            try {
                                                // With a null body, contentText keeps its earlier
                                                // value and CONTENTFINISH is still sent.
                                                if (content != null) {
                                                    contentText = parseContent(content);
                                                }
                                                if (messageHandler != null) {
                                                    Message msg = new Message();
                                                    msg.what = CONTENTFINISH;
                                                    messageHandler.sendMessage(msg);
                                                }
                                            } catch (Exception e) {
                                                // Parse errors end here, including the JSONException
                                                // rethrown by parseContent and the
                                                // NullPointerException from a response without a "c"
                                                // array.
                                                showEmptyView();
                                            }

                                        }

                                        @Override
                                        public void onFail(Exception e) {
                                            // A network failure shows the empty view with its
                                            // retry tap.
                                            showEmptyView();
                                        }

                                    });
                        } else {
                            // Without a request entity or a book there is nothing to fetch.
                            showEmptyView();
                        }
                    } catch (Exception e) {
                        // Catches exceptions thrown while the network call is built or enqueued.
                        showEmptyView();
                    }
                }
            }).onBackground().execute();
        }
    }

    /**
     * Builds the preview text: two ideographic spaces as first-line indent, then the trimmed text
     * of up to four "p" items of the "c" array, joined with no separator. Items of other types are
     * skipped and not counted. The loop can read every array item. For example, with six items
     * that are all "p", it reads indices 0 to 3 and breaks after appending them. A JSONException
     * is printed and thrown on. It and other exceptions reach handleResponse, which then shows
     * the empty view.
     */
    private StringBuilder parseContent(String contentText) {
        StringBuilder contentStr = new StringBuilder();
        // The indent is added even for empty input, so an empty response yields just these two
        // spaces.
        contentStr.append("\u3000\u3000");

        if (!TextUtils.isEmpty(contentText)) {
            try {
                JSONObject jsonObject = JSONObject.parseObject(contentText);
                // 最多取前四段正文
                int repeat = 0;
                JSONArray array = jsonObject.getJSONArray("c");
                for (int i = 0; i < array.size(); i++) {
                    JSONObject arrayItem = array.getJSONObject(i);
                    String paragraphType = arrayItem.getString("t");
                    if ("p".equals(paragraphType)) {
                        String text = arrayItem.getString("c");
                        if (!TextUtils.isEmpty(text)) {
                            contentStr.append(text.trim());
                        }
                        repeat++;
                        if (repeat > 3) {
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                throw e;
            }
        }

        return contentStr;
    }

    /**
     * The first step runs on a background thread and returns the title of the chapter between the
     * bookmarks, or the book name when no chapter or only an empty title is found. The next step
     * receives that string on the main thread. The task handle is kept so onDetachedFromWindow can
     * cancel it while bookTitle is still unset.
     */
    private void loadTitle(final WKBookmark start, final WKBookmark end) {
        loadTask = FunctionalThread.getInstance().planParam(new ParamRunnable() {
            @Override
            public Object run(Object result) {
                ChapterInfoModel model = ChargeManeger.getInstance()
                        .getChapterBetween(start, end);
                if (model != null && !TextUtils.isEmpty(model.title)) {
                    return model.title;
                } else {
                    return book.pmBookName;
                }
            }
        }).onBackground().next(new ParamRunnable() {

            @Override
            public Object run(Object result) {
                String title = (String) result;
                if (title != null) {
                    // Stored even when the view is already detached; showEmptyView reads it for
                    // the empty view title.
                    bookTitle = title;
                    if (isAttached && book != null && titleView != null) {
                        titleView.setText(bookTitle);
                    }
                }
                return null;
            }
        }).onMainThread().execute();
    }

    private void showContent() {
        // contentText stays null until a download is parsed, so a CONTENTFINISH before that leaves
        // prePageView unchanged.
        if (contentText != null) {
            prePageView.setText(contentText.toString());
        }
    }

    private void showText(String content) {
        prePageView.setText(content);
    }

    /**
     * 刷新按钮
     */
    private void refreshButton() {
        // Replaces the stored power with the user center value; the click listener tests this same
        // field.
        power = BusinessTransfer.$().getUserCenter().getPower();
        IPassport passport = (IPassport) ServiceTransfer.$().getImplClass("passport");
        // Chooses one of three states: task status 0 with no power shows the egg prompt, no power
        // otherwise shows the grey out-of-time text, and positive power shows the exchange text.
        // For example, power 0 with task status 1 takes the second branch.
        if (UserTaskManager.getInstance().getTaskStatus("19d9ad51f01dc281e53af005") == 0 && power <= 0) {
            //提示加时间
            buttonView.setBackgroundResource(R.drawable.book_energy_btn_selector);
            buttonView.setText(R.string.reader_energy_book_layout_btn_egg);
            buttonView.setTextColor(getResources().getColor(R.color.color_047DFE));
        } else if (power <= 0) {
            //阅读时间不足
            buttonView.setText(R.string.reader_no_more_energy_time);
            buttonView.setTextColor(getResources().getColor(R.color.color_7f7f7f));
            buttonView.setBackgroundResource(R.drawable.bdreader_energy_btn_selector);
        } else {
            //兑换阅读时间
            buttonView.setBackgroundResource(R.drawable.book_energy_btn_selector);
            // The book's original price fills the format argument of the exchange label.
            String txt = String.format(getResources().getString(R.string.reader_energy_book_layout_btn_1), book.pmBookOrignalPrice);
            buttonView.setText(txt);
            buttonView.setTextColor(getResources().getColor(R.color.color_047DFE));
        }
        // Night mode then overrides the text colors and the button background in every state, so
        // the grey out-of-time text color does not apply at night.
        if (BDReaderBrightnessManager.isNightMode(App.getInstance().appContext)) {
            int nightColor = getResources().getColor(R.color.night_pre);
            titleView.setTextColor(nightColor);
            prePageView.setTextColor(nightColor);
            buttonView.setTextColor(getResources().getColor(R.color.color_047DFE));
            buttonView.setBackgroundResource(R.drawable.book_energy_btn_selector_night);
        }
    }

    /**
     * Repeats the branching of refreshButton on the stored power, so the action matches the label
     * last drawn. Without a network connection it only shows a toast.
     */
    private View.OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkAvailable()) {
                YdProToastUtils.show(context.getString(R.string.network_error));
                return;
            }
            if (UserTaskManager.getInstance().getTaskStatus("19d9ad51f01dc281e53af005") == 0 && power <= 0) {
                if (ReaderController.getInstance().getBookEntity() != null) {
                    // Logged only when the reader controller holds a book, because its id is read
                    // from that entity.
                    ServiceTransfer.$().getCtj().addAct("reader_read_time_login_can_get_egg", new Object[]{"place_id", ReaderController.getInstance().getBookEntity().pmBookId});
                }
                UserTaskManager.getInstance().doTask("19d9ad51f01dc281e53af005", new DoTaskRequestCallback() {

                    @Override
                    public void onDoTaskRequestFail(String desc, int errNo, Exception exception) {

                    }

                    @Override
                    public void onDoTaskRequestSuccess(String desc, TaskResultEntity data) {
                        // refreshButton touches views, so it is run through the main-thread queue.
                        FunctionalThread.getInstance().plan(new Runnable() {
                            @Override
                            public void run() {
                                refreshButton();
                            }
                        }).onMainThread().execute();
                    }
                });
            } else if (power <= 0) {
                //用户时间不足
                if (ReaderController.getInstance().getBookEntity() != null) {
                    ServiceTransfer.$().getCtj().addAct("reader_read_time_login_time_not_enough", new Object[]{"place_id", ReaderController.getInstance().getBookEntity().pmBookId});
                }
                YdProToastUtils.show(context.getString(R.string.reader_no_more_energy_time));
            } else {
                // Reached only with positive power.
                exchangeEnergy();
            }
        }
    };

    /**
     * 兑换阅读时间
     */
    private void exchangeEnergy() {
        // The lock request and the callback both need this layout's book; the log below uses only
        // the reader controller's book.
        if (book != null) {
            EnergyConfirmPresenter.requestBookLock(book.pmBookId);
            if (callback != null) {
                // Fires as soon as requestBookLock returns, with code 0 and no data.
                callback.onSuccess(0, null);
            }
        }
        if (ReaderController.getInstance().getBookEntity() != null) {
            ServiceTransfer.$().getCtj().addAct("reader_read_time_login_can_exchange", new Object[]{"place_id", ReaderController.getInstance().getBookEntity().pmBookId});
        }
    }

    private EventHandler eventHandler = new EventHandler() {
        @Override
        public void onEvent(final Event event) {
            if (event != null) {
                switch (event.getType()) {
                    // Retry path from the empty view. It is skipped after detach, because
                    // messageHandler is then null.
                    case 27:
                        if (messageHandler != null) {
                            loadContent(chapterIndex, pageOffset);
                        }
                        break;
                    case 200:
                        // Power is re-read and the branch is chosen on the main thread, where
                        // exchangeEnergy and refreshButton can touch views.
                        FunctionalThread.getInstance().plan(new Runnable() {
                            @Override
                            public void run() {
                                power = BusinessTransfer.$().getUserCenter().getPower();
                                //登陆状态刷新数据
                                if (power > 0) {
                                    exchangeEnergy();
                                } else {
                                    refreshButton();
                                }
                            }
                        }).onMainThread().execute();
                        break;
                }
            }
        }
    };

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this layout. It is nulled on detach, and every sender checks it for null
     * first.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONTENTFINISH:
                    // A successful download also hides any empty view left by an earlier failure
                    // and restores the button row.
                    emptyView.setVisibility(View.GONE);
                    buttonContainer.setVisibility(View.VISIBLE);
                    showContent();
                    break;
                case FONTCHANGE:
                    // Sent by onAttachedToWindow, so the first preview load runs on the handler's
                    // looper.
                    loadContent(chapterIndex, pageOffset);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loading goes through a FONTCHANGE message, so it runs after this callback has returned.
        if (messageHandler != null) {
            Message msg = new Message();
            msg.what = FONTCHANGE;
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (messageHandler != null) {
            // Queued messages are dropped before the handler is nulled, so no pending
            // CONTENTFINISH or FONTCHANGE touches the view after detach.
            messageHandler.removeMessages(CONTENTFINISH);
            messageHandler.removeMessages(FONTCHANGE);
            messageHandler = null;
        }
        // The title task is cancelled only if it has not produced a title yet; once bookTitle is
        // set, its main-thread step has already run.
        if (loadTask != null && bookTitle == null) {
            FunctionalThread.getInstance().cancel(loadTask);
        }
        // Background callbacks check this flag and drop their results.
        isAttached = false;
        EventDispatcher.getInstance().unsubscribe(27,
                eventHandler);
        EventDispatcher.getInstance().unsubscribe(200,
                eventHandler);
        loadTask = null;
        callback = null;
    }

    private LinearLayout buttonContainer;
    private TextView buttonView;
    private YdProThinTextView prePageView;
    private TextView titleView;
    /**
     * Handle of the title task from loadTitle, used to cancel it on detach.
     */
    private ThreadEntity loadTask;
    /**
     * Parsed preview from the last successful download; null until then.
     */
    private StringBuilder contentText;
    private Context context;
    private ICallback callback;
    private BookEntity book;
    /**
     * Tested by the click listener; refreshed from the user center in refreshButton and on event
     * type 200.
     */
    private int power;
    private boolean isAttached;
    /**
     * Resolved title, shown in titleView and in the empty view; null until the main-thread step of
     * loadTitle runs.
     */
    private String bookTitle;
    private int chapterIndex;
    private int pageOffset;
}
