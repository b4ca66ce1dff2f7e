package component.toolkit.utils.encrypt;

/**
 * SHA-1 of a string's UTF-8 bytes.
 */
public final class SHA {

    /**
     * @return 40 lower-case hex digits
     */
    public static String sha1(String text) {
        return MD5.digest("SHA-1", text);
    }
}
