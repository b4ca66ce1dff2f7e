package service.ad.entity;

import java.io.Serializable;

/**
 * 书籍实体类
 */
public class BookDetailEntity implements Serializable{

    /**
     * 书籍ID
     */
    public String book_id;

    /**
     * 出版类型
     */
    public int publish_type;

}
