/*
 * Holds one typesetting style as public fields. Text and background colors are ints and line
 * height is a bare double. Each spacing, the indent, the font size and every margin and padding is
 * a BDBookStyleValue that pairs a number with a unit, and decoration, font style and font weight
 * are enums. The nested enums map their constants to lowercase CSS-like keywords through getTag,
 * and toString writes each field on its own line.
 */
package reader.txt.model.style;

/**
 * Desc: 描述一个排版风格
 */
public class BDBookStyle {

    //文字对齐方式
    public enum TextAlign{
        /**
         * Each alignment value is a distinct power of two, one bit apiece, so values can be ORed
         * and tested: LEFT|TOP is 2|16 = 18, and 18 & 16 is nonzero.
         */
        DEFAULT("default", 1),
        LEFT("left", 2),
        CENTER("center", 4),
        RIGHT("right", 8),
        TOP("top", 16),
        BOTTOM("bottom", 32),
        INHERIT("inherit", 64);

        /**
         * Keyword text returned by getTag, while value is the bit returned by getValue.
         */
        private String tag;
        private int value;

        TextAlign(String tag, int value){
            this.tag = tag;
            this.value = value;
        }

        public String getTag() {
            return tag;
        }

        public int getValue() {
            return value;
        }
    }

    public enum TextDecoration{
        /**
         * Tags follow the keyword spelling, so LINE_THROUGH reports line-through with a hyphen
         * while its name() keeps the underscore.
         */
        UNDERLINE("underline"),
        OVERLINE("overline"),
        LINE_THROUGH("line-through"),
        INHERIT("inherit");

        private String tag;

        TextDecoration(String tag){
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    public enum FontStyle{
        ITALIC("italic"),
        NONE("none"),
        INHERIT("inherit");
        private String tag;

        FontStyle(String tag){
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    public enum FontWeight{
        BOLD("bold"),
        NONE("none"),
        INHERIT("inherit");
        private String tag;

        FontWeight(String tag){
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    /**
     * Float offers only left, right and none, with no inherit constant, unlike the other enums
     * here.
     */
    public enum FloatValue{
        LEFT("left"),
        RIGHT("right"),
        NONE("none");
        private String tag;

        FloatValue(String tag){
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    //文字颜色
    public int textColor;
    //背景色
    public int backgroundColor;
    //每行之间的行距
    public BDBookStyleValue lineSpacing;
    //词之间的行距
    public BDBookStyleValue wordSpacing;
    //字体之间的行距
    public BDBookStyleValue letterSpacing;
    //段落间行距
    public BDBookStyleValue paragraphSpacing;
    //每行的行高
    public double lineHeight;

    //每个段落的文字距左侧的缩进距离
    public BDBookStyleValue textIndent;
    //修饰文字下的线段
    public TextDecoration textDecoration;
    //字体
    public String fontFamily;
    //字号
    public BDBookStyleValue fontSize;

    //是否字体变斜
    public FontStyle fontStyle;

    //是否变粗
    public FontWeight fontWeight;

    //设置元素的下边距
    public BDBookStyleValue marginBottom;
    //元素的左边距
    public BDBookStyleValue marginLeft;
    //元素距右边距
    public BDBookStyleValue marginRight;
    //元素距上边距
    public BDBookStyleValue marginTop;

    //下方内间距
    public BDBookStyleValue paddingBottom;
    //左侧内间距
    public BDBookStyleValue paddingLeft;
    //右侧内间距
    public BDBookStyleValue paddingRight;
    //上方内间距
    public BDBookStyleValue paddingTop;


    /**
     * Calls toString on every BDBookStyleValue field, so each of those must be non-null; the enum
     * and String fields are concatenated instead, and a null there prints as null.
     */
    @Override
    public String toString() {
        StringBuffer desc = new StringBuffer();
        // Colors print as signed decimal ints, so opaque white 0xFFFFFFFF appears as -1.
        desc.append("background_color: " + backgroundColor + ", \n");
        desc.append("text_color: " + textColor+ ", \n");
        desc.append("text_letter_spacing: " + letterSpacing.toString() + ", \n");
        desc.append("text_word_spacing: " + wordSpacing.toString() + ", \n");
        desc.append("text_line_spacing: " + lineSpacing.toString() + ", \n");
        desc.append("text_para_spacing: " + paragraphSpacing.toString() + ", \n");
        // Line height has no unit and prints as a plain double, for example 1.5.
        desc.append("text_line_height: " + lineHeight + ", \n");
        desc.append("text_indent: " + textIndent.toString() + ", \n");
        desc.append("text_decoration: " + textDecoration + ", \n");
        desc.append("font_family: " + fontFamily + ", \n");
        desc.append("font_size: " + fontSize.toString() + ", \n");
        desc.append("font_style: " + fontStyle + ", \n");
        desc.append("font_weight: " + fontWeight + ", \n");

        desc.append("margin_bottom: " + marginBottom.toString() + ", \n");
        desc.append("margin_left: " + marginLeft.toString() + ", \n");
        desc.append("margin_right: " + marginRight.toString() + ", \n");
        desc.append("margin_top: " + marginTop.toString() + ", \n");

        desc.append("padding_bottom: " + paddingBottom.toString() + ", \n");
        desc.append("padding_left: " + paddingLeft.toString() + ", \n");
        desc.append("padding_right: " + paddingRight.toString() + ", \n");
        // The last entry also ends with a comma and a newline.
        desc.append("padding_top: " + paddingTop.toString() + ", \n");
        return desc.toString();
    }
}
