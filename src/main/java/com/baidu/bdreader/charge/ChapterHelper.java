/*
 * Builds a chapter table from two JSON arrays and answers position queries against it: one array
 * gives the paragraph count of each content file in order, the other lists chapter entries.
 * Parsing runs once from either constructor. It fills the per-file count list, the flat list of
 * all chapters and the list of level-1 chapters, and sets each chapter's end from where a later
 * chapter starts. File ids (json ids) are 1-based, so file n's count sits at list index n-1.
 * Lookups by json id binary-search the level-1 list, which must be in ascending start order.
 */
package com.baidu.bdreader.charge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.bdreader.charge.model.ChapterInfoModel;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class ChapterHelper implements Serializable {
    private ArrayList<Integer> paraOfPageList = new ArrayList<Integer>();// 存放每个page的段落总数
    private ArrayList<ChapterInfoModel> chapterInfos = new ArrayList<ChapterInfoModel>();//存放章节信息集合
    private ArrayList<ChapterInfoModel> chapterLv1Infos = new ArrayList<ChapterInfoModel>();//存放Lv1章节信息集合
    /**
     * Set when the input is null or parsing throws; callers check hasError before trusting any
     * lookup.
     */
    private boolean isError;
    /**
     * Sum of all per-file paragraph counts, used as the denominator in getReadProcess.
     */
    private int totalParaSize;

    /**
     * Both constructors call parse, which takes either an already-parsed array or JSON text for
     * each argument.
     */
    public ChapterHelper(JSONArray paraInfo, JSONArray chapterInfo) {
        parse(paraInfo, chapterInfo);
    }

    public ChapterHelper(String paraInfo, String chapterInfo) {
        parse(paraInfo, chapterInfo);
    }

    /**
     * 得到当前段落的阅读进度
     *
     * @return 阅读进度
     */
    public float getReadProcess(int jsonId, int paraId) {
        // Sums the counts of files 1 through jsonId-1, adds paraId and divides by the total.
        // Example: counts [10, 20, 30], jsonId 3 and paraId 15 give (10+20+15)/60 = 0.75. A jsonId
        // past the list is capped at the list length, and a zero total makes the float division
        // give NaN or infinity rather than throw.
        int paraGushu = 0;
        for (int i = 0; i < jsonId - 1 && i < paraOfPageList.size(); i++) {
            paraGushu += paraOfPageList.get(i);
        }
        return (paraGushu + paraId) * 1.0f / totalParaSize;
    }

    // 解析json
    private void parse(Object paraInfo, Object chapterInfo) {
        try {
            // Null input marks an error and leaves the lists empty.
            if (paraInfo == null || chapterInfo == null) {
                isError = true;
                return;
            }
            totalParaSize = 0;
            JSONArray paraArray = null;
            JSONArray chapterArray = null;
            // Any other argument type leaves the array null, so size() below throws and the catch
            // marks the error.
            if (paraInfo instanceof JSONArray) {
                paraArray = (JSONArray) paraInfo;
            } else if (paraInfo instanceof String) {
                paraArray = JSON.parseArray((String) paraInfo);
            }
            if (chapterInfo instanceof JSONArray) {
                chapterArray = (JSONArray) chapterInfo;
            } else if (chapterInfo instanceof String) {
                chapterArray = JSON.parseArray((String) chapterInfo);
            }
            int size = paraArray.size();
            int gushu;
            // 得到总页数及总段落数
            for (int i = 0; i < size; i++) {
                // Each element is the paragraph count of one file, and list position i holds file
                // i+1.
                gushu = paraArray.getIntValue(i);
                totalParaSize += gushu;
                paraOfPageList.add(gushu);
            }
            size = chapterArray.size();
            int chapterId = 0;// 章节id
            ChapterInfoModel model;
            ChapterInfoModel lv1Model = null;
            for (int i = 0; i < size; i++) {
                JSONObject object = chapterArray.getJSONObject(i);
                model = new ChapterInfoModel(object);
                // Ids are the 1-based positions in the chapter array.
                model.id = i + 1;
                // A new level-1 chapter closes the previous level-1 chapter just before its own
                // start. Example: a start at json 5, para 1 ends the previous chapter at json 4,
                // with para equal to that file's count (list index 3). A start at json 5, para 7
                // ends it at json 5, para 6. Both ids are clamped at 0.
                if (model.level == 1) {
                    // 记录上一个章节内容的第end页段落的末尾坐标
                    if (lv1Model != null) {
                        int endTextstartJsonId = model.startJsonId; // text 开始的json id
                        int endTextStartParaId = model.startParaId; // text 开始的para id
                        if (endTextStartParaId == 1) { // 如果是json 的第一段
                            int jsonId = endTextstartJsonId - 1;
                            lv1Model.setEndJsonId(jsonId < 0 ? 0 : jsonId);
                            jsonId -= 1;
                            lv1Model.setEndParaId(paraOfPageList.get(jsonId < 0 ? 0 : jsonId).intValue());
                        } else {
                            lv1Model.setEndJsonId(endTextstartJsonId);
                            endTextStartParaId = endTextStartParaId - 1;
                            lv1Model.setEndParaId(endTextStartParaId < 0 ? 0 : endTextStartParaId);
                        }
                    }
                    lv1Model = model;
                }
                // The same end rule applies to the previous entry when it is not level-1, so a
                // sub-chapter ends where the next entry of any level begins. Level-1 entries are
                // closed only by the block above or by the last-entry block.
                if (i > 0) {
                    // Relies on chapterInfos being filled in array order, so index i-1 is the
                    // previous entry.
                    ChapterInfoModel modelTmp = chapterInfos.get(i - 1);
                    if (modelTmp.level != 1) {
                        // 记录上一个章节内容的第end页段落的末尾坐标
                        int endTextstartJsonId = model.startJsonId; // text 开始的json id
                        int endTextStartParaId = model.startParaId; // text 开始的para id
                        if (endTextStartParaId == 1) { // 如果是json 的第一段
                            int jsonId = endTextstartJsonId - 1;
                            modelTmp.setEndJsonId(jsonId < 0 ? 0 : jsonId);
                            jsonId -= 1;
                            modelTmp.setEndParaId(paraOfPageList.get(jsonId < 0 ? 0 : jsonId).intValue());
                        } else {
                            modelTmp.setEndJsonId(endTextstartJsonId);
                            endTextStartParaId = endTextStartParaId - 1;
                            modelTmp.setEndParaId(endTextStartParaId < 0 ? 0 : endTextStartParaId);
                        }
                    }
                }
                // 记录最后一个章节内容的第end页段落的末尾坐标
                if (i == size - 1 && lv1Model != null) {
                    // endJsonId is the last file's 1-based id, equal to the list size. An empty
                    // count list makes get(-1) throw, and the parse is then marked failed. If
                    // there is no level-1 entry yet, this step is skipped.
                    int endJsonId = paraOfPageList.size();
                    lv1Model.setEndJsonId(endJsonId);
                    lv1Model.setEndParaId(paraOfPageList.get(endJsonId - 1).intValue());
                    model.setEndJsonId(endJsonId);
                    model.setEndParaId(paraOfPageList.get(endJsonId - 1).intValue());
                }
                // chapterId counts level-1 chapters from 1, and sub-chapters share the id of the
                // level-1 chapter before them. Entries before the first level-1 chapter get 0 and
                // no parent.
                if (model.level == 1) {
                    ++chapterId;
                }
                model.chapterId = chapterId;
                // 设置父章节
                if (model.level != 1) {
                    model.parentChapter = lv1Model;
                } else {
                    model.parentChapter = null;
                }
                chapterInfos.add(model);
                if (model.level == 1) {
                    chapterLv1Infos.add(model);
                }
            }
            isError = false;
        } catch (Exception e) {
            isError = true;
            // On failure all three lists are cleared, so no partial table is left behind.
            paraOfPageList.clear();
            chapterInfos.clear();
            chapterLv1Infos.clear();
        }
    }

    public boolean hasError() {
        return isError;
    }

    public ChapterInfoModel getChapterInfo(int i) {
        // Returns null for an index outside the flat list; index 0 holds the chapter with id 1.
        if (chapterInfos == null || chapterInfos.size() <= i || i < 0) {
            return null;
        }

        return chapterInfos.get(i);
    }

    /**
     * 根据传入的两个json id 查询chapter model
     *
     * @param startJsonId
     * @param endJsonId
     * @return
     */
    public ChapterInfoModel getChapterLv1Info(int startJsonId, int endJsonId) {
        // Returns the first level-1 chapter whose json range covers both ids, or null if none
        // does; only json ids are compared, not paragraphs.
        ChapterInfoModel chapterInfoModel = null;
        for (int i = 0; i < chapterLv1Infos.size(); i++) {
            chapterInfoModel = chapterLv1Infos.get(i);
            if (chapterInfoModel.startJsonId <= startJsonId && chapterInfoModel.endJsonId >= endJsonId) {
                return chapterInfoModel;
            }
        }
        return null;

    }

    public ChapterInfoModel getChapterInPosition(int currStartJson, int currStartPara, int currEndJson, int currEndPara) {
        // Finds the chapter holding the start position. It walks consecutive pairs of the flat
        // list, taken to be in start order, and picks from the first pair whose starts bracket the
        // position. Example: starts (1,1), (3,1), (3,5) and position json 3, para 2. The first
        // pair reaches the next start's json, but para 2 is neither below nor equal to 1, so the
        // scan moves on. The second pair shares json 3 and 1 <= 2 < 5, which gives index 1.
        int startChapterIndex = 0;
        int chapterIndex = 0;
        while (chapterIndex < chapterInfos.size()) {
            if (chapterIndex < chapterInfos.size() - 1) {
                ChapterInfoModel current = chapterInfos.get(chapterIndex);
                ChapterInfoModel next = chapterInfos.get(chapterIndex + 1);
                // The bracket test includes both ends, and the three cases below decide which side
                // gets a position that shares a json id with a start.
                if (current.startJsonId <= currStartJson && currStartJson <= next.startJsonId) {
                    if (current.startJsonId == next.startJsonId) {
                        if (current.startParaId <= currStartPara && currStartPara < next.startParaId) {
                            startChapterIndex = chapterIndex;
                            break;
                        }
                    } else if (currStartJson == next.startJsonId) {
                        if (currStartPara < next.startParaId) {
                            startChapterIndex = chapterIndex;
                            break;
                        } else if (currStartPara == next.startParaId) {
                            startChapterIndex = chapterIndex + 1;
                            break;
                        }
                    } else if (currStartJson != current.startJsonId || currStartPara >= current.startParaId) {
                        startChapterIndex = chapterIndex;
                        break;
                    }
                }
            } else {
                // The last index is reached only when no earlier pair matched, so any unmatched
                // position falls back to the last chapter.
                startChapterIndex = chapterInfos.size() - 1;
            }
            chapterIndex++;
        }
        // An empty list returns null, and the clamping after it only keeps the index in range.
        if (chapterInfos.isEmpty()) {
            return null;
        }
        if (startChapterIndex >= chapterInfos.size()) {
            startChapterIndex = chapterInfos.size() - 1;
        } else if (startChapterIndex < 0) {
            startChapterIndex = 0;
        }
        return chapterInfos.get(startChapterIndex);
    }

    public ArrayList<Integer> getParaOfPageList() {
        return paraOfPageList;
    }

    /**
     * 获取章节总量
     *
     * @return
     */
    public int getChapterListSize() {
        return chapterInfos.size();
    }

    /**
     * 获取一级目录章节总量
     *
     * @return
     */
    public int getChapterLv1ListSize() {
        return chapterLv1Infos.size();
    }

    public ChapterInfoModel getFirstChapterLv1InfoModel() {
        if (chapterLv1Infos.size() == 0) {
            return null;
        }
        return chapterLv1Infos.get(0);
    }

    /*
     * 获取最后一列的章节数据
     */
    public ChapterInfoModel getLastChapterLv1InfoModel() {
        if (chapterLv1Infos.size() == 0) {
            return null;
        }
        return chapterLv1Infos.get(chapterLv1Infos.size() - 1);
    }

    /**
     * 获取章节索引
     */
    public int getChapterIndex(int jsonId) {
        // Binary search over level-1 chapters by start json id; it returns the chapterId of the
        // last chapter starting at or before jsonId. The bounds move to mid itself, so the range
        // shrinks until two or one entries remain, and the first two checks settle those cases.
        // Example: starts 1, 4, 9 and jsonId 6. Mid 1 starts at 4 < 6, so start becomes 1. With
        // two entries left, 9 > 6, so the chapter starting at 4 is returned. A jsonId before the
        // first start still gives the first chapter, and an empty list or a null entry gives 0.
        int chapterId = 0;
        if (chapterLv1Infos.size() == 0) {
            return chapterId;
        }

        int start = 0;
        int end = chapterLv1Infos.size() - 1;

        while (start <= end) {
            if (end == start + 1) {  //只有两个值的时候选区大值
                ChapterInfoModel chapterInfoModel = chapterLv1Infos.get(end);
                if (chapterInfoModel == null) {
                    return 0;
                }
                if (chapterInfoModel.startJsonId > jsonId) { //大于end 则是跟小值关系
                    ChapterInfoModel chapterInfoModelSmall = chapterLv1Infos.get(start);
                    if (chapterInfoModelSmall == null) {
                        return 0;
                    }
                    return chapterInfoModelSmall.chapterId;
                } else { //大于等于大值,取为大值
                    return chapterInfoModel.chapterId;
                }
            }

            if (start == end) {
                ChapterInfoModel chapterInfoModel = chapterLv1Infos.get(start);
                if (chapterInfoModel == null) {
                    return 0;
                } else {
                    return chapterInfoModel.chapterId;
                }
            }

            int mid = (start + end) / 2;
            ChapterInfoModel infoModel = chapterLv1Infos.get(mid);
            if (infoModel == null) {
                return 0;
            }
            if (infoModel.startJsonId < jsonId) { //采取二分法取值
                start = mid;
            } else if (infoModel.startJsonId > jsonId) {
                end = mid;
            } else {
                return infoModel.chapterId;
            }
        }
        return chapterId;
    }

    /**
     * 获取章节数据
     *
     * @return ChapterInfoModel
     */
    public ChapterInfoModel getChapterInfoModel(int jsonId) {
        // Same search as getChapterIndex but returns the chapter model itself; null for an empty
        // list or a null entry.
        ChapterInfoModel chapterInfoModel = null;
        if (chapterLv1Infos.size() == 0) {
            return chapterInfoModel;
        }

        int start = 0;
        int end = chapterLv1Infos.size() - 1;

        while (start <= end) {
            if (end == start + 1) {  //只有两个值的时候选区大值
                chapterInfoModel = chapterLv1Infos.get(end);
                if (chapterInfoModel != null && chapterInfoModel.startJsonId > jsonId) { //大于end 则是跟小值关系
                    chapterInfoModel = chapterLv1Infos.get(start);
                }
                return chapterInfoModel;
            }

            if (start == end) {
                chapterInfoModel = chapterLv1Infos.get(start);
                return chapterInfoModel;
            }

            int mid = (start + end) / 2;
            chapterInfoModel = chapterLv1Infos.get(mid);
            if (chapterInfoModel == null) {
                return chapterInfoModel;
            }
            if (chapterInfoModel.startJsonId < jsonId) { //采取二分法取值
                start = mid;
            } else if (chapterInfoModel.startJsonId > jsonId) {
                end = mid;
            } else {
                return chapterInfoModel;
            }
        }
        return chapterInfoModel;
    }

    /**
     * 获取一级标题
     *
     * @param numOfPage
     * @param isVertical
     * @return
     */
    public boolean[] getChapterLevel1Info(int numOfPage, boolean isVertical) {
        // Builds one flag per page, true where a level-1 chapter other than the first begins.
        // Slots follow json ids in order, so slot n is json n+1. In vertical mode slots 0 and 1
        // are reserved and slot n is json n-1. Example: chapters spanning json 1-3 and 4-6, not
        // vertical, 6 pages give F,F,F,T,F,F.
        if (numOfPage <= 0) {
            return null;
        }
        boolean[] chapterTags = new boolean[numOfPage];
        if (chapterLv1Infos != null && chapterLv1Infos.size() > 0) {
            int startPage = 0; // 第几页开始
            int startJsonId = 1; // text 开始的json id
            int chapterStartJsonId; // 章节开始的json id
            int endJsonId;  // text 结束的json id
            ChapterInfoModel model;
            if (isVertical) {
                startPage = 2;
                chapterTags[0] = false;
                chapterTags[1] = false;
            }
            int index = 0;
            // Filling stops once every slot is set, and slots past the last chapter's end stay
            // false.
            for (int i = index; i < chapterLv1Infos.size() && startPage < numOfPage; i++) {  // 如果有目录
                model = chapterLv1Infos.get(i);
                chapterStartJsonId = model.startJsonId;
                endJsonId = model.endJsonId;
                for (int k = startJsonId; k <= endJsonId && startPage < numOfPage; k++) {
                    if (k == chapterStartJsonId && i != 0) {
                        chapterTags[startPage++] = true;
                    } else {
                        chapterTags[startPage++] = false;
                    }
                }
                // The next range begins right after this end, so each json id up to the last end
                // gets exactly one slot.
                startJsonId = endJsonId + 1;
            }
        } else { // 没有章节信息时首项不标记，如果isVertical为true则索引1、2也不标记
            for (int i = 0; i < numOfPage; i++) {
                if (i == 0) {
                    chapterTags[i] = false; // 原封面图位置
                } else if (i == 1 || i == 2) {
                    if (isVertical) {
                        chapterTags[i] = false;
                    } else {
                        chapterTags[i] = true;
                    }
                } else {
                    chapterTags[i] = true;
                }
            }
        }
        return chapterTags;
    }

}
