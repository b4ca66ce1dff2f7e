/*
 * Holds the preference key under which the guide-shown flag is saved.
 */
package com.baidu.bdreader.appkeyconstant;

public class Constantkey {

    /**
     * 保存是否显示引导图
     */
    public static String guideShowKey = "bdreader_key_guide_show";

}
