/*
 * Plain holder for one glyph's code, its left and right spacing, width, height and an extra value,
 * exposed through getters and setters.
 */
package com.baidu.bdreader.entity;

/**
 * 字体参数
 */
public class FontGlyphInfo {
    private String code = "";
    private int leftSpace;
    private int rightSpace;
    private int width;
    private int height;
    private int extra;

    public void setCode(String code) {
        this.code = code;
    }
    public String getCode() {
        return code;
    }

    public int getLeftSpace() {
        return leftSpace;
    }

    public void setLeftSpace(int leftSpace) {
        this.leftSpace = leftSpace;
    }

    public int getRightSpace() {
        return rightSpace;
    }

    public void setRightSpace(int rightSpace) {
        this.rightSpace = rightSpace;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    /**
     * Builds a new array on each call, in the order left space, right space, width, height. For 1,
     * 2, 10 and 12 it gives {1, 2, 10, 12}; extra is left out.
     */
    public int[] getMetrics() {
        return new int[]{leftSpace, rightSpace, width, height};
    }

}
