/*
 * Acts as a single shared entry point over four tables for bookshelf rows, book info, reading
 * history and user actions, and keys most reads and writes by the logged-in user name. Saving
 * writes the shelf row first, then book info, then history. Removal either deletes rows or only
 * sets state 3 with fresh timestamps, so later merges can compare times. Action rows collect add,
 * set-top and remove events per user until cleared. mergeDeskData reconciles server shelf details
 * with local rows inside one transaction by comparing create, modify and order times.
 * syncUserBooks moves shelf and history rows from the default user to the logged-in user.
 */
package eldara.business.bookshelf.db.util;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import service.database.DBManager;

import uniform.custom.utils.StringUtil;
import uniform.ydcustom.base.entity.BookEntity;

import eldara.business.bookshelf.data.model.OfflineBook;
import eldara.business.bookshelf.db.dao.BookActionTable;
import eldara.business.bookshelf.db.dao.BookDeskTable;
import eldara.business.bookshelf.db.dao.BookHistoryTable;
import eldara.business.bookshelf.db.dao.BookInfoTable;
import eldara.business.bookshelf.db.model.BookActionEntity;
import eldara.business.bookshelf.db.model.BookDeskEntity;
import eldara.business.bookshelf.db.model.BookHistoryEntity;
import eldara.business.bookshelf.db.model.BookInfoEntity;
import eldara.business.bookshelf.db.util.entity.BookDeskData;
import eldara.business.bookshelf.db.util.entity.BookDeskWrapper;
import eldara.business.bookshelf.db.util.entity.UpdateBookWrapper;

public class BookShelfDbUtil {
    /**
     * Volatile is needed by the double-checked locking below, so a thread that skips the lock
     * never sees a partly built instance.
     */
    private static volatile BookShelfDbUtil instance = null;

    /**
     * The first null check avoids locking once the instance exists. The second, inside the lock,
     * stops two threads that both saw null from each building one.
     */
    public static BookShelfDbUtil getInstance(){
        if(instance == null){
            synchronized (BookShelfDbUtil.class) {
                if(instance == null){
                    instance = new BookShelfDbUtil();
                }
            }
        }
        return instance;
    }

    /**
     * These four table helpers are created once in the private constructor and shared by every
     * call on the single instance.
     */
    private BookActionTable actionTable;
    private BookDeskTable deskTable;
    private BookHistoryTable historyTable;
    private BookInfoTable infoTable;

    private BookShelfDbUtil(){

        actionTable = new BookActionTable();
        deskTable = new BookDeskTable();
        historyTable = new BookHistoryTable();
        infoTable = new BookInfoTable();

    }


    /**
     * Builds the shelf entity before any lookup, so a bad book fails before any row is touched. An
     * existing row only takes the new modify time as both modify and order time. If it was in
     * state 3 it is revived to state 1 with create time reset. Example: a row in state 3 saved at
     * time T ends with state 1 and create, modify and order all equal to T.
     */
    public synchronized  void saveBook(BookEntity entity) throws Exception {
        //建立书籍基本信息
        BookDeskEntity deskEntity = deskTable.newBookDeskFromBook(entity);
        if (deskEntity == null) {
            throw new Exception("数据异常");
        }

        // The shelf row is found by the logged-in user name plus pmBookId. The other shelf methods
        // here use the same key.
        BookDeskEntity existEntity = deskTable.findBookDesk(UserUtil.getLoginUserName(), entity.pmBookId);

        //记录书籍到书架
        if (existEntity != null) {
            existEntity.setModifyTime(deskEntity.getModifyTime());
            existEntity.setOrderTime(deskEntity.getModifyTime());
            if (existEntity.getState() == 3) {
                existEntity.setState(1);
                existEntity.setCreateTime(deskEntity.getModifyTime());
            }

            deskTable.updateBookDesk(existEntity);

        }else
        {
            deskTable.addBookDesk(deskEntity);
        }

        //记录书籍信息
        BookInfoEntity bookEntity = infoTable.fromBookEntity(entity);
        if (bookEntity == null) {
            throw new Exception("数据异常");
        }
        // No transaction wraps these steps, so a null info entity throws after the shelf row has
        // already been added or updated.
        infoTable.saveBook(bookEntity);
        //记录阅读历史
        BookHistoryEntity historyEntity = historyTable.newBookHistoryFromBook(entity);
        // A null history entity is skipped silently, unlike the shelf and info entities, which
        // throw.
        if (historyEntity != null) {
            historyTable.saveBookHistory(historyEntity, true);
        }




    }

    /**
     * Unlike saveBook, an existing row always takes the state and order time of the newly built
     * entity, and its create time is set to the new modify time. No reading history is written.
     */
    public synchronized  void saveOfflineBook(OfflineBook entity) throws Exception {
        BookDeskEntity deskEntity = deskTable.newBookDeskFromOffline(entity);
        if (deskEntity == null) {
            throw new Exception("数据异常");
        }

        BookDeskEntity existEntity = deskTable.findBookDesk(UserUtil.getLoginUserName(), entity.getDocId());

        //建立书籍基本信息
        if (existEntity != null) {
            existEntity.setModifyTime(deskEntity.getModifyTime());
            existEntity.setState(deskEntity.getState());
            existEntity.setCreateTime(deskEntity.getModifyTime());
            existEntity.setOrderTime(deskEntity.getOrderTime());
            deskTable.updateBookDesk(existEntity);
        }else
        {
            deskTable.addBookDesk(deskEntity);
        }

        BookInfoEntity bookEntity = infoTable.fromOfflineBook(entity);
        if (bookEntity == null) {
            throw new Exception("数据异常");
        }

        infoTable.saveBook(bookEntity);


    }

    /**
     * Fails if the row does not exist. Otherwise it sets state 1 and gives create, modify and
     * order time the same current millisecond.
     */
    public synchronized  void reactivateOfflineBook(OfflineBook entity) throws Exception {
        BookDeskEntity deskEntity = deskTable.findBookDesk(UserUtil.getLoginUserName(), entity.getDocId());
        if (deskEntity == null) {
            throw new Exception("数据异常");
        }

        deskEntity.setState(1);
        deskEntity.setCreateTime(System.currentTimeMillis());
        deskEntity.setModifyTime(deskEntity.getCreateTime());
        deskEntity.setOrderTime(deskEntity.getCreateTime());

        deskTable.updateBookDesk(deskEntity);


    }

    /**
     * Hard removal: deletes the shelf row, the user's history row for the book if present, and
     * every action row for this user and book.
     */
    public void removeBook(BookEntity entity) throws Exception {
        String userName = UserUtil.getLoginUserName();

        BookDeskEntity deskEntity = deskTable.findBookDesk(userName, entity.pmBookId);
        if (deskEntity == null) {
            throw new Exception("数据异常");
        }

        deskTable.deleteBookDesk(deskEntity);

        BookHistoryEntity historyEntity = historyTable.findBookHistory(userName, entity.pmBookId);
        if (historyEntity != null) {
            historyTable.deleteBookHistory(historyEntity);
        }

        actionTable.deleteByUserAndDoc(userName, entity.pmBookId);


    }

    //实际删除
    public void deleteDeskBook(BookDeskWrapper deskWrapper) throws Exception {
        String userName = UserUtil.getLoginUserName();

        BookDeskEntity deskEntity = deskTable.findBookDesk(userName, deskWrapper.docId);
        if (deskEntity == null) {
            throw new Exception("数据异常");
        }

        deskTable.deleteBookDesk(deskEntity);



        actionTable.deleteByUserAndDoc(userName, deskWrapper.docId);


    }

    //假删除，只标记为删除状态
    public void markBookDeleted( BookDeskWrapper deskWrapper) throws Exception {
        String userName = UserUtil.getLoginUserName();

        BookDeskEntity deskEntity = deskTable.findBookDesk(userName, deskWrapper.docId);
        if (deskEntity == null) {
            throw new Exception("数据异常");
        }

        deskEntity.setState(3);
        deskEntity.setModifyTime(System.currentTimeMillis());
        deskEntity.setOrderTime(deskEntity.getModifyTime());

        deskTable.updateBookDesk(deskEntity);
    }

    /**
     * Sets state 2 and uses the caller's time as both modify and order time.
     */
    public void markBookPending( BookDeskWrapper deskWrapper, long time) throws Exception {
        String userName = UserUtil.getLoginUserName();

        BookDeskEntity deskEntity = deskTable.findBookDesk(userName, deskWrapper.docId);
        if (deskEntity == null) {
            throw new Exception("数据异常");
        }

        deskEntity.setState(2);
        deskEntity.setModifyTime(time);
        deskEntity.setOrderTime(deskEntity.getModifyTime());
        deskTable.updateBookDesk(deskEntity);
    }

    //更新修改时间
    public void updateBookModifyTime( BookDeskWrapper deskWrapper, long time) throws Exception {
        String userName = UserUtil.getLoginUserName();

        BookDeskEntity deskEntity = deskTable.findBookDesk(userName, deskWrapper.docId);
        if (deskEntity == null) {
            throw new Exception("数据异常");
        }

        deskEntity.setState(2);
        deskEntity.setModifyTime(time);
        deskTable.updateBookDesk(deskEntity);
    }

    /**
     * An action row is inserted only when the table can build one from the book; a null result is
     * ignored.
     */
    public void updateBookAction(BookEntity entity) {
        BookActionEntity actionEntity = actionTable.createFromBook(entity);
        if (actionEntity != null) {
            actionEntity.setType(BookActionTable.TYPE_ADD_TO_DESK);
            actionTable.insertAction(actionEntity);
        }
    }

    public void updateOfflineBookAction(OfflineBook entity) {
        BookActionEntity actionEntity = actionTable.createFromOfflineBook(entity);
        if (actionEntity != null) {
            actionEntity.setType(BookActionTable.TYPE_ADD_TO_DESK);
            actionTable.insertAction(actionEntity);
        }
    }

    /**
     * The action is built directly from the wrapper's docId, the logged-in user and the caller's
     * time, tagged as set-top.
     */
    public void recordSetTopAction( BookDeskWrapper deskWrapper, long time) {
        BookActionEntity actionEntity = new BookActionEntity();
        actionEntity.setDocId(deskWrapper.docId);
        actionEntity.setUserId(UserUtil.getLoginUserName());
        actionEntity.setActionTime(time);
        actionEntity.setType(BookActionTable.TYPE_SET_TOP);
        actionTable.insertAction(actionEntity);
    }

    public void recordRemoveAction( BookDeskWrapper deskWrapper, long time) {
        BookActionEntity actionEntity = new BookActionEntity();
        actionEntity.setDocId(deskWrapper.docId);
        actionEntity.setUserId(UserUtil.getLoginUserName());
        actionEntity.setActionTime(time);
        actionEntity.setType(BookActionTable.TYPE_REMOVE_FROM_DESK);
        actionTable.insertAction(actionEntity);
    }

    /**
     * Writes the same remove-from-shelf type as recordRemoveAction, but takes the id from the
     * book's pmBookId.
     */
    public void recordBookAction(BookEntity entity, long time) {
        BookActionEntity actionEntity = new BookActionEntity();
        actionEntity.setDocId(entity.pmBookId);
        actionEntity.setUserId(UserUtil.getLoginUserName());
        actionEntity.setActionTime(time);
        actionEntity.setType(BookActionTable.TYPE_REMOVE_FROM_DESK);
        actionTable.insertAction(actionEntity);
    }

    /**
     * Paging and keyword filtering are left to the shelf table; only the user scope is added here.
     */
    public List<BookDeskWrapper> getDeskWrappers(int start, int limit, String keyword) {
        return deskTable.searchBookDeskWrappers(UserUtil.getLoginUserName(), start, limit, keyword);
    }

    public List<OfflineBook> getOfflineBooks(int start, int limit) {
        return deskTable.getOfflineBooks(UserUtil.getLoginUserName(), start, limit);
    }

    public UpdateBookWrapper getUpdateBook(String docId) {
        String userId = UserUtil.getLoginUserName();

        return deskTable.getUpdateBookWrapper(userId, docId);
    }

    /**
     * Returns the logged-in user's pending actions; clearBookActions removes them all for that
     * user.
     */
    public List<BookActionEntity> getBookActions() {
        String userId = UserUtil.getLoginUserName();
        return actionTable.queryByUser(userId);
    }

    public void clearBookActions() {
        String userId = UserUtil.getLoginUserName();
        actionTable.deleteByUser(userId);
    }

    /**
     * Builds a fresh history row from the book with the upload flag set to 1. It saves with the
     * second argument false, while saveBook and the merge pass true. The shelf row is then looked
     * up by the history row's own user and doc id, and its order time moves to the read time.
     */
    public void markHistoryUploaded(BookEntity entity) throws Exception {
        BookHistoryEntity historyEntity = historyTable.newBookHistoryFromBook(entity);
        if (historyEntity == null) {
            throw new Exception("数据异常");
        }
        historyEntity.setUploadSuccess(1);
        historyTable.saveBookHistory(historyEntity, false);



        //更新书架阅读时间
        BookDeskEntity deskEntity = deskTable.findBookDesk(historyEntity.getUserId(), historyEntity.getDocId());
        if (deskEntity != null) {
            deskEntity.setOrderTime(historyEntity.getReadTime());
            deskTable.updateBookDesk(deskEntity);
        }


    }

    public String getReadPosition(String docId) {
        return historyTable.getReadPosition(UserUtil.getLoginUserName(), docId);
    }

    public int getReadType(String docId) {
        return historyTable.getReadType(UserUtil.getLoginUserName(), docId);
    }

    /**
     * Synchronized like the save methods. It returns false for null data or when any exception
     * escapes the transactional callable; the exception is printed and not rethrown. A null detail
     * list still counts as success.
     */
    public synchronized boolean mergeDeskData(final BookDeskData data){
        if (data == null || data.getData() == null){
            return false;
        }
        boolean result = false;
        try {
            result = DBManager.getInstance().getDb("bookshelf.db").daoSession.callInTx(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return mergeDetails();
                }

                public Boolean mergeDetails() throws Exception {
                    List<BookDeskData.BookDeskList.BookDeskDetail> detailList = data.getData().getDetailList();
                    String userName = UserUtil.getLoginUserName();
                    if (detailList != null){
                        for (BookDeskData.BookDeskList.BookDeskDetail serverDetail : detailList){
                            // All three entities are built before the null check. Only shelf and
                            // info are required; history may be null and is passed on as is.
                            BookDeskEntity deskEntity = deskTable.newBookDeskFromDetail(serverDetail);
                            BookInfoEntity infoEntity = infoTable.fromBookDeskDetail(serverDetail);
                            BookHistoryEntity historyEntity = historyTable.newBookHistoryFromDetail(serverDetail);
                            if (deskEntity == null || infoEntity == null){
                                continue;
                            }

                            BookDeskEntity localDesk = deskTable.findBookDesk(UserUtil.getLoginUserName(), deskEntity.getDocId());

                            // Server rows unknown locally are inserted, except those already in
                            // state 3, so a book deleted remotely is never recreated.
                            if (localDesk == null){
                                //删除状态的状态跳过
                                if (deskEntity.getState() != 3){
                                    insertBookData(deskEntity, infoEntity, historyEntity);
                                }
                                continue;
                            }

                            //处理本地已经存在的
                            if (deskEntity.getState() == 3){
                                //远程已经删除
                                if (localDesk.getState() == 3) {
                                    // Deleted on both sides: local shelf, action and history rows
                                    // are removed for good.
                                    deleteBookData(localDesk, userName, serverDetail.getDocId());
                                }else {
                                    //本地未删除
                                    if (deskEntity.getModifyTime() > localDesk.getModifyTime()) {
                                        // Server deletion is newer than the last local change, so
                                        // the deletion wins.
                                        deleteBookData(localDesk, userName, serverDetail.getDocId());
                                    } else {
                                        // The server deletion came after the local row was
                                        // created, so the local add is older and is dropped.
                                        // Example: local create 100, local modify 300, server
                                        // modify 200; 200 > 300 fails, 200 > 100 holds, so the row
                                        // is deleted.
                                        if (deskEntity.getModifyTime() > localDesk.getCreateTime()){
                                            deleteBookData(localDesk, userName, serverDetail.getDocId());
                                        }else {
                                            // The local row was created after the server deletion,
                                            // so it is kept. Only the history is taken, and only
                                            // when the server's order time is later. Example:
                                            // local create 250 against server modify 200.
                                            if (deskEntity.getOrderTime() > localDesk.getOrderTime()){
                                                historyTable.saveBookHistory(historyEntity, true);
                                            }
                                        }


                                    }
                                }
                            }else {//非删除状态
                                // Local row is deleted but server row is active. If the server row
                                // was created after the local deletion time, the server row
                                // overwrites the local one under the local id, together with its
                                // history. Otherwise the local deletion wins and the rows are
                                // removed.
                                if (localDesk.getState() == 3){
                                    //如果本地已经删除
                                    if (deskEntity.getCreateTime() > localDesk.getModifyTime()){
                                        deskEntity.setId(localDesk.getId());
                                        deskTable.updateBookDesk(deskEntity);
                                        historyTable.saveBookHistory(historyEntity, true);
                                    }else {
                                        deleteBookData(localDesk, userName, serverDetail.getDocId());
                                    }
                                }else {

                                    // For two active rows the merged create time is the earlier of
                                    // the two and the merged modify time is the later.
                                    deskEntity.setCreateTime(deskEntity.getCreateTime() > localDesk.getCreateTime() ? localDesk.getCreateTime(): deskEntity.getCreateTime());

                                    deskEntity.setModifyTime(deskEntity.getModifyTime() > localDesk.getModifyTime() ? deskEntity.getModifyTime() : localDesk.getModifyTime());

                                    deskEntity.setCreateTime(deskEntity.getCreateTime() > localDesk.getCreateTime() ? localDesk.getCreateTime() : deskEntity.getCreateTime());
                                    //更新状态
                                    if (deskEntity.getState() == 2 ||
                                            localDesk.getState() == 2)
                                        deskEntity.setState(2);
                                    //更新阅读时间
                                    if (deskEntity.getOrderTime() < localDesk.getOrderTime()){
                                        // Order time keeps the later value. Server history is
                                        // saved only when the server order time is not older.
                                        // Example: server 500, local 400 keeps 500 and saves
                                        // history; server 300, local 400 takes 400 and skips it.
                                        deskEntity.setOrderTime(localDesk.getOrderTime());
                                    }else {
                                        historyTable.saveBookHistory(historyEntity, true);
                                    }
                                    // Reusing the local primary key makes the update overwrite the
                                    // existing row instead of adding a second one.
                                    deskEntity.setId(localDesk.getId());
                                    //更新书架
                                    deskTable.updateBookDesk(deskEntity);
                                }
                            }
                        }
                    }

                    return true;
                }
            }).booleanValue();
        }catch (Exception e){
            // Printing the stack trace is the only report of a failure; callers see only false.
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Info uses insertIfAbsent, so an existing info row for the book is left as it is, while shelf
     * and history are written outright.
     */
    private void insertBookData(BookDeskEntity deskEntity, BookInfoEntity infoEntity, BookHistoryEntity historyEntity){

            deskTable.addBookDesk(deskEntity);
            infoTable.insertIfAbsent(infoEntity);
            historyTable.saveBookHistory(historyEntity, true);

    }

    /**
     * Removes the shelf row, every action row and the reading history for this user and book
     * together.
     */
    private void deleteBookData(BookDeskEntity deskEntity, String userId, String docId){

        deskTable.deleteBookDesk(deskEntity);

        actionTable.deleteByUserAndDoc(userId, docId);
        historyTable.removeBookHistory(userId, docId);
    }

    public String getLastBookId() {
        return deskTable.getRecentDocIdsText(UserUtil.getLoginUserName());
    }

    /**
     * A row in state 3 counts as off the shelf even though it still exists.
     */
    public boolean isBookOnShelf(String docId) {
        BookDeskEntity entity = deskTable.findBookDesk(UserUtil.getLoginUserName(), docId);
        return entity != null && entity.getState() != 3;
    }

    public long countDeskBooks() {
        return deskTable.countBookDesks(UserUtil.getLoginUserName());
    }

    public List<BookDeskEntity> getDeskEntities(String userId){
        return deskTable.listBookDesks(userId);
    }

    /**
     * Runs outside any transaction. Each default-user shelf row is reassigned to the logged-in
     * user and updated in place under its own id. Any matching row the logged-in user already had
     * is deleted after its values are folded in.
     */
    public void syncUserBooks(){
        String sourceUser = UserUtil.getDefaultUserName();
        String targetUser = UserUtil.getLoginUserName();
        List<BookDeskEntity> deskList = getDeskEntities(sourceUser);
        //更新书籍书架关系
        if (deskList != null && deskList.size() > 0){
            for (BookDeskEntity deskEntity : deskList){
                //查找当前账户是否存在同一文档
                BookDeskEntity existDesk = deskTable.findBookDesk(targetUser, deskEntity.getDocId());
                if (existDesk != null){
                    // The target's state 2 and modify time carry over when the target row is in
                    // state 2 and the moved row is either not in state 2 or in state 2 with an
                    // older modify time.
                    if (existDesk.getState() == 2 && (deskEntity.getState() != 2 || (deskEntity.getState() == 2) && deskEntity.getModifyTime() < existDesk.getModifyTime())){
                        deskEntity.setState(2);
                        deskEntity.setModifyTime(existDesk.getModifyTime());
                    }
                    // The moved row keeps whichever order time is later.
                    if (deskEntity.getOrderTime() < existDesk.getOrderTime()){
                        deskEntity.setOrderTime(existDesk.getOrderTime());
                    }

                    deskTable.deleteBookDesk(existDesk);
                }

                deskEntity.setUserId(targetUser);
                deskTable.updateBookDesk(deskEntity);
            }
        }

        //同步阅读历史
        List<BookHistoryEntity> historyList = historyTable.listBookHistories(sourceUser);
        if (historyList != null && historyList.size() > 0){
            for (BookHistoryEntity historyEntity : historyList){
                //查找当前账户是否存在同样阅读记录
                BookHistoryEntity existEntity = historyTable.findBookHistory(targetUser, historyEntity.getDocId());
                if (existEntity != null){
                    historyTable.deleteBookHistory(existEntity);
                }

                historyEntity.setUserId(targetUser);

                historyTable.updateBookHistory(historyEntity);
            }
        }




    }

    /**
     * Writes the version number for this user's shelf row of the given doc.
     */
    public void updateDeskVersion(String docId, int version){
        deskTable.updateVersion(UserUtil.getLoginUserName(), docId,version);
    }

    /**
     * Returns only history rows not yet marked uploaded; clearHistory resets the upload status for
     * this user.
     */
    public List<BookHistoryEntity> getHistoryList(){

        return historyTable.listUnuploadedBookHistories(UserUtil.getLoginUserName());
    }

    public void clearHistory(){
        historyTable.resetUploadStatus(UserUtil.getLoginUserName());
    }

    /**
     * Returns an empty string when the user has no shelf ids. Otherwise the ids are sorted so the
     * key does not depend on query order, joined with no separator, and hashed by
     * StringUtil.hashToHex. Example: ids ["b", "a"] become "ab" before hashing.
     */
    public String getSortedDocIdsKey(){
        List<String> docIds = deskTable.getDocIds(UserUtil.getLoginUserName());

        if (docIds == null || docIds.size() <= 0)
            return "";

        String[] docArray = new String[docIds.size()];
        for (int i = 0; i < docIds.size(); i++){
            docArray[i] = docIds.get(i);
        }
        Arrays.sort(docArray);

        StringBuffer buffer = new StringBuffer();
        for (String docId : docArray){
            buffer.append(docId);
        }

        return StringUtil.hashToHex(buffer.toString());

    }

    /**
     * Returns the shelf table's wrapper for this user and doc.
     */
    public BookDeskWrapper getDeskWrapper(String docId) {
        return deskTable.getBookDeskWrapper(UserUtil.getLoginUserName(), docId);
    }
}
