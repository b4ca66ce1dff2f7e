/*
 * Lists the books that are no longer on the desk and lets the user restore one at a time through
 * the presenter's addToTask. Two paging schemes are used: a logged-in user pages by pageIndex (0,
 * 1, 2 and so on) and a logged-out user by itemOffset, the row count, and reloadData,
 * showOfflineBooks, showError, onRefresh and onLoadMore each branch on login state this way.
 * selectedPosition tracks the single pending restore; a successful one removes its row and
 * publishes 102 so ShowAllFragment reloads. Event 105, published by ShowAllFragment after a
 * removal, reloads this list.
 */
package eldara.business.bookshelf.presentation.view.fragment.desk;

import android.content.Context;
import android.os.Bundle;

import component.event.Event;
import component.event.EventDispatcher;
import component.passport.PassportManager;
import component.thread.FunctionalThread;

import java.util.List;

import service.net.exception.YdProException;

import uniform.custom.utils.YdProToastUtils;
import uniform.ydcustom.base.entity.BookEntity;

import eldara.business.bookshelf.data.model.OfflineBook;
import eldara.business.bookshelf.presentation.view.Injection;
import eldara.business.bookshelf.presentation.view.adapter.DeskShowOfflineAdapter;
import eldara.business.bookshelf.presentation.view.panel.ShowOfflineView;
import eldara.business.bookshelf.presentation.view.presenter.ShowOfflinePresenter;

/**
 * 说明：书桌 解绑书籍
 */

public class ShowOfflineFragment extends BaseDeskFragment implements ShowOfflineView {
    private ShowOfflinePresenter presenter;

    private DeskShowOfflineAdapter adapter;

    /**
     * -1 means no restore is pending. It holds the row whose restore was last requested, and
     * showAddToTaskResult removes that row.
     */
    private int selectedPosition = -1;

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);

        // One presenter serves both loading the list and restoring a book, answering through
        // showOfflineBooks, showError, showAddToTaskResult and showAddToTaskError.
        presenter = new ShowOfflinePresenter(ShowOfflineFragment.this, Injection.getOfflineBookCase(), Injection.getAddToTaskCase(), Injection.getUseCaseHandler());
        adapter = new DeskShowOfflineAdapter(getContext());
        adapter.setOnOperateCallback(new DeskShowOfflineAdapter.OnOperateCallback() {
            @Override
            public void onItemOperate(int position, OfflineBook book) {
                // A second restore is refused while one is pending, so selectedPosition only ever
                // tracks a single row.
                if (isSyncing) {
                    YdProToastUtils.showToast("正在同步中，请稍后操作");
                } else if (selectedPosition != -1) {
                    YdProToastUtils.showToast("正在恢复中，请稍后操作");
                } else {
                    selectedPosition = position;
                    presenter.addToTask(book);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        showLoading();

        // 获取解绑书籍
        reloadData();
    }

    @Override
    public void reloadData() {
        // Both schemes request 20 items; the first argument is a page number when logged in and a
        // row offset otherwise.
        if (PassportManager.getInstance().isLogin()) {
            presenter.loadOfflineBooks(pageIndex, 20);
        } else {
            presenter.loadOfflineBooks(itemOffset, 20);
        }
    }

    @Override
    public void showOfflineBooks(List<OfflineBook> books) {
        if (PassportManager.getInstance().isLogin()) {
            // 判断是否是下拉刷新
            if (swipeToLoadLayout.isRefreshing()) {
                if (books == null || books.size() == 0) {
                    remindLayout.showNoDelete();
                }
                pageIndex = 0;
                adapter.setBooks(books);

                finishLoad();
            } else if (swipeToLoadLayout.isLoadingMore()) {
                // An empty load-more page means the end was passed, so pageIndex steps back and
                // the next pull asks for the same page again. Example: pages 0 and 1 shown, pull
                // asks page 2, gets nothing, pageIndex returns to 1.
                if (books == null || books.size() == 0) {
                    YdProToastUtils.showToast("已经到底啦");
                    pageIndex--;
                }
                adapter.appendBooks(books);
                finishLoad();
            } else {
                // First load with no spinner: an empty result leaves the adapter as it is and only
                // hides the overlay.
                if (books == null || books.size() == 0) {
                    remindLayout.showNoDelete();
                    hideLoading();
                } else {
                    pageIndex = 0;
                    adapter.setBooks(books);
                    finishLoad();
                }
            }
        } else {
            // Logged out, offset 0 replaces the list and any other offset appends; an empty page
            // past 0 only toasts.
            if (itemOffset == 0) {
                if (books == null || books.size() == 0) {
                    remindLayout.showNoDelete();
                }
                adapter.setBooks(books);
                hideLoading();
            } else {
                if (books == null || books.size() == 0) {
                    YdProToastUtils.showToast("已经到底啦");
                }
                adapter.appendBooks(books);
            }
            finishLoad();
        }
    }

    @Override
    public void showError(Exception exception) {
        exception.printStackTrace();

        if (PassportManager.getInstance().isLogin()) {
            if (exception instanceof YdProException) {
                YdProException ydProException = (YdProException) exception;
                // Code 3 is handled like an empty page: the no-books panel on page 0, otherwise a
                // step back and the end toast. Other errors step back one page, never below 0, and
                // show the network error panel.
                if (ydProException.code == 3) {
                    if (pageIndex == 0) {
                        remindLayout.showNoDelete();
                    } else {
                        pageIndex--;
                        YdProToastUtils.showToast("已经到底啦");
                    }
                } else {
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                    remindLayout.showNetError();
                }
            } else {
                if (pageIndex > 0) {
                    pageIndex--;
                }
                remindLayout.showNetError();
            }
        } else {
            // Logged-out errors never show the network error panel; they are handled like an empty
            // page.
            if (itemOffset == 0) {
                remindLayout.showNoDelete();
            } else {
                YdProToastUtils.showToast("已经到底啦");
            }
        }
        finishLoad();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Only the counter used by the current login state is reset before reloading.
        if (PassportManager.getInstance().isLogin()) {
            pageIndex = 0;
        } else {
            itemOffset = 0;
        }
        reloadData();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        if (PassportManager.getInstance().isLogin()) {
            // Logged in, the page number advances by one; logged out, the offset becomes the
            // current row count.
            pageIndex++;
        } else {
            itemOffset = adapter.getItemCount();
        }

        reloadData();
    }

    @Override
    public void showAddToTaskResult(boolean success) {
        if (success) {
            // On success the pending row is removed and 102 published; if that emptied the list,
            // both counters are reset and the first page is reloaded. On failure only the pending
            // state is cleared.
            if (selectedPosition != -1) {
                adapter.removeAt(selectedPosition);
            }
            selectedPosition = -1;
            EventDispatcher.getInstance().publish(new Event(102, null));
            if (adapter.getItemCount() == 0) {
                pageIndex = 0;
                itemOffset = 0;
                reloadData();
            }
        } else {
            selectedPosition = -1;
            YdProToastUtils.showToast("恢复失败");
        }
    }

    @Override
    public void showAddToTaskError(Exception exception) {
        // Clears the pending restore so the user can try again.
        selectedPosition = -1;
        YdProToastUtils.showToast("恢复失败");
    }


    @Override
    public void onRemindRetry() {
        // Shows the overlay and reloads from the top using the counter for the current login
        // state.
        showLoading();
        if (PassportManager.getInstance().isLogin()) {
            pageIndex = 0;
        } else {
            itemOffset = 0;
        }
        reloadData();
    }

    @Override
    public void onRemindDiscover() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Adds 105, published after a removal on ShowAllFragment, so the removed book appears
        // here.
        EventDispatcher.getInstance().subscribe(105, this);
    }

    @Override
    public void onDetach() {
        EventDispatcher.getInstance().unsubscribe(105, this);
        if (presenter != null) {
            // Unhooks this view from the presenter before it is dropped.
            presenter.clearView();
            presenter = null;
        }
        super.onDetach();
    }

    @Override
    public void onEvent(final Event event) {
        super.onEvent(event);
        if (105 == event.getType()) {
            remindLayout.hideRemind();
            if (PassportManager.getInstance().isLogin()) {
                pageIndex = 0;
            } else {
                itemOffset = 0;
            }
            reloadData();
        } else if (106 == event.getType()) {
            // 106 with a String doc id removes that book here, shifting selectedPosition to keep
            // pointing at the same row: a removal above it moves it up one, removing it cancels
            // the pending restore. Example: pending 5, row 2 removed, so it becomes 4.
            if (event.getData() instanceof String) {
                final String docId = (String) event.getData();
                FunctionalThread.getInstance().plan(new Runnable() {
                    @Override
                    public void run() {
                        // 从解绑列表移除
                        int pos = adapter.findPositionByDocId(docId);
                        if (pos != -1) {
                            adapter.removeAt(pos);
                            if (pos < selectedPosition) {
                                selectedPosition--;
                            } else if (pos == selectedPosition) {
                                selectedPosition = -1;
                            }
                            if (adapter.getItemCount() == 0) {
                                pageIndex = 0;
                                itemOffset = 0;
                                reloadData();
                            }
                        }
                    }
                }).onUi().start();
            }
        } else if (107 == event.getType()) {
            // 107 runs the same reload as a pull-to-refresh, with the remind panel hidden first.
            remindLayout.hideRemind();
            onRefresh();
        } else if (108 == event.getType()) {
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    // 108 carries a BookEntity; the row matching pmBookId gets its progress
                    // updated, and an id not in the list is ignored.
                    if (event.getData() instanceof BookEntity) {
                        BookEntity entity = (BookEntity) event.getData();
                        int targetPos = adapter.findPositionByDocId(entity.pmBookId);
                        if (targetPos != -1) {
                            adapter.updateProgress(targetPos, entity);
                        }
                    }
                }
            }).onUi().start();
        }
    }
}
