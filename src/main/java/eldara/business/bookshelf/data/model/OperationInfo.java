/*
 * Plain JSON holder for one activity entry. getOperation copies the image url into both covers,
 * the route into operatorRouter, the main title into bookName and the subtitle into recReason.
 */
package eldara.business.bookshelf.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class OperationInfo implements Serializable {
    @JSONField(name = "main_title")
    public String mainTitle;
    @JSONField(name = "sub_title")
    public String subTitle;
    @JSONField(name = "img_url")
    public String imgUrl;
    @JSONField(name = "android_route")
    public String androidRoute;
}
