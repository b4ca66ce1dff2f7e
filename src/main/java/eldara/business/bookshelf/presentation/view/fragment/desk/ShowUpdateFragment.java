/*
 * Lists the books that have updates on a desk page. handleArguments attaches an adapter to the
 * inherited recycler view, creates a ShowUpdatePresenter with this fragment as its view, and
 * starts the first load. The presenter answers through showUpdates or showError, which choose
 * between the list, a no-update reminder and a network-error reminder. Events 105 and 109,
 * subscribed in onAttach, and the other types handled in onEvent trigger reloads, progress changes
 * or row removals. onDetach unsubscribes and clears the presenter's view, so results that arrive
 * late reach no one.
 */
package eldara.business.bookshelf.presentation.view.fragment.desk;

import android.content.Context;
import android.os.Bundle;

import component.event.Event;
import component.event.EventDispatcher;
import component.thread.FunctionalThread;

import java.util.List;

import service.net.exception.YdProException;

import uniform.ydcustom.base.entity.BookEntity;

import eldara.business.bookshelf.data.model.UpdateResult;
import eldara.business.bookshelf.presentation.view.Injection;
import eldara.business.bookshelf.presentation.view.adapter.DeskShowUpdateAdapter;
import eldara.business.bookshelf.presentation.view.panel.ShowUpdateView;
import eldara.business.bookshelf.presentation.view.presenter.ShowUpdatePresenter;

/**
 * 更新的书籍视图控制器
 */
public class ShowUpdateFragment extends BaseDeskFragment implements ShowUpdateView {
    private DeskShowUpdateAdapter adapter;
    private ShowUpdatePresenter presenter;

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        // The adapter must exist before reloadData runs, because a successful load writes its
        // items into the adapter.
        adapter = new DeskShowUpdateAdapter(getContext(), recyclerView);
        recyclerView.setAdapter(adapter);
        // The presenter is created here rather than in a field initializer, and it must exist
        // before reloadData at the end of this method calls loadUpdates.
        presenter = new ShowUpdatePresenter(this, Injection.getUpdateBookCase(), Injection.getUseCaseHandler());
        // loadUpdates takes no paging arguments, so the whole update list arrives at once and
        // load-more has nothing to fetch.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        showLoading();
        reloadData();
    }

    @Override
    public void reloadData() {
        // Clears any earlier no-update or error reminder, so a retry or refresh does not leave a
        // stale message over the new result.
        remindLayout.hideRemind();
        presenter.loadUpdates();
    }

    @Override
    public void showUpdates(List<UpdateResult> results) {
        // An empty result shows the no-update reminder instead of filling the list.
        if (results.size() == 0) {
            remindLayout.showNoUpdate();
            hideLoading();
        } else {
            adapter.setItems(results);
            finishLoad();
        }
    }

    @Override
    public void showError(Exception e) {
        // Loading is ended first, so the spinner stops whatever the cause of the error.
        finishLoad();
        // YdProException codes 104 and 3 are shown as "no updates" rather than as failures. Any
        // other code, or any other exception type, shows the network-error reminder.
        if (e instanceof YdProException) {
            if (((YdProException) e).code == 104) {
                remindLayout.showNoUpdate();
            } else if (((YdProException) e).code == 3) {
                remindLayout.showNoUpdate();
            } else {
                remindLayout.showNetError();
            }
        } else {
            remindLayout.showNetError();
        }
    }

    @Override
    public void onRemindRetry() {
        // A retry from the reminder shows the spinner first, the same way the first load does.
        showLoading();
        reloadData();
    }

    @Override
    public void onRemindDiscover() {
    }

    /**
     * A pull-to-refresh lets the base class react first, then requests the updates again.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        reloadData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These two subscriptions are paired with the unsubscribes in onDetach.
        EventDispatcher.getInstance().subscribe(105, this);
        EventDispatcher.getInstance().subscribe(109, this);
    }

    @Override
    public void onDetach() {
        EventDispatcher.getInstance().unsubscribe(105, this);
        EventDispatcher.getInstance().unsubscribe(109, this);
        // The presenter is only set in handleArguments, so it may still be null here. Clearing its
        // view makes callbacks that finish later do nothing.
        if (presenter != null) {
            presenter.clearView();
            presenter = null;
        }
        super.onDetach();
    }

    @Override
    public void onEvent(final Event event) {
        super.onEvent(event);

        if (105 == event.getType()) {
            reloadData();
        } else if (107 == event.getType()) {
            onRefresh();
        } else if (108 == event.getType()) {
            // Event 108 carries a BookEntity. The adapter change is posted to the main thread
            // because it touches the RecyclerView. indexOfDocId returns -1 when the book is not
            // listed, and then nothing changes.
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    if (event.getData() instanceof BookEntity) {
                        BookEntity bookEntity = (BookEntity) event.getData();
                        int needModifyIndex = adapter.indexOfDocId(bookEntity.pmBookId);
                        if (needModifyIndex != -1) {
                            adapter.updateProgress(needModifyIndex, bookEntity);
                        }
                    }
                }
            }).onMainThread().execute();
        } else if (109 == event.getType()) {
            // Event 109 carries a doc id String. The matching row is removed on the main thread,
            // and an id that is not listed is ignored.
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    if (event.getData() instanceof String) {
                        String docId = (String) event.getData();
                        int needDeleteIndex = adapter.indexOfDocId(docId);
                        if (needDeleteIndex != -1) {
                            adapter.deleteItem(needDeleteIndex);
                        }
                    }
                }
            }).onMainThread().execute();
        }
    }
}
