package com.baidu.eldara.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import service.net.model.BaseModel;

/**
 * The welcome pop answered by bookpopup: the whole reply binds to this class, and its "data"
 * object binds to this class again (type, book, texts, images and the route of the button).
 */
public class PopModel extends BaseModel<PopModel> {

    /**
     * 1 sends a book, 2 sends reading time, 65 is the bookshelf pop.
     */
    @JSONField(name = "type")
    private int type;

    @JSONField(name = "doc_id")
    private String docId;

    @JSONField(name = "title")
    private String title;

    @JSONField(name = "sub_title")
    private String subTitle;

    @JSONField(name = "button_text")
    private String buttonText;

    @JSONField(name = "back_img")
    private String backImg;

    @JSONField(name = "book_img")
    private String bookImg;

    @JSONField(name = "button_router")
    private String buttonRouter;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getBackImg() {
        return backImg;
    }

    public void setBackImg(String backImg) {
        this.backImg = backImg;
    }

    public String getBookImg() {
        return bookImg;
    }

    public void setBookImg(String bookImg) {
        this.bookImg = bookImg;
    }

    public String getButtonRouter() {
        return buttonRouter;
    }

    public void setButtonRouter(String buttonRouter) {
        this.buttonRouter = buttonRouter;
    }
}
