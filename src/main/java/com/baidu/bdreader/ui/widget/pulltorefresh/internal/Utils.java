package com.baidu.bdreader.ui.widget.pulltorefresh.internal;

/**
 * Shared counters of the reader's pull and layout widgets.
 */
public class Utils {

    private static int lineCount;

    /**
     * @return the line count recorded for the current block; nothing in this code records one, so 0
     */
    public static int getLineCount() {
        return lineCount;
    }
}
