/*
 * Shows a book's end-of-reading page: recommended books in a horizontal list, four share buttons
 * and, for a logged-in user, a reading-time message. Only the constructor taking a BookEntity runs
 * init, and init does its steps in order: it inflates the layout, finds the views, applies the
 * reader background, then starts loading. The other constructors leave the view empty.
 * loadRecommendations asks BookRecPageManager for the recommended list and, when the passport
 * service reports a login, for reading info; each callback posts its view updates to this view.
 * The view gets item taps as the OnItemClickListener handed to the adapter, and one shared
 * listener turns share taps into a ShareMessage.
 */
package reader.recbook;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.bdreader.helper.ReaderConfigHelper;

import component.toolkit.utils.App;
import component.toolkit.utils.CommonFunctionUtils;
import component.toolkit.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import service.extension.interfaces.IBaseProApi;
import service.extension.interfaces.IPassport;
import service.interfaces.ServiceTransfer;
import service.share.ShareUtil;
import service.share.model.ShareMessage;

import uniform.custom.utils.StringUtil;
import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.callback.ICallback;
import uniform.ydcustom.widget.baseview.YueduText;

import eldara.business.reader.R;

public class LastPageRecBookView extends RelativeLayout implements OnItemClickListener {

    /**
     * Cast from the context in init; the share calls need it, and applyBackgroundColor reads the
     * reader color through it.
     */
    private Activity activity;
    private RelativeLayout recLayout;
    private RecyclerView bookListView;
    private BookRecAdapter adapter;
    private TextView wechatShareView;
    private TextView weixinShareView;
    private TextView qzoneShareView;
    private TextView qqShareView;
    private TextView recommTitleView;
    private TextView recommMsgView;
    private RelativeLayout failLoadLayout;
    private TextView recContentHitView;

    /**
     * Book this page belongs to; its pmBookId keys both loads and the share URL, and its name,
     * summary and small picture fill the share message.
     */
    private BookEntity bookEntity = null;

    public LastPageRecBookView(final Context context) {
        super(context);
    }

    public LastPageRecBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastPageRecBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LastPageRecBookView(Context context, BookEntity bookEntity) {
        super(context);
        // init needs a non-null bookEntity, since loadRecommendations reads its pmBookId without a
        // check.
        init(context, bookEntity);
    }

    private void init(final Context context, final BookEntity bookEntity) {
        this.bookEntity = bookEntity;
        // The context must be an Activity; the cast throws ClassCastException otherwise.
        activity = (Activity) context;
        // Fully transparent until applyBackgroundColor, called from initViews, paints the reader
        // color.
        this.setBackgroundColor(Color.parseColor("#00000000"));
        // Views must exist before loading starts, because the callbacks and updateNightMode write
        // into them.
        initViews(context);
        loadRecommendations();
    }

    private void setContentView(int layoutID) {
        if (null != getContext()) {
            // Inflates with this view as the root and attaches the layout's children, so
            // findViewById on this view finds them.
            LayoutInflater.from(getContext()).inflate(layoutID, this);
        }
    }

    private void initViews(Context context) {
        if (null != context) {
            // The share layout is inflated only when there is a book, and every later lookup
            // searches this inflated content.
            if (this.bookEntity != null) {
                setContentView(R.layout.layout_book_rec_share_page);
                recLayout = (RelativeLayout) findViewById(R.id.rec_layout);
                bookListView = (RecyclerView) findViewById(R.id.rv_rec_share_page_booklist);
                // Horizontal and not reversed, so the recommended books scroll sideways.
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                bookListView.setLayoutManager(layoutManager);
                // Starts empty and is filled by setItems after a successful load; passing this
                // makes the adapter report taps to onItemClick.
                adapter = new BookRecAdapter(new ArrayList<RecBookEntity>(), this);
                bookListView.setAdapter(adapter);
                wechatShareView = (TextView) findViewById(R.id.ic_wechat_share);
                // Each share button is null-checked, and all four share one listener that picks
                // the platform by view id.
                if (wechatShareView != null) {
                    wechatShareView.setOnClickListener(shareClickListener);
                }
                weixinShareView = (TextView) findViewById(R.id.ic_weixin_share);
                if (weixinShareView != null) {
                    weixinShareView.setOnClickListener(shareClickListener);
                }
                qzoneShareView = (TextView) findViewById(R.id.ic_qzone_share);
                if (qzoneShareView != null) {
                    qzoneShareView.setOnClickListener(shareClickListener);
                }
                qqShareView = (TextView) findViewById(R.id.ic_qq_share);
                if (qqShareView != null) {
                    qqShareView.setOnClickListener(shareClickListener);
                }
                recommTitleView = (TextView) findViewById(R.id.recomm_share_title);
                recommMsgView = (TextView) findViewById(R.id.recomm_share_msg);
            }

            failLoadLayout = (RelativeLayout) findViewById(R.id.fail_load);

            // Hidden from the start; neither load callback makes it visible.
            failLoadLayout.setVisibility(View.GONE);

            recContentHitView = (YueduText) findViewById(R.id.recContentHit);
            // Runs after recLayout and failLoadLayout are found, so their backgrounds get the
            // reader color too.
            applyBackgroundColor();
        }

    }

    /**
     * 根据夜间模式设置文字颜色
     */
    private void updateNightMode() {
        // Night mode is the stored read_night_mode flag in the pro_sp_1 store, read again each
        // time this runs.
        SPUtils spUtils = SPUtils.getInstance("pro_sp_1");
        boolean isNight = spUtils.getBoolean("read_night_mode");
        if (isNight) {
            recommTitleView.setTextColor(Color.parseColor("#999DA8"));
            recContentHitView.setTextColor(Color.parseColor("#999DA8"));
        } else {
            recommTitleView.setTextColor(Color.parseColor("#000A26"));
            recContentHitView.setTextColor(Color.parseColor("#333B51"));
        }
        // The adapter receives the same flag as the title and hint text.
        adapter.setNightMode(isNight);
    }

    private void loadRecommendations() {
        // Recommendations are keyed by the book's pmBookId, and the results arrive through the
        // ICallback below.
        BookRecPageManager.getInstance().loadRecBooks(this.bookEntity.pmBookId, new ICallback() {
            // The manager calls back off the main thread, so the views are updated in a post.
            @Override
            public void onSuccess(int status, final Object obj) {
                post(new Runnable() {
                    @Override
                    public void run() {
                // A success hides the failure layout and shows the title before the list is
                // replaced.
                if (failLoadLayout != null) {
                    failLoadLayout.setVisibility(View.GONE);
                }
                if (recommTitleView != null) {
                    recommTitleView.setVisibility(View.VISIBLE);
                }
                // The result is cast unchecked, so the manager must deliver a List of
                // RecBookEntity.
                adapter.setItems((List<RecBookEntity>) obj);
                    }
                });
            }

            @Override
            public void onFail(int statusCode, Object obj) {
                post(new Runnable() {
                    @Override
                    public void run() {
                // A failure only hides the hint text; the empty list and the rest of the page stay
                // as they were.
                if (recContentHitView != null) {
                    recContentHitView.setVisibility(View.GONE);
                }
                    }
                });
            }
        });

        //登录状态. 加载阅读信息
        if (((IPassport) ServiceTransfer.$().getImplClass("passport")).isLogin()) {
            // Reading info is requested only for a logged-in user, again by pmBookId; otherwise
            // recommMsgView keeps whatever text the layout gives it.
            BookRecPageManager.getInstance().loadReadInfo(this.bookEntity.pmBookId, new ICallback() {
                @Override
                public void onSuccess(int status, final Object obj) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                    if (recommMsgView != null) {
                        // A null result leaves the message untouched rather than formatting empty
                        // values.
                        if (null != obj) {
                            String timeStr = "";
                            String rankStr = "";
                            ReadBookInfo bookInfo = (ReadBookInfo) obj;
                            timeStr = String.valueOf(StringUtil.formatDuration(bookInfo.duration));
                            rankStr = String.valueOf(bookInfo.rankNum);
                            Resources resources = App.getInstance().app.getResources();
                            // The login template takes the formatted duration first and the rank
                            // second.
                            String recommMsgFullStr = String.format(resources.getString(R.string.reader_recomm_share_msg_login), timeStr, rankStr);

                            SpannableString recMsg = new SpannableString(recommMsgFullStr);
                            ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#047dfe"));
                            // The span covers the first occurrence of the duration text; for a
                            // made-up result "Read 3h, rank 7" with timeStr "3h", start is 5 and
                            // end is 7, so only "3h" turns blue.
                            int start = recommMsgFullStr.indexOf(timeStr);
                            int end = start + timeStr.length();
                            // indexOf returns -1 when the duration text is not in the final
                            // string, and then the span is skipped rather than set at a negative
                            // index.
                            if (start >= 0) {
                                recMsg.setSpan(blueSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            recommMsgView.setText(recMsg);
                        }
                    }
                        }
                    });
                }

                @Override
                public void onFail(int statusCode, Object obj) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                    if (recommMsgView != null) {
                        // On failure the generic share message, without time or rank, is shown
                        // instead.
                        recommMsgView.setText(R.string.reader_recomm_share_msg);
                    }
                        }
                    });
                }
            });
        }
        // Colors are set right away, after both requests are sent, while their results are applied
        // later through post.
        updateNightMode();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Paints the root, recLayout and failLoadLayout with the reader's current background color,
     * and does nothing without an activity. The string from ReaderConfigHelper must be a format
     * Color.parseColor accepts, or parseColor throws IllegalArgumentException.
     */
    private void applyBackgroundColor() {
        if (activity != null) {
            if (recLayout != null) {
                recLayout.setBackgroundColor(Color.parseColor(ReaderConfigHelper.getBgColor(activity)));
            }
            this.setBackgroundColor(Color.parseColor(ReaderConfigHelper.getBgColor(activity)));
            if (failLoadLayout != null) {
                failLoadLayout.setBackgroundColor(Color.parseColor(ReaderConfigHelper.getBgColor(activity)));
            }
        }
    }

    /**
     * Assigned as a field initializer, which Java runs after the superclass constructor and before
     * init, so it is already set when initViews attaches it.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Needs both the book and the activity; if either is missing, the tap does nothing.
            if (LastPageRecBookView.this.bookEntity != null && LastPageRecBookView.this.activity != null) {
                // Taps that CommonFunctionUtils counts as a fast double click are dropped, so one
                // tap opens one share.
                if (!CommonFunctionUtils.isFastDoubleClick()) {
                    ShareMessage shareMessage = new ShareMessage();
                    shareMessage.summary = LastPageRecBookView.this.bookEntity.pmBookSummary;
                    shareMessage.title = LastPageRecBookView.this.bookEntity.pmBookName;
                    shareMessage.imageUrl = LastPageRecBookView.this.bookEntity.pmBookSmallPic;
                    IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
                    // The target URL is the share detail H5 page for this book's pmBookId, built
                    // by the baseProApi service.
                    String h5Url = baseProApi.buildH5Url("/prohome/share/detail?docId=" + LastPageRecBookView.this.bookEntity.pmBookId);
                    shareMessage.targetUrl = h5Url;
                    // The tapped view's id picks the platform; an id outside the four share
                    // buttons shares nothing.
                    int viewId = v.getId();
                    if (viewId == R.id.ic_qq_share) {
                        ShareUtil.shareToQQ(LastPageRecBookView.this.activity, shareMessage);
                    } else if (viewId == R.id.ic_qzone_share) {
                        ShareUtil.shareToQzone(LastPageRecBookView.this.activity, shareMessage);
                    } else if (viewId == R.id.ic_weixin_share) {
                        ShareUtil.shareToWeixin(LastPageRecBookView.this.activity, shareMessage);
                    } else if (viewId == R.id.ic_wechat_share) {
                        ShareUtil.shareToWechat(LastPageRecBookView.this.activity, shareMessage);
                    }
                }

            }
        }
    };

    @Override
    public void onItemClick(String docID) {
        if (null != getContext()) {
            // Opens the book detail route and passes the tapped book's id as docId.
            ARouter.getInstance().build("/bookdetail/page").withString("docId", docID).navigation();
        }
    }
}
