/*
 * Models one speakable or skippable unit of a chapter. It holds its text, a read position of the
 * form "<json page>-<paragraph>-<word>", the number of characters covered and whether it is
 * spoken. LineType is a factory. TEXT and SPAN wrap a string as a spoken line whose length is its
 * character count. BR, IMG, OTHER and the other object types build silent placeholders with length
 * 0 and positionCount 1, ignoring their argument. OBJ_PAGE and OBJ_TEXT_BOX instead walk a
 * JSONArray of nodes, where "t" is the tag and "c" the content, and emit many lines through
 * createLines.
 */
package business.voice.controller.voicecontrol.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Line implements Serializable {

    /**
     * The text that is spoken. Book.getPlayContent returns it, and it stays null for placeholder
     * lines.
     */
    private String desc;
    /**
     * position是朗读的点，positionCount是朗读点的范围（单个字就是1）
     */
    private String position;
    private LineType type;
    //朗读点范围
    private int positionCount;
    //该行的字数
    private int length;

    /**
     * True for lines built from text and false for placeholders.
     */
    private boolean isRead;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public LineType getType() {
        return type;
    }

    public void setType(LineType type) {
        this.type = type;
    }

    public int getPositionCount() {
        return positionCount;
    }

    public void setPositionCount(int positionCount) {
        this.positionCount = positionCount;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    /**
     * For position "4-2-17" this returns 4. A null or malformed position gives 1.
     */
    public int getJsonIndex() {
        int jsonIndex = 1;
        try {
            String position = getPosition();
            String[] positionParts = position.split("-");
            jsonIndex = Integer.parseInt(positionParts[0]);
        }catch (Exception e) {

        }
        return jsonIndex;
    }

    /**
     * For position "4-2-17" this returns 2. A null or malformed position gives 1.
     */
    public int getParagraphIndex() {
        int paragraphIndex = 1;
        try {
            String position = getPosition();
            String[] positionParts = position.split("-");
            paragraphIndex = Integer.parseInt(positionParts[1]);
        }catch (Exception e) {

        }
        return paragraphIndex;
    }

    /**
     * For position "4-2-17" this returns 17. A position with only two parts, such as "4-2", gives
     * 1.
     */
    public int getWordIndex() {
        int coordinate = 1;
        try {
            String position = getPosition();
            String[] coordinateIndex = position.split("-");
            coordinate = Integer.parseInt(coordinateIndex[2]);
        }catch (Exception e) {

        }
        return coordinate;
    }

    /**
     * createLine builds a single line and createLines a list. The types with many lines return
     * null from createLine. Most single-line types return null from createLines.
     */
    public enum LineType {
        TEXT {
            @Override
            public Line createLine(Object obj) {
                Line line = null;
                if (obj != null) {
                    String text = (String) obj;
                    line = new Line();
                    line.setType(LineType.TEXT);
                    line.setLength(text.length());
                    line.setPositionCount(text.length());
                    line.setDesc((String) obj);
                    line.setRead(Boolean.TRUE);
                }
                return line;
            }
        },
        SPAN {
            @Override
            public Line createLine(Object obj) {
                Line line = null;
                if (obj != null) {
                    String spanText = (String) obj;
                    line = new Line();
                    line.setType(LineType.SPAN);
                    line.setLength(spanText.length());
                    line.setPositionCount(spanText.length());
                    line.setDesc((String) obj);
                    line.setRead(Boolean.TRUE);
                }
                return line;
            }
        },
        BR {
            @Override
            public Line createLine(Object obj) {
                Line line = new Line();
                line.setType(LineType.BR);
                line.setLength(0);
                line.setPositionCount(1);
                line.setRead(Boolean.FALSE);
                return line;
            }
        },
        IMG {
            @Override
            public Line createLine(Object obj) {
                Line line = new Line();
                line.setType(LineType.IMG);
                line.setLength(0);
                line.setPositionCount(1);
                line.setRead(Boolean.FALSE);
                return line;
            }
        },
        OBJ_IMG_NOTE {
            @Override
            public Line createLine(Object obj) {
                Line line = new Line();
                line.setType(LineType.OBJ_IMG_NOTE);
                line.setLength(0);
                line.setPositionCount(1);
                line.setRead(Boolean.FALSE);
                return line;
            }
        },
        OBJ_IMAGES {
            @Override
            public Line createLine(Object obj) {
                Line line = new Line();
                line.setType(LineType.OBJ_IMAGES);
                line.setLength(0);
                line.setPositionCount(1);
                line.setRead(Boolean.FALSE);
                return line;
            }
        },
        OBJ_PAGE {
            @Override
            public List<Line> createLines(Object obj) {
                List<Line> lines = new ArrayList<>();

                if (obj != null) {
                    JSONArray children = (JSONArray) obj;
                    for (int i = 0; i < children.size(); i++) {
                        JSONObject item = children.getJSONObject(i);
                        String key = item.getString("t");
                        if ("p".equals(key)) {
                            Object p = item.get("c");
                            // A string paragraph gives a TEXT line even when the string is empty.
                            if (p instanceof String) {//段落集合
                                String text = (String) p;
                                Line line = new Line();
                                line.setType(LineType.TEXT);
                                line.setDesc(text);
                                line.setLength(text.length());
                                line.setPositionCount(text.length());
                                line.setRead(Boolean.TRUE);
                                lines.add(line);
                            } else if (p instanceof JSONArray) {
                                JSONArray textInfo = (JSONArray) p;
                                for (int j = 0; j < textInfo.size(); j++) {
                                    JSONObject textpage = textInfo.getJSONObject(j);
                                    String spankey = textpage.getString("t");
                                    if ("span".equals(spankey)) {//段落集合
                                        String text = textpage.getString("c");
                                        // A null or empty span is dropped without any placeholder.
                                        if (!TextUtils.isEmpty(text)) {
                                            Line line = new Line();
                                            line.setType(LineType.SPAN);
                                            line.setDesc(text);
                                            line.setLength(text.length());
                                            line.setPositionCount(text.length());
                                            line.setRead(Boolean.TRUE);
                                            lines.add(line);
                                        }
                                    } else if ("obj".equals(textpage.getString("t"))) {
                                        if ("textbox".equals(textpage.getString("datatype"))) {
                                            JSONArray tbArry = textpage.getJSONArray("data");
                                            // The text box's own paragraphs are added flat into
                                            // this page's list, in order.
                                            List<Line> tblines = Line.LineType.OBJ_TEXT_BOX.createLines(tbArry);
                                            lines.addAll(tblines);
                                        } else {
                                            lines.add(Line.LineType.OTHER.createLine(""));
                                        }
                                    } else {
                                        lines.add(Line.LineType.OTHER.createLine(""));
                                    }
                                }

                            }
                        }
                    }
                }
                return lines;
            }

            @Override
            public Line createLine(Object obj) {
                // Returns null for this type, so callers must use createLines.
                return null;
            }
        },
        OBJ_TEXT_BOX {
            @Override
            public List<Line> createLines(Object obj) {
                List<Line> lines = new ArrayList<>();

                if (obj != null) {
                    JSONArray children = (JSONArray) obj;
                    for (int i = 0; i < children.size(); i++) {
                        JSONObject item = children.getJSONObject(i);
                        String key = item.getString("t");
                        if (TextUtils.isEmpty(key)) break;
                        if ("p".equals(key) || key.startsWith("h")) {//段落集合h1,h2,h3
                            String pText = "";
                            Object p = item.get("c");
                            if (p instanceof String) {//段落集合
                                pText = (String) p;
                            } else if (p instanceof JSONArray) {
                                JSONArray textInfo = (JSONArray) p;
                                for (int j = 0; j < textInfo.size(); j++) {
                                    JSONObject textpage = textInfo.getJSONObject(j);
                                    // Children that are not spans add nothing to the joined text.
                                    if ("span".equals(textpage.getString("t"))) {//段落集合
                                        String spanText = textpage.getString("c");
                                        if (spanText != null) pText += spanText;
                                    }
                                }
                            }

                            // A paragraph whose joined text is empty produces no line.
                            if (!TextUtils.isEmpty(pText)) {
                                Line line = new Line();
                                line.setType(LineType.OBJ_TEXT_BOX);
                                line.setDesc(pText);
                                line.setLength(pText.length());
                                line.setPositionCount(pText.length());
                                line.setRead(Boolean.TRUE);
                                lines.add(line);
                            }
                        }
                    }
                }

                return lines;
            }

            @Override
            public Line createLine(Object obj) {
                return null;
            }
        },
        OBJ_ANNOTATION {
            @Override
            public Line createLine(Object obj) {
                Line line = new Line();
                line.setType(LineType.OBJ_ANNOTATION);
                line.setLength(0);
                line.setPositionCount(1);
                line.setRead(Boolean.FALSE);
                return line;
            }
        },
        OBJ_NOTE {
            @Override
            public Line createLine(Object obj) {
                Line line = new Line();
                line.setType(LineType.OBJ_NOTE);
                line.setLength(0);
                line.setPositionCount(1);
                line.setRead(Boolean.FALSE);
                return line;
            }
        },
        CODE {
            @Override
            public Line createLine(Object obj) {
                Line line = new Line();
                line.setType(LineType.CODE);
                line.setLength(0);
                line.setPositionCount(1);
                line.setRead(Boolean.FALSE);
                return line;
            }
        },
        LIST {
            @Override
            public Line createLine(Object obj) {
                return null;
            }
        },
        OTHER {
            @Override
            public Line createLine(Object obj) {
                Line line = new Line();
                line.setType(LineType.OTHER);
                line.setLength(0);
                line.setPositionCount(1);
                line.setRead(Boolean.FALSE);
                return line;
            }
        };

        /**
         * Every constant must implement this method.
         */
        public abstract Line createLine(Object obj);

        /**
         * Returns null unless overridden. Only OBJ_PAGE and OBJ_TEXT_BOX override it.
         */
        public List<Line> createLines(Object obj) {
            return null;
        }

    }
}
