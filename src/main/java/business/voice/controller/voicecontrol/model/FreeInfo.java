/*
 * Holds the free-preview settings parsed with a book. Book reads only free, the pre-reading point,
 * to warn about the preview and to decide which cached pages refresh deletes.
 */
package business.voice.controller.voicecontrol.model;

import java.io.Serializable;

public class FreeInfo implements Serializable {
    private boolean customized;
    private int charCount;
    private int percent;
    //预读点
    private String free;

    public boolean isCustomized() {
        return customized;
    }

    public void setCustomized(boolean customized) {
        this.customized = customized;
    }

    public int getCharCount() {
        return charCount;
    }

    public void setCharCount(int charCount) {
        this.charCount = charCount;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /**
     * Book.refresh parses the text before the first '-' as a JSON page number. For example, "3-12"
     * means page 3.
     */
    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }
}
