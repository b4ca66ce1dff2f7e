package business.interfaces;

import android.content.Context;
import android.os.Bundle;

import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.callback.ICallback;

/**
 * 阅读器administer.
 * <p>
 * 各个业务中对本管理器的调用入口都不同，此接口不直接使用
 * </p>
 */
public interface IReader {

    /**
     * 打开一本书
     * 
     * @param ctx 调用控件
     * @param bookId
     * @param rcb 打开一本书成功后的回调接口
     */
    public void openBook(Context ctx, String bookId, final ICallback rcb);

    /**
     * 直接打开一本书
     * 
     * @param ctx 调用控件
     * @param bookId
     * @param chaperIndex 章节索引
     * @param position 章节位置
     * @param rcb 打开一本书成功后的回调接口
     */
    public void openBook(Context ctx, String bookId, String chaperIndex, long position,
            final ICallback rcb);

    /**
     * 直接打开一本书,支持忽略阅读记录从头打开
     * 
     * @param ctx 调用控件
     * @param bookId
     * @param forceFromStart 忽略阅读记录，从头打开
     * @param rcb 打开一本书成功后的回调接口
     */
    public void openBook(Context ctx, String bookId, boolean forceFromStart,
            String chaperIndex,long position,
            final ICallback rcb);

    /**
     * 预加载
     */
    void preGetBookInfo(String bookId, ICallback iCallBack);
    
    /**
     * 打开共读书籍
     */
    public boolean openBook(Context ctx, BookEntity book, Bundle bundle, ICallback rcb);

    /**
     * 同步
     */
    public void syncReadData();

    /**
     * 获取正在使用XPage阅读的书籍Id
     * 
     * @return xbid
     */
    public String getReadingBookId();
    
	/*******
	 * 上传多端阅读
	 * @param motheload
	 * @param time
	 * @param syncOffset
	 * @param xbid
	 * @param chapterIndex
	 * @param isend void
	 */
	public void addNewRealTimeExperienceEntity(boolean motheload, long time, int syncOffset, String xbid, int chapterIndex, boolean isend);
}
