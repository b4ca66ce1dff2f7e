/*
 * Prepares a catalogued book for the reader and opens it. The catalog's per-chapter paid state
 * becomes a per-file readability mask. That mask, with the entity's pmCanReadWhole and publish
 * type, decides whether buy and recommend pages are shown and whether the book opens in probation
 * mode, cut off at a file and paragraph. These results are stored in BookEntityHelper before
 * buildFileList and createWKBook are called. doOpenBook does all of this on a background thread
 * and passes the book to ReaderController, while openBook does the same preparation synchronously
 * and returns the book.
 */
package reader.helper.openbookstrategy;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.bdreader.model.BookPublishType;
import com.baidu.bdreader.model.ContentChapter;
import com.baidu.bdreader.model.WKBook;
import com.baidu.bdreader.model.WKBookmark;
import com.baidu.bdreader.parser.CoverParser;
import com.baidu.bdreader.utils.FileUtil;

import component.thread.FunctionalThread;
import component.toolkit.utils.App;
import component.toolkit.utils.CloseUtils;
import component.toolkit.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import reader.bdjson.manager.ReaderController;
import reader.catalog.CatalogModel;
import reader.helper.BookEntityHelper;

import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.configuration.ConfigureCenter;

public class OpenBdJsonOnlineStrategy extends AbstractOpenBookOnlineStrategy{

    /**
     * Each field holds the value that doOpenBook's background task last computed and also passed
     * to BookEntityHelper.
     */
    private boolean copyRightExist=false;
    private boolean coverpageExist=false;
    private boolean recommandExist=false;
    private boolean chapterPageExist=false;

    @Override
    public boolean doOpenBook(final Context context, final BookEntity entity, final Bundle extras) {
        // The work is queued on a background thread and the method returns true at once, so true
        // does not mean the book opened; a failure inside is only logged, or openBook is skipped.
        FunctionalThread.getInstance()
                .plan(new Runnable() {
            @Override
            public void run() {
                ArrayList<Boolean> flags = null;
                // A fresh Bundle replaces null extras so the reader options below can always be
                // put.
                Bundle bundle = extras;
                if (bundle == null) {
                    bundle = new Bundle();
                }

                coverpageExist =loadCoverPage(entity);
                BookEntityHelper.setHasCoverPage(coverpageExist);
                copyRightExist=loadCopyright();
                BookEntityHelper.setHasCopyrightPage(copyRightExist);


                ArrayList<ContentChapter> list = getChapterList(entity);

                // Only novels with a non-empty catalog get a mask. A novel left with null flags is
                // never in probation, gets no buy page, and gets a recommend page only when
                // pmCanReadWhole is 1.
                if (BookPublishType.isNovel(entity.pmBookPublishType) && list != null && list.size() > 0) {
                    flags = buildPaymentMask(list, entity.pmBookPage, entity.pmBookFreePage);
                }
                BookEntityHelper.setChapterPaidFlags(flags);
                chapterPageExist=copyChapterBuyPage(context, entity, flags);
                BookEntityHelper.setShowBuyPage(chapterPageExist);
                recommandExist = copyRecommendPage(context,entity, flags);
                BookEntityHelper.setHasRecommendPage(recommandExist);
                BookEntityHelper.buildFileList(entity,list);

                WKBook book = null;
                try {
                    book = BookEntityHelper.createWKBook(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (book != null) {
                    // The ad type defaults to 0 when no value was ever stored; the other options
                    // are fixed for this strategy.
                    int addtype = SPUtils.getInstance("eldara_ad_config").getInt("read_ad_type", 0);
                    bundle.putInt("adAddType", addtype);
                    bundle.putInt("layoutType", 2);
                    bundle.putInt("layoutState", 1);
                    bundle.putInt("fileType", 0);
                    bundle.putInt("bookType", 1);
                    if (extras != null) {
                        bundle.putSerializable("gotoPage", (WKBookmark) extras.getSerializable("gotoPage"));
                    }

                    // pmParamFreePage is read as file-paragraph, both 1-based. For "3-5", with
                    // indexOfFirstPage() returning 2, mEndFileIndex becomes 3+2-1=4 and
                    // mEndParaIndex becomes 4; "3-0" clamps the paragraph to 0. An empty value
                    // turns probation off. A value without '-' keeps probation on and leaves the
                    // end indexes untouched. A non-numeric part is logged, and if only the
                    // paragraph fails, the file index is already set.
                    if(isProbation(entity, flags)){
                        book.mProbation = true;
                        String a =  entity.pmParamFreePage;
                        if(!TextUtils.isEmpty(a)){
                            try{
                                String[] sps = a.split("-");
                                if(sps != null && sps.length > 1){
                                    book.mEndFileIndex =Integer.valueOf(sps[0]) + BookEntityHelper.indexOfFirstPage() - 1;
                                    //转为从0开始的段落索引
                                    int uParaIndex = Integer.valueOf(sps[1])-1;
                                    book.mEndParaIndex = uParaIndex<0 ? 0 : uParaIndex;
                                }
                            }catch (NumberFormatException e){
                                e.printStackTrace();
                            }
                        }else {
                            book.mProbation = false;
                        }
                    }else{
                        book.mProbation = false;
                    }

                    // baseIndex is reset and the dictionary files from the list that buildFileList
                    // just built are applied before the book and bundle are handed over.
                    BookEntityHelper.baseIndex = 0;
                    ReaderController.getInstance().applyDictFiles(BookEntityHelper.getFileList());
                    ReaderController.getInstance().openBook(context, book, entity, bundle);
                }
            }
        })
                .onBackground().execute();

        return true;
    }

    /**
     * Casts pmCatalogModel to CatalogModel, so a null or different model throws; in doOpenBook
     * this happens on the background thread outside any catch.
     */
    public ArrayList<ContentChapter> getChapterList(BookEntity entity) {
        return ((CatalogModel) entity.pmCatalogModel).getBDReaderCatalogList(entity);
    }



    /**
     * Probation never applies when pmCanReadWhole is 1. For novels it applies when a mask exists
     * and some chapter is unpaid. For other books it applies only when pmCanReadWhole is exactly
     * 0, so other values give full reading.
     */
    private static boolean isProbation(BookEntity entity, ArrayList<Boolean> flags) {
        boolean isProbation = false;
        if (entity.pmCanReadWhole != 1) {
            if (BookPublishType.isNovel(entity.pmBookPublishType)) {
                // 如果书籍可以试读，就设成试读模式
                isProbation = flags != null && !BookEntityHelper.isAllChaptersPaid(entity);

            } else if (entity.pmCanReadWhole == 0) {
                isProbation = true;
            }
        }
        return isProbation;
    }

    public static WKBook openBook(Context context, BookEntity entity) {
        ArrayList<Boolean> flags = null;
        ArrayList<ContentChapter> list = ((CatalogModel) entity.pmCatalogModel)
                .getBDReaderCatalogList(entity);
        if (BookPublishType.isNovel(entity.pmBookPublishType) && list != null && list.size() > 0) {
            flags = buildPaymentMask(list, entity.pmBookPage, entity.pmBookFreePage);
        }
        BookEntityHelper.setChapterPaidFlags(flags);
        BookEntityHelper.setShowBuyPage(copyChapterBuyPage(context, entity, flags));
        BookEntityHelper.setHasRecommendPage(copyRecommendPage(context, entity, flags));
        BookEntityHelper.buildFileList(entity, list);

        WKBook book = null;
        try {
            book = BookEntityHelper.createWKBook(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (book != null) {
            if(isProbation(entity, flags)){
                book.mProbation = true;
                String a =  entity.pmParamFreePage;
                if(!TextUtils.isEmpty(a)){
                    try{
                        String[] sps = a.split("-");
                        if(sps != null && sps.length > 1){
                            book.mEndFileIndex =Integer.valueOf(sps[0]) + BookEntityHelper.indexOfFirstPage() - 1;
                            //转为从0开始的段落索引
                            int uParaIndex = Integer.valueOf(sps[1])-1;
                            book.mEndParaIndex = uParaIndex<0 ? 0 : uParaIndex;
                        }
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }else {
                    book.mProbation = false;
                }
            }else{
                book.mProbation = false;
            }

            BookEntityHelper.baseIndex = 0;
            ReaderController.getInstance().applyDictFiles(BookEntityHelper.getFileList());
        }
        return book;
    }

    /**
     * Reads the asset into one buffer sized by available() and decodes it as UTF-8, falling back
     * to the platform charset. Returns null when the asset cannot be opened or read.
     */
    private String readAssetText(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open(fileName);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            String text;
            try {
                text = new String(buffer, 0, buffer.length, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                text = new String(buffer, 0, buffer.length);
            }
            return text;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(in);
        }
        return null;
    }

    /**
     * True only when the entity has a cover image URL and the cover template is loaded, either
     * earlier or now from a non-empty bundled coverpage.json.
     */
    private boolean loadCoverPage(BookEntity entity) {
        boolean result = false;
        if(!TextUtils.isEmpty(entity.pmCoverImageUrl)){
            result = true;
            //只读本地，不尝试请求了
            if (!CoverParser.hasCoverTemplate()) {
                String str = readAssetText(App.getInstance().application, "coverpage.json");
                if (!TextUtils.isEmpty(str)) {
                    CoverParser.setCoverTemplate(str);
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    private boolean loadCopyright() {
        boolean result = true;
        if (!CoverParser.hasInfoTemplate()) {
            String originStr = readAssetText(App.getInstance().application, "copyright.json");
            if (!TextUtils.isEmpty(originStr)) {
                CoverParser.setInfoTemplate(originStr);
            } else {
                result = false;
            }

        }
        return result;
    }

    /**
     * The result and the file copy are independent. The buy page is reported only for
     * pmCanReadWhole 0, when the book is a non-novel or a novel with a mask and an unpaid chapter.
     * When chapterbuypage.json is absent it is copied in any case, and a copy failure forces
     * false. An existing file is left alone and the computed result is kept.
     */
    private static boolean copyChapterBuyPage(Context context, BookEntity entity, ArrayList<Boolean> flags) {
        boolean result = false;
        // 仅在未购买的试读模式下返回true
        if(entity.pmCanReadWhole == 0){
            if(BookPublishType.isNovel(entity.pmBookPublishType)){
                result = (flags != null && !BookEntityHelper.isAllChaptersPaid(entity));
            }else if(entity.pmCanReadWhole == 0){
                result = true;
            }
        }

        // The directory is keyed by book id and newest version, e.g. id 42 version 3 gives
        // bdefDirPath + "42_3".
        String filePath= ConfigureCenter.bdefDirPath+entity.pmBookId+"_"+entity.pmNewestVersion;
        String fileName= filePath+ File.separator+"chapterbuypage.json";
        if(!FileUtil.isFileExist(new File(filePath))) {
            FileUtil.makeDir(filePath);
        }
        if(!FileUtil.isFileExist(new File(fileName))) {
            AssetManager assetManager = context.getAssets();
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("chapterbuypage.json");
                out = new FileOutputStream(fileName);
                byte[] tmp = new byte[1024];
                int len;
                while ((len = in.read(tmp)) != -1) {
                    out.write(tmp, 0, len);
                }
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                CloseUtils.close(in);
                CloseUtils.close(out);
            }
        }

        return result;
    }

    /**
     * Reported when pmCanReadWhole is 1, or when a novel has a mask with all chapters paid; other
     * cases give false. recommendpage.json is copied under the same rules as in
     * copyChapterBuyPage.
     */
    private static boolean copyRecommendPage(Context context, BookEntity entity, ArrayList<Boolean> flags) {
        boolean result = false;
        if (entity.pmCanReadWhole == 1) {
            result = true;
        } else if (BookPublishType.isNovel(entity.pmBookPublishType)) {
            result = (flags != null && BookEntityHelper.isAllChaptersPaid(entity));
        } else if (entity.pmCanReadWhole == 1) {
            result = true;
        }


        String filePath= ConfigureCenter.bdefDirPath+entity.pmBookId+"_"+entity.pmNewestVersion;
        String fileName= filePath+ File.separator+"recommendpage.json";
        if(!FileUtil.isFileExist(new File(filePath))) {
            FileUtil.makeDir(filePath);
        }
        if(!FileUtil.isFileExist(new File(fileName))) {
            AssetManager assetManager = context.getAssets();
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("recommendpage.json");
                out = new FileOutputStream(fileName);
                byte[] tmp = new byte[1024];
                int len;
                while ((len = in.read(tmp)) != -1) {
                    out.write(tmp, 0, len);
                }
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                CloseUtils.close(in);
                CloseUtils.close(out);
            }
        }

        return result;
    }


    // 按文件索引生成每个文件是否可读（免费或已购买）的标记
    private static ArrayList<Boolean> buildPaymentMask(ArrayList<ContentChapter> list, int bookPages, int freePages) {
        // Returns null for an empty list. Each chapter covers files from its mFileIndex up to the
        // next chapter's, and the last runs to bookPages, inclusive only when past the free limit.
        // Chapters starting at or before freePages are all true; later ones take mHasPaid == 1.
        // E.g. chapters at 0, 3, 5 with bookPages 7 and freePages 3: five true flags, then three
        // flags for files 5–7 from the last chapter's paid state.
        ArrayList<Boolean> flags = null;
        if (list != null && list.size() > 0) {
            flags = new ArrayList<Boolean>();
            for (int i = 0; i < list.size(); i++) {
                int begin = list.get(i).mFileIndex;
                boolean last = false;
                int end;
                if (i == list.size() - 1) {
                    end = bookPages;
                    last = true;
                } else {
                    end = list.get(i + 1).mFileIndex;
                }
                if (begin <= freePages) {
                    for (int j = begin; j < end; j++) {
                        flags.add(true);
                    }
                } else {
                    boolean paid = (list.get(i).mHasPaid == 1);
                    if (last) {
                        for (int j = begin; j <= end; j++) {
                            flags.add(paid);
                        }
                    } else {
                        for (int j = begin; j < end; j++) {
                            flags.add(paid);
                        }
                    }
                }
            }
        }
        return flags;
    }

}
