/*
 * Lists every book on the desk in pages of 20 and lets the user move a book to the top or remove
 * it from the desk. handleArguments builds the presenter and adapter, shows the overlay, runs a
 * desk sync and then asks the presenter for the first page; results come back through showBooks or
 * showError, which end every load with finishLoad. Paging uses itemOffset, the adapter's row
 * count, together with keyword. Edits and refresh are refused while the base class has isSyncing
 * set, and a successful removal publishes event 105 after 200 ms for the offline list.
 */
package eldara.business.bookshelf.presentation.view.fragment.desk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import business.interfaces.BusinessTransfer;
import business.interfaces.IActionInterface;

import component.event.Event;
import component.event.EventDispatcher;
import component.thread.FunctionalThread;
import component.toolkit.utils.SPUtils;

import java.util.List;

import service.extension.ctj.CtjUtil;

import uniform.custom.utils.YdProToastUtils;
import uniform.custom.widget.CustomDialog;
import uniform.custom.widget.CustomExtraDialog;
import uniform.ydcustom.base.entity.BookEntity;

import eldara.business.bookshelf.R;
import eldara.business.bookshelf.db.util.ActionImpl;
import eldara.business.bookshelf.db.util.entity.BookDeskWrapper;
import eldara.business.bookshelf.presentation.view.Injection;
import eldara.business.bookshelf.presentation.view.activity.DeskActivity;
import eldara.business.bookshelf.presentation.view.adapter.DeskShowAllAdapter;
import eldara.business.bookshelf.presentation.view.panel.ShowAllView;
import eldara.business.bookshelf.presentation.view.presenter.ShowAllPresenter;

/**
 * 说明：书桌 书桌全部书籍
 */

public class ShowAllFragment extends BaseDeskFragment implements ShowAllView {
    private static final String TAG2 = ShowAllFragment.class.getSimpleName();

    private ShowAllPresenter presenter;

    private DeskShowAllAdapter adapter;

    /**
     * Search term passed to every load; nothing in this class changes it from empty, and showBooks
     * uses it to pick between the no-data and no-match panels.
     */
    private String keyword = "";

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);

        presenter = new ShowAllPresenter(ShowAllFragment.this, Injection.getWrapperBooksCase(),
                Injection.getUseCaseHandler());
        adapter = new DeskShowAllAdapter(getContext(), recyclerView);
        adapter.setOnOperationListener(new DeskShowAllAdapter.OnOperationListener() {
            @Override
            public void onTop(final int position, final BookDeskWrapper wrapper) {
                // Both edits are refused with a toast while a desk sync is running.
                if (isSyncing) {
                    YdProToastUtils.showToast("正在同步中，请稍后操作");
                } else {
                    // The result is posted to the RecyclerView so the adapter change runs on the
                    // UI thread; position is the row index captured when the button was pressed.
                    ActionImpl.getInstance().addToTop(wrapper, new IActionInterface.OnActionCallback() {
                        @Override
                        public void onResult(final boolean isSuccess) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isSuccess) {
                                        adapter.moveToTop(position);
                                    } else {
                                        YdProToastUtils.showToast("操作失败，请稍后重试");
                                    }
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onRemove(final int position, final BookDeskWrapper wrapper) {
                if (isSyncing) {
                    YdProToastUtils.showToast("正在同步中，请稍后操作");
                } else {
                    // The bottom dialog performs the removal from its confirm button; cancel gets
                    // a null listener, and back or an outside touch also cancel it.
                    String title = "是否将《" + wrapper.bookName + "》移出书桌";
                    ((CustomExtraDialog) CustomDialog.createExtraDialog(getContext()).withGravity(Gravity.BOTTOM))
                            .withLayout(R.layout.dialog_remove_from_desk)
                            .withText(R.id.tv_title, title).withText(R.id.tv_confirm, "移出")
                            .withText(R.id.tv_cancel, "取消").withCancelable(true).withOutsideCancelable(true)
                            .withClickListener(R.id.tv_confirm, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActionImpl.getInstance().removeFromDesk(wrapper, new IActionInterface.OnActionCallback() {
                                        @Override
                                        public void onResult(final boolean isSuccess) {
                                            recyclerView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (isSuccess) {
                                                        // When the last row is removed, a reload from offset
                                                        // 0 fetches further books or brings up the
                                                        // empty-desk panel.
                                                        adapter.removeAt(position);
                                                        if (adapter.getItemCount() == 0) {
                                                            itemOffset = 0;
                                                            reloadData();
                                                        }
                                                        // A one-time hint is shown on the first successful
                                                        // removal; the flag in pro_sp_1 is then stored as
                                                        // false so it never shows again.
                                                        if (SPUtils.getInstance("pro_sp_1").
                                                                getBoolean("isFirstRemove", true)) {
                                                            YdProToastUtils.showToast("移除书桌的书，可在不在书桌找回");
                                                            SPUtils.getInstance("pro_sp_1").putBoolean("isFirstRemove", false);
                                                        }
                                                        // Event 105 is published 200 ms later on the UI
                                                        // thread; ShowOfflineFragment reloads its list when
                                                        // it receives 105.
                                                        FunctionalThread.getInstance().plan(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                EventDispatcher.getInstance()
                                                                        .publish(new Event(105, null));
                                                            }
                                                        }).onUi().delay(200);
                                                    } else {
                                                        YdProToastUtils.showToast("操作失败，请稍后重试");
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            }).withClickListener(R.id.tv_cancel, (View.OnClickListener) null).show();
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // The overlay stays up until showBooks or showError calls finishLoad.
        showLoading();

        // The sync result is ignored: the first page is loaded whether the sync succeeded or not.
        // The null check skips the load when onDetach has already cleared the presenter.
        BusinessTransfer.$().getAction().synchronizedBookDesk(new IActionInterface.OnActionCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                FunctionalThread.getInstance().plan(new Runnable() {
                    @Override
                    public void run() {
                        if (presenter != null) {
                            presenter.loadBooks(itemOffset, 20, keyword);
                        }
                    }
                }).onUi().start();
            }
        }, 0);

    }

    @Override
    public void showBooks(List<BookDeskWrapper> books) {
        // An empty page at offset 0 clears the list and shows no-data, or no-match when a keyword
        // is set; past offset 0 it marks the end. Example: 40 rows shown, load-more asks offset
        // 40, gets nothing, so a toast appears and the 40 rows stay.
        if (books == null || books.size() == 0) {
            if (itemOffset == 0) {
                if (TextUtils.isEmpty(keyword)) {
                    remindLayout.showNoData();
                } else {
                    remindLayout.showNoSelect();
                }
                adapter.setBooks(null);
            } else {
                YdProToastUtils.showToast("已经到底啦");
            }
        } else {
            // A load-more result is appended to the rows; any other result replaces the whole
            // list.
            if (swipeToLoadLayout.isRefreshing()) {
                adapter.setBooks(books);
            }
            if (swipeToLoadLayout.isLoadingMore()) {
                adapter.appendBooks(books);
            } else {
                adapter.setBooks(books);
            }
        }
        // Runs in every branch so both spinners and the overlay always stop.
        finishLoad();
    }

    @Override
    public void showError(Exception exception) {
        finishLoad();
        // Any error shows the no-data panel, even when rows from earlier pages are still in the
        // list.
        remindLayout.showNoData();
    }


    /**
     * The remind panel's reload button does nothing on this screen.
     */
    @Override
    public void onRemindRetry() {
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // While syncing, the refresh spinner is stopped at once; otherwise the desk is synced and
        // event 107 is published, which onEvent here answers by loading from offset 0.
        if (isSyncing) {
            YdProToastUtils.showToast("正在同步中，请稍后操作");
            finishLoad();
        } else {
            BusinessTransfer.$().getAction().synchronizedBookDesk(new IActionInterface.OnActionCallback() {
                @Override
                public void onResult(boolean isSuccess) {
                    FunctionalThread.getInstance().plan(new Runnable() {
                        @Override
                        public void run() {
                            EventDispatcher.getInstance().publish(new Event(107, null));
                        }
                    }).onUi().start();
                }
            }, 0);
        }
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // The next offset is the row count; with 20 rows shown the request is offset 20, size 20.
        itemOffset = adapter.getItemCount();
        presenter.loadBooks(itemOffset, 20, keyword);
    }

    @Override
    public void onEvent(final Event event) {
        super.onEvent(event);
        // 102 comes from ShowOfflineFragment after a restore; 102 and 106 both reload from offset
        // 0 with the remind panel hidden, 106 posted to the UI thread.
        if (102 == event.getType()) {
            itemOffset = 0;
            remindLayout.hideRemind();
            reloadData();
        } else if (106 == event.getType()) {
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    itemOffset = 0;
                    remindLayout.hideRemind();
                    reloadData();
                }
            }).onUi().start();
        } else if (107 == event.getType()) {
            // 107 reloads from offset 0 without the overlay; the refresh spinner from the pull
            // stays up until showBooks calls finishLoad.
            itemOffset = 0;
            presenter.loadBooks(itemOffset, 20, keyword);
        } else if (108 == event.getType()) {
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    // 108 carries a BookEntity; the row whose doc id equals pmBookId gets its
                    // progress updated, and an id not in the list (-1) is ignored.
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Adds 102 to the types the base class subscribes, so restores made on the offline screen
        // refresh this list.
        EventDispatcher.getInstance().subscribe(102, this);
    }

    @Override
    public void onDetach() {
        EventDispatcher.getInstance().unsubscribe(102, this);
        // Dropping the presenter after clearView makes the null checks in reloadData and the sync
        // callback skip any later load.
        if (presenter != null) {
            presenter.clearView();
            presenter = null;
        }
        super.onDetach();
    }

    @Override
    public void reloadData() {
        // Loads from the current itemOffset; callers set it to 0 first when a reload from the top
        // is wanted.
        if (presenter != null) {
            showLoading();
            presenter.loadBooks(itemOffset, 20, keyword);
        }
    }

    @Override
    public void onRemindDiscover() {
        // Logs the tap, publishes 103 and, only when hosted by DeskActivity, closes that activity.
        CtjUtil.getInstance().postAct("bookshelf_all_desk_discover_more_book_click");
        EventDispatcher.getInstance().publish(new Event(103, null));
        if (getActivity() instanceof DeskActivity) {
            getActivity().finish();
        }
    }
}
