/*
 * Response model for homebooks. The data object carries the book list, an activity entry and an
 * extra book. showWhite reports whether that extra book is present with isShow set to 1, and
 * getWelcomeBooks uses this to decide whether to append it.
 */
package eldara.business.bookshelf.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

import service.net.model.BaseModel;

public class WelcomeData extends BaseModel implements Serializable {
    @JSONField(name = "data")
    public Data data;

    @Override
    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public boolean showWhite() {
        return data != null && data.whiteBook != null && data.whiteBook.isShow == 1;
    }

    /**
     * This is a non-static inner class, so outside code needs an enclosing instance, as in
     * welcomeData.new Data().
     */
    public class Data implements Serializable {
        @JSONField(name = "book_info")
        public List<WelcomeBook> books;
        @JSONField(name = "activity_info")
        public OperationInfo operatorBook;
        @JSONField(name = "white_book")
        public WelcomeBook whiteBook;
    }
}
