/*
 * Carries the link, title, summary and preview image URL for a web share.
 */
package service.share.model;

public class ShareMessage {

    /**
     * 即分享网络网页地址
     */
    public String targetUrl;
    /**
     * 分享的标题
     */
    public String title;
    /**
     * 分享的描述信息
     */
    public String summary;
    /**
     * 分享预览图上网地址
     */
    public String imageUrl;

}
