/*
 * Extends BookEntity with share title, text, link and image strings, and is serializable with a
 * fixed serialVersionUID.
 */
package uniform.ydcustom.base.entity;

import java.io.Serializable;

public class ShareEntity extends BookEntity implements Serializable{

    private static final long serialVersionUID = -6866468599155087901L;
    public String share_title;
    public String share_text;
    public String share_link;
    public String share_image;

}
