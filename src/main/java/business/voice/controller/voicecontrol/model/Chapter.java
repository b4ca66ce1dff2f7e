/*
 * Holds one chapter of a book: its title, href and paid, energy and ad flags, parsed from JSON,
 * plus runtime reading state. That state is the parsed paragraphs, the load state, the current
 * paragraph index, the total character count and the time derived from it. href has the form
 * "<json page>-<paragraph>". It is parsed by two pairs of methods that differ only in their
 * fallback: -1 with a logged stack trace, or a silent 1. Book reads hasPaid, addEnergy, state and
 * the current paragraph to decide playback and navigation.
 */
package business.voice.controller.voicecontrol.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Chapter implements Serializable {

    @JSONField(name = "title")
    private String name;
    @JSONField(name = "add_energy")
    private int addEnergy;
    @JSONField(name = "href")
    private String href;

    @JSONField(name = "has_paid")
    private int hasPaid;
    @JSONField(name = "has_ad")
    private int hasAdvertisement;

    private int level;

    //解析章节节点，形成段落
    private List<Paragraph> paragraphs;

    /**
     * Starts as NO_LOADED. Book.refresh moves LOADED chapters back to this state.
     */
    private ChapterState state = ChapterState.NO_LOADED;

    /**
     * The value -1 means there is no current paragraph, and getCurrentParagraph then returns null.
     */
    private int currentParagraphIndex = -1;

    //所有文字长度
    private int length;

    /**
     * Read characters. getReadTime scales this value by 200/1000.
     */
    public int readLength;

    /**
     * sumLength sets this to the character count times 200, with a floor of 1000. getWholeTime
     * reports it divided by 1000.
     */
    public long wholeTime;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAddEnergy() {
        return addEnergy;
    }

    public void setAddEnergy(int addEnergy) {
        this.addEnergy = addEnergy;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public int getHasPaid() {
        return hasPaid;
    }

    public void setHasPaid(int hasPaid) {
        this.hasPaid = hasPaid;
    }

    public int getHasAdvertisement() {
        return hasAdvertisement;
    }

    public void setHasAdvertisement(int hasAdvertisement) {
        this.hasAdvertisement = hasAdvertisement;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<Paragraph> getParagraphs() {
        return paragraphs;
    }

    public void setParagraphs(List<Paragraph> paragraphs) {
        this.paragraphs = paragraphs;
    }

    public ChapterState getState() {
        return state;
    }

    public void setState(ChapterState state) {
        this.state = state;
    }

    public int getCurrentParagraphIndex() {
        return currentParagraphIndex;
    }

    /**
     * The value is not checked against the paragraph list, and getCurrentParagraph indexes the
     * list with it directly.
     */
    public void setCurrentParagraphIndex(int currentParagraphIndex) {
        try {
            this.currentParagraphIndex = currentParagraphIndex;
        }catch (Exception e) {
            this.currentParagraphIndex = 0;
        }
    }

    public int getReadLength() {
        return readLength;
    }

    public void setReadLength(int readLength) {
        this.readLength = readLength;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Raises wholeTime to at least 1000 and stores it back, so a chapter without sumLength reports
     * 1. For example, 1500 characters give 300000, which is reported as 300.
     */
    public int getWholeTime() {
        if (wholeTime < 1000) {
            wholeTime = 1000;
        }
        return (int) (wholeTime / 1000);
    }

    /**
     * Uses integer division: 7 read characters give 1400 / 1000 = 1, and 4 give 0.
     */
    public int getReadTime() {
        return (readLength * 200 ) / 1000;
    }

    private void setWholeTime(long wholeTime) {
        this.wholeTime = wholeTime;
    }


    /**
     * For href "12-3" this returns 12. It returns -1 for a null or empty href, and also for a
     * non-numeric first part after printing the stack trace.
     */
    public int getHrefOnFile() {
        try {
            if (!TextUtils.isEmpty(href)) {
                String splitNum = href.split("-")[0];
                return Integer.parseInt(splitNum);
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * For href "12-3" this returns 3. An href of "12" has no second part, so the index error is
     * caught and -1 is returned.
     */
    public int getGraphPositionOnFile() {
        try {
            if (!TextUtils.isEmpty(href)) {
                String splitNum = href.split("-")[1];
                return Integer.parseInt(splitNum);
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Appends to any paragraphs already held, creating the list on first use.
     */
    public void addParagraphs(List<Paragraph> paragraphs) {
        if (this.paragraphs == null)
            this.paragraphs = new ArrayList<>();
        this.paragraphs.addAll(paragraphs);
    }

    /**
     * When the index is not -1, paragraphs must be non-null and the index must be in range.
     */
    public Paragraph getCurrentParagraph() {
        return currentParagraphIndex == -1 ? null : paragraphs.get(currentParagraphIndex);
    }

    /**
     * Requires paragraphs to be non-null. For paragraphs with 100, 50 and 0 words, length becomes
     * 150 and wholeTime 30000. With no characters at all, wholeTime is raised to 1000.
     */
    public void sumLength() {
        int wholeCharCount = 0;
        for (Paragraph paragraph : paragraphs) {
            wholeCharCount += paragraph.getWordCount();
        }
        setLength(wholeCharCount);
        long time = wholeCharCount * 200;
        time = time < 1000 ? 1000 : time;
        setWholeTime(time);
    }

    public int getLength() {
        return length;
    }

    public enum  ChapterState{
        NO_LOADED,//未加载
        LOADING,//正在加载
        LOADED,//已经加载
        FAIL//加载失败
    }

    public boolean hasPaid() {
        return hasPaid == 1;
    }

    /**
     * Only the value 1 counts. Book.updateEnergyState then returns ADD.
     */
    public boolean addEnergy() {
        return addEnergy == 1;
    }

    /**
     * Parses the same part of href as getHrefOnFile, but falls back silently to 1 on any failure,
     * including a null href.
     */
    public int getJsonIndex() {
        int jsonIndex = 1;
        try {
            String href = getHref();
            String[] hrefParts = href.split("-");
            jsonIndex = Integer.parseInt(hrefParts[0]);
        } catch (Exception e) {
        }
        return jsonIndex;
    }
    /**
     * Parses the second part of href, falling back silently to 1 on any failure.
     */
    public int getParagraphIndex() {
        int paragraphIndex = 1;
        try {
            String href = getHref();
            String[] hrefParts = href.split("-");
            paragraphIndex = Integer.parseInt(hrefParts[1]);
        } catch (Exception e) {

        }
        return paragraphIndex;
    }
}
