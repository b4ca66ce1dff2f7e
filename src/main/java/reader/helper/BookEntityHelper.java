/*
 * Builds one static, ordered list of page-file entries for a book and converts bookmarks between
 * list positions and page numbers using that list. The list holds front matter, pages before the
 * first chapter, free and paid chapter pages, purchase placeholders and a closing recommendation
 * page. Callers set the page flags and paid-chapter flags first, then call buildFileList. After
 * that, createWKBook, the bookmark methods and getFileCount all read the same fileList,
 * freePageCount and freeParagraphLimit. All of this state is static, so only one book's layout is
 * held at a time, and each build replaces the previous one.
 */
package reader.helper;

import android.text.TextUtils;

import com.baidu.bdreader.charge.model.DictFileInfoModel;
import com.baidu.bdreader.model.BookPublishType;
import com.baidu.bdreader.model.ContentChapter;
import com.baidu.bdreader.model.WKBook;
import com.baidu.bdreader.model.WKBookmark;

import component.toolkit.utils.LogUtils;

import java.util.ArrayList;

import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.configuration.ConfigureCenter;

/**
 * 书籍辅助类
 */
public class BookEntityHelper {
    /**
     * 各章节是否已付费
     */
    private static ArrayList<Boolean> chapterPaidFlags;
    private static boolean hasCopyrightPage = false;
    /**
     * When set, coverpage.json becomes entry 0; a coverpage name in the order string is only
     * skipped, never added.
     */
    private static boolean hasCoverPage = false;
    /**
     * 推荐页标志
     */
    private static boolean hasRecommendPage = false;

    /**
     * Controls whether locked content appears as chapterbuypage.json entries; when false, locked
     * chapters or pages are left out of the list.
     */
    private static boolean showBuyPage = false;

    /**
     * These page flags only take effect on the next buildFileList call.
     */
    public static void setHasCopyrightPage(boolean hasPage) {
        hasCopyrightPage = hasPage;
    }

    public static void setHasCoverPage(boolean hasPage) {
        hasCoverPage = hasPage;
    }

    public static void setShowBuyPage(boolean show) {
        showBuyPage = show;
    }

    public static void setHasRecommendPage(boolean recommend) {
        hasRecommendPage = recommend;
    }

    /**
     * Stores the caller's list by reference, not a copy. Passing null first empties the stored
     * list itself, so a caller still holding that list sees it cleared. buildFileList reads a flag
     * by a chapter's start page minus one, and isAllChaptersPaid scans every flag.
     */
    public static void setChapterPaidFlags(ArrayList<Boolean> chapterPriceFreeFlags) {
        if (chapterPriceFreeFlags == null) {
            if (chapterPaidFlags != null && chapterPaidFlags.size() > 0) {
                chapterPaidFlags.clear();
            }
            chapterPaidFlags = null;
        } else {
            chapterPaidFlags = chapterPriceFreeFlags;
        }
    }

    /**
     * Returns the live list; the next buildFileList clears and refills this same object.
     */
    public static ArrayList<DictFileInfoModel> getFileList() {
        return fileList;
    }

    /**
     * Entries in reading order; an entry's position here is the file index used by WKBook and by
     * bookmarks.
     */
    private static ArrayList<DictFileInfoModel> fileList = new ArrayList<DictFileInfoModel>();
    /**
     * 免费页、不免费页的分界线
     */
    private static int freePageCount = 0;
    /**
     * Paragraph limit on the free boundary page, read from the second dash-separated part of
     * pmParamFreePage. buildFileList sets it to 10000000 before parsing, so when nothing can be
     * read, any smaller paragraph number counts as within the free part.
     */
    private static int freeParagraphLimit = 0;

    /**
     * 构建分页文件列表
     *
     * @param entity
     * @param chapters
     */
    public static void buildFileList(BookEntity entity, ArrayList<ContentChapter> chapters) {
        // fileIndex is the position the next entry will take. sectionCursor and sectionPaidPages
        // hold the current chapter's start page and paragraph, and the Tmp pair holds the next
        // chapter's; both are parsed from hrefs of the form page-paragraph.
        int fileIndex = 0;
        int sectionPaidPages = 1;
        int sectionCursor = 1;
        int sectionPaidPagesTmp = 1;
        int sectionIdTmp = 1;

        try {
            // Clearing first means every early return below leaves an empty list rather than the
            // previous book's entries.
            if (fileList != null) {
                fileList.clear();
            } else {
                fileList = new ArrayList<DictFileInfoModel>();
            }

            if (entity == null) {
                return;
            }

            int totalPages = entity.pmBookPage;
            // A book that is readable whole uses its full page count as the free boundary.
            if (!isReadableWhole(entity)) {
                freePageCount = entity.pmBookFreePage;
            } else {
                freePageCount = entity.pmBookPage;
            }

            // A free count above the page total leaves the list empty.
            if (freePageCount > totalPages) {
                return;
            }

            freeParagraphLimit = 10000000;
            String refFree = entity.pmParamFreePage;
            if (!TextUtils.isEmpty(refFree)) {
                try {
                    // For example "12-40" limits the boundary page to paragraph 40; a negative
                    // number becomes 0, and a value without a dash keeps the default.
                    String[] refFrees = refFree.split("-");
                    if (refFrees != null && refFrees.length > 1) {
                        int paraCount = Integer.valueOf(refFrees[1]);
                        paraCount = (paraCount < 0 ? 0 : paraCount);
                        freeParagraphLimit = paraCount;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // Purchase entries for a partly free boundary chapter wait here until the boundary
            // page itself has been listed.
            ArrayList<DictFileInfoModel> fileBookbuy = new ArrayList<DictFileInfoModel>();
            String[] orders = null;
            boolean isOrderValid = false;
            // jsonOrder is a comma-separated list of front-matter names; it is used only when it
            // splits into at least two names.
            if (entity.jsonOrder != null && entity.jsonOrder.length() > 1) {
                orders = entity.jsonOrder.split(",");

                if (orders != null && orders.length > 1) {
                    isOrderValid = true;
                }
            }
            //封面
            if (hasCoverPage) {
                // When present, the cover always takes position 0.
                DictFileInfoModel file = new DictFileInfoModel();
                file.path = "coverpage.json";
                file.index = fileIndex;
                fileIndex++;
                fileList.add(file);
            }

            // index walks the order names as entries are consumed, so each stage below inspects
            // only the name at the current position.
            int index = 0;
            if (isOrderValid) {
                if (orders != null && orders.length > 0) {
                    String cover = orders[index];
                    // A leading coverpage name is skipped because the cover entry comes only from
                    // hasCoverPage.
                    if (cover.endsWith("coverpage")) {
                        index++;
                    }
                }
            }


            //扉页
            if (isOrderValid) {
                if (orders != null && orders.length > index) {
                    String title = orders[index];
                    if (title.endsWith("titlepage")) {
                        DictFileInfoModel file = new DictFileInfoModel();
                        file.path = "titlepage.json";
                        file.index = fileIndex;
                        fileIndex++;
                        fileList.add(file);
                        index++;
                    }
                }
            }

            //版权页
            if (hasCopyrightPage) {
                // Placed after the title page, so it sits between the title page and any remaining
                // front-matter names.
                DictFileInfoModel file = new DictFileInfoModel();
                file.path = "copyright.json";
                file.index = fileIndex;
                fileIndex++;
                fileList.add(file);
            }

            if (isOrderValid) {
                if (orders != null && orders.length > index) {
                    String copyright = orders[index];
                    if (copyright.endsWith("copyright")) {
                        index++;
                    }
                }
            }

            // Each remaining name up to the first one ending in bodytext becomes its own file,
            // e.g. "x-preface" gives "x-preface.json"; if no name ends in bodytext, all remaining
            // names are added.
            if (isOrderValid) {
                if (orders != null && orders.length > index) {
                    String content = "";
                    int i = index;
                    while (i < orders.length) {
                        content = orders[i];
                        if (content.endsWith("bodytext")) {
                            break;
                        } else {
                            DictFileInfoModel file = new DictFileInfoModel();
                            file.path = content + ".json";
                            file.index = fileIndex;
                            fileList.add(file);
                            index++;
                            fileIndex++;
                        }

                        i++;
                    }
                }
            }
            // Each chapter spans from its own start page up to, but not including, the next
            // chapter's start page. Example: 8 pages, all free, no front matter, hrefs "3-1" and
            // "6-1" give 1.json and 2.json, then pages 3 to 5 for chapter 0 and pages 6 to 8 for
            // chapter 1, at positions 0 to 7.
            if (chapters != null) {
                int chapterIndex = 1;
                int nextChapterIndex = 1;
                String chapterHref = "";
                String chapterHrefTmp = "";
                for (int i = 0; i < chapters.size(); i++) {
                    ContentChapter chapter = null;
                    if (i == 0) {
                        chapter = chapters.get(i);
                        String[] hrefTemp2 = chapter.mHref.split(
                                "-");
                        chapterHref = chapter.mHref;

                        try {

                            // An href without a dash throws ArrayIndexOutOfBoundsException here,
                            // and the outer catch empties the list. A non-numeric part empties the
                            // list and stops the loop, although the recommendation page may still
                            // be appended afterwards.
                            sectionCursor = Integer.parseInt(hrefTemp2[0]);
                            sectionPaidPages = Integer.parseInt(hrefTemp2[1]);

                        } catch (NumberFormatException e) {
                            if (fileList != null) {
                                fileList.clear();
                            }
                            break;
                        }

                        //首章之前的页面单独加入
                        for (int step = 1; step < sectionCursor; step++) {
                            DictFileInfoModel file = new DictFileInfoModel();
                            if (file != null) {
                                file.index = fileIndex;
                                file.chapterIndex = 1;
                                file.pageNo = step;
                                file.name = chapterHref;
                                file.path = file.pageNo + ".json";
                                fileIndex++;
                                fileList.add(file);
                            }
                        }

                        chapterHrefTmp = chapterHref;
                    }

                    // Look ahead: the next chapter's start page bounds this chapter's pages. Its
                    // href and paragraph become current at the end of the loop body.
                    if (i < chapters.size() - 1) {
                        chapter = chapters.get(i + 1);
                        nextChapterIndex = chapterIndex + 1;
                        chapterHref = chapter.mHref;
                        String[] hrefTemp = null;
                        hrefTemp = chapter.mHref.split("-");
                        try {

                            sectionIdTmp = Integer.parseInt(hrefTemp[0]);
                            sectionPaidPagesTmp = Integer.parseInt(hrefTemp[1]);


                        } catch (NumberFormatException e) {
                            if (fileList != null) {
                                fileList.clear();
                            }
                            break;
                        }
                    } else {
                        // The last chapter runs through totalPages.
                        sectionIdTmp = totalPages + 1;
                    }

                    // When false, this chapter contributes nothing through the content loop below.
                    boolean isContent = true;
                    // The chapter starts past the free boundary in a book whose pmCanReadWhole is
                    // 0, so none of it counts as free.
                    if (sectionCursor > freePageCount && entity.pmCanReadWhole == 0) {
                        if (isNovelBook(entity)) {
                            if (chapterPaidFlags != null) {
                                boolean isPaid = false;
                                // Flags are looked up by start page minus one; a start page beyond
                                // the flag list counts as unpaid.
                                if (sectionCursor < chapterPaidFlags.size() + 1) {
                                    isPaid = chapterPaidFlags.get(sectionCursor - 1).booleanValue();
                                }
                                if (isPaid) {
                                    // 已付费章节按正文页加入
                                    for (int page = sectionCursor; page < sectionIdTmp; page++) {
                                        DictFileInfoModel file = new DictFileInfoModel();
                                        if (file != null) {
                                            file.index = fileIndex;
                                            file.chapterIndex = chapterIndex;
                                            file.pageNo = page;
                                            file.paragraphIndex = sectionPaidPages;
                                            file.startChapter = i;
                                            file.endChapter = i;
                                            file.freeFlag = 0;
                                            file.name = chapterHrefTmp;
                                            file.path = file.pageNo + ".json";
                                            fileIndex++;
                                            fileList.add(file);
                                        }
                                    }
                                } else if (showBuyPage) {
                                    // An unpaid chapter collapses to one purchase entry that
                                    // records its start page and paragraph.
                                    DictFileInfoModel file = new DictFileInfoModel();
                                    if (file != null) {
                                        file.index = fileIndex;
                                        file.chapterIndex = chapterIndex;
                                        file.pageNo = sectionCursor;
                                        file.paragraphIndex = sectionPaidPages;
                                        file.startChapter = i;
                                        file.endChapter = i;
                                        file.freeFlag = 0;
                                        file.name = chapterHrefTmp;
                                        file.path = "chapterbuypage.json";
                                        fileIndex++;
                                        fileList.add(file);
                                    }
                                }
                            } else if (showBuyPage) {
                                // With no paid flags at all, every novel chapter past the boundary
                                // becomes a purchase entry.
                                DictFileInfoModel file = new DictFileInfoModel();
                                if (file != null) {
                                    file.index = fileIndex;
                                    file.chapterIndex = chapterIndex;
                                    file.pageNo = sectionCursor;
                                    file.paragraphIndex = sectionPaidPages;
                                    file.startChapter = i;
                                    file.endChapter = i;
                                    file.freeFlag = 0;
                                    file.name = chapterHrefTmp;
                                    file.path = "chapterbuypage.json";
                                    fileIndex++;
                                    fileList.add(file);
                                }
                            }
                            isContent = false;
                        } else if (entity.pmCanReadWhole == 0) {
                            isContent = false;
                            if (!showBuyPage) {
                                continue;
                            }
                            DictFileInfoModel file = new DictFileInfoModel();
                            if (file != null) {
                                file.index = fileIndex;
                                file.chapterIndex = chapterIndex;
                                file.pageNo = sectionCursor;
                                file.paragraphIndex = sectionPaidPages;
                                file.startChapter = i;
                                file.endChapter = i;
                                file.freeFlag = 0;
                                file.name = chapterHrefTmp;
                                file.path = "chapterbuypage.json";
                                fileIndex++;
                                fileList.add(file);
                            }
                        }
                    } else if (sectionCursor == freePageCount
                            && entity.pmCanReadWhole == 0
                            && sectionPaidPages > freeParagraphLimit
                            && !isNovelBook(entity)) {
                        // A non-novel chapter that starts on the boundary page at a paragraph past
                        // freeParagraphLimit is partly free. With purchase pages on, its purchase
                        // entry is staged, and its pages still go through the content loop below.
                        if (!showBuyPage) {
                            continue;
                        }
                        // 先暂存购买页，待免费分界页加入后再插入
                        DictFileInfoModel file = new DictFileInfoModel();
                        if (file != null) {
                            // This is only the staging position; it is overwritten when the entry
                            // moves into fileList.
                            file.index = fileBookbuy.size();
                            file.chapterIndex = chapterIndex;
                            file.pageNo = sectionCursor;
                            file.paragraphIndex = sectionPaidPages;
                            file.startChapter = i;
                            file.endChapter = i;
                            file.freeFlag = 0;
                            // Built from the start page and paragraph, e.g. "12-41".
                            file.name = sectionCursor + "-" + sectionPaidPages;
                            file.path = "chapterbuypage.json";

                            fileBookbuy.add(file);
                        }
                    }

                    if (isContent) {
                        // Only pages up to freePageCount are listed, so a free chapter that runs
                        // past the boundary is cut off there. The loop advances sectionCursor
                        // itself, and it is reset to the next start page below.
                        for (; sectionCursor < sectionIdTmp && sectionCursor <= freePageCount; sectionCursor++) {
                            DictFileInfoModel file = new DictFileInfoModel();
                            if (file != null) {
                                file.index = fileIndex;
                                file.chapterIndex = chapterIndex;
                                file.pageNo = sectionCursor;
                                file.paragraphIndex = sectionPaidPages;
                                file.startChapter = i;
                                file.endChapter = i;
                                if (sectionCursor > freePageCount) {
                                    file.freeFlag = 0;
                                } else {
                                    file.freeFlag = 1;
                                }
                                file.name = chapterHrefTmp;
                                file.path = file.pageNo + ".json";
                                fileList.add(file);
                                fileIndex++;
                            } else {
                                continue;
                            }

                            // Staged purchase entries go right after the boundary page and take
                            // the following positions. Example: boundary page 12 at position 14
                            // with one staged entry puts the purchase page at 15.
                            if (sectionCursor == freePageCount) {
                                if (fileBookbuy != null && fileBookbuy.size() > 0) {
                                    for (int k = 0; k < fileBookbuy.size(); k++) {
                                        if (!showBuyPage) {
                                            continue;
                                        }
                                        DictFileInfoModel file1 = new DictFileInfoModel();
                                        if (file1 != null) {
                                            file1 = fileBookbuy.get(k);
                                            file1.index = fileIndex;
                                            file1.path = "chapterbuypage.json";
                                            fileList.add(file1);
                                            fileIndex++;
                                        }
                                    }
                                    // Cleared so the staged entries are inserted only once.
                                    fileBookbuy.clear();
                                }
                            }
                        }
                    }

                    // Advance: the next chapter's start page, href and paragraph become current.
                    chapterIndex = nextChapterIndex;
                    sectionCursor = sectionIdTmp;

                    chapterHrefTmp = chapterHref;
                    sectionPaidPages = sectionPaidPagesTmp;
                }
            } else {
                // Without chapters, pages 1 to freePageCount are listed as free; each later page
                // becomes a purchase entry when purchase pages are shown. Example: 10 pages with 3
                // free give 1.json to 3.json followed by seven chapterbuypage.json entries.
                int cursor = 1;
                for (; cursor <= freePageCount; cursor++) {
                    DictFileInfoModel file = new DictFileInfoModel();
                    if (file != null) {
                        file.index = fileIndex;
                        file.pageNo = cursor;
                        file.freeFlag = 1;
                        file.path = file.pageNo + ".json";
                        fileIndex++;
                        fileList.add(file);
                    } else {
                        continue;
                    }
                }

                for (cursor = freePageCount + 1; cursor <= totalPages; cursor++) {
                    if (entity.pmCanReadWhole == 1) {
                        DictFileInfoModel file = new DictFileInfoModel();
                        if (file != null) {
                            file.index = fileIndex;
                            file.pageNo = cursor;
                            file.freeFlag = 0;
                            file.path = file.pageNo + ".json";
                            fileIndex++;
                            fileList.add(file);
                        } else {
                            continue;
                        }
                    } else {
                        if (showBuyPage) {
                            DictFileInfoModel file = new DictFileInfoModel();
                            if (file != null) {
                                file.index = fileIndex;
                                file.pageNo = cursor;
                                file.freeFlag = 0;
                                file.path = "chapterbuypage.json";
                                fileIndex++;
                                fileList.add(file);
                            } else {
                                continue;
                            }
                        }
                    }
                }
            }

            //推荐页
            if (hasRecommendPage) {
                // When present, the recommendation page is always the last entry.
                DictFileInfoModel file = new DictFileInfoModel();
                file.path = "recommendpage.json";
                file.index = fileIndex;
                fileIndex++;
                fileList.add(file);
            }
        } catch (Exception e) {
            // Any unexpected failure leaves an empty list instead of a partial one.
            if (fileList != null) {
                fileList.clear();
            }
        }
    }

    public static WKBook createWKBook(BookEntity entity) {
        if (fileList == null) {
            return null;
        }

        WKBook book = new WKBook(fileList.size(), entity.pmBookId);
        book.mTitle = entity.pmBookName;
        book.canReadWhole = entity.pmCanReadWhole;
        if (isBookPathEmpty(entity)) {
            book.mFilePreUri = ConfigureCenter.bdefDirPath + entity.pmBookId + "_" + entity.pmNewestVersion;
        } else {
            book.mFilePreUri = "file://" + entity.pmBookPath;
        }

        for (int i = 0; i < fileList.size(); i++) {
            book.mFiles[i] = book.mFilePreUri + "/" + fileList.get(i).path;
        }

        return book;
    }

    /**
     * 获取第一页文件的序号
     *
     * @return
     */
    public static int indexOfFirstPage() {
        // Returns the position of the first entry whose path ends in 1.json; e.g. coverpage,
        // titlepage, 1.json gives 2. Entries with no path are not counted, and when nothing
        // matches the result is the number of counted entries.
        int index = 0;

        if (fileList != null && fileList.size() > 0) {
            for (int i = 0; i < fileList.size(); i++) {
                DictFileInfoModel file = fileList.get(i);
                if (file == null || file.path == null) {
                    continue;
                }

                if (file.path.endsWith("1.json")) {
                    return index;
                }

                index++;
            }
        }

        return index;
    }

    public static int baseIndex = 0;

    /**
     * 判断书籍路径是否为空
     *
     * @param book
     * @return
     */
    public static boolean isBookPathEmpty(BookEntity book) {
        // A null book is treated as having an empty path.
        if (book == null) {
            LogUtils.log("BookEntityHelper", "isPathEmpty, book is null. return true");
            return true;
        }

        return TextUtils.isEmpty(book.pmBookPath);
    }

    /**
     * 判断书籍是否已经支持全本收费
     *
     * @param book
     * @return
     */
    public static boolean isAllChaptersPaid(BookEntity book) {
        // Only novels can be fully paid. A novel with no flags or an empty flag list counts as
        // fully paid, and a single false flag makes it unpaid.
        if (book != null) {
            boolean isNovel = isNovelBook(book);
            if (!isNovel) {
                return false;
            }

            if (chapterPaidFlags != null) {
                int count = chapterPaidFlags.size();

                for (int i = count - 1; i >= 0; i--) {
                    if (false == chapterPaidFlags.get(i)) {
                        // 有一章没付款，全本收费都必须返回false
                        return false;
                    }
                }
            }

            // 没有标识的，全部返回“是”
            return true;
        }
        return false;
    }


    /**
     * 可完整阅读
     *
     * @param book
     * @return
     */
    public static boolean isReadableWhole(BookEntity book) {
        // A pmCanReadWhole of 1 decides it outright; otherwise only a novel with every chapter
        // paid is readable whole. buildFileList uses this result to pick the free-page boundary.
        if (book != null) {
            if (book.pmCanReadWhole == 1) {
                return true;
            } else if (BookPublishType.isNovel(book.pmBookPublishType)) {
                return isAllChaptersPaid(book);
            }
        }

        return false;
    }

    /**
     * 获取当前文件列表中的文件数量
     *
     * @return
     */
    public static int getFileCount() {
        if (fileList == null) {
            return 0;
        } else {
            return fileList.size();
        }
    }

    /**
     * 判断是否为小说图书
     *
     * @param book
     * @return
     */
    public static boolean isNovelBook(BookEntity book) {
        if (book == null) {
            LogUtils.d("BookEntityHelper", "isNovel, book is null, return false");
            return false;
        }

        return BookPublishType.isNovel(book.pmBookPublishType);
    }

    /**
     * 将WKBookmark中的词段或行数+1,主要是由于DicView中的index从1开始，但是书签是从0开始
     * 存储的，所以需要变换一下
     *
     * @param bookmark
     * @return clone one and adjust it and return; null if bookmark is null, the input itself if it cannot be adjusted
     */
    public static WKBookmark adjustBookmark(WKBookmark bookmark) {
        if (bookmark == null) {
            return null;
        }

        WKBookmark bm = bookmark;

        // The input mFileIndex is read as a fileList position. The result's mFileIndex becomes
        // that entry's page number, and paragraph and word each go up by one. When the position is
        // out of range or the list is empty, the same object comes back unchanged.
        if (fileList != null && fileList.size() > 0 && bookmark.mFileIndex < fileList.size()) {
            bm = new WKBookmark(bookmark.mBookId, bookmark.mFileIndex,
                    bookmark.mParagraphIndex, bookmark.mWordIndex, bookmark.mDate);
            bm.mBookUri = bookmark.mBookUri;
            bm.mContent = bookmark.mContent;
            bm.mParagraphIndex = bookmark.mParagraphIndex + 1;
            bm.mWordIndex = bookmark.mWordIndex + 1;

            String path = fileList.get(bookmark.mFileIndex).path;
            // Front matter maps to the start of page 1. Example: list cover, title, 1.json, 2.json
            // with position 3, paragraph 0, word 4 gives page 2, paragraph 1, word 5.
            if (TextUtils.isEmpty(path) || path.endsWith("coverpage.json") || path.endsWith("titlepage.json")
                    || path.endsWith("copyright.json")) {
                bm.mFileIndex = 1;
                bm.mParagraphIndex = 1;
                bm.mWordIndex = 1;
            } else if (path.endsWith("recommendpage.json")) {
                bm.mFileIndex = fileList.get(bookmark.mFileIndex).pageNo;
            } else if (path.endsWith("chapterbuypage.json")) {
                // A purchase entry maps to its chapter's start page and paragraph, at the first
                // word.
                bm.mFileIndex = fileList.get(bookmark.mFileIndex).pageNo;
                bm.mParagraphIndex = fileList.get(bookmark.mFileIndex).paragraphIndex;
                bm.mWordIndex = 1;
            } else {
                bm.mFileIndex = fileList.get(bookmark.mFileIndex).pageNo;
            }
        }

        return bm;
    }

    /**
     * 将WKBookmark中的序号及词段、行数还原为DicView能接受的格式。即由dicview格式，
     * 转换为真正扣除了封面，目录等内部使用页码的存储书签格式。而且对于收费图书，收费引导页是
     * 不计入有效书签的最大页数的，而recommendpage也是不计入的。
     *
     * @param bookmark
     * @return clone one and adjust it and return, if bookmark is null, return null
     */
    public static WKBookmark revertBookmark(int direction, WKBookmark bookmark, boolean fromLocalShelf) {
        if (bookmark == null) {
            return null;
        }

        // Works on a copy. The input mFileIndex is a page number and is turned back into a
        // fileList position, the reverse of adjustBookmark.
        WKBookmark bm = new WKBookmark(bookmark.mBookId, bookmark.mFileIndex,
                bookmark.mParagraphIndex, bookmark.mWordIndex, bookmark.mDate);
        bm.mBookUri = bookmark.mBookUri;
        bm.mContent = bookmark.mContent;
        String path;


        if (fileList != null && fileList.size() > 0) {
            // On the local shelf, front matter on the matching page resets to position 0. A
            // purchase entry matches only on its paragraph, and a content page matches only when
            // the paragraph is within freeParagraphLimit.
            if (fromLocalShelf) {
                for (int j = 0; j < fileList.size(); j++) {
                    path = fileList.get(j).path;
                    if (fileList.get(j).pageNo == bookmark.mFileIndex) {
                        if (path.endsWith("coverpage.json") || path.endsWith("titlepage.json")
                                || path.endsWith("copyright.json")) {
                            bm.mFileIndex = 0;
                            bm.mParagraphIndex = 0;
                            bm.mWordIndex = 0;
                            break;
                        } else if (path.endsWith("chapterbuypage.json")) {
                            if (fileList.get(j).paragraphIndex == bookmark.mParagraphIndex) {
                                bm.mFileIndex = j;
                                bm.mParagraphIndex = 0;
                                bm.mWordIndex = 0;
                                break;
                            }
                        } else if (fileList.get(j).pageNo == bookmark.mFileIndex
                                && bookmark.mParagraphIndex <= freeParagraphLimit) {
                            bm.mFileIndex = j;
                            break;
                        }
                    }
                    // Reaching the recommendation page, a later page or the last entry means there
                    // was no exact match, so the entry just before is taken. Example: target page
                    // 5 with entries for pages 4 and 6 gives the position of page 4.
                    if (path.endsWith("recommendpage.json") || (fileList.get(j).pageNo > bookmark.mFileIndex)
                            || (j + 1) == fileList.size()) {
                        bm.mFileIndex = j - 1;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < fileList.size(); i++) {
                    path = fileList.get(i).path;
                    if (fileList.get(i).pageNo == bookmark.mFileIndex) {
                        // Front matter and the recommendation page on the matching page are taken
                        // at their start.
                        if (path.endsWith("coverpage.json") || path.endsWith("titlepage.json")
                                || path.endsWith("copyright.json") || path.endsWith("recommendpage.json")) {
                            bm.mFileIndex = i;
                            bm.mParagraphIndex = 0;
                            bm.mWordIndex = 0;
                            break;
                        } else if (path.endsWith("chapterbuypage.json")) {
                            if (bookmark.mParagraphIndex == fileList.get(i).paragraphIndex) {
                                bm.mFileIndex = i;
                                bm.mParagraphIndex = 0;
                                bm.mWordIndex = 0;
                                break;
                            }
                        } else {
                            // A content page on the target page is taken when direction is
                            // non-zero or the page lies before the free boundary. On the boundary
                            // page it is always taken, and past the boundary it is taken with
                            // paragraph and word cleared.
                            if (direction != 0) {
                                bm.mFileIndex = i;
                                break;
                            } else if (bookmark.mFileIndex < freePageCount) {
                                bm.mFileIndex = i;
                                break;
                            } else if (bookmark.mFileIndex == freePageCount) {
                                if (bookmark.mParagraphIndex <= freeParagraphLimit) {
                                    bm.mFileIndex = i;
                                    break;
                                } else if (bookmark.mParagraphIndex == fileList.get(i).paragraphIndex) {
                                    bm.mFileIndex = i;
                                    break;
                                } else if (fileList.get(i).pageNo == bookmark.mFileIndex) {
                                    bm.mFileIndex = i;
                                    break;
                                }
                            } else {
                                bm.mFileIndex = i;
                                bm.mParagraphIndex = 0;
                                bm.mWordIndex = 0;
                                break;
                            }
                        }
                    }
                    if (path.endsWith("recommendpage.json") || (fileList.get(i).pageNo > bookmark.mFileIndex)
                            || (i + 1) == fileList.size()) {
                        bm.mFileIndex = i - 1;
                        break;
                    }
                }
            }

            // Paragraph and word go from one-based back to zero-based, never below 0, so values
            // already reset to 0 above stay 0.
            bm.mParagraphIndex = bm.mParagraphIndex - 1;
            if (bm.mParagraphIndex < 0) {
                bm.mParagraphIndex = 0;
            }
            bm.mWordIndex = bm.mWordIndex - 1;
            if (bm.mWordIndex < 0) {
                bm.mWordIndex = 0;
            }
        } else {
            // With no list, only paragraph and word are shifted, and mFileIndex is kept as given.
            bm.mParagraphIndex = bookmark.mParagraphIndex - 1;
            if (bm.mParagraphIndex < 0) {
                bm.mParagraphIndex = 0;
            }
            bm.mWordIndex = bookmark.mWordIndex - 1;
            if (bm.mWordIndex < 0) {
                bm.mWordIndex = 0;
            }
        }

        return bm;
    }

    /**
     * Returns the name of the entry at the bookmark's list position: the chapter href for chapter
     * pages, or the page-paragraph string for a staged boundary purchase entry. Returns null when
     * the position is out of range.
     */
    public static String getChapterHref(WKBookmark bm) {
        if (bm != null && fileList != null && bm.mFileIndex < fileList.size()) {
            return fileList.get(bm.mFileIndex).name;
        }

        return null;
    }

    /**
     * 通过章节href定位bookmark
     *
     * @param bookHref
     * @param bookmark
     */
    public static void locateBookmarkByChapter(String bookHref,
                                               WKBookmark bookmark) {
        // Parses a page-paragraph href such as "12-4", raising negatives to 0. mFileIndex becomes
        // the first entry on page 12, or stays as it was if there is none. The paragraph becomes 3
        // and the word 0, the zero-based form that revertBookmark produces.
        if (bookHref != null && bookmark != null && fileList != null) {
            try {
                String[] refKeys = bookHref.split("-");
                int chapterIndex = 0;
                int chapterPages = 0;
                if (refKeys != null && refKeys.length > 1) {
                    chapterIndex = Integer.valueOf(refKeys[0]);
                    chapterIndex = (chapterIndex < 0 ? 0 : chapterIndex);
                    chapterPages = Integer.valueOf(refKeys[1]);
                    chapterPages = (chapterPages < 0 ? 0 : chapterPages);
                }

                int len = fileList.size();
                int i = 0;
                for (; i < len; i++) {
                    if (fileList.get(i).pageNo == chapterIndex) {
                        bookmark.mFileIndex = i;
                        break;
                    }
                }
                bookmark.mParagraphIndex = chapterPages - 1;
                bookmark.mWordIndex = 0;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过章节链接地址定位bookmark
     *
     * @param bookHref
     * @param bookmark
     */
    public static void locateBookmarkByHref(String bookHref,
                                            WKBookmark bookmark) {
        if (bookHref != null && bookmark != null && fileList != null) {
            int size = fileList.size();
            for (int i = 0; i < size; i++) {
                DictFileInfoModel file = fileList.get(i);
                // Matches the entry name exactly. Because pages before the first chapter carry the
                // first chapter's href, that href resolves to the earliest of those pages.
                if (bookHref.equals(file.name)) {
                    try {
                        String[] refKeys = bookHref.split("-");
                        int chapterPages = 0;
                        if (refKeys != null && refKeys.length > 1) {
                            chapterPages = Integer.valueOf(refKeys[1]);
                            chapterPages = (chapterPages < 0 ? 0
                                    : chapterPages);
                        }

                        // A purchase entry opens at its start; otherwise the paragraph is the
                        // href's second part minus one, and the word index is left as it was. On a
                        // parse failure mFileIndex stays unchanged, and the search stops at the
                        // first match either way.
                        bookmark.mFileIndex = i;
                        if (file.path.endsWith("chapterbuypage.json")) {
                            bookmark.mParagraphIndex = 0;
                            bookmark.mWordIndex = 0;
                        } else {
                            bookmark.mParagraphIndex = chapterPages - 1;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    return;
                }
            }
        }
    }

}
