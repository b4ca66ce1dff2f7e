/*
 * Results of an attempt to open a book, from no error through parameter, missing-library, plugin,
 * network and version problems to the already-open case.
 */
package uniform.ydcustom.base.entity;

public enum OpenBookErrorType {
    OPEN_ERROR_NULL,// 表示没错误
    PARAM_ERROR,// 参数错误
    BOOK_NOT_EXIST,
    BDJSON_SDK_NOT_EXIST,
    PDF_SDK_NOT_EXIST,// pdf库不存在
    PLUGIN_INSTALLING,
    RELEASING_DOCUMENT,
    PLATFORM_NOT_SUPPORT,
    BOOK_HAS_NEW_VERSION,
    NETWORK_INAVALIABLE,//网络不可用
    ADS_CODE_CHANGED,
    DONE_NULL// 一般表示已经打开了,不再打开
}
