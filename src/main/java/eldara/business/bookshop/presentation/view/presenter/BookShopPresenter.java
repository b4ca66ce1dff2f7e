/*
 * Drives the book shop screen by running three use cases through a UseCaseHandler and relaying
 * their results to a BookShopView. loadChannel resolves the first channel's id and hands it to
 * loadBookShop, whose success stores listResult. changeLikeBook reads the channel from listResult,
 * so liking a row can only run after a list has loaded. detachView clears the view, after which
 * callbacks drop their results.
 */
package eldara.business.bookshop.presentation.view.presenter;

import android.text.TextUtils;

import java.util.List;

import service.struct.executor.UseCase;
import service.struct.executor.UseCaseHandler;

import eldara.business.bookshop.data.model.BookChannelEntity;
import eldara.business.bookshop.data.model.BookChannelResult;
import eldara.business.bookshop.data.model.BookShopListResult;
import eldara.business.bookshop.data.model.BookShopModelEntity;
import eldara.business.bookshop.domain.BookShopCase;
import eldara.business.bookshop.domain.BookShopChannelCase;
import eldara.business.bookshop.domain.ChangeLikeBookCase;
import eldara.business.bookshop.presentation.view.panel.BookShopView;
import eldara.business.bookshop.presentation.view.widget.BookShopLikeView;

public class BookShopPresenter {

    private BookShopView view;
    private UseCaseHandler useCaseHandler;
    private BookShopCase bookShopCase;
    private ChangeLikeBookCase changeLikeCase;
    private BookShopChannelCase channelCase;

    /**
     * Public; set only by a successful list load while a view is attached, and read by
     * changeLikeBook.
     */
    public BookShopListResult listResult;

    public BookShopPresenter(BookShopView view, UseCaseHandler useCaseHandler, BookShopCase bookShopCase, ChangeLikeBookCase changeLikeBookCase, BookShopChannelCase bookShopChannelCase) {
        this.view = view;
        this.useCaseHandler = useCaseHandler;
        this.bookShopCase = bookShopCase;
        this.channelCase = bookShopChannelCase;
        this.changeLikeCase = changeLikeBookCase;
    }

    public void loadBookShop(String channelId) {
        // Without a handler or use case the call does nothing and the view gets no callback.
        if (useCaseHandler != null && bookShopCase != null) {
            useCaseHandler.execute(bookShopCase, new BookShopCase.RequestValues(channelId), new UseCase.UseCaseCallback<BookShopCase.ResponseValue>() {
                @Override
                public void onSuccess(BookShopCase.ResponseValue responseValue) {
                    if (view != null) {
                        // Stored before showing so a later changeLikeBook can read its channel;
                        // skipped once the view has been detached.
                        listResult = responseValue.result;
                        view.showBookShopList(listResult);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (view != null) {
                        view.onLoadFailed(e);
                    }
                }
            });
        }
    }

    /**
     * 请求频道
     */
    public void loadChannel() {
        if (useCaseHandler != null && channelCase != null) {
            useCaseHandler.execute(channelCase, new BookShopChannelCase.RequestValues(), new UseCase.UseCaseCallback<BookShopChannelCase.ResponseValues>() {
                @Override
                public void onSuccess(BookShopChannelCase.ResponseValues responseValue) {
                    BookChannelResult result = responseValue.result;
                    if (result != null) {
                        List<BookChannelEntity> bookChannelEntityList = result.bookChannelEntityList;
                        // Only the first channel is loaded; a null result, an empty list or an
                        // empty first id end here with no list load and no view callback.
                        if (bookChannelEntityList != null && bookChannelEntityList.size() > 0) {
                            String channelId = bookChannelEntityList.get(0).channelId;
                            if (!TextUtils.isEmpty(channelId)) {
                                loadBookShop(channelId);
                            }
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    // On failure the list is still requested, with an empty channel id.
                    loadBookShop("");
                }
            });
        }
    }

    public void changeLikeBook(BookShopLikeView likeView, BookShopModelEntity modelEntity) {
        // The request pairs the channel of the last loaded list with the row's columnId; before
        // any list has loaded the call does nothing.
        if (listResult != null && modelEntity != null) {
            if (useCaseHandler != null && changeLikeCase != null) {
                String channel = listResult.channel;
                String columnId = modelEntity.columnId;
                useCaseHandler.execute(changeLikeCase, new ChangeLikeBookCase.RequestValues(channel, columnId), new UseCase.UseCaseCallback<ChangeLikeBookCase.ResponseValue>() {
                    @Override
                    public void onSuccess(ChangeLikeBookCase.ResponseValue responseValue) {
                        if (view != null) {
                            // The widget passed in is handed back so the view can update the row
                            // that was tapped.
                            view.showLikeResult(likeView, responseValue.result);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (view != null) {
                            view.onLikeFailed(e);
                        }
                    }
                });
            }
        }
    }

    public void detachView() {
        // Callbacks still in flight check this field and drop their results once it is null.
        view = null;
    }

}
