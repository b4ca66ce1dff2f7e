/*
 * Checked exception that carries a numeric error code alongside its message.
 */
package service.net.exception;

public class YdProException extends Exception {

    public int code;

    public YdProException(int code, String message) {
        super(message);
        this.code = code;
    }
}
