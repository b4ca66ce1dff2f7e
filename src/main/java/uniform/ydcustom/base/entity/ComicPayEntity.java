/*
 * Mutable serializable holder for a comic purchase selection, with a count, total, discount texts
 * and chapter and book ids. getJsonNumber extracts a prefix from a string.
 */
package uniform.ydcustom.base.entity;

import java.io.Serializable;

public class ComicPayEntity implements Serializable{

    public boolean mIscCustom = false;

    public String mJsonNumber;

    //用户选择购买多少张
    public int mBuyCount;

    public double mTotalPrice;

    //完整打折名称
    public String mShowPayStr;

    //折扣
    public String mDiscount;

    //折扣价格
    public String mDiscountPrice;

    public String mChapterName;

    public String mChapterId;

    public String mBookId;

    public int mEndChapterIndex;

    /**
     * 截取第一个'-'之前的部分
     */
    public static String getJsonNumber(String str){
        // Copies characters until the first '-'. For example, "12-3" gives "12", "-5" gives "",
        // and a string with no '-' comes back whole. A null str throws NullPointerException at
        // str.length().
        StringBuffer buffer = new StringBuffer("");
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i)!='-'){
                buffer.append(str.charAt(i));
            }else{
                break;
            }
        }
       return  buffer.toString();
    }
}
