/*
 * Converts any value to a log-friendly string. Null becomes "null" and non-arrays use their own
 * toString, while arrays are rendered element by element instead of in the default type-and-hash
 * form.
 */
package component.toolkit.utils.logger.utils;

import java.util.Arrays;

public class Utils {

    public static String objectToString(Object object) {
        if (object == null) {
            return "null";
        }
        if (!object.getClass().isArray()) {
            return object.toString();
        }
        // Each primitive array type needs its own cast because Arrays.toString has a separate
        // overload per element type.
        if (object instanceof boolean[]) {
            return Arrays.toString((boolean[]) object);
        }
        if (object instanceof byte[]) {
            return Arrays.toString((byte[]) object);
        }
        if (object instanceof char[]) {
            return Arrays.toString((char[]) object);
        }
        if (object instanceof short[]) {
            return Arrays.toString((short[]) object);
        }
        if (object instanceof int[]) {
            return Arrays.toString((int[]) object);
        }
        if (object instanceof long[]) {
            return Arrays.toString((long[]) object);
        }
        if (object instanceof float[]) {
            return Arrays.toString((float[]) object);
        }
        if (object instanceof double[]) {
            return Arrays.toString((double[]) object);
        }
        // Object arrays go through deepToString so nested arrays expand too; e.g. new
        // int[][]{{1,2}} gives "[[1, 2]]" rather than a hash string.
        if (object instanceof Object[]) {
            return Arrays.deepToString((Object[]) object);
        }
        return "Couldn't find a correct type for the object";
    }
}
