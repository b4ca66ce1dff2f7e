/*
 * Integer codes 0 through 8 that tag the kind of a laid-out page, such as normal, cover, title,
 * buy, recommend or engine page; they are plain int constants, so a page type is compared with ==
 * and the class holds nothing else.
 */
package com.baidu.bdreader.sdf;

public class WKLdfPageTypes {
    /**
     * 正常排版页
     */
    public final static int BDPAGETYPES_NORMAL = 0x00;
    /**
     * 封面页
     */
    public final static int BDPAGETYPES_COVER = 0x01;
    /**
     * 标题页
     */
    public final static int BDPAGETYPES_TITLEPAGE = 0x02;
    /**
     * 版权页等
     */
    public final static int BDPAGETYPES_RIGHT = 0x03;
    /**
     * 定制buy页
     */
    public final static int BDPAGETYPES_BUYPAGE = 0x04;

    /**
     * 推荐页
     */
    public final static int BDPAGETYPES_RECOMMEND = 0x05;
    /**
     * 章节buy页
     */
    public final static int BDPAGETYPES_CHAPTERBUY = 0x06;
    /**
     * 单行标题
     */
    public final static int BDPAGETYPES_SINGLETITLE = 0x07;
    /**
     * 引擎页
     */
    public final static int BDPAGETYPES_ENGINEPAGE = 0x08;
}
