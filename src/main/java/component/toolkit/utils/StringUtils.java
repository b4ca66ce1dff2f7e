package component.toolkit.utils;

/**
 * String helpers.
 */
public final class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** null becomes "". */
    public static String toSafeString(String text) {
        return text == null ? "" : text;
    }

    /** Same as toSafeString. */
    public static String normalize(String text) {
        return toSafeString(text);
    }

    /**
     * @return the trimmed text as an int, 0 when it is not a number
     */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Drops a leading byte order mark and surrounding whitespace, so the text can be parsed as JSON.
     */
    public static String cleanJson(String json) {
        if (json == null) {
            return null;
        }
        if (json.startsWith("\uFEFF")) {
            json = json.substring(1);
        }
        return json.trim();
    }
}
