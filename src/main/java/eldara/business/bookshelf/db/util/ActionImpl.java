/*
 * Carries out bookshelf actions: adding and removing desk books, putting books on top, saving
 * reading progress and syncing. Each action changes the local bookshelf database through
 * BookShelfDbUtil and, when the user is logged in, sends the change to the server through
 * NetActionImpl. Many actions run inside a FunctionalThread background task. In the add, remove
 * and top actions, a failed server call is recorded locally and the caller is still told true,
 * while logged-out users get the local change only. Action callbacks answered here go through
 * handCallback, which ignores a null callback.
 */
package eldara.business.bookshelf.db.util;

import android.os.Looper;
import android.text.TextUtils;

import business.interfaces.BusinessTransfer;
import business.interfaces.IActionInterface;

import component.event.Event;
import component.event.EventDispatcher;
import component.passport.PassportManager;
import component.thread.FunctionalThread;

import uniform.ydcustom.base.entity.BookEntity;

import eldara.business.bookshelf.db.model.BookHistoryEntity;
import eldara.business.bookshelf.db.util.entity.BookDeskWrapper;

public class ActionImpl implements IActionInterface {
    private static volatile ActionImpl sAction;
    private NetActionImpl mNetImpl = new NetActionImpl();

    /**
     * Creates the shared instance on first use; every caller then shares it and its single
     * NetActionImpl.
     */
    public static ActionImpl getInstance() {
        if (sAction == null) {
            sAction = new ActionImpl();
        }
        return sAction;
    }

    @Override
    public void addWelcomeBook(final BookEntity bookEntity, final OnActionCallback callback) {
        try {
            BookShelfDbUtil.getInstance().saveBook(bookEntity);
            if (!PassportManager.getInstance().isLogin()) {
                handCallback(callback, true);
                EventDispatcher.getInstance().publish(new Event(106, bookEntity.pmBookId));
            } else {
                FunctionalThread.getInstance().plan(new Runnable() {
                    @Override
                    public void run() {
                        mNetImpl.addToDesk(bookEntity, new OnActionCallback() {
                            @Override
                            public void onResult(boolean action) {
                                // A failed server call leaves the local save in place and records
                                // it through updateBookAction; the caller is told true either way.
                                if (!action) {
                                    BookShelfDbUtil.getInstance().updateBookAction(bookEntity);
                                }
                                handCallback(callback, true);
                                EventDispatcher.getInstance().publish(new Event(106, bookEntity.pmBookId));
                            }
                        });
                    }
                }).onBackground().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
            handCallback(callback, false);
        }
    }

    @Override
    public void addToDesk(final BookEntity bookEntity, final OnActionCallback callback) {
        // Moves addWelcomeBook off the caller's thread. When logged in, that method then schedules
        // a second background task for the server call.
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                addWelcomeBook(bookEntity, callback);
            }
        }).onBackground().execute();
    }


    @Override
    public void removeFromDesk(final BookEntity bookEntity, final OnActionCallback callback) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                try {
                    // The local row is removed before the login check, so logged-out users get a
                    // local-only removal.
                    BookShelfDbUtil.getInstance().removeBook(bookEntity);
                    if (!PassportManager.getInstance().isLogin()) {
                        handCallback(callback, true);
                    } else {
                        // Captured before the server call, so a recorded failure carries the time
                        // of the user's action, not the time the failure came back.
                        final long invokeTime = System.currentTimeMillis();
                        mNetImpl.removeFromDesk(bookEntity, new OnActionCallback() {
                            @Override
                            public void onResult(boolean action) {
                                if (!action) {
                                    BookShelfDbUtil.getInstance().recordBookAction(bookEntity, invokeTime);
                                }
                                handCallback(callback, true);
                            }
                        });
                    }
                } catch (Exception e) {
                    handCallback(callback, false);
                }
            }
        }).onBackground().execute();
    }

    /**
     * Unlike the BookEntity overload, a logged-out call only marks the desk entry deleted. A
     * logged-in call deletes it locally, sends invokeTime with the server request and, if the
     * request fails, records the removal with that same time.
     */
    public void removeFromDesk(final BookDeskWrapper deskWrapper, final OnActionCallback callback) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!PassportManager.getInstance().isLogin()) {
                        BookShelfDbUtil.getInstance().markBookDeleted(deskWrapper);
                        handCallback(callback, true);
                    } else {
                        BookShelfDbUtil.getInstance().deleteDeskBook(deskWrapper);
                        final long invokeTime = System.currentTimeMillis();
                        mNetImpl.removeFromDesk(deskWrapper, invokeTime, new OnActionCallback() {
                            @Override
                            public void onResult(boolean action) {
                                if (!action) {
                                    BookShelfDbUtil.getInstance().recordRemoveAction(deskWrapper, invokeTime);
                                }
                                handCallback(callback, true);
                            }
                        });
                    }
                } catch (Exception e) {
                    handCallback(callback, false);
                }
            }
        }).onBackground().execute();
    }

    @Override
    public boolean isAdded(String ydbkey) {
        // Queries the database on the caller's thread, with no background hop.
        return BookShelfDbUtil.getInstance().isBookOnShelf(ydbkey);
    }

    @Override
    public void addToTop(BookEntity bookEntity, OnActionCallback callback) {
    }

    @Override
    public void removeFromTop(BookEntity entity, OnActionCallback callback) {

    }

    public void addToTop(final BookDeskWrapper deskWrapper, final OnActionCallback callback) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                try {
                    // One timestamp serves the local pending mark, the server request and any
                    // recorded failure, so all three agree on when the book was put on top.
                    final long addTime = System.currentTimeMillis();
                    // 本地先操作
                    BookShelfDbUtil.getInstance().markBookPending(deskWrapper, addTime);
                    if (!PassportManager.getInstance().isLogin()) {
                        handCallback(callback, true);
                    } else {
                        mNetImpl.addToTop(deskWrapper, addTime, new OnActionCallback() {
                            @Override
                            public void onResult(boolean action) {
                                if (!action) {
                                    BookShelfDbUtil.getInstance().recordSetTopAction(deskWrapper, addTime);
                                }
                                handCallback(callback, true);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handCallback(callback, false);
                }
            }
        }).onBackground().execute();
    }

    public void removeFromTop(final BookDeskWrapper deskWrapper, final OnActionCallback callback) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                try {
                    // As in addToTop, the same updateTime goes to the local modify time, the
                    // server request and a recorded failure.
                    final long updateTime = System.currentTimeMillis();
                    // 本地先操作
                    BookShelfDbUtil.getInstance().updateBookModifyTime(deskWrapper, updateTime);
                    if (!PassportManager.getInstance().isLogin()) {
                        handCallback(callback, true);
                    } else {
                        mNetImpl.removeFromTop(deskWrapper, updateTime, new OnActionCallback() {
                            @Override
                            public void onResult(boolean action) {
                                if (!action) {
                                    BookShelfDbUtil.getInstance().recordSetTopAction(deskWrapper, updateTime);
                                }
                                handCallback(callback, true);
                            }
                        });
                    }

                } catch (Exception e) {
                    handCallback(callback, false);
                }
            }
        }).onBackground().execute();
    }


    /**
     * 设置阅读记录（历史记录）
     */
    @Override
    public void setProgress(final BookEntity bookEntity, final OnActionCallback callback) {
        // Unlike the desk actions, the callback reports the server result when logged in. A null
        // bookEntity skips the local save and the event but still reaches the login check and the
        // server call.
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bookEntity != null) {
                        String voiceBookId = BusinessTransfer.$().getVoiceController().getBookId();
                        String readBookId = BusinessTransfer.$().getReader().getReadingBookId();
                        // 如果阅读id和朗读id都不为空并且相同
                        if (!TextUtils.isEmpty(voiceBookId) && !TextUtils.isEmpty(readBookId) && voiceBookId.equals(readBookId)) {
                            // Reached only when both ids are non-empty and equal, e.g. voice "b1"
                            // and reader "b1" give 3; otherwise readType keeps whatever the caller
                            // set.
                            bookEntity.readType = BookHistoryEntity.TYPE_ALL;
                        }
                        // Overwrites whatever read time the caller passed with the current time.
                        bookEntity.readTime = System.currentTimeMillis();
                        // 保存本地数据
                        BookShelfDbUtil.getInstance().markHistoryUploaded(bookEntity);
                        EventDispatcher.getInstance().publish(new Event(108, bookEntity));
                    }
                    if (!PassportManager.getInstance().isLogin()) {
                        handCallback(callback, true);
                    } else {
                        mNetImpl.setProgress(bookEntity, new OnActionCallback() {
                            @Override
                            public void onResult(boolean action) {
                                if (action) {
                                    handCallback(callback, true);
                                } else {
                                    handCallback(callback, false);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handCallback(callback, false);
                }
            }
        }).onBackground().execute();

    }

    @Override
    public void syncProgress() {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                // When logged out, nothing happens and no one is notified.
                if (PassportManager.getInstance().isLogin()) {
                    mNetImpl.syncProgress();
                }
            }
        }).onBackground().execute();
    }

    @Override
    public void getReadPosition(final String ybID, final OnGetReadPositionCallback callback) {
        // On the main thread, the database read moves to a background task and the callback runs
        // on that background thread. From any other thread it runs inline, and the callback fires
        // before this method returns. A failure still calls back, with a fallback value.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    try {
                        String readPosition = BookShelfDbUtil.getInstance().getReadPosition(ybID);
                        if (callback != null) {
                            callback.onReadPosition(readPosition);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onReadPosition("");
                        }
                    }
                }
            }).onBackground().execute();
        } else {
            try {
                String readPosition = BookShelfDbUtil.getInstance().getReadPosition(ybID);
                if (callback != null) {
                    callback.onReadPosition(readPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onReadPosition("");
                }
            }
        }
    }

    @Override
    public void getReadType(final String ybID, final OnGetReadTypeCallback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    try {
                        int readType = BookShelfDbUtil.getInstance().getReadType(ybID);
                        if (callback != null) {
                            callback.onReadType(readType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            // The fallback 1 equals BookHistoryEntity.TYPE_READ.
                            callback.onReadType(1);
                        }
                    }
                }
            }).onBackground().execute();
        } else {
            try {
                int readType = BookShelfDbUtil.getInstance().getReadType(ybID);
                if (callback != null) {
                    callback.onReadType(readType);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onReadType(1);
                }
            }
        }
    }

    @Override
    public void synchronizedBookDesk(final OnActionCallback callback, final int retryCount) {
        // Runs on the caller's thread. retryCount is passed through unchanged, and a logged-out
        // call counts as success.
        if (!PassportManager.getInstance().isLogin()) {
            handCallback(callback, true);
        } else {
            mNetImpl.synchronizedBookDesk(callback, retryCount);
        }
    }

    @Override
    public void syncOldYd() {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                // No login check here, unlike syncProgress.
                mNetImpl.syncOldYd();
            }
        }).onBackground().execute();
    }

    @Override
    public void mergeBook(final OnActionCallback callback) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                // A logged-out call reports false here, whereas the desk actions report true when
                // logged out.
                if (!PassportManager.getInstance().isLogin()) {
                    handCallback(callback, false);
                } else {
                    mNetImpl.mergeBook(callback);
                }
            }
        }).onBackground().execute();
    }


    /**
     * Lets every action accept a null callback.
     */
    private void handCallback(OnActionCallback callback, boolean success) {
        if (callback != null) {
            callback.onResult(success);
        }
    }
}
