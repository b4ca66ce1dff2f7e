/*
 * One typeset paragraph of a book: its kind, its start..end position, break type, content and an
 * ordered list of style tags. The style helpers copy that list into an array or a comma-joined
 * string, or return it with extra tags appended while leaving the list itself unchanged; only
 * setStyle adds to the list. clone copies the fields but shares the style list.
 */
package uniform.ydcustom.base.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONArray;

public class ParagraphEntity implements Serializable{
	
	private static final long serialVersionUID = -2290621124649356397L;
	// 换行的类型
	public static final int BR_NO                   =0;
	public static final int BR_LINE               =1;
	public static final int BR_PARAGRAPH =2;
	public static final int BR_PAGE             =3;
	
	// 出错的时候返回
	public static final int ERROR_GETNUM = -1;
	// 插入图片
	public static final int ERROR_PUTPIC = -2;
	public static final int ERROR_DONOTHING = -3;
	
	
	
	public static final String TYPE_TEXT             ="txt";
	public static final String TYPE_PICTURE      ="pic";
	public static final String TYPE_BR                  ="br";
	public static final String TYPE_IMAGE_TEXT  ="image-text";
	// 将由于有一段图文中有多张图片需要直接摆上
	public static final String TYPE_PICTURES    ="pics";
	public static final String TYPE_COVER       ="cover"; //封面
	
    
    
    public String type;
    public int paragraphNo;// 在电子书中的顺序
    public int start;//段的开始位置
    public int end;//段的结束位置
    public String content;// 段内容，只要是文本的时候才有
    public int firstLevelNo;// 这个段最初的编号
    public String oString;//排压结构信息
    /**
     * Defaults to a paragraph break; PhysicEntity lowers it to BR_NO when it cuts a paragraph
     * mid-way.
     */
    public int brType = BR_PARAGRAPH;// 这个段的行列信息

    public String index;// 这个段的索引
    
    public ThemeTagDefine themeTagDefine = ThemeTagDefine.TEXT;
    public LinkedList<String> styleLinkedList = new LinkedList<String>();
    
    /**
     * 每个段的长度
     */
    public int getContentLength() {

        // Text counts one unit per character; picture, break and image-text count one each; pics,
        // cover and unknown kinds count zero. A null type, or a text paragraph with null content,
        // throws.
        if (type.equals(TYPE_TEXT)) {
            return content.length();
        } else if (type.equals(TYPE_PICTURE) || type.equals(TYPE_BR) || type.equals(TYPE_IMAGE_TEXT)) {
            return 1;
        }
        return 0;
    }
    
    public String[] getStyleArray() {

        String[] array = new String[styleLinkedList.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = styleLinkedList.get(i);
        }
        return array;
    }
    
    /**
     * Returns a new array of the current styles with style added at the end, e.g. [a,b] plus "c"
     * gives [a,b,c]; a null or empty style returns the styles alone.
     */
    public String[] addStyleArray(String style) {
        String[] styleArr = null;
        if (TextUtils.isEmpty(style)) {
            styleArr = getStyleArray();
        } else {
            styleArr = Arrays.copyOf(getStyleArray(), styleLinkedList.size() + 1);
            String[] styles = new String[] { style };
            System.arraycopy(styles, 0, styleArr, styleArr.length - 1, styles.length);
        }
        return styleArr;
    }
    
    /**
     * Appends each element's toString to a copy of the current styles, e.g. [a] plus ["b","c"]
     * gives [a,b,c]; any failure while reading tagArray falls back to the styles alone, never a
     * partial mix.
     */
    public String[] addStyleArray(JSONArray tagArray) {
        String[] styleArr;
        if (tagArray == null) {
            styleArr = getStyleArray();
        } else {
            try {
                styleArr = getStyleArray();
                String[] styles = new String[tagArray.length()];
                for (int i = 0; i < tagArray.length(); i++) {
                    styles[i] = tagArray.get(i).toString();
                }
                // Grows the copy by styles.length and fills the new tail slots with the incoming
                // tags.
                styleArr = Arrays.copyOf(styleArr, styleArr.length + styles.length);
                System.arraycopy(styles, 0, styleArr, styleArr.length - styles.length, styles.length);
            } catch (Exception e) {
                styleArr = getStyleArray();
            }
        }
        return styleArr;
    }
    
    public String getStyleString() {

        // Joins with commas and no trailing comma, e.g. [a,b] gives "a,b"; an empty list gives an
        // empty string.
        String s = "";
        for (int i = 0; i < styleLinkedList.size(); i++) {
            s += styleLinkedList.get(i) + (i < (styleLinkedList.size() - 1) ? "," : "");
        }
        return s;
    }
    
    /**
     * Flattens the arrays in order onto the end of the existing list; earlier styles are kept, so
     * two calls with the same input duplicate every tag.
     */
    public void setStyle(LinkedList<String[]> sytleLinkedList) {

        for (String[] styles : sytleLinkedList) {
            for (String style : styles) {
                styleLinkedList.addLast(style);
            }
        }
    }
    
    @Override
    public ParagraphEntity clone() {
        ParagraphEntity ret = new ParagraphEntity();
        ret.brType = brType;
        ret.content = content;
        ret.end = end;
        ret.firstLevelNo = firstLevelNo;
        ret.index = index;
        ret.oString = oString;
        ret.paragraphNo = paragraphNo;
        ret.start = start;
        // Shares the same LinkedList, so setStyle on either paragraph changes the styles of both.
        ret.styleLinkedList = styleLinkedList;
        ret.themeTagDefine = themeTagDefine;
        ret.type = type;
        return ret;
    }
}
