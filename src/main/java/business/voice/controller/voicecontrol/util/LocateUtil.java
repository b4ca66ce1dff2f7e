/*
 * Moves the voice reader's position through the current book. It keeps BookController's book
 * source string and the chapter's current paragraph and line indexes in step, and it publishes
 * EventDispatcher events as reading advances, a chapter or the book ends, or a seek lands.
 * locateCurrent first resolves a paragraph from the source if none is set. advanceLine then walks
 * forward to the next line marked read, recursing into later paragraphs until it finds one,
 * reaches a chapter boundary or is stopped by the pre-reading limit. seekToProgress instead maps a
 * fraction of the chapter's length straight to a paragraph and line.
 */
package business.voice.controller.voicecontrol.util;

import android.util.Log;

import business.voice.controller.voicecontrol.BookController;
import business.voice.controller.voicecontrol.model.Book;
import business.voice.controller.voicecontrol.model.Chapter;
import business.voice.controller.voicecontrol.model.Line;
import business.voice.controller.voicecontrol.model.Paragraph;

import component.event.Event;
import component.event.EventDispatcher;

import java.util.List;

public class LocateUtil {
    /**
     * 重新定位
     */
    public static void relocate() {
        locateCurrent();
    }

    /**
     * 定位到当前book source位置
     */
    public static void locateCurrent() {
        try {
            Book book = BookController.getInstance().getBook();
            Chapter chapter = book.getCurrentChapter();
            // 判断是否需同步段落位置
            if (chapter.getCurrentParagraphIndex() == -1) {
                syncParagraphIndex();
            }
            // 定位到段落
            int paraIndex = chapter.getCurrentParagraphIndex();
            // The -1 test short-circuits, so get(-1) is never reached. Advancing is skipped when
            // the current paragraph is already past the pre-reading limit, and in that case
            // isBeyondPreReading has already published its warning.
            if (paraIndex == -1 || !isBeyondPreReading(chapter.getParagraphs().get(paraIndex))) {
                advanceLine();
            }
        } catch (Exception e) {
            // Any failure, such as a missing book or chapter or a malformed source, is printed and
            // swallowed, leaving state as far as it got.
            e.printStackTrace();
        }
    }

    /**
     * 同步段落
     */
    private static void syncParagraphIndex() {
        // The source is a '-'-separated position, and its first two parts are compared with the
        // first two parts of each paragraph's position; the first match wins. For example, source
        // 2-7-15 selects the paragraph positioned 2-7. With no match the index is set to 0, so the
        // stored index is 0 or more afterwards. A source or position with fewer than two parts
        // throws, which locateCurrent catches.
        Book book = BookController.getInstance().getBook();
        Chapter chapter = book.getCurrentChapter();
        String source = BookController.getInstance().getBookSource();
        String[] sourceStr = source.split("-");
        boolean findIt = false;
        int paraIndex = 0;
        List<Paragraph> paras = chapter.getParagraphs();
        for (int j = 0; j < paras.size(); j++) {
            Paragraph paragraph = paras.get(j);
            String[] paraPosStr = paragraph.getPosition().split("-");
            if (paraPosStr[0].equals(sourceStr[0]) && paraPosStr[1].equals(sourceStr[1])) {
                findIt = true;
                paraIndex = j;
                break;
            }
        }
        chapter.setCurrentParagraphIndex(findIt ? paraIndex : 0);
    }

    /**
     * 向下检索行定位
     */
    private static void advanceLine() {
        // Finds the next line to speak, starting in the current paragraph. The current paragraph
        // index must be a valid index into the paragraph list.
        Book book = BookController.getInstance().getBook();
        Chapter chapter = book.getCurrentChapter();
        String source = BookController.getInstance().getBookSource();
        String[] sourceStr = source.split("-");
        int paraIndex = chapter.getCurrentParagraphIndex();
        Paragraph paragraph = chapter.getParagraphs().get(paraIndex);
        int curLineIndex = paragraph.getCurrentLineIndex();
        List<Line> lines = paragraph.getLines();
        if (lines != null) {
            //整段都已播放完毕，进入下一段
            boolean paraAllPlayed = false;
            int lineIndex = 0;
            //未定位到行
            if (curLineIndex == -1) {
                //source带字位置时按字定位行
                if (sourceStr.length == 3) {
                    int sourceWord = Integer.parseInt(sourceStr[2]);
                    if (sourceWord >= 0 && sourceWord < paragraph.getWordCount()) {
                        //计算行index
                        int lineWords = 0;
                        for (int j = 0; j < lines.size(); j++) {
                            Line line = lines.get(j);
                            if (sourceWord >= lineWords && sourceWord < lineWords + line.getPositionCount()) {
                                lineIndex = j;
                                break;
                            }
                            lineWords += line.getLength();
                        }
                        if (lineIndex == -1) {
                            lineIndex = 0;
                        }
                    }
                }
            } else if (curLineIndex == lines.size() - 1) {
                //已是最后一行，表明段落已经读完
                paraAllPlayed = true;
            } else {
                //从下一行开始寻找
                lineIndex = curLineIndex + 1;
            }

            if (!paraAllPlayed) {
                boolean find = false;
                // Lines whose isRead is false are skipped, and the first read line from lineIndex
                // onward becomes the new source.
                for (int j = lineIndex; j < lines.size(); j++) {
                    Line line = lines.get(j);
                    if (line.isRead()) {
                        BookController.getInstance().setBookSource(line.getPosition());
                        lineIndex = j;
                        find = true;
                        break;
                    }
                }
                if (find) {
                    paragraph.setCurrentLineIndex(lineIndex);
                    int readLength = 0;
                    //获取已读段落长度
                    List<Paragraph> paragraphs = chapter.getParagraphs();
                    for (int i = 0; i < paraIndex; i++) {
                        Paragraph p = paragraphs.get(i);
                        readLength += p.getWordCount();
                    }
                    //获取当前段落已读行长度
                    for (int i = 0; i < lineIndex; i++) {
                        Line line = lines.get(i);
                        readLength += line.getLength();
                    }
                    chapter.setReadLength(readLength);
                    // Publishes event 44 and returns, so a found line always ends the walk here.
                    EventDispatcher.getInstance().publish(new Event(44, null));
                    return;
                }
            }
        }
        //当前段落已读完
        int allParaSize = chapter.getParagraphs().size();
        // Reached when the line list is null, the paragraph was already finished, or no read line
        // remained.
        if (paraIndex == allParaSize - 1) {
            //当前章节已播放完毕，检查是否能跳到下一章
            List<Chapter> chapters = BookController.getInstance().getBook().getChapters();
            // indexOf relies on Chapter equality to find this chapter in the book's list.
            int findIndex = chapters.indexOf(chapter);
            //已经是最后一章
            if (findIndex == chapters.size() - 1) {
                // On the last chapter both indexes go back to -1 and the source becomes the
                // chapter's href before event 48 carries the finished message.
                chapter.setCurrentParagraphIndex(-1);
                paragraph.setCurrentLineIndex(-1);
                BookController.getInstance().setBookSource(chapter.getHref());
                EventDispatcher.getInstance().publish(new Event(48, "图书播放完毕"));
            } else {
                // 当前章节已读完，通知下一章节
                paragraph.setCurrentLineIndex(-1);
                // Indexes are reset before event 45 is published, so its listener receives a
                // chapter with no current paragraph.
                chapter.setCurrentParagraphIndex(-1);
                Log.i("xxx", "handLocateLine: 当前章节读取完毕..");
                EventDispatcher.getInstance().publish(new Event(45, chapter));
            }
        } else {
            // Otherwise the walk moves to the next paragraph: event 52 goes out first, then the
            // finished paragraph's line index is cleared and the next paragraph's position becomes
            // the source.
            EventDispatcher.getInstance().publish(new Event(52, null));
            paragraph.setCurrentLineIndex(-1);
            chapter.setCurrentParagraphIndex(paraIndex + 1);
            Paragraph nextParagraph = chapter.getCurrentParagraph();
            BookController.getInstance().setBookSource(nextParagraph.getPosition());
            if (!isBeyondPreReading(nextParagraph)) {
                // The recursive call starts in the no-current-line branch of the new paragraph.
                // Recursion depth grows by one for each consecutive paragraph without a read line
                // and stops at the pre-reading limit.
                advanceLine();
            }
        }
    }

    /**
     * 检查预读设置。
     * 若该段已超过预读位置，则发布预读提醒事件，不进行后续定位。
     *
     * @return 为true，不进行advance方法
     */
    private static boolean isBeyondPreReading(Paragraph paragraph) {
        // The paragraph is compared only when the book reports a pre-reading warning, with the
        // position read as jsonIndex-paragraphIndex. With position 3-5, a paragraph at json 3
        // paragraph 6, or at json 4, returns true and publishes event 53 with the strategy type,
        // while json 3 paragraph 5 returns false. A null book, no warning or any parse failure
        // returns false.
        boolean interrupt = false;
        try {
            Book book = BookController.getInstance().getBook();
            if (book != null) {
                if (book.checkPreReadingWarn()) {
                    interrupt = true;
                    String iIndex = book.getPreReadingPosition();
                    int jsonSourceIndex = Integer.parseInt(iIndex.split("-")[0]);
                    int paraSourceIndex = Integer.parseInt(iIndex.split("-")[1]);

                    if (paragraph.getJsonIndex() > jsonSourceIndex ||
                            (paragraph.getJsonIndex() == jsonSourceIndex && paragraph.getParagraphIndex() > paraSourceIndex)) {
                        interrupt = true;
                    } else {
                        interrupt = false;
                    }

                    if (interrupt) {
                        //超过预读位置，发布提醒
                        EventDispatcher.getInstance().publish(new Event(53, book.getStrategyType()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            interrupt = false;
        }
        return interrupt;
    }

    /**
     * 按进度定位
     */
    public static void seekToProgress(float progress) {
        // Acts only on a LOADED chapter; otherwise nothing changes and no event is sent. Nothing
        // here is caught, so a null book throws.
        Book book = BookController.getInstance().getBook();
        Chapter chapter = book.getCurrentChapter();
        if (chapter != null && chapter.getState() == Chapter.ChapterState.LOADED) {
            //重置当前段落和行
            Paragraph paragraph = chapter.getCurrentParagraph();
            if (paragraph != null) {
                paragraph.setCurrentLineIndex(-1);
                chapter.setCurrentParagraphIndex(-1);
            }

            // The fraction is scaled by the chapter length and truncated, so 0.5 of 60 gives word
            // 30.
            int sourceWord = (int) (progress * chapter.getLength());
            //先定位段落
            List<Paragraph> paras = chapter.getParagraphs();
            int paraWords = 0;
            int paraIndex = -1;
            // Each range excludes its start and includes its end. With paragraphs of 10, 20 and 30
            // words, word 30 misses paragraph 0 and falls in (10, 30], so paragraph 1 is chosen
            // with paraWords at 10.
            for (int j = 0; j < paras.size(); j++) {
                Paragraph para = paras.get(j);
                if (sourceWord > paraWords && sourceWord <= paraWords + para.getWordCount()) {
                    paraIndex = j;
                    break;
                }
                paraWords += para.getWordCount();
            }
            // When nothing matches, as for word 0, paragraph 0 is used. paraWords then holds the
            // sum of all paragraphs, so the offset below can be negative.
            if (paraIndex == -1) {
                paraIndex = 0;
            }
            chapter.setCurrentParagraphIndex(paraIndex);
            //word位置行对齐
            int sourceLength = sourceWord - paraWords;
            List<Line> lines = paras.get(paraIndex).getLines();
            int lineWords = 0;
            int lineIndex = -1;
            for (int j = 0; j < lines.size(); j++) {
                Line line = lines.get(j);
                if (sourceLength > lineWords && sourceLength <= lineWords + line.getLength()) {
                    lineIndex = j;
                    break;
                }
                lineWords += line.getLength();
            }
            if (lineIndex == -1) {
                lineIndex = 0;
            }
            Line line = lines.get(lineIndex);
            paras.get(paraIndex).setCurrentLineIndex(lineIndex);
            BookController.getInstance().setBookSource(line.getPosition());
            // The read length is the raw word offset, and event 43 then carries the chapter.
            chapter.setReadLength(sourceWord);
            EventDispatcher.getInstance().publish(new Event(43, chapter));
        }
    }
}
