/*
 * Drives a bookshelf screen built around a horizontal pager of welcome books, plus text for the
 * selected book, read time, a desk book count and buttons to the time, desk and search pages.
 * BookShelfPresenter loads data and calls back into the BookShelfView methods, which rebuild two
 * parallel lists: welcomeBooks and fragments, where entry i of each describes the same page. An
 * operation entry (operatorType 2) is kept in operationBook across reloads and is added as the
 * last page. Event handlers and onResume funnel into refresh(), which needs the presenter created
 * in handleArguments and not yet cleared by onDetach.
 */
package eldara.business.bookshelf.presentation.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;

import com.alibaba.android.arouter.launcher.ARouter;

import component.event.Event;
import component.event.EventDispatcher;
import component.event.EventHandler;
import component.passport.PassportManager;
import component.thread.FunctionalThread;
import component.toolkit.utils.SPUtils;
import component.toolkit.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import service.extension.ctj.CtjUtil;
import service.usertask.data.model.TaskResultEntity;
import service.usertask.presentation.callback.DoTaskRequestCallback;
import service.usertask.presentation.manager.UserTaskManager;

import uniform.custom.activity.BaseFragment;
import uniform.custom.utils.StringUtil;
import uniform.custom.utils.WidgetsUtil;
import uniform.custom.widget.YdProTextView;
import uniform.ydcustom.base.entity.BookEntity;

import eldara.business.bookshelf.R;
import eldara.business.bookshelf.data.model.OperationInfo;
import eldara.business.bookshelf.data.model.WelcomeBook;
import eldara.business.bookshelf.data.model.WelcomeData;
import eldara.business.bookshelf.db.util.BookShelfDbUtil;
import eldara.business.bookshelf.presentation.view.Injection;
import eldara.business.bookshelf.presentation.view.adapter.WelcomeAdapter;
import eldara.business.bookshelf.presentation.view.panel.BookShelfView;
import eldara.business.bookshelf.presentation.view.presenter.BookShelfPresenter;
import eldara.business.bookshelf.presentation.view.transform.WelcomePageTransform;
import eldara.business.bookshelf.presentation.view.weight.RemindLayout;
import eldara.business.bookshelf.presentation.view.weight.WelcomeIndicator;
import eldara.business.bookshelf.presentation.view.weight.WelcomeViewPager;

/**
 * Acts as the presenter's view and as an event handler for the event types subscribed in onAttach;
 * all its list and view state is touched on the main thread, including event work that is posted
 * there.
 */
public class BookShelfFragment extends BaseFragment implements EventHandler, BookShelfView {

    private static final String TAG = BookShelfFragment.class.getSimpleName();

    private LinearLayout welcomeContainer;
    private WelcomeViewPager welcomeViewPager;
    private WelcomeAdapter welcomeAdapter;
    private WelcomeIndicator welcomeIndicator;
    private RelativeLayout userHourLayout;
    private TextView userHourText;
    private TextView userHourDescText;
    private ImageView searchIcon;
    private TextView tipsText;
    private YdProTextView bookNameText;
    private TextView bookAuthorText;
    private TextView deskLauncherText;
    private RemindLayout remindLayout;
    private BookShelfPresenter presenter;
    /**
     * Backing data for the pager; it always has the same size and order as fragments once a load
     * finishes.
     */
    private List<WelcomeBook> welcomeBooks;//book陈列数据源
    private List<Fragment> fragments;
    /**
     * Kept after the pager is rebuilt, so a later showWelcomeData without its own operator book
     * still adds this entry at the end.
     */
    private WelcomeBook operationBook;//运营书籍
    /**
     * The first onPageScrolled callback is dropped; after that the flag stays false for the life
     * of the fragment.
     */
    private boolean skipFirstScroll = true;//跳过第一次滑动
    /**
     * Page index captured when a drag starts, and moved as the drag crosses pages; -1 until the
     * first drag.
     */
    int currentPosition = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookshelf;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);

        welcomeContainer = (LinearLayout) rootView.findViewById(R.id.ll_welcome_container);
        welcomeViewPager = (WelcomeViewPager) rootView.findViewById(R.id.vp_welcome);
        welcomeIndicator = (WelcomeIndicator) rootView.findViewById(R.id.wi_welcome_indicator);
        userHourLayout = (RelativeLayout) rootView.findViewById(R.id.rl_user_hour);
        userHourText = (TextView) rootView.findViewById(R.id.tv_user_hour);
        userHourDescText = (TextView) rootView.findViewById(R.id.tv_user_hour_desc);
        searchIcon = (ImageView) rootView.findViewById(R.id.iv_search);
        bookNameText = (YdProTextView) rootView.findViewById(R.id.tv_book_name);
        bookAuthorText = (TextView) rootView.findViewById(R.id.tv_book_author);
        deskLauncherText = (TextView) rootView.findViewById(R.id.tv_book_desk_launcher);
        tipsText = (TextView) rootView.findViewById(R.id.tv_tips);
        remindLayout = (RemindLayout) rootView.findViewById(R.id.rl_remind);
        // Created here, before any presenter callback can arrive, so the callbacks never see a
        // null list.
        welcomeBooks = new ArrayList<>();
        //viewpager切换动画
        welcomeViewPager.setPageTransformer(false, new WelcomePageTransform());
        // Keeps up to five pages on each side of the current page alive, so swiping doesn't
        // recreate WelcomeFragment instances.
        welcomeViewPager.setOffscreenPageLimit(5);
        remindLayout.setVisibility(View.GONE);
        // initData must run before setListeners because the reload listener calls the presenter
        // that initData creates.
        initData();
        setListeners();
    }

    private void initData() {

        // The presenter receives this fragment as its view; results come back through
        // showWelcomeData, showWelcomeBook, showError and showOperatorError.
        presenter = new BookShelfPresenter(this,
                Injection.getWelcomeBookCase(),
                Injection.getWelcomeTimeCase(),
                Injection.getOperatorBookCase(),
                Injection.getUseCaseHandler());
        updateReadTime();

        //显示签到提示
        String taskId = PassportManager.getInstance().isLogin() ? "57270722192e45361066f505" : "403610661ed9ad51f01df205";
        // The task id depends on login state; only a success with result 1 shows the sign tip, and
        // failures are ignored.
        UserTaskManager.getInstance().doTask(taskId, new DoTaskRequestCallback() {
            @Override
            public void onDoTaskRequestFail(String s, int i, Exception e) {

            }

            @Override
            public void onDoTaskRequestSuccess(String s, TaskResultEntity taskResultEntity) {
                if (taskResultEntity != null && taskResultEntity.result == 1) {
                    showDeskSignTip();
                }
            }
        });
    }

    private void setListeners() {
        remindLayout.setOnRemindOperateListener(new RemindLayout.OnRemindOperateListener() {
            @Override
            public void onReload() {
                // 重新加载
                presenter.loadWelcomeBook();
            }

            @Override
            public void onFindMore() {

            }

            @Override
            public void onWelcomeFindMore() {
                // 找好书
                CtjUtil.getInstance().postAct("bookshelf_find_good_book_click");
                // Publishes event type 103 with no data; this fragment doesn't subscribe to 103,
                // so some other handler must react to it.
                EventDispatcher.getInstance().publish(new Event(103, null));
            }
        });

        // Keeps the indicator and book text in step with the finger during a drag, then
        // resynchronises them with the pager when the drag settles.
        welcomeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Drops the first callback, presumably the one fired when the adapter is first
                // laid out, so it can't change currentPosition before any drag.
                if (skipFirstScroll) {
                    skipFirstScroll = false;
                    return;
                }

                // An offset of exactly 0 means the pager sits on a page, so there is no progress
                // to show.
                if (positionOffset == 0) {
                    return;
                }

                // position is the left page of the pair on screen, so an equal value means the
                // next page is sliding in, and the offset drives the indicator.
                if (currentPosition == position) {
                    welcomeIndicator.setScrollProgress(position, positionOffset);
                } else if (position > currentPosition) {
                    // The left page is now past the page where the drag began, so that page counts
                    // as selected. For example, dragging forward from 2 gives position 3 once page
                    // 3 reaches the left edge.
                    currentPosition = position;
                    welcomeIndicator.selectIndex(currentPosition);
                    updateBookInfo(currentPosition);
                } else if (currentPosition - position == 2) {
                    // Backward drag has passed a whole page. For example, starting at 3, position
                    // 2 only moves progress, but position 1 means page 2 is left behind, so
                    // currentPosition becomes 2.
                    --currentPosition;
                    welcomeIndicator.selectIndex(currentPosition);
                    updateBookInfo(currentPosition);
                } else if (currentPosition - position == 1) {
                    // Backward drag within one page: only the indicator's progress moves.
                    welcomeIndicator.setScrollProgress(position, positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging captures the start page; idle corrects any drift from the scroll-based
                // tracking and posts view statistics for the settled page.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    currentPosition = welcomeViewPager.getCurrentItem();
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Assumes welcomeBooks is non-empty whenever the pager settles, because
                    // get(currentItem) is used directly.
                    welcomeIndicator.selectIndex(welcomeViewPager.getCurrentItem());
                    updateBookInfo(welcomeViewPager.getCurrentItem());
                    //统计
                    CtjUtil.getInstance().postAct("bookshelf_read_book_scroll",
                            "item_id",
                            welcomeBooks.get(welcomeViewPager.getCurrentItem()).docId);
                    // Operation entries post a second statistic, keyed by their route instead of a
                    // docId.
                    if (welcomeBooks.get(welcomeViewPager.getCurrentItem()).operatorType == 2) {
                        CtjUtil.getInstance().postAct("bookshelf_operation_place_show",
                                "item_id",
                                welcomeBooks.get(welcomeViewPager.getCurrentItem()).operatorRouter);
                    }
                }
            }
        });

        // Touches anywhere on the container are forwarded to the pager, so swipes outside the
        // pager's bounds still turn pages.
        welcomeContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return welcomeViewPager.dispatchTouchEvent(event);
            }
        });

        userHourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three buttons all pass the same key, TAG, with a 500 ms window to the
                // fast-click check.
                if (!WidgetsUtil.isFastClickKey(500, TAG)) {
                    //统计
                    CtjUtil.getInstance().postAct("bookshelf_read_time_click");

                    ARouter.getInstance().build("/time/page")
                            .withTransition(R.anim.anim_time_activity_in_top, 0)//进入动画
                            .navigation(getContext());
                }
            }
        });

        deskLauncherText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WidgetsUtil.isFastClickKey(500, TAG)) {
                    //统计
                    CtjUtil.getInstance().postAct("bookshelf_all_desk_click");

                    ARouter.getInstance()
                            .build("/desk/page")
                            .withTransition(uniform.custom.R.anim.anim_activity_in_bottom, 0)
                            .navigation(getActivity());
                }
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WidgetsUtil.isFastClickKey(500, TAG)) {
                    //统计
                    CtjUtil.getInstance().postAct("bookshelf_search_click");

                    ARouter.getInstance().build("/search/page")
                            .withTransition(R.anim.anim_activity_in, R.anim.anim_activity_out)//进入动画
                            .navigation(getActivity());
                }
            }
        });

    }

    /**
     * Ignored when the fragment isn't attached. A non-empty result either refreshes the data in
     * place or tears the pages down and rebuilds them. An empty result clears any existing pages,
     * and the empty-shelf panel shows whenever no entries remain.
     */
    @Override
    public void showWelcomeData(WelcomeData data) {
        if (isAdded()) {

            //填充viewpager的adapter
            final FragmentManager fm = getChildFragmentManager();
            // Every link in the chain must be non-null and the list non-empty to count as data;
            // anything else falls to the clearing branch.
            if (data != null
                    && data.getData() != null
                    && data.getData().books != null
                    && data.getData().books.size() != 0) {
                //隐藏遮罩
                remindLayout.hideRemind();
                // On the first load there are no old pages to compare, so the code goes straight
                // to building them.
                if (fragments == null) {
                    fragments = new ArrayList<>();
                } else {
                    List<WelcomeBook> books = data.getData().books;
                    // The light path is taken only when the new list matches the old one in
                    // length, or is one shorter while the old list ends with the stored operation
                    // entry. For example, old [A, B, Op] and new [A, B] qualify.
                    if (books.size() == welcomeBooks.size()
                            || (operationBook != null
                            && books.size() == welcomeBooks.size() - 1
                            && welcomeBooks.contains(operationBook))) {
                        // pos becomes the first index whose docId differs; -1 means every new book
                        // sits at the same index as before.
                        int pos = -1;
                        for (int i = 0; i < books.size(); i++) {
                            if (!books.get(i).docId.equals(welcomeBooks.get(i).docId)) {
                                pos = i;
                                break;
                            }
                        }
                        // Same books in the same order: the data objects are swapped in (to pick
                        // up new progress) and the existing pages and adapter are kept. The method
                        // returns here without the desk count update.
                        if (pos == -1) {
                            welcomeBooks.clear();
                            welcomeBooks.addAll(books);
                            if (operationBook != null) {
                                welcomeBooks.add(operationBook);
                            }
                            updateBookInfo(welcomeViewPager.getCurrentItem());
                            return;
                        }
                    }
                    // Old child fragments are removed before the new adapter is created;
                    // executePendingTransactions makes the removal finish now rather than later.
                    if (fragments.size() > 0) {
                        FragmentTransaction ft = fm.beginTransaction();
                        for (Fragment f : fragments) {
                            ft.remove(f);
                        }
                        ft.commitAllowingStateLoss();
                        fm.executePendingTransactions();
                    }
                    //其余情况需要清空数据
                    fragments.clear();
                    welcomeBooks.clear();
                }

                //添加数据
                welcomeBooks.addAll(data.getData().books);
                //移除末位，whiteBook 放到首位
                if (data.showWhite()) {
                    // When showWhite is true, the last book is dropped and whiteBook goes first,
                    // so the page count stays the same. For example, [A, B, C] becomes [W, A, B].
                    welcomeBooks.remove(welcomeBooks.size() - 1);
                    welcomeBooks.add(0, data.getData().whiteBook);
                }

                //判断是否有运营书籍
                if (data.data != null && data.data.operatorBook != null) {
                    // A fresh operator book in the response replaces the stored operationBook. It
                    // is built from the operation info with operatorType 2, which other code uses
                    // to tell it apart from shelf books.
                    OperationInfo bookInfo = data.data.operatorBook;
                    operationBook = new WelcomeBook();
                    operationBook.smallCoverUrl = bookInfo.imgUrl;
                    operationBook.bigCoverUrl = bookInfo.imgUrl;
                    operationBook.operatorRouter = bookInfo.androidRoute;
                    operationBook.bookName = bookInfo.mainTitle;
                    operationBook.recReason = bookInfo.subTitle;
                    operationBook.operatorType = 2;
                    welcomeBooks.add(operationBook);
                } else if (operationBook != null) {
                    // If there is no new operator book, the one kept from an earlier load is added
                    // again.
                    welcomeBooks.add(operationBook);
                }

                //遍历集合，并添加相应的fragment
                int count = welcomeBooks.size();
                // One WelcomeFragment per entry, in list order, keeps the two lists parallel.
                for (int i = 0; i < count; i++) {
                    WelcomeFragment welcomeFragment = WelcomeFragment.newInstance(welcomeBooks.get(i));
                    fragments.add(welcomeFragment);
                }

                //设置展示
                welcomeIndicator.setCount(welcomeBooks.size());
                // A new adapter is built on the child fragment manager each time, and the pager,
                // indicator and book text are all reset to page 0.
                welcomeAdapter = new WelcomeAdapter(fragments, fm);
                welcomeViewPager.setAdapter(welcomeAdapter);
                //设置默认
                welcomeViewPager.setCurrentItem(0, false);
                welcomeIndicator.setCurrent(0);
                //书籍数据
                updateBookInfo(0);
                //书桌数量
                updateDeskCount();
            } else if (fragments != null
                    && welcomeBooks != null
                    && welcomeAdapter != null) {
                // Clearing branch: runs only if pages were built before. It empties both lists but
                // leaves operationBook set, so the next successful load can add it back.
                if (fragments.size() > 0) {
                    FragmentTransaction ft = fm.beginTransaction();
                    for (Fragment f : fragments) {
                        ft.remove(f);
                    }
                    ft.commitAllowingStateLoss();
                    fm.executePendingTransactions();
                }
                fragments.clear();
                welcomeBooks.clear();
                if (welcomeAdapter != null) {
                    welcomeAdapter.notifyDataSetChanged();
                }

                bookNameText.setText("");
                bookAuthorText.setText("");
                welcomeIndicator.setCount(0);
            }
            // No desk book (and no operation page yet): the empty-shelf panel; an operation page
            // shown later hides it again.
            if (welcomeBooks.isEmpty()) {
                // Placed outside both branches, so it also covers a first load that brings no
                // books.
                remindLayout.showWelcomeNoData();
            }
        }
    }

    /**
     * Network or load failure for the welcome books: the trace is printed and the error panel
     * replaces the content.
     */
    @Override
    public void showError(Exception e) {
        e.printStackTrace();
        remindLayout.showNetError();
    }

    /**
     * Fills the two text lines below the pager from entry index, which must be a valid index.
     * Progress below 0.01 counts as unread, and shows the recommendation reason, or the author
     * when the reason is empty. Otherwise it shows the truncated percentage read.
     */
    private void updateBookInfo(int index) {
        bookNameText.setText(welcomeBooks.get(index).bookName);
        if (welcomeBooks.get(index).progress < 0.01) {
            if (StringUtils.isEmpty(welcomeBooks.get(index).recReason)) {
                bookAuthorText.setText(welcomeBooks.get(index).author);
            } else {
                bookAuthorText.setText(welcomeBooks.get(index).recReason);
            }
        } else {
            // Progress is a fraction: 0.456 becomes 45.6 as a float and is cut to 45, shown as
            // "已读45%".
            int progress = (int) ((float) welcomeBooks.get(index).progress * 100.0F);
            bookAuthorText.setText("已读" + progress + "%");
        }
    }

    /**
     * Adds the operation entry delivered by the operator-book load. It creates the fragment list
     * and adapter if showWelcomeData has not run yet, and does nothing when the pager already
     * holds six entries or already has an operation entry.
     */
    @Override
    public void showWelcomeBook(WelcomeBook data) {
        remindLayout.hideRemind();
        // This callback can arrive before showWelcomeData, so it must be able to start from
        // nothing.
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        // The adapter is bound to the same fragments list, so later additions to that list only
        // need notifyDataSetChanged.
        if (welcomeAdapter == null) {
            FragmentManager fm = getChildFragmentManager();
            welcomeAdapter = new WelcomeAdapter(fragments, fm);
            welcomeViewPager.setAdapter(welcomeAdapter);
        }
        if (welcomeBooks != null
                && data != null
                && welcomeIndicator != null) {
            //有运营位，不在处理
            if (welcomeBooks.size() == 6
                    || (welcomeBooks.size() > 0 && operationBook != null)) {
                // Both cases leave the pages as they are; the data argument is not stored.
                return;
            } else if (welcomeBooks.size() == 0) {
                // With no entries, a new adapter is bound, as the existing one may still hold
                // pages from before the last clear.
                FragmentManager fm = getChildFragmentManager();
                welcomeAdapter = new WelcomeAdapter(fragments, fm);
                welcomeViewPager.setAdapter(welcomeAdapter);
            }
            // 保存运营位置信息
            operationBook = data;
            // 展示
            welcomeBooks.add(operationBook);
            // The entry and its fragment are added to the end of both lists together, keeping them
            // parallel.
            WelcomeFragment welcomeFragment = WelcomeFragment.newInstance(operationBook);
            if (fragments != null) {
                fragments.add(welcomeFragment);
            }
            // 更新指示器
            welcomeIndicator.setCount(welcomeBooks.size());
            // 刷新adapter
            if (welcomeAdapter != null) {
                welcomeAdapter.notifyDataSetChanged();
            }

            // 更新底部数据
            if (welcomeBooks.size() == 1) {
                // When the operation entry is the only page, the text and indicator are set for
                // it, because no scroll will do so.
                updateBookInfo(0);
                welcomeIndicator.setCurrent(0);
            }
        }
    }

    @Override
    public void showOperatorError(Exception e) {
        e.printStackTrace();
    }

    /**
     * Each return to the screen reloads read time, desk count, welcome books and operator books.
     */
    @Override
    public void onResume() {
        super.onResume();
        //（阅读时长，完整书页数量，数据更新）
        refresh();
    }

    /**
     * Reads the desk book count from the database on the calling thread; zero or less shows a
     * plain label, otherwise the count, as in "完整书桌\t3本".
     */
    private void updateDeskCount() {
        long bookCount = BookShelfDbUtil.getInstance().countDeskBooks();
        if (bookCount <= 0) {
            deskLauncherText.setText("查看书桌");
        } else {
            deskLauncherText.setText("完整书桌\t" + bookCount + "本");
        }
    }

    /**
     * Integer-divides getPower() by 60. Results under 60 show as a bare number with a minute
     * label, for example 3000 becomes "50". Larger values go through formatDurationFromMinutes
     * with an hour label.
     */
    private void updateReadTime() {
        int allReadTimeMin = BusinessTransfer.$().getUserCenter().getPower() / 60;
        if (allReadTimeMin < 60) {
            userHourText.setText("" + allReadTimeMin);
            userHourDescText.setText("分钟畅读时长");
        } else {
            String durationText = StringUtil.formatDurationFromMinutes(allReadTimeMin);
            userHourText.setText(durationText);
            userHourDescText.setText("小时畅读时长");
        }
    }

    /**
     * Subscribes to four event types. onDetach unsubscribes the same four, so events reach this
     * fragment only while it is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventDispatcher.getInstance().subscribe(101, this);
        EventDispatcher.getInstance().subscribe(113, this);
        EventDispatcher.getInstance().subscribe(108, this);
        EventDispatcher.getInstance().subscribe(200, this);
    }

    /**
     * The presenter is released here, so refresh() must not run after detach, because it calls the
     * presenter directly.
     */
    @Override
    public void onDetach() {
        EventDispatcher.getInstance().unsubscribe(101, this);
        EventDispatcher.getInstance().unsubscribe(113, this);
        EventDispatcher.getInstance().unsubscribe(108, this);
        EventDispatcher.getInstance().unsubscribe(200, this);

        if (presenter != null) {
            presenter.clearView();
            presenter = null;
        }
        super.onDetach();
    }

    @Override
    public void onEvent(final Event event) {
        // Types 101 and 113 trigger a full refresh on the thread that delivered the event.
        if (101 == event.getType()
                || 113 == event.getType()) {
            refresh();
        } else if (108 == event.getType()) {
            // Type 108 carries reading progress for one book. The update is posted to the main
            // thread because it changes list items and view text.
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Data of any other type is ignored.
                        if (event.getData() instanceof BookEntity) {
                            BookEntity entity = (BookEntity) event.getData();
                            for (WelcomeBook book : welcomeBooks) {
                                // Operation entries are skipped because their docId is not set
                                // from the operation info. The loop stops at the first matching
                                // book.
                                if (book.operatorType != 2
                                        && book.docId.equals(entity.pmBookId)) {
                                    // pmBookReadPercentage is parsed as a fraction; a value that
                                    // isn't a number throws and is caught below, leaving the book
                                    // unchanged.
                                    book.progress = Double.parseDouble(entity.pmBookReadPercentage);
                                    book.readTime = entity.readTime;
                                    book.readPosition = entity.pmBookReadPosition;
                                    book.readType = entity.readType;
                                    // The text is rewritten only when the updated book is the page
                                    // now on screen; other pages pick the change up when selected.
                                    int selectIndex = welcomeBooks.indexOf(book);
                                    if (selectIndex == welcomeViewPager.getCurrentItem()) {
                                        updateBookInfo(selectIndex);
                                    }
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).onMainThread().execute();
        } else if (200 == event.getType()) {
            // Type 200 recomputes only the read time, on the main thread.
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    updateReadTime();
                }
            }).onMainThread().execute();
        }
    }

    /**
     * Updates the local figures at once, then starts both presenter loads, whose results come back
     * through the view callbacks.
     */
    public void refresh() {
        updateReadTime();
        //（阅读时长->，完整书页数量，数据更新）
        updateDeskCount();
        presenter.loadWelcomeBook();
        presenter.loadOperatorBooks();
    }

    /**
     * 显示书桌签到提示
     */
    private void showDeskSignTip() {
        // A non-empty tip from preferences replaces the text; otherwise the text already set on
        // tipsText is shown.
        String tip = SPUtils.getInstance("eldara_common_config").getString("book_desk_sign_tip");
        if (!TextUtils.isEmpty(tip)) {
            tipsText.setText(tip);
        }
        tipsText.setVisibility(View.VISIBLE);
        // Starting from zero scale, the scale-by-1 animation below grows the tip to full size over
        // one second after a one-second delay.
        tipsText.setScaleX(0);
        tipsText.setScaleY(0);
        tipsText.animate().scaleXBy(1).scaleYBy(1).setDuration(1000).setStartDelay(1000)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Three seconds after the grow ends, the tip shrinks back to zero scale
                        // over one second; its visibility stays VISIBLE.
                        FunctionalThread.getInstance().plan(new Runnable() {
                            @Override
                            public void run() {
                                tipsText.animate().scaleX(0).scaleY(0).setDuration(1000);
                            }
                        }).onMainThread().executeDelay(3000);
                    }
                });
    }
}
