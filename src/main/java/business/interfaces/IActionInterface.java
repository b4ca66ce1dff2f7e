/*
 * Declares the shelf operations a book-desk implementation must offer, with most results delivered
 * asynchronously through the nested callback interfaces rather than return values.
 * BusinessTransfer.getAction supplies the registered implementation.
 */
package business.interfaces;

import java.io.Serializable;

import uniform.ydcustom.base.entity.BookEntity;

/**
 * 用户行为接口 
 */
public interface IActionInterface extends Serializable {

    /**
     * Shared by the add, remove, top, welcome-book, progress, merge and desk-sync calls to report
     * success or failure as one boolean.
     */
    public interface OnActionCallback {
        void onResult(boolean isSuccess);
    }

    /**
     * Receives the read type looked up by getReadType, as an int whose values the implementation
     * defines.
     */
    public interface OnGetReadTypeCallback {
        void onReadType(int type);
    }

    /**
     * Receives the position from getReadPosition as a String, whose format the implementation
     * defines.
     */
    public interface OnGetReadPositionCallback {
        void onReadPosition(String readPosition);
    }

    /**
     * Answers synchronously, unlike the book-id queries below.
     */
    public boolean isAdded(String bookId);

    /***
     * 添加到书架
     * 
     * @param bookView
     */
    public void addToDesk(BookEntity bookView, final OnActionCallback callback);

    /***
     * 从书架移除
     * 
     * @param bookView
     */
    public void removeFromDesk(BookEntity bookView, final OnActionCallback callback);

    /***
     * 添加到置顶
     * 
     * @param bookView
     */
    public void addToTop(BookEntity bookView, final OnActionCallback callback);

    /***
     * 取消置顶
     * 
     * @param bookView
     */
    public void removeFromTop(BookEntity bookView, final OnActionCallback callback);

    /***
     * 添加应用自带书籍
     */
    public void addWelcomeBook(BookEntity bookView, final OnActionCallback callback);

    /***
     * 客户端调此方法将阅读记录保存在服务端 即某一个用户某本书最近一次的阅读结果
     * 
     * @param BookEntity
     * @param callback
     */
    public void setProgress(BookEntity BookEntity, final OnActionCallback callback);

    /***
     * 获取阅读类型
     * 
     * @param bookId
     */
    public void getReadType(String bookId, final OnGetReadTypeCallback callback);

    /***
     * 获取阅读进度
     * 
     * @param bookId
     */
    public void getReadPosition(String bookId, final OnGetReadPositionCallback callback);

    /***
     * 本地书架和账户绑定的书架合并
     */
    public void mergeBook(final OnActionCallback callback);

    /**
     * 同步阅读进度
     */
    public void syncProgress();

    /**
     * 从上一个版本同步回来阅读记录
     */
    public void syncOldYd();

    /**
     * @param callback
     * @param cacheType
     */
    public void synchronizedBookDesk(final OnActionCallback callback, int cacheType);

}
