/*
 * Holds the local file path of an image to share.
 */
package service.share.model;

public class ImageMessage {

    /**
     * 本地图片地址
     */
    public String localImagePath;

}
