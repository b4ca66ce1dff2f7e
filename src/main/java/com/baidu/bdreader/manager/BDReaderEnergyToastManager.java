/*
 * Decides which energy dialog, if any, appears when the reader moves between two bookmarks, using
 * the book's free-page range, its paid state and the chapter info between the bookmarks. Each
 * branch posts a Runnable through FunctionalThread onto the main thread. That Runnable sets state
 * and then either shows a CustomEnergyDialog tied to the callback or answers the callback
 * directly. Remaining tip counts and the ids of books already shown persist in the SPUtils store
 * "pro_sp_1". The per-session flags allow each dialog once until reset clears them.
 */
package com.baidu.bdreader.manager;

import android.text.TextUtils;

import com.baidu.bdreader.charge.ChargeManeger;
import com.baidu.bdreader.charge.model.ChapterInfoModel;
import com.baidu.bdreader.model.WKBookmark;
import com.baidu.bdreader.ui.BDReaderActivity;

import component.thread.FunctionalThread;
import component.toolkit.utils.SPUtils;

import reader.helper.BookEntityHelper;
import reader.widget.CustomEnergyDialog;

import service.interfaces.ServiceTransfer;

import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.callback.ICallback;

import eldara.business.reader.R;

/**
 * 能量翻页toast提示管理类
 */
public class BDReaderEnergyToastManager {

    private static BDReaderEnergyToastManager instance;

    /**
     * Once set, the matching dialog is refused with onFail(-1) until reset clears the flag.
     */
    private boolean addTipsShown;
    private boolean expendTipsShown;
    /**
     * Only the planned Runnables write this, not showEnergyToast itself, so it changes only when
     * the planned task runs.
     */
    private int state = 1;

    private BDReaderEnergyToastManager() {

    }


    public static BDReaderEnergyToastManager getInstance() {
        if (instance == null) {
            instance = new BDReaderEnergyToastManager();
        }
        return instance;
    }


    /**
     * 0 无 1 新增 2 消耗不足
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /*
    type 0：阅读中
         其他：回到阅读页
     */
    public void showEnergyToast(BDReaderActivity activity, boolean isExitMode, final BookEntity entity, final int type, WKBookmark from, WKBookmark to, final ICallback callback) {
        // Missing bookmarks, activity or entity, or an empty free-page range, fail at once with
        // code -1 and schedule nothing.
        if (from == null || to == null || activity == null || entity == null || TextUtils.isEmpty(entity.pmParamFreePage)) {
            if (callback != null) {
                callback.onFail(-1, null);
            }
            return;
        }

        WKBookmark start = BookEntityHelper.adjustBookmark(from);
        WKBookmark end = BookEntityHelper.adjustBookmark(to);
        // If either adjusted bookmark is null, the callback fails.
        if (end != null && start != null) {
            // The range is read as "start-end"; for example "3-12" gives start_page 3 and end_page
            // 12, and both parts must parse as integers.
            String[] automaticParam = entity.pmParamFreePage.split("-");
            final int start_page = Integer.parseInt(automaticParam[0]);
            final int end_page = Integer.parseInt(automaticParam[1]);
            ChapterInfoModel chapterInfo = ChargeManeger.getInstance().getChapterBetween(start, end);
            // The destination is inside the free range when its file index is below start_page, or
            // equals it with a paragraph index of at most end_page. Example: with range 3-12, a
            // bookmark at file 3, paragraph 10 shows the add tips.
            if ((end.mFileIndex >= 0 && start_page > end.mFileIndex)
                    || (start_page == end.getFileIndex() && end_page >= end.mParagraphIndex)) {
                showAddEnergyTips(activity, type, callback);
            } else if (entity.pmBookHasPaid
                    || (chapterInfo != null && chapterInfo.hasPaid())
                    || (chapterInfo != null && chapterInfo.hasEnergy())) {
                // A paid book, or a chapter span that is already paid or holds energy, also gets
                // the add tips.
                showAddEnergyTips(activity, type, callback);
            } else {
                // In these cases no dialog is needed, only a success callback: a recommend page,
                // another strategy type or whole-read flag, no chapter info, or existing energy.
                if (activity.isRecommandPage() || entity.pmBookStrategyType != 1 || entity.pmCanReadWhole != 1 || chapterInfo == null || chapterInfo.hasEnergy()) {
                    callbackSuccess(activity, type, callback);
                } else {
                    // Only this branch picks a dialog that spends energy: the expend dialog while
                    // reading, or the exit tips in exit mode.
                    if (!isExitMode) {
                        showExpendDialog(activity, type, entity, callback);
                    } else {
                        showExitTips(activity, callback);
                    }
                }
            }
        } else if (callback != null) {
            callback.onFail(-1, null);
        }
    }

    private void showExitTips(final BDReaderActivity activity, final ICallback callback) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                state = 0;
                // The remaining count defaults to 3 and drops by one each time the dialog is
                // shown, never below 0; once it reaches 0 the callback gets onFail(-1).
                int num = SPUtils.getInstance("pro_sp_1").getInt("energy_expend_exit_tips_num", 3);
                if (num <= 0) {
                    if (callback != null) {
                        callback.onFail(-1, null);
                    }
                    return;
                }

                String text = activity.getString(R.string.reader_start_stop_energy);
                // A destroyed or finishing activity reports success without a dialog and leaves
                // the count unchanged.
                if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                    if (callback != null) {
                        callback.onSuccess(0, null);
                    }
                    return;
                }
                SPUtils.getInstance("pro_sp_1").putInt3("energy_expend_exit_tips_num", num - 1 <= 0 ? 0 : num - 1);
                new CustomEnergyDialog(activity, 3, text).showWithCallback(callback);
            }
        }).onMainThread().execute();
    }

    private void showExpendDialog(final BDReaderActivity activity, final int type, final BookEntity entity, final ICallback callback) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {

                // A null entity returns without calling the callback.
                if (entity == null) {
                    return;
                }
                state = 2;

                final String bookId = entity.pmBookId;
                // The dialog appears at most once per book across sessions, tracked by the stored
                // ids, and once per session, tracked by expendTipsShown.
                if (isBookTipShown(bookId) || expendTipsShown) {
                    if (callback != null) {
                        callback.onFail(-1, null);
                    }
                    return;
                }

                float price = 0;

                try {
                    // A missing or unparsable price stays 0, which selects the text without a
                    // price.
                    price = Float.parseFloat(entity.pmBookOrignalPrice);
                } catch (Exception e) {

                }

                expendTipsShown = true;

                // Type 0 means reading; any other type uses the welcome-back text.
                String text = type == 0 ? (price > 0 ? activity.getString(R.string.reader_start_add_energy_new) : activity.getString(R.string.reader_start_add_energy_new_without_price)) : activity.getString(R.string.reader_welcome_back_energy_add);
                if (price > 0) {
                    // The format is filled with the original price string, not with the parsed
                    // float.
                    text = String.format(text, entity.pmBookOrignalPrice);
                }

                new CustomEnergyDialog(activity, 1, text).showWithCallback(callback);

                String oldIds = SPUtils.getInstance("pro_sp_1").getString("energy_tip_show_book_ids", "");
                // Each id is appended after a comma; for example "" then id 42 gives ",42", which
                // isBookTipShown can match.
                SPUtils.getInstance("pro_sp_1").putString3("energy_tip_show_book_ids", oldIds + "," + bookId);

                // Records a statistics event carrying the book id as place_id.
                ServiceTransfer.$().getCtj().addAct("reader_read_time_expend_dialog_show", new Object[]{"place_id", bookId});
            }
        }).onMainThread().execute();
    }


    /**
     * Delivers success on the main thread, as the dialog paths do, and sets state to 0; type and
     * activity are not used.
     */
    private void callbackSuccess(BDReaderActivity activity, final int type, final ICallback callback) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                state = 0;
                if (callback != null) {
                    callback.onSuccess(0, null);
                }
            }
        }).onMainThread().execute();
    }

    private void showAddEnergyTips(final BDReaderActivity activity, final int type, final ICallback callback) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                state = 1;
                // The count is shared across sessions and starts at 3; the dialog is also limited
                // to once per session, and either limit ends in onFail(-1).
                int num = SPUtils.getInstance("pro_sp_1").getInt("energy_add_tips_num", 3);
                if (num <= 0 || addTipsShown) {
                    if (callback != null) {
                        callback.onFail(-1, null);
                    }
                    return;
                }
                addTipsShown = true;
                SPUtils.getInstance("pro_sp_1").putInt3("energy_add_tips_num", num - 1 <= 0 ? 0 : num - 1);
                String text = type == 0 ? activity.getString(R.string.reader_start_add_energy) : activity.getString(R.string.reader_welcome_back_energy_add);
                new CustomEnergyDialog(activity, 2, text).showWithCallback((callback));
            }
        }).onMainThread().execute();
    }

    /**
     * Clears only the per-session flags and state; the persisted counters and the stored book ids
     * remain.
     */
    public void reset() {
        addTipsShown = false;
        expendTipsShown = false;
        state = 0;
    }

    /**
     * An empty id counts as already shown, so no dialog appears. The match is against whole
     * comma-separated ids in the list.
     */
    private boolean isBookTipShown(String bid) {
        if (TextUtils.isEmpty(bid)) {
            return true;
        }
        String oldIds = SPUtils.getInstance("pro_sp_1").getString("energy_tip_show_book_ids", "");
        // Example: ",12,34" becomes ",12,34,", so id 34 matches ",34," but id 3 does not.
        return !TextUtils.isEmpty(oldIds) && (oldIds + ",").contains("," + bid + ",");
    }
}
