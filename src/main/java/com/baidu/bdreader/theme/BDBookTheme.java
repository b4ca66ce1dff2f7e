/*
 * Plain holder for the computed reading style: kerning, line and paragraph spacing, font family,
 * font scale and background color, each with a getter and setter. BDBookThemeManager.getTheme
 * fills one shared instance on each call and returns it, so a caller holding it sees later
 * changes, including background colors written frame by frame during the fade animation.
 */
package com.baidu.bdreader.theme;

/**
 * 自定义样式
 */
public class BDBookTheme {

    /**
     * 字间距
     */
    private float kerning = 0.0f;

    /**
     * 行间距
     */
    private float lineSpacing = 0.0f;

    /**
     * 段间距
     */
    private float paragraphSpacing = 0.0f;

    /**
     * 字体类型
     */
    private String fontFamily = "";

    /**
     * 字体缩放
     */
    private float fontScale = 0.0f;

    /**
     * 背景颜色
     */
    private int backgroundColor = -1;

    public void setKerning(float kerning) {
        this.kerning = kerning;
    }

    public float getKerning() {
        return kerning;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setParagraphSpacing(float paragraphSpacing) {
        this.paragraphSpacing = paragraphSpacing;
    }

    public float getParagraphSpacing() {
        return paragraphSpacing;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    public float getFontScale() {
        return fontScale;
    }

    /**
     * Takes an ARGB int as produced by Color.parseColor; getTheme calls this once directly on its
     * first run, and on each animation frame after that.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

}
