package component.toolkit.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes text, such as a User-Agent, for a request header or a request parameter.
 */
public final class EncodeUtils {

    /**
     * URL-encodes (UTF-8) only the characters a header value cannot carry: controls and non-ASCII.
     */
    public static String encodeHeader(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); ) {
            int c = value.codePointAt(i);
            if ((c > 0x1f && c < 0x7f) || c == '\t') {
                sb.append((char) c);
            } else {
                sb.append(encodeParam(new String(Character.toChars(c))));
            }
            i += Character.charCount(c);
        }
        return sb.toString();
    }

    /** URL-encodes the whole value (UTF-8). */
    public static String encodeParam(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
