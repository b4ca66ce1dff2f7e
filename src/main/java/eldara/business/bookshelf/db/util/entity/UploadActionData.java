/*
 * 书架操作按类型收集到三个列表：加入书架、移出书架、置顶。数据可来自已存的操作记录（addActionList），也可由用户书架行生成（addCustomerBooks）。然后 toString
 * 把它们拼成一个上传用的 JSON 对象。两种添加方法都只会往列表里追加，所以重复调用会累积条目，并且不去重。
 */
package eldara.business.bookshelf.db.util.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import eldara.business.bookshelf.db.dao.BookActionTable;
import eldara.business.bookshelf.db.model.BookActionEntity;
import eldara.business.bookshelf.db.model.BookDeskEntity;

/**
 * 书架操作更新的数据封装
 */
public class UploadActionData implements Serializable {
    /**
     * 三个列表都在第一次有匹配条目时才创建，所以 null 表示还没加入过这类操作；toString 对 null 和空列表一样处理，都会跳过对应的段。
     */
    private List<BookActionEntity> mAddToDeskActions;
    private List<BookActionEntity> mRemoveFromDeskActions;
    private List<BookActionEntity> mTopActions;

    /**
     * 添加操作列表
     */
    public void addActionList(List<BookActionEntity> actionEntityList) {
        // 传入 null 列表时什么都不做；类型不是这三种之一的条目会被直接丢弃，不进入任何列表。
        if (actionEntityList != null) {
            for (BookActionEntity actionEntity : actionEntityList) {
                if (BookActionTable.TYPE_ADD_TO_DESK == actionEntity.getType()) {
                    if (mAddToDeskActions == null) {
                        mAddToDeskActions = new ArrayList<BookActionEntity>();
                    }
                    mAddToDeskActions.add(actionEntity);
                } else if (BookActionTable.TYPE_REMOVE_FROM_DESK == actionEntity.getType()) {
                    if (mRemoveFromDeskActions == null) {
                        mRemoveFromDeskActions = new ArrayList<BookActionEntity>();
                    }
                    mRemoveFromDeskActions.add(actionEntity);
                } else if (BookActionTable.TYPE_SET_TOP == actionEntity.getType()) {
                    if (mTopActions == null) {
                        mTopActions = new ArrayList<BookActionEntity>();
                    }
                    mTopActions.add(actionEntity);
                }
            }
        }
    }

    /**
     * 把用户书架中的数据封装为增量更新的数据
     */
    public void addCustomerBooks(List<BookDeskEntity> bookDeskEntities) {
        if (bookDeskEntities != null) {
            for (BookDeskEntity bookDeskEntity : bookDeskEntities) {
                // 状态为 3 的行只生成一条移出操作；其他状态都生成一条加入操作，状态为 2 时再额外生成一条置顶操作。例如一行状态为 2，会在加入列表和置顶列表各留下一条。
                if (bookDeskEntity.getState() != 3) {
                    BookActionEntity addAction = new BookActionEntity();
                    // 生成的操作的用户 id 一律写成字面值 "customer"，不取自书架行。
                    addAction.setUserId("customer");
                    addAction.setDocId(bookDeskEntity.getDocId());
                    // 加入和移出操作的时间都取行的 createTime，只有置顶操作用 modifyTime。
                    addAction.setActionTime(bookDeskEntity.getCreateTime());
                    addAction.setType(BookActionTable.TYPE_ADD_TO_DESK);
                    if (mAddToDeskActions == null) {
                        mAddToDeskActions = new ArrayList<BookActionEntity>();
                    }
                    mAddToDeskActions.add(addAction);
                    if (bookDeskEntity.getState() == 2) {
                        BookActionEntity topAction = new BookActionEntity();
                        topAction.setUserId("customer");
                        topAction.setDocId(bookDeskEntity.getDocId());
                        topAction.setActionTime(bookDeskEntity.getModifyTime());
                        topAction.setType(BookActionTable.TYPE_SET_TOP);
                        if (mTopActions == null) {
                            mTopActions = new ArrayList<BookActionEntity>();
                        }
                        mTopActions.add(topAction);
                    }
                } else {
                    BookActionEntity deleteAction = new BookActionEntity();
                    deleteAction.setUserId("customer");
                    deleteAction.setDocId(bookDeskEntity.getDocId());
                    deleteAction.setActionTime(bookDeskEntity.getCreateTime());
                    deleteAction.setType(BookActionTable.TYPE_REMOVE_FROM_DESK);
                    if (mRemoveFromDeskActions == null) {
                        mRemoveFromDeskActions = new ArrayList<BookActionEntity>();
                    }
                    mRemoveFromDeskActions.add(deleteAction);
                }
            }
        }
    }

    /**
     * 拼接为上传用的 JSON 字符串，无任何操作时返回空串
     */
    @Override
    public String toString() {
        // 三个列表全为 null 或全为空时返回空串，而不是 "{}"。
        if ((mAddToDeskActions != null && mAddToDeskActions.size() > 0)
                || (mRemoveFromDeskActions != null && mRemoveFromDeskActions.size() > 0)
                || (mTopActions != null && mTopActions.size() > 0)) {
            // 各段顺序固定：bookcollect、bookdel、bookup。例如只有一条加入操作，docId 为 a、时间为 5 时，输出
            // {"bookcollect":[{"doc_id":"a","create_time":5,"modify_time":5}]}。
            StringBuffer jsonString = new StringBuffer();
            jsonString.append("{");
            if (mAddToDeskActions != null && mAddToDeskActions.size() > 0) {
                jsonString.append("\"bookcollect\":[");
                for (int i = 0; i < mAddToDeskActions.size(); i++) {
                    BookActionEntity entity = mAddToDeskActions.get(i);
                    jsonString.append("{");
                    jsonString.append("\"doc_id\":");
                    // doc id 原样夹在引号之间输出，时间作为不加引号的数字输出。
                    jsonString.append("\"" + entity.getDocId() + "\",");
                    jsonString.append("\"create_time\":");
                    // create_time 和 modify_time 写的是同一个操作时间，因为每个条目只有一个时间。
                    jsonString.append(entity.getActionTime() + ",");
                    jsonString.append("\"modify_time\":");
                    jsonString.append(entity.getActionTime());
                    jsonString.append("}");
                    // 逗号只加在元素之间，所以两条操作输出为 {...},{...}，末尾没有多余的逗号。
                    if (i < mAddToDeskActions.size() - 1) {
                        jsonString.append(",");
                    }
                }
                jsonString.append("]");
            }
            if (mRemoveFromDeskActions != null && mRemoveFromDeskActions.size() > 0) {
                // 只有前面已经写出 bookcollect 段时，才在 bookdel 前加逗号分隔。
                if (mAddToDeskActions != null && mAddToDeskActions.size() > 0) {
                    jsonString.append(",");
                }
                jsonString.append("\"bookdel\":[");
                for (int i = 0; i < mRemoveFromDeskActions.size(); i++) {
                    BookActionEntity entity = mRemoveFromDeskActions.get(i);
                    jsonString.append("{");
                    jsonString.append("\"doc_id\":");
                    jsonString.append("\"" + entity.getDocId() + "\",");
                    jsonString.append("\"modify_time\":");
                    jsonString.append(entity.getActionTime());
                    jsonString.append("}");
                    if (i < mRemoveFromDeskActions.size() - 1) {
                        jsonString.append(",");
                    }
                }
                jsonString.append("]");
            }
            if (mTopActions != null && mTopActions.size() > 0) {
                // 前面两段中任意一段已经写出，就要先加逗号，才能保证段与段之间恰好一个逗号。
                if ((mAddToDeskActions != null && mAddToDeskActions.size() > 0)
                        || (mRemoveFromDeskActions != null && mRemoveFromDeskActions.size() > 0)) {
                    jsonString.append(",");
                }
                jsonString.append("\"bookup\":[");
                for (int i = 0; i < mTopActions.size(); i++) {
                    BookActionEntity entity = mTopActions.get(i);
                    jsonString.append("{");
                    jsonString.append("\"doc_id\":");
                    jsonString.append("\"" + entity.getDocId() + "\",");
                    jsonString.append("\"set_top\":");
                    if (BookActionTable.TYPE_SET_TOP == entity.getType()) {
                        jsonString.append("1,");
                    } else {
                        jsonString.append("0,");
                    }
                    jsonString.append("\"modify_time\":");
                    jsonString.append(entity.getActionTime() + ",");
                    // book_order 和 modify_time 都取同一个操作时间，所以排序值就是置顶的时刻。
                    jsonString.append("\"book_order\":");
                    jsonString.append(entity.getActionTime());
                    jsonString.append("}");
                    if (i < mTopActions.size() - 1) {
                        jsonString.append(",");
                    }
                }
                jsonString.append("]");
            }

            jsonString.append("}");
            return jsonString.toString();
        } else {
            return "";
        }
    }
}
