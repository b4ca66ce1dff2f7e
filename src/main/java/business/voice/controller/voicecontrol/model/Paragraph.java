package business.voice.controller.voicecontrol.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One paragraph of a chapter file: its position "jsonIndex-paragraphNo" (1-based), its lines and
 * the line currently being read.
 */
public class Paragraph implements Serializable {

    private String position;
    private ChapterType type;
    private List<Line> lines;
    //段落字数
    private int wordCount;
    /**
     * -1 means no line is located yet; getCurrentLine returns null for it.
     */
    private int currentLineIndex = -1;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public ChapterType getType() {
        return type;
    }

    public void setType(ChapterType type) {
        this.type = type;
    }

    /**
     * Null until the first line is added.
     */
    public List<Line> getLines() {
        return lines;
    }

    public void addLine(Line line) {
        if (lines == null) {
            lines = new ArrayList<>();
        }
        lines.add(line);
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getCurrentLineIndex() {
        return currentLineIndex;
    }

    public void setCurrentLineIndex(int currentLineIndex) {
        this.currentLineIndex = currentLineIndex;
    }

    public Line getCurrentLine() {
        return currentLineIndex == -1 || lines == null ? null : lines.get(currentLineIndex);
    }

    /**
     * First part of the position; 1 when it is missing or does not parse, as in Line and Chapter.
     */
    public int getJsonIndex() {
        int jsonIndex = 1;
        try {
            jsonIndex = Integer.parseInt(position.split("-")[0]);
        } catch (Exception e) {
        }
        return jsonIndex;
    }

    /**
     * Second part of the position; 1 when it is missing or does not parse.
     */
    public int getParagraphIndex() {
        int paragraphIndex = 1;
        try {
            paragraphIndex = Integer.parseInt(position.split("-")[1]);
        } catch (Exception e) {
        }
        return paragraphIndex;
    }

    /**
     * Paragraph kinds of the bdjson "t" field: text, heading, divider.
     */
    public enum ChapterType {
        P,
        H,
        SDIV
    }
}
