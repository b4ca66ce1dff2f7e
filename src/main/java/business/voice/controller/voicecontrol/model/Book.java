/*
 * Holds one book as parsed from JSON, along with its chapter list and the chapter currently being
 * read. The line to speak is found by following the current chapter to its current paragraph and
 * then to that paragraph's current line. getEnergyState decides whether a chapter can be played,
 * added to or must be bought. It uses strategyType, readWhole and the chapter's own flags, and for
 * some outcomes the user's power from the user center. refresh unlocks the whole book and clears
 * state that was built from the preview.
 */
package business.voice.controller.voicecontrol.model;

import android.text.TextUtils;

import business.interfaces.BusinessTransfer;
import business.interfaces.IVoiceController;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import uniform.ydcustom.configuration.ConfigureCenter;

public class Book implements Serializable {

    /**
     * Together with bookVersion, forms the name of the directory that refresh deletes cached page
     * files from.
     */
    @JSONField(name = "ebook_id")
    private String bookId;

    @JSONField(name = "book_version")
    private String bookVersion;

    @JSONField(name = "title")
    private String bookName;

    @JSONField(name = "has_paid")
    private int hasPaid;

    @JSONField(name = "cover_url")
    private String coverUrl;

    @JSONField(name = "big_cover_url")
    private String bigCoverUrl;

    @JSONField(name = "read_time")
    private String readTime;

    @JSONField(name = "process")
    private String readPosition;

    @JSONField(name = "eheader")
    private String eHeader;

    /**
     * The value 1 means the whole book is readable: checkPreReadingWarn is then false, and refresh
     * sets it. The value 0 sends unpaid chapters down the power check in getPartEnergyState.
     */
    @JSONField(name = "read_whole")
    private int readWhole;

    /**
     * Gives the pre-reading point. It only matters while readWhole is not 1.
     */
    @JSONField(name = "freeInfo")
    private FreeInfo freeInfo;

    /**
     * The value 1 selects the no-limit energy path, and chapterCanLoader then accepts every
     * chapter. Any other value requires each chapter to be paid.
     */
    @JSONField(name = "strategy_type")
    private int strategyType;

    //保存所有章节信息
    private List<Chapter> chapters;
    //保存每个Json的节点数量
    private List<Integer> paragraphNum;
    //保存当前阅读的章节
    private Chapter currentChapter;


    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookVersion() {
        return bookVersion;
    }

    public void setBookVersion(String bookVersion) {
        this.bookVersion = bookVersion;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getHasPaid() {
        return hasPaid;
    }

    public void setHasPaid(int hasPaid) {
        this.hasPaid = hasPaid;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getBigCoverUrl() {
        return bigCoverUrl;
    }

    public void setBigCoverUrl(String bigCoverUrl) {
        this.bigCoverUrl = bigCoverUrl;
    }

    public String getReadPosition() {
        return readPosition;
    }

    public void setReadPosition(String readPosition) {
        this.readPosition = readPosition;
    }

    public String getReadTime() {
        return readTime;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    public String geteHeader() {
        return eHeader;
    }

    public void seteHeader(String eHeader) {
        this.eHeader = eHeader;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }

    public List<Integer> getParagraphNum() {
        return paragraphNum;
    }

    public void setParagraphNum(List<Integer> paragraphNum) {
        this.paragraphNum = paragraphNum;
    }

    public Chapter getCurrentChapter() {
        return currentChapter;
    }

    public void setCurrentChapter(Chapter currentChapter) {
        this.currentChapter = currentChapter;
    }

    public int getReadWhole() {
        return readWhole;
    }

    public void setReadWhole(int readWhole) {
        this.readWhole = readWhole;
    }

    public FreeInfo getFreeInfo() {
        return freeInfo;
    }

    public void setFreeInfo(FreeInfo freeInfo) {
        this.freeInfo = freeInfo;
    }

    public int getStrategyType() {
        return strategyType;
    }

    public void setStrategyType(int strategyType) {
        this.strategyType = strategyType;
    }

    /**
     * Returns an empty string instead of null when there is no current chapter, paragraph or line.
     */
    public String getPlayContent() {
        Line line = getPlayLine();
        return line != null ? line.getDesc() : "";
    }

    /**
     * Returns null if currentChapter is null or its current paragraph index is -1.
     */
    public Line getPlayLine() {
        Line line = null;
        if (currentChapter != null) {
            Paragraph currentParagraph = currentChapter.getCurrentParagraph();
            if (currentParagraph != null)
                line = currentParagraph.getCurrentLine();
        }
        return line;
    }

    /**
     * Requires chapters to be non-null once currentChapter is set. indexOf falls back to identity
     * because Chapter does not override equals. With three chapters and the current one at index
     * 2, 2 == 3 - 1, so this returns false.
     */
    public boolean hasNextChapter() {
        return currentChapter != null && chapters.indexOf(currentChapter) != chapters.size() - 1;
    }

    public Chapter getNextChapter() {
        if (!hasNextChapter())
            return null;
        int index = chapters.indexOf(currentChapter);
        return chapters.get(index + 1);
    }

    /**
     * Returns false when the current chapter is the first in the list.
     */
    public boolean hasPreChapter() {
        return currentChapter != null && chapters.indexOf(currentChapter) != 0;
    }

    public Chapter getPreChapter() {
        if (!hasPreChapter())
            return null;
        int index = chapters.indexOf(currentChapter);
        return chapters.get(index - 1);
    }

    /**
     * Counts the entries in paragraphNum, one per JSON page file. refresh uses this as the last
     * page number, and null counts as zero pages.
     */
    public int getJsonNum() {
        return paragraphNum == null ? 0 : paragraphNum.size();
    }


    /**
     * strategyType 1 leads to the no-limit rules and any other value to the limit rules. For
     * example, strategyType 0 with an unpaid chapter gives NEED_BUY.
     */
    public IVoiceController.EnergyState getEnergyState(Chapter chapter) {
        if (strategyType == 1) {
            return getNoLimitEnergyState(chapter);
        } else {
            return getLimitEnergyState(chapter);
        }
    }

    //整本不可读时，未购买的章节按能量判断
    private IVoiceController.EnergyState getNoLimitEnergyState(Chapter chapter) {
        // When readWhole is 0, the paid check and the power check apply. Any other readWhole value
        // skips straight to updateEnergyState, even for unpaid chapters.
        return readWhole == 0 ? getPartEnergyState(chapter) : updateEnergyState(chapter);
    }

    //未购买的章节需要购买
    private IVoiceController.EnergyState getLimitEnergyState(Chapter chapter) {
        // An unpaid chapter gives NEED_BUY without looking at the user's power.
        return chapter.hasPaid() ? updateEnergyState(chapter) : IVoiceController.EnergyState.NEED_BUY;
    }

    private IVoiceController.EnergyState getPartEnergyState(Chapter chapter) {
        if (chapter.hasPaid()) {
            return updateEnergyState(chapter);
        } else {
            //没有购买：有能量则锁定，没有能量则能量不足
            IVoiceController.EnergyState state = IVoiceController.EnergyState.LOCK;
            // Power of zero or less gives NOT_ENOUGH, and any positive power gives LOCK.
            return BusinessTransfer.$().getUserCenter().getPower() > 0 ? state : IVoiceController.EnergyState.NOT_ENOUGH;
        }

    }

    /**
     * A chapter whose add_energy is 1 gives ADD no matter what power the user has. Otherwise the
     * result is REDUCE when power is above zero, or NOT_ENOUGH when it is not.
     */
    private IVoiceController.EnergyState updateEnergyState(Chapter chapter) {
        if (chapter.addEnergy()) {
            return IVoiceController.EnergyState.ADD;
        } else {
            IVoiceController.EnergyState state = IVoiceController.EnergyState.REDUCE;
            return BusinessTransfer.$().getUserCenter().getPower() > 0 ?
                    state : IVoiceController.EnergyState.NOT_ENOUGH;
        }
    }

    /**
     * Follows the same split as getEnergyState. Under strategyType 1 every chapter can load, and
     * under any other value only paid chapters can.
     */
    public boolean chapterCanLoader(Chapter chapter) {
        return strategyType == 1 || chapter.hasPaid();
    }


    public boolean checkPreReadingWarn() {//是否需要预读提示
        return readWhole != 1 && freeInfo != null;
    }

    /**
     * May still return null if freeInfo exists but its free field was never set. refresh handles
     * that case through TextUtils.isEmpty.
     */
    public String getPreReadingPosition() {//返回预读点
        if (checkPreReadingWarn()) {
            return freeInfo != null ? freeInfo.getFree() : "";
        } else {
            return "";
        }
    }

    /**
     * Marks the whole book and every chapter as readable. After this, checkPreReadingWarn is false
     * and getLimitEnergyState no longer yields NEED_BUY. chapters must be non-null. The book-level
     * hasPaid flag is left unchanged. The pages past the free ones were fetched cut to a preview:
     * they, and the chapters loaded before, are fetched and loaded again.
     */
    public void refresh() {
        // Has to be read before readWhole is set to 1. After that, checkPreReadingWarn turns false
        // and this call would return an empty string.
        String free = getPreReadingPosition();
        readWhole = 1;
        // Only LOADED chapters go back to NO_LOADED. Chapters in the LOADING or FAIL state keep
        // their state.
        for (Chapter chapter : chapters) {
            chapter.setHasPaid(1);
            if (chapter.getState() == Chapter.ChapterState.LOADED) {
                chapter.setState(Chapter.ChapterState.NO_LOADED);
            }
        }
        // The start page is the number before the first '-' of the pre-reading point, plus one.
        // For example, free "3-12" with 5 JSON pages deletes pages 4 and 5. An empty or null point
        // starts past the last page, so nothing is deleted.
        for (int page = TextUtils.isEmpty(free) ? getJsonNum() + 1 : Integer.parseInt(free.split("-")[0]) + 1;
             page <= getJsonNum(); page++) {
            // The result of delete is ignored, so a file that does not exist is skipped silently.
            new File(ConfigureCenter.bdefDirPath + bookId + "_" + bookVersion, page + ".json").delete();
        }
    }

    /**
     * Only the value 1 counts as paid.
     */
    public boolean hasPaid() {
        return hasPaid == 1;
    }
}
