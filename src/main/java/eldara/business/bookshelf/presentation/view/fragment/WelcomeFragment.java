/*
 * Shows one welcome book as a pager page: it loads the cover, an optional tag and a play icon from
 * the WelcomeBook passed in its arguments. A tap either routes an operation entry to its route, or
 * looks up saved desk progress on an IO step and then, on the main thread, starts audio playback
 * or opens the reader. newInstance is how BookShelfFragment creates each page, and the book
 * travels only through the argument bundle.
 */
package eldara.business.bookshelf.presentation.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;
import business.interfaces.IFlowRemind;

import com.alibaba.android.arouter.launcher.ARouter;

import component.imageload.api.ImageDisplayer;
import component.thread.FunctionalThread;
import component.thread.base.ParamRunnable;

import service.extension.ctj.CtjUtil;
import service.extension.interfaces.IRouter;
import service.interfaces.ServiceTransfer;

import uniform.custom.activity.BaseFragment;
import uniform.custom.utils.WidgetsUtil;
import uniform.custom.utils.YdProToastUtils;
import uniform.ydcustom.callback.ICallback;

import eldara.business.bookshelf.R;
import eldara.business.bookshelf.data.model.WelcomeBook;
import eldara.business.bookshelf.db.util.BookShelfDbUtil;
import eldara.business.bookshelf.db.util.entity.BookDeskWrapper;

/**
 * Each instance holds at most one book, read once from its arguments when the view is set up.
 */
public class WelcomeFragment extends BaseFragment {

    /**
     * Used as the fast-click key, so every page shares one key.
     */
    static final String TAG = BaseFragment.class.getSimpleName();

    private ImageView coverImage;
    private TextView tagText;
    private ImageView playIcon;
    /**
     * Null when the arguments carry no book; taps then do nothing.
     */
    WelcomeBook book;

    @Override
    protected int getLayoutId() {
        return R.layout.item_welcome;
    }

    /**
     * The click listener is set only when arguments exist, but the cover, tag and icon are set
     * only when a book is also present.
     */
    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        coverImage = (ImageView) rootView.findViewById(R.id.iv_cover);
        tagText = (TextView) rootView.findViewById(R.id.tv_tag);
        playIcon = (ImageView) rootView.findViewById(R.id.iv_welcome_play);

        if (arguments != null) {
            book = (WelcomeBook) arguments.getSerializable("key_welcome");
            if (book != null) {
                // Uses the application context for image loading, rather than the fragment's own
                // context.
                ImageDisplayer.with(getContext().getApplicationContext())
                        .load(book.bigCoverUrl)
                        .into(coverImage);
                if (!TextUtils.isEmpty(book.recTag)) {
                    tagText.setVisibility(View.VISIBLE);
                    tagText.setText(book.recTag);
                }
                // Both read types 2 and 3 show the play icon, but only type 2 starts audio on tap;
                // type 3 goes to the reader like the rest.
                if (book.readType == 2
                        || book.readType == 3) {
                    playIcon.setVisibility(View.VISIBLE);
                }
            }
            //设置点击事件
            setClickListener();
        }
    }

    private void setClickListener() {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within the 500 ms window are dropped, so a double tap doesn't open two
                // pages.
                if (!WidgetsUtil.isFastClickKey(500, TAG)) {
                    if (book != null) {
                        // Operation entries carry a route instead of a docId, so they go through
                        // the router service and skip the database lookup.
                        if (book.operatorType == 2) {
                            ((IRouter) ServiceTransfer
                                    .$()
                                    .getImplClass("router"))
                                    .route(getActivity(), book.operatorRouter);
                            //统计
                            CtjUtil.getInstance().postAct("bookshelf_operation_place_click",
                                    "item_id",
                                    book.operatorRouter);
                        } else {
                            //统计
                            CtjUtil.getInstance().postAct("bookshelf_read_book_click",
                                    "item_id",
                                    book.docId);
                            // Two steps are chained: the first is planned on the IO thread and
                            // returns the desk record, and that record is passed as para to the
                            // second step, planned on the main thread.
                            FunctionalThread
                                    .getInstance()
                                    .plan(new ParamRunnable() {
                                        @Override
                                        public Object run(Object para) {
                                            return queryDeskWrapper(para);
                                        }

                                        public BookDeskWrapper queryDeskWrapper(Object para) {
                                            // Returns the desk record for this docId; the next
                                            // step handles a null result.
                                            return BookShelfDbUtil.getInstance().getDeskWrapper(book.docId);
                                        }
                                    })
                                    .onIO()
                                    .plan(new ParamRunnable() {
                                        @Override
                                        public Object run(Object para) {
                                            return handleDeskWrapper((BookDeskWrapper) para);
                                        }

                                        // Newer progress saved on the desk overrides what the page
                                        // was created with; without a record, the book's own
                                        // position and time are used. It always returns null
                                        // because nothing follows this step.
                                        public Object handleDeskWrapper(BookDeskWrapper deskWrapper) {
                                            if (deskWrapper != null) {
                                                book.readPosition = deskWrapper.readPosition;
                                                book.readTime = deskWrapper.readTime;
                                            }

                                            if (book.readType == 2) {
                                                // If the flow reminder is needed, playback waits for
                                                // the user to agree; disagreeing does nothing.
                                                if (BusinessTransfer
                                                        .$()
                                                        .getFlowRemind()
                                                        .isNeedFlowRemind()) {
                                                    BusinessTransfer
                                                            .$()
                                                            .getFlowRemind()
                                                            .showFlowRemind(getActivity(), new IFlowRemind.FlowRemindCallBack() {
                                                                @Override
                                                                public void onClickAgree() {
                                                                    playVoiceCatalog();
                                                                }

                                                                @Override
                                                                public void onClickDisagree() {

                                                                }
                                                            });
                                                } else {
                                                    playVoiceCatalog();
                                                }

                                            } else {
                                                // Opens the reader at the stored position and time;
                                                // on failure, non-null data is treated as a String
                                                // message and shown as a toast.
                                                BusinessTransfer
                                                        .$()
                                                        .getReader()
                                                        .openBook(
                                                                getContext(),
                                                                book.docId,
                                                                book.readPosition,
                                                                book.readTime,
                                                                new ICallback() {
                                                                    @Override
                                                                    public void onSuccess(int action, Object data) {

                                                                    }

                                                                    @Override
                                                                    public void onFail(int action, Object data) {
                                                                        if (data != null) {
                                                                            YdProToastUtils.showToast((String) data);
                                                                        }
                                                                    }
                                                                }
                                                        );
                                            }
                                            return null;
                                        }

                                        /**
                                         * 播放书籍目录
                                         */
                                        final void playVoiceCatalog() {
                                            //播放
                                            BusinessTransfer
                                                    .$()
                                                    .getVoiceController()
                                                    .play(book.docId, book.readPosition);
                                            // Playback starts first, then the voice catalog page
                                            // opens with the same docId and position.
                                            ARouter
                                                    .getInstance()
                                                    .build("/mediaplayer/voiceCatalog")
                                                    .withString("docId", book.docId)
                                                    .withString("position", book.readPosition)
                                                    .navigation();
                                        }
                                    })
                                    .onMainThread()
                                    .execute();
                        }
                    }
                }
            }
        });
    }

    /**
     * A null book leaves the bundle empty, so the page shows no cover and ignores taps.
     */
    public static WelcomeFragment newInstance(WelcomeBook book) {
        final Bundle args = new Bundle();
        if (book != null) {
            args.putSerializable("key_welcome", book);
        }
        WelcomeFragment welcomeFragment = new WelcomeFragment();
        welcomeFragment.setArguments(args);
        return welcomeFragment;
    }
}
