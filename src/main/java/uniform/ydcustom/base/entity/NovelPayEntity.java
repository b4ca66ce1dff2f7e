/*
 * Serializable holder of purchase figures for a book: chapter count and end index, chapter name,
 * discount strings, total price and display flags; getJsonNumber trims an id string.
 */
package uniform.ydcustom.base.entity;

import java.io.Serializable;

public class NovelPayEntity implements Serializable{

	private static final long serialVersionUID = -6866468599155087902L;
	
	
	public String mBookId;//bookId
	public int mBuyCount;//购买章节的数目
	public String mChapterName;//章节的名称	
	public String mJsonNumber;//jsonNumber
	public String mDiscount;	    	//享受折扣
	public String mDiscountPrice;    	//折扣价格
	public int mEndChapterIndex;//结束章节的index
	public double mTotalPrice;	//总价格		
	public String mShowPayStr = null; //新增的需要展示的支付
	public boolean mIscCustom = false; //是否是自定义版本的本	
	
	/**
	 * Copies characters up to, not including, the first '-'; with no '-' the whole string comes
	 * back, e.g. "ab-cd" gives "ab". A null argument throws NullPointerException on length().
	 */
	public static String  getJsonNumber(String ojsonString){
		StringBuffer sb = new StringBuffer("");
		for(int i = 0; i < ojsonString.length(); i++){
			if(ojsonString.charAt(i) == '-'){
				break;
			}
			sb.append(ojsonString.charAt(i));
		}
		return sb.toString();
	}
}
