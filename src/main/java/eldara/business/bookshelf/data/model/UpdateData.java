package eldara.business.bookshelf.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

import service.net.model.BaseModel;

/**
 * Reply of updatebooks: data.book_info lists the server versions of the desk books asked for.
 */
public class UpdateData extends BaseModel<UpdateData> implements Serializable {
    @JSONField(name = "book_info")
    private List<UpdateBook> books;

    public List<UpdateBook> getBooks() {
        return books;
    }

    public void setBooks(List<UpdateBook> books) {
        this.books = books;
    }
}
