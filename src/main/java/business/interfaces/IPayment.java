package business.interfaces;

import android.app.Activity;

import java.io.Serializable;

/**
 * 支付接口
 */
public interface IPayment extends Serializable {
    /****
     * 显示章节支付
     * @param activity 上下文
     * @param bookId
     * @param chapterId
     * @return: void
     */
    public void showChapterPay(Activity activity, String bookId, String chapterId);
    
    /****
     * 继续支付
     * @param activity
     * @param bookId
     * @param chapterId
     * @param orderId
     * @param price
     * @param payType void
     * @param exChapterIds
     */
    public void continuePay(Activity activity, String bookId, String chapterId, String orderId, String price, String payType, String exChapterIds);
    
    /****
     * 取消支付
     * @param activity
     * @param bookId
     * @param chapterId void
     */
    public void cancelPay(Activity activity, String bookId, String chapterId);
    
    /****
     * 重新下单
     * @param activity
     * @param bookId
     * @param chapterId void
     */
    public void reOrder(Activity activity, String bookId, String chapterId);
    
    /**
     * 重新下单
     * @param activity
     * @param bookId
     * @param price
     * @param chapterId
     * @param orderId
     * @param payType
     * @param exChapterIds void
     */
    public void reOrder(Activity activity, String bookId, String chapterId, String orderId, String price, String payType, String exChapterIds);
    
    /****
     * 
     * @param activity
     * @param bookId
     * @param chapterId
     * @param price
     * @param payType void
     */
    public void showChapterPay(Activity activity, String bookId, String chapterId, String price, String payType);
    
    /****
     * 
     * @param activity
     * @param bookId
     * @param chapterId
     * @param price
     * @param payType
     * @param chapterIds void
     */
    public void showSelectVoucher(Activity activity, String bookId, String chapterId, String price, String payType, String chapterIds);
}
