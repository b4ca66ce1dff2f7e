/*
 * Describes one chapter as a range of positions, from a start JSON id and paragraph id to an end
 * pair, with title, price and flags for payment, energy and ads. It is built either from a start
 * position or from a fastjson item whose href holds both start ids. The end is then set with
 * setEndJsonId before setEndParaId, because the paragraph clamp reads endJsonId. The json list,
 * array and string methods expand the JSON id range, using the parent chapter's range when a
 * distinct parent is set.
 */
package com.baidu.bdreader.charge.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class ChapterInfoModel implements Serializable {
    public int id;
    public int level;
    public int chapterId;
    public String title;
    public String price;
    public int startJsonId;
    public int startParaId;
    public int endJsonId;
    public int endParaId;
    /**
     * When this points to another chapter, that chapter's JSON range replaces this one's in the
     * json list and array methods. Equality, not identity, decides whether it counts as this
     * chapter.
     */
    public ChapterInfoModel parentChapter;
    private int hasPaid;
    private int hasEnergy;
    /**
     * Stays -1 when the item had no has_ad key, and getHasAd returns it unchanged.
     */
    private int hasAd = -1;
    public int totalWords;
    /**
     * Filled by the first getJsonList call that finds it empty, and reused after that.
     */
    private Set<Integer> jsonList = new HashSet<Integer>();

    public ChapterInfoModel(int startJsonId, int startParaId) {
        this.startJsonId = startJsonId;
        this.startParaId = startParaId;
        title = "";
    }

    public ChapterInfoModel(JSONObject item) throws Exception {
        title = item.getString("title");
        level = item.getIntValue("level");
        // Only level 1 items carry a price; for other levels price stays null.
        if (level == 1) {
            price = item.getString("price");
        }

        if (item.containsKey("has_paid")) {
            hasPaid = item.getIntValue("has_paid");
        }
        // Inside this block add_energy is read with getIntValue, which gives 0 when the key is
        // absent. The checks below overwrite hasEnergy and totalWords again whenever their keys
        // exist.
        if (item.containsKey("has_ad")) {
            hasAd = item.getIntValue("has_ad");
            hasEnergy = item.getIntValue("add_energy");
            if (item.containsKey("total_words")) {
                try {
                    totalWords = item.getIntValue("total_words");
                }catch (Exception e){}
            }
        }
        if (item.containsKey("add_energy")) {
            hasEnergy = item.getInteger("add_energy");
        }
        if (item.containsKey("total_words")) {
            totalWords = item.getInteger("total_words");
        }

        String href = item.getString("href");

        // href must be present and contain a dash. For example, "12-3" gives startJsonId 12 and
        // startParaId 3. Without a dash, reading hrefParts[1] throws out of the constructor. A
        // non-numeric part is swallowed by the catch, leaving that id and any later one at 0.
        String[] hrefParts = href.split("-");
        try {
            startJsonId = Integer.parseInt(hrefParts[0]);
            startParaId = Integer.parseInt(hrefParts[1]);
        }catch (NumberFormatException e){}
    }

    public int getHasAd() {
        return hasAd;
    }

    /**
     * Keeps the end from lying before the start: with startJsonId 5, setEndJsonId(3) stores 5.
     */
    public void setEndJsonId(int id) {
        if (id < startJsonId) {
            endJsonId = startJsonId;
        } else {
            endJsonId = id;

        }
    }

    public boolean hasPaid() {
        return hasPaid > 0;
    }

    public boolean hasEnergy() {
        return hasEnergy > 0;
    }

    /**
     * Clamps only when the chapter starts and ends in the same JSON id. With start (5, 10) and end
     * JSON 5, id 4 stores 10; with end JSON 6, the 4 is kept.
     */
    public void setEndParaId(int id) {
        if (startJsonId == endJsonId) {
            if (id < startParaId) {
                endParaId = startParaId;
            } else {
                endParaId = id;
            }
        } else {
            endParaId = id;
        }
    }

    /**
     * Returns the cached set when it is not empty. Otherwise it adds every id from start to end
     * inclusive, so 4 to 6 gives 4, 5 and 6, and the set stays empty when end is below start. A
     * filled set is not refreshed by later range changes.
     */
    public Set<Integer> getJsonList() {
        if (jsonList.size() != 0) {
            return jsonList;
        }
        if (parentChapter == null || parentChapter.equals(this)) {
            for (int i = startJsonId; i <= endJsonId; i++) {
                jsonList.add(i);
            }
        } else {
            for (int i = parentChapter.startJsonId; i <= parentChapter.endJsonId; i++) {
                jsonList.add(i);
            }
        }

        return jsonList;
    }

    /**
     * The array covers the same range as getJsonList in ascending order. With start 4 and end 6 it
     * is {4,5,6}. Its length comes from the current range.
     */
    public int[] getJsonArray() {
        // Called for its side effect of filling jsonList, whose emptiness selects the empty-array
        // branch.
        getJsonList();
        int[] jsonArray;
        if (jsonList.size() == 0) {
            jsonArray = new int[0];
        } else {
            // Math.max keeps the length at zero or more if the end lies before the start.
            jsonArray = new int[Math.max(0, (parentChapter == null || parentChapter.equals(this))
                    ? endJsonId - startJsonId + 1
                    : parentChapter.endJsonId - parentChapter.startJsonId + 1)];
            if (parentChapter == null || parentChapter.equals(this)) {
                for (int i = startJsonId; i <= endJsonId; i++) {
                    jsonArray[i - startJsonId] = i;
                }
            } else {
                for (int i = parentChapter.startJsonId; i <= parentChapter.endJsonId; i++) {
                    jsonArray[i - parentChapter.startJsonId] = i;
                }
            }
        }

        return jsonArray;
    }

    /**
     * Joins the array with commas inside brackets: {4,5,6} gives "[4,5,6]", and an empty range
     * gives "[]".
     */
    public String getJsonArrayToString() {
        int[] jsonArray = getJsonArray();
        StringBuilder jsonArrayStringBuilder = new StringBuilder();
        jsonArrayStringBuilder.append("[");
        for (int i = 0; i < jsonArray.length; i++) {
            if (i > 0) {
                jsonArrayStringBuilder.append(",");
            }
            jsonArrayStringBuilder.append(jsonArray[i]);
        }
        jsonArrayStringBuilder.append("]");

        return jsonArrayStringBuilder.toString();
    }

    /**
     * Two chapters are equal when their ids, level, and start and end positions match. Title,
     * price, payment flags and parent are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ChapterInfoModel) {
            ChapterInfoModel info = (ChapterInfoModel)o;
            if (info.id != id) return false;
            if (info.chapterId != chapterId) return false;
            if (info.level != level) return false;
            if (info.startJsonId != startJsonId) return false;
            if (info.startParaId != startParaId) return false;
            if (info.endJsonId != endJsonId) return false;
            if (info.endParaId != endParaId) return false;
            return true;
        }

        return false;
    }

}
