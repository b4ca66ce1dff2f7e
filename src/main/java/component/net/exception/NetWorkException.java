/*
 * The exception holds only a message. The code form builds text such as "HTTP 404 Not Found" and
 * keeps no separate code field.
 */
package component.net.exception;

/**
 * 网络层异常：服务器返回非成功状态码，或下载文件准备失败
 */
public class NetWorkException extends Exception {

    public NetWorkException(String message) {
        super(message);
    }

    /**
     * @param code    HTTP状态码
     * @param message HTTP状态说明
     */
    public NetWorkException(int code, String message) {
        super("HTTP " + code + " " + message);
    }
}
