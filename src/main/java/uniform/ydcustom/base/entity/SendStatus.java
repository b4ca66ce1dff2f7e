package uniform.ydcustom.base.entity;

/**
 * Outcome of posting a comment. The constants carry no codes, so only their names and order tell
 * them apart.
 */
public enum SendStatus {
    /*发送成功*/
    SEND_SUCCESS,

    /*服务器未知错误*/
    SERVER_UNKNOWN_ERROR,

    /*用户短时间内不能重复发表相同的内容*/
    COMMENTS_DUPLICATE,

    /*空book id*/
    EMPTY_BOOK_ID,

    /*不可用网络*/
    INAVAILABLE_NET,

    /*评论过长*/
    COMMENTS_TOO_LONG,

    /*评论过短*/
    COMMENTS_TOO_SHORT,

    /*评论用词敏感*/
    COMMENTS_SENSTIVE,

    /*未知错误*/
    OTHER_UNKNOWN_ERROR,

    /*用户短时间内不能发评论太过频繁*/
    COMMENTS_TOO_OFTEN,

    /*用户未登录*/
    NOT_LOGIN,

    /*空内容*/
    EMPTY_CONTENT;
}
