package component.toolkit.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Quiet close.
 */
public final class CloseUtils {

    /** A null stream is ignored and a failure is only printed. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
