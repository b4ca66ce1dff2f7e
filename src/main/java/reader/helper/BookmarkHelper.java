/*
 * Declares an empty listener interface, with no methods, inside a bookmark helper class.
 */
package reader.helper;

/**
 * 书签辅助类
 */
public class BookmarkHelper {
    public interface ILoadBdjsonListener {
    }
}
