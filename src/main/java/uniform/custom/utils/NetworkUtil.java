package uniform.custom.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Request parameter helpers.
 */
public class NetworkUtil {

    /**
     * The value URL-encoded as UTF-8 when encode is true, else unchanged. Null stays null.
     */
    public static String encodeIfNeeded(String value, boolean encode) {
        if (value == null || !encode) {
            return value;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
