/*
 * Checked exception type with no behaviour of its own. Each constructor passes its arguments
 * straight to Exception, and callers must declare or catch it.
 */
package service.struct.data.exception;

public class NotAnalysisException extends Exception {
    public NotAnalysisException() {
        super();
    }

    public NotAnalysisException(String message) {
        super(message);
    }

    public NotAnalysisException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotAnalysisException(Throwable cause) {
        super(cause);
    }

    /**
     * Lets callers turn off suppression and stack-trace capture.
     */
    public NotAnalysisException(String message, Throwable cause,
                                   boolean enableSuppression,
                                   boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
