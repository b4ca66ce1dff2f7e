/*
 * Checked exception type with no behaviour of its own. Each constructor passes its arguments
 * straight to Exception, and callers must declare or catch it.
 */
package service.struct.data.exception;

public class NotLoginException extends Exception {
    public NotLoginException() {
        super();
    }

    public NotLoginException(String message) {
        super(message);
    }

    public NotLoginException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotLoginException(Throwable cause) {
        super(cause);
    }

    /**
     * Lets callers turn off suppression and stack-trace capture.
     */
    public NotLoginException(String message, Throwable cause,
                                      boolean enableSuppression,
                                      boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
