/*
 * Loads a book's catalog from the server and turns its chapters into paragraphs and lines for
 * voice reading, one numbered JSON file at a time. fetchBook stores the parsed Book in
 * BookController. loadChapter then works out which files a chapter spans and walks them in order
 * on the IO thread, downloading a missing file and resuming through onChapterDownloaded or
 * onChapterDownloadFailed. Progress is kept in downloadRecorderMap under the key albumId_jsonIndex
 * of the file each chapter waits on, changed only while holding the BookUtil class lock. Finished
 * chapters are announced with event 43 and failures with event 56.
 */
package business.voice.controller.voicecontrol.util;

import android.text.TextUtils;

import business.interfaces.BusinessTransfer;
import business.interfaces.IActionInterface;
import business.voice.controller.voicecontrol.BookController;
import business.voice.controller.voicecontrol.model.Book;
import business.voice.controller.voicecontrol.model.Chapter;
import business.voice.controller.voicecontrol.model.DownloadRecorder;
import business.voice.controller.voicecontrol.model.FreeInfo;
import business.voice.controller.voicecontrol.model.Line;
import business.voice.controller.voicecontrol.model.Paragraph;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import component.event.Event;
import component.event.EventDispatcher;
import component.net.NetHelper;
import component.net.callback.NetWorkCallback;
import component.thread.FunctionalThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import reader.bdjson.model.BDJsonContentPreLoadModel;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;

import uniform.custom.utils.YdProToastUtils;
import uniform.ydcustom.configuration.ConfigureCenter;

public class BookUtil {
    /**
     * Relative path that the base API's buildUrl turns into the book-detail request URL.
     */
    private static String bookUrl= "/nabookpro/book?";
    /**
     * Pending chapter loads, keyed by albumId + "_" + index of the file each load waits on. Each
     * recorder holds albumId, docId, token, chapter, that file index and the last file index as A
     * to F. A key is removed when its list empties.
     */
    private static Map<String,List<DownloadRecorder<String,String,String,Chapter,Integer,Integer>>> downloadRecorderMap=new ConcurrentHashMap<>();
    /**
     * Requests the book detail with the common params plus doc_id set to albumId; an empty albumId
     * sends nothing. A failure while building the request, in the network call or while parsing
     * publishes event 56 with code 1. A response without a data object is ignored without any
     * event.
     */
    public static void fetchBook(final String albumId){
        if(!TextUtils.isEmpty(albumId)){
            try {
                IBaseProApi baseProApi= (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
                Map<String,String> paramMap=baseProApi.getCommonParamsMap();
                String url=baseProApi.buildUrl(bookUrl);
                paramMap.put("doc_id",albumId);
                NetHelper.getInstance()
                        .newPostRequest()
                        .setUrl(url)
                        .setParams(paramMap)
                        .build()
                        .enqueue(new NetWorkCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                // The response body arrives as the raw JSON string.
                                parseBookResponse((String) o);
                            }

                            public void parseBookResponse(String result) {
                                // Passes the result to the base callback before parsing it here.
                                super.onSuccess(result);
                                try {
                                    JSONObject bookJsonObj = JSON.parseObject(result);
                                    JSONObject dataJsonObj = bookJsonObj.getJSONObject("data");
                                    if(dataJsonObj != null){
                                        // Top-level fields of data map onto Book. The bdjson block
                                        // supplies the per-page paragraph counts, the chapter
                                        // catalog and the optional free-reading info.
                                        Book book = JSON.parseObject(dataJsonObj.toJSONString(), Book.class);
                                        JSONObject bdjsonObj = dataJsonObj.getJSONObject("bdjson");
                                        // bdjson must hold para_of_page and catalogs arrays; a
                                        // missing one throws and lands in the catch that publishes
                                        // event 56.
                                        List<Integer> p_nums = JSONArray.parseArray(bdjsonObj.getJSONArray("para_of_page").toJSONString(), Integer.class);
                                        book.setParagraphNum(p_nums);
                                        List<Chapter> chapters = JSONArray.parseArray(bdjsonObj.getJSONArray("catalogs").toJSONString(), Chapter.class);
                                        JSONObject bdfreeInfoObj = bdjsonObj.getJSONObject("freeInfo");
                                        if(bdfreeInfoObj != null){
                                            book.setFreeInfo(JSONObject.parseObject(bdfreeInfoObj.toJSONString(), FreeInfo.class));
                                        }
                                        book.setChapters(chapters);
                                        // Chapters are set last, so the Book handed to
                                        // BookController is complete.
                                        BookController.getInstance().setBook(book);
                                    }
                                }catch (Exception e){
                                    EventDispatcher.getInstance().publish(new Event(56,new Object[]{1}));
                                }
                            }
                            @Override
                            public void onFail(Exception e) {
                                EventDispatcher.getInstance().publish(new Event(56,new Object[]{1}));
                            }
                        });
            } catch (Exception e){
                EventDispatcher.getInstance().publish(new Event(56,new Object[]{1}));
            }
        }
    }

    /**
     * Positions are strings of the form href-paragraph, e.g. "3-12". The server position picks the
     * current chapter. The locally saved position, fetched asynchronously, is applied as the exact
     * reading point only when it falls in that same chapter; a local position in another chapter
     * is ignored.
     */
    public static void restoreReadPosition(final Book book, final String serverPosition){
        if(book==null){
            YdProToastUtils.show("资源加载出错");
            return;
        }
        final String[] arr= serverPosition.split("-");
        if(arr.length<2){
            YdProToastUtils.show("服务器异常,请稍后重试");
            return;
        }
        final List<Chapter> chapters=book.getChapters();
        // Binary search across the whole chapter list.
        final Chapter serverChapter=findChapterByPosition(arr,0,chapters.size()-1,chapters);
        BusinessTransfer.$().getAction().getReadPosition(book.getBookId(), new IActionInterface.OnGetReadPositionCallback() {
            @Override
            public void onReadPosition(String readPosition) {
                    // The server chapter is set before the local position is checked, so it
                    // applies even when nothing is saved locally.
                    book.setCurrentChapter(serverChapter);
                if(TextUtils.isEmpty(readPosition)){
                    return;
                }
                String[] arrLocal=readPosition.split("-");
                Chapter localChapter=findChapterByPosition(arrLocal,0,chapters.size()-1,chapters);
                // Reference comparison works because both lookups return elements of the same
                // chapters list.
                if(localChapter==serverChapter){
                    //如果本地章节和服务器章节同一章，设置本地朗读位置
                    BookController.getInstance().setBookSource(readPosition);
                }
            }
        });
    }

    /**
     * Binary search over chapters ordered by their start (hrefOnFile, graphPositionOnFile) for the
     * last chapter starting at or before the position in arr. Example: chapters start at (1,1),
     * (3,5), (3,20), (6,1) and arr is {"3","12"}. mid is 1, (3,12) is not before (3,5), and the
     * next start (3,20) lies after it, so chapter 1 is returned. A position before the first
     * chapter returns chapters.get(start), because moving left needs mid>start.
     */
    public static Chapter findChapterByPosition(String[] arr, int start, int end, List<Chapter> chapters){
        Chapter chapter;
        int href=1;
        int p_index=1;
        // Any unparseable number, or a missing second part, resolves to position 1-1, since the
        // catch resets href and p_index keeps its initial 1.
        try {
            href=Integer.parseInt(arr[0]);
            p_index=Integer.parseInt(arr[1]);
        }catch (Exception e){
            href=1;
        }
        int mid=computeMiddleIndex(start,end);
        chapter=chapters.get(mid);
        int middleHref=chapter.getHrefOnFile();
        // mid>start keeps the search from moving left of the range's first chapter.
        if(mid>start && href<middleHref){
            //要找的href在中点href的左侧
            chapter=findChapterByPosition(arr,start,mid-1,chapters);
        }else if(mid>start && href==middleHref && p_index<chapter.getGraphPositionOnFile()){
            //href相同，p_index较小
            chapter=findChapterByPosition(arr,start,mid-1,chapters);
        }else {
            //位置不在中点章节之前，判断是否已到下一章节
            if(mid!=chapters.size()-1){
                // The position is at or after the mid chapter's start. It belongs to mid unless it
                // reaches the next chapter's start, in which case the search continues right of
                // mid. The last chapter has no successor, so it owns everything from its start on.
                Chapter nextChapter=chapters.get(mid+1);
                int nextHrefOnFile=nextChapter.getHrefOnFile();
                if(href<nextHrefOnFile){
                    //href仍在当前章节中
                }else if(href==nextHrefOnFile){
                    //需要判断p_index了
                    if(p_index<nextChapter.getGraphPositionOnFile()){
                        //p_index小于下一章节的起始p_index了，说明还在当前章节
                    }else {
                        chapter=findChapterByPosition(arr,mid+1,end,chapters);
                    }
                }else {
                    chapter=findChapterByPosition(arr,mid+1,end,chapters);
                }
            }
        }
        return chapter;
    }

    /**
     * Midpoint taken as an offset from start, which avoids overflowing start+end; start 2 and end
     * 5 give 3, rounding down.
     */
    private static int computeMiddleIndex(int start, int end) {
        return (end-start)/2+start;
    }

    /**
     * A LOADED chapter is re-announced at once with event 43, and a LOADING one is left alone, so
     * repeated calls do not start a second load. Otherwise it computes the inclusive range
     * start..end of file indexes the chapter spans. It then registers a recorder under the start
     * file and dispatches the first step.
     */
    public static void loadChapter(String albumId, String docId, String token, Chapter chapter){
        if(chapter.getState()== Chapter.ChapterState.LOADED){
            EventDispatcher.getInstance().publish(new Event(43,chapter));
        }else if(chapter.getState()!= Chapter.ChapterState.LOADING){
            Book book=BookController.getInstance().getBook();
            List<Chapter> chapters=book.getChapters();
            int start=chapter.getJsonIndex();
            int end;
            int index=chapters.indexOf(chapter);
            // The last chapter runs through the book's final file, so end becomes jsonNum (start +
            // (jsonNum - start)). A jsonNum of 0 is reported with event 47 instead.
            if(index==chapters.size()-1){
                //最后一章
                int bookJsonNum=book.getJsonNum();
                if(bookJsonNum==0){
                    EventDispatcher.getInstance().publish(new Event(47,"服务器资源异常"));
                    return;
                }
                int count=bookJsonNum-start;
                end=start+count;
            }else {
                //不是最后一章
                Chapter chapterNext=chapters.get(index+1);
                // end starts at the file where the next chapter begins. Example: current chapter
                // at file 4, next at file 6 paragraph 1 gives end 5, since file 6 holds nothing of
                // this chapter. Next at file 6 paragraph 8 keeps end 6, because paragraphs 1 to 7
                // of file 6 still belong here. When both chapters share one file (end==start), end
                // is kept.
                end=chapterNext.getJsonIndex();
                int nextParagraphIndex=chapterNext.getParagraphIndex();
                if(book.chapterCanLoader(chapterNext)){
                    if(end==start){
                    }else {
                        if(nextParagraphIndex==1){
                            //如果下一章的第一个段落是第一个，说明end没有衍生出对当前jsonIndex的占用
                            end--;
                        }
                    }
                }else {
                    //下一章节无法加载时，当前章节只加载到其前一个json
                    end--;
                    // When the next chapter cannot be loaded, the shared file is dropped, and the
                    // clamp keeps at least the start file in the range.
                    if(end<start){
                        end=start;
                    }
                }
            }
            // The state change and registration happen under the class lock so they do not
            // interleave with the download callbacks using the same map. Another chapter starting
            // in the same file appends to the same list.
            synchronized (BookUtil.class){
                chapter.setState(Chapter.ChapterState.LOADING);
                final String key=albumId+"_"+start;
                List<DownloadRecorder<String,String,String,Chapter,Integer,Integer>> list=downloadRecorderMap.get(key);
                if(list==null){
                    list=new ArrayList<>();
                }
                list.add(new DownloadRecorder<String,String,String,Chapter,Integer,Integer>(albumId,docId,token,chapter,start,end));
                downloadRecorderMap.put(key,list);
            }
            dispatchChapterLoad(albumId,docId,token,chapter,start,end);
        }
    }

    /**
     * data is an Object[] whose element 1 is the file index and element 2 the albumId. Every load
     * waiting on that file is dispatched again and the key is dropped. Cast or index errors are
     * printed and ignored.
     */
    public static void onChapterDownloaded(Object data){
        try {
            if(data!=null){
                Object[] array= (Object[]) data;
                int jsonIndex= (int) array[1];
                String keyHit=(String) array[2]+"_"+jsonIndex;
                synchronized (BookUtil.class){
                    List<DownloadRecorder<String,String,String,Chapter,Integer,Integer>> downloadRecorders=downloadRecorderMap.get(keyHit);
                    if(downloadRecorders!=null){
                        for(DownloadRecorder<String,String,String,Chapter,Integer,Integer> downloadRecorder:downloadRecorders){
                            // The recorder's A to F are replayed as albumId, docId, token,
                            // chapter, file index and last file index.
                            dispatchChapterLoad(downloadRecorder.getA(),downloadRecorder.getB(),downloadRecorder.getC(),downloadRecorder.getD(),downloadRecorder.getE(),downloadRecorder.getF());
                        }
                        downloadRecorders.clear();
                        downloadRecorderMap.remove(keyHit);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same data layout as onChapterDownloaded. Every chapter waiting on the failed file
     * is marked FAIL. Event 56 with code 3 is published only for the chapter BookController
     * currently reads, so other chapters fail without an event.
     */
    public static void onChapterDownloadFailed(Object data){
        try {
            if(data!=null){
                Object[] array= (Object[]) data;
                int jsonIndex= (int) array[1];
                String keyHit=(String) array[2]+"_"+jsonIndex;
                synchronized (BookUtil.class){
                    List<DownloadRecorder<String,String,String,Chapter,Integer,Integer>> downloadRecorders=downloadRecorderMap.get(keyHit);
                    if(downloadRecorders!=null){
                        for(DownloadRecorder downloadRecorder:downloadRecorders){
                            //资源加载异常
                            Chapter chapter= (Chapter) downloadRecorder.getD();
                            chapter.setState(Chapter.ChapterState.FAIL);
                            if(downloadRecorder.getD()==BookController.getInstance().getCurrentChapter()){
                                EventDispatcher.getInstance().publish(new Event(56,new Object[]{3}));
                            }
                        }
                        downloadRecorders.clear();
                        downloadRecorderMap.remove(keyHit);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One step of a chapter load, run on the IO thread: jsonIndex is the next file to read and end
     * is the last. Past the end, the chapter's recorder is removed, the chapter is marked LOADED,
     * its length totalled and event 43 published. Otherwise the file is parsed if it exists, which
     * chains to the next index. If it does not, its download is requested, and the load waits for
     * a download callback.
     */
    private static void dispatchChapterLoad(String albumId, String docId, String token,final Chapter chapter, int jsonIndex, int end){
        final int start=jsonIndex;
        final int finalEnd=end;
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                if(start>finalEnd){
                    synchronized (BookUtil.class){
                        final String key=albumId+"_"+start;
                        List<DownloadRecorder<String,String,String,Chapter,Integer,Integer>> list=downloadRecorderMap.get(key);
                        if(list!=null){
                            Iterator<DownloadRecorder<String, String, String, Chapter, Integer, Integer>> iterator = list.iterator();
                            while (iterator.hasNext()){
                                DownloadRecorder downloadRecorder = iterator.next();
                                // Only this chapter's recorder is removed; other chapters under
                                // the same key keep waiting.
                                if (chapter == downloadRecorder.getD()) {
                                    chapter.setState(Chapter.ChapterState.LOADED);
                                    iterator.remove();
                                    break;
                                }
                            }
                            if(list.isEmpty()){
                                downloadRecorderMap.remove(key);
                            }
                        }
                        // Set again after the loop, so the chapter ends LOADED even when its
                        // recorder was already gone.
                        chapter.setState(Chapter.ChapterState.LOADED);
                    }
                    //章节加载完成
                    chapter.sumLength();
                    EventDispatcher.getInstance().publish(new Event(43,chapter));
                }else {
                    final String pathFolder = albumId + "_" + docId;
                    // Files live at bdefDirPath/albumId_docId/<index>.json, the same path
                    // JsonFileUtil reads.
                    final String path = ConfigureCenter.bdefDirPath + pathFolder + File.separator + start + ".json";
                    File file = new File(path);
                    if (file.exists()) {
                        processChapterJson(albumId,docId,token,start, chapter, start, finalEnd);
                    } else {
                        BDJsonContentPreLoadModel.getInstance().downloadChapter(albumId, docId, start, path);
                    }
                }
            }
        }).onIO().execute();
    }


    /**
     * Decrypts one file and takes from its "c" array the paragraphs that belong to this chapter.
     * It then moves the chapter's recorder from key start to start+1 and dispatches the next file.
     * Empty or invalid content marks the chapter FAIL and publishes event 56 with code 2, albumId,
     * docId, the index and the chapter.
     */
    private static void processChapterJson(final String albumId, String docId, String token,int jsonIndex, Chapter chapter, int start, int end) {
        String content=JsonFileUtil.decryptChapterContent(albumId,docId,""+jsonIndex,chapter.getHref(),token);
        if(TextUtils.isEmpty(content)){
            //加载章节失败
            chapter.setState(Chapter.ChapterState.FAIL);
            EventDispatcher.getInstance().publish(new Event(56,new Object[]{
                    2,
                    albumId,
                    docId,
                    jsonIndex,
                    chapter
            }));
        }else{
            JSONObject parseObject = JSON.parseObject(content);
            JSONArray chapterArray = parseObject.getJSONArray("c");
            int startP_index=0;
            int endP_index=0;
            // In the chapter's first file, paragraphs already held are cleared so a reload does
            // not duplicate them, and reading begins at the 1-based paragraphIndex. In later files
            // it begins at slot 0.
            if(chapter.getJsonIndex()==start){
                if(chapter.getParagraphs()!=null){
                    chapter.getParagraphs().clear();
                }
                startP_index=chapter.getParagraphIndex()-1;
            }
            final List<Chapter> chapters=BookController.getInstance().getBook().getChapters();
            int index=chapters.indexOf(chapter);
            // The chapter reads to the end of the file unless the next chapter starts in this same
            // file. Example: the next chapter starts here at paragraph 8, giving endP_index 7, so
            // slots 0 to 6 (paragraphs 1 to 7) are taken.
            if(index==chapters.size()-1){
                endP_index=chapterArray.size();
            }else {
                Chapter chapterNext=chapters.get(index+1);
                if(chapterNext.getJsonIndex()>start){
                    //说明该jsonIndex只占有当前章节一个章节对象
                    endP_index=chapterArray.size();
                }else {
                    endP_index=chapterNext.getParagraphIndex()-1;
                }
            }
            parseParagraphs(jsonIndex,chapterArray,chapter,startP_index,endP_index);
            // Moving the recorder keeps the map pointing at the file the chapter waits on next, so
            // a download callback for start+1 can resume it.
            int jsonNext=start+1;
            String keyNext=albumId+"_"+jsonNext;
            synchronized (BookUtil.class){
                List<DownloadRecorder<String,String,String,Chapter,Integer,Integer>> downloadRecorders=downloadRecorderMap.get(keyNext);
                if(downloadRecorders==null){
                    downloadRecorders=new ArrayList<>();
                }
                List<DownloadRecorder<String,String,String,Chapter,Integer,Integer>> current=downloadRecorderMap.get(albumId+"_"+start);
                if(current!=null){
                    Iterator<DownloadRecorder<String,String,String,Chapter,Integer,Integer>> iterator=current.iterator();
                    while (iterator.hasNext()){
                        if(iterator.next().getD()==chapter){
                            iterator.remove();
                            break;
                        }
                    }
                    if(current.isEmpty()){
                        downloadRecorderMap.remove(albumId+"_"+start);
                    }
                }
                // The chapter stays LOADING until dispatchChapterLoad passes end.
                chapter.setState(Chapter.ChapterState.LOADING);
                downloadRecorders.add(new DownloadRecorder<>(albumId,docId,token,chapter,jsonNext,end));
                downloadRecorderMap.put(keyNext,downloadRecorders);
            }
            dispatchChapterLoad(albumId,docId,token,chapter,jsonNext,end);
        }
    }

    /**
     * Builds one Paragraph per array slot in [startIndex, endIndex), positioned
     * jsonIndex-(slot+1); slot 0 in file 5 is "5-1". The "t" field picks the type: p is text, h* a
     * heading, and sdiv* a separator holding one empty CODE or OTHER line at offset 0. Any other
     * type is added with no type set and no lines.
     */
    private static void parseParagraphs(int jsonIndex, JSONArray chapterArray,Chapter chapter, int startIndex, int endIndex) {
        //段落位置从1开始计数，数组下标从0开始
        List<Paragraph> chapterParagraphs=new ArrayList<>();
        for(int i=startIndex;i<endIndex;i++){
            JSONObject paragraphObj= (JSONObject) chapterArray.get(i);
            String basePosition=jsonIndex+"-"+(i+1);
            //获取数据，不对数据进行处理，只包装成Paragraph和Line中对应的字段
            Paragraph paragraph=new Paragraph();
            paragraph.setPosition(basePosition);
            String type=paragraphObj.getString("t");
            if(type.equals("p")){
                //文本段落
                paragraph.setType(Paragraph.ChapterType.P);
                parseParagraphContent(paragraphObj,basePosition,paragraph);
            }else if(type.startsWith("h")){
                //标题
                paragraph.setType(Paragraph.ChapterType.H);
                parseParagraphContent(paragraphObj,basePosition,paragraph);
            }else if(type.startsWith("sdiv")){
                //分隔符段落
                paragraph.setType(Paragraph.ChapterType.SDIV);
                Line line;
                String datatype=paragraphObj.getString("datatype");
                if("code".equals(datatype)){
                    //代码段落
                    line=Line.LineType.CODE.createLine("");
                }else {
                    line=Line.LineType.OTHER.createLine("");
                }
                line.setPosition(basePosition+"-0");
                paragraph.addLine(line);
                paragraph.setWordCount(line.getLength());
            }
            chapterParagraphs.add(paragraph);
        }
        chapter.addParagraphs(chapterParagraphs);
    }

    /**
     * Turns a paragraph's "c" into Lines. Each line's position is basePosition-offset, where
     * offset is the running sum of getPositionCount over earlier lines; a first line counting 12
     * makes the second "5-3-12". The word count is the sum of line lengths. A plain string is
     * split into sentences as TEXT lines. An array holds inline items mapped by "t" and, for obj,
     * by "datatype".
     */
    private static void parseParagraphContent(JSONObject paragraphObj, String basePosition, Paragraph paragraph) {
        try {
            Line tempLine=null;
            Object obj=paragraphObj.get("c");
            int totalCount=0;
            int wordCount=0;
            if(obj instanceof String){
                String text= (String) obj;
                List<String> sentences=splitText(text);
                String[] sentencesArray =sentences.toArray(new String[sentences.size()]);
                for(String sentence:sentencesArray){
                    tempLine=Line.LineType.TEXT.createLine(sentence);
                    tempLine.setPosition(basePosition+"-"+totalCount);
                    paragraph.addLine(tempLine);
                    totalCount+=tempLine.getPositionCount();
                    wordCount+=tempLine.getLength();
                }
            }else if(obj instanceof JSONArray){
                JSONArray objArray= (JSONArray) obj;
                for(int pos=0;pos<objArray.size();pos++){
                    tempLine=null;
                    JSONObject sentence= objArray.getJSONObject(pos);
                    String t=sentence.getString("t");
                    if(t.equals("span")){
                        String c=sentence.getString("c");
                        // Empty spans produce no line and do not advance the offset.
                        if(TextUtils.isEmpty(c)){
                            continue;
                        }
                        tempLine=Line.LineType.SPAN.createLine(c);
                    }else if(t.equals("br")){
                        tempLine=Line.LineType.BR.createLine("");
                    }else if(t.equals("img")){
                        tempLine=Line.LineType.IMG.createLine("");
                    }else if(t.equals("obj")){
                        String datatype=sentence.getString("datatype");
                        if((datatype.equals("img-note")||datatype.equals("img-text"))){
                            tempLine=Line.LineType.OBJ_IMG_NOTE.createLine("");
                        }else if(datatype.equals("imgaes")){
                            tempLine=Line.LineType.OBJ_IMAGES.createLine("");
                        }else if(datatype.equals("page")){
                            JSONArray pageOriData=sentence.getJSONArray("oriData");
                            // Page and textbox objects expand into several lines placed here
                            // directly; continue skips the single-line handling below.
                            List<Line> pageLines=Line.LineType.OBJ_PAGE.createLines(pageOriData);
                            for(Line line:pageLines){
                                line.setPosition(basePosition+"-"+totalCount);
                                paragraph.addLine(line);
                                totalCount+=line.getPositionCount();
                                wordCount+=line.getLength();
                            }
                            continue;
                        }else if(datatype.equals("textbox")){
                            Object dataObj=sentence.get("data");
                            if(dataObj instanceof JSONArray){
                                JSONArray textboxOriData=(JSONArray)dataObj;
                                List<Line> textboxLines=Line.LineType.OBJ_TEXT_BOX.createLines(textboxOriData);
                                for(Line line:textboxLines){
                                    line.setPosition(basePosition+"-"+totalCount);
                                    paragraph.addLine(line);
                                    totalCount+=line.getPositionCount();
                                    wordCount+=line.getLength();
                                }
                            }
                            continue;
                        }else if(datatype.equals("annotation")){
                            tempLine=Line.LineType.OBJ_ANNOTATION.createLine("");
                        }else if(datatype.equals("note")){
                            tempLine=Line.LineType.OBJ_NOTE.createLine("");
                        }
                    }else {
                        tempLine=Line.LineType.OTHER.createLine("");
                    }
                    // An obj with an unrecognised datatype leaves tempLine null and adds nothing.
                    if(tempLine!=null){
                        tempLine.setPosition(basePosition+"-"+totalCount);
                        paragraph.addLine(tempLine);
                        totalCount+=tempLine.getPositionCount();
                        wordCount+=tempLine.getLength();
                    }
                }
            }
            paragraph.setWordCount(wordCount);
        }catch (Exception e){
            // A parse error is printed and swallowed; lines added so far stay, and the word count
            // is not set.
            e.printStackTrace();
        }
    }

    private static List<String> splitText(String result) {
        List<String> sentences=new ArrayList<>();
        splitSentence(result,0,sentences);
        return sentences;
    }

    /**
     * Recursively cuts text into sentences from start, appending each to sentences. Outside quotes
     * a sentence ends at 。 ? ？ ! ！ ; or ；. The first quote mark opens a quoted part. A terminator
     * inside it cuts only when a quote mark follows it directly, and that quote is included.
     * Example: A"B!"C; yields A"B!" then C;.
     */
    private static void splitSentence(String result, int start, List<String> sentences) {
        //start为本次搜索的起始点
        if(start<result.length()){
            try {
                //引号仅支持成对出现，引号中的句号等符号仅支持在结尾处
                int i=start;
                boolean flagContinue=false;
                int flagPosition=-1;
                boolean quoteFlag=false;
                String word;
                while (i<result.length()){
                    word=result.charAt(i)+"";
                    if(word.equals("\"")|| word.equals("“") || word.equals("”")){
                        if(!quoteFlag){
                            quoteFlag=true;
                            flagContinue=true;
                            i++;
                            continue;
                        }
                        // A closing quote just before the final character takes that character
                        // along, so no lone trailing character becomes its own sentence.
                        if((i+1)==result.length()-1){
                            //若是最后一个字
                            flagPosition=(i+1);
                            break;
                        }
                        flagPosition=i;
                        break;
                    }else if(word.equals("。") || word.equals("?") || word.equals("？") || word.equals("!") || word.equals("！") || word.equals(";") || word.equals("；")){
                        if(!quoteFlag){
                            //引号之外
                            flagPosition=i;
                            break;
                        }
                        // Inside quotes, the cut is sought one character past the terminator; near
                        // the end of the text it extends to the last character.
                        flagPosition=(i+1);
                        if(flagPosition==result.length()-1){
                            //若是最后一个字
                            break;
                        }
                        if(flagPosition==result.length()-2){
                            //若是倒数第二个字
                            flagPosition+=1;
                            break;
                        }
                        if(flagPosition>=result.length()){
                            flagPosition=result.length()-1;
                            break;
                        }
                        String endWithQuote=result.substring(flagPosition,flagPosition+1);
                        if(endWithQuote.equals("\"")){
                            break;
                        }
                        if(endWithQuote.equals("”")){
                            break;
                        }
                        // When no quote follows, the terminator does not cut yet. flagPosition
                        // falls back to it and becomes the cut only if the scan runs out.
                        flagPosition-=1;
                        flagContinue=true;
                        i++;
                        continue;
                    }
                    i++;
                }
                //遍历到末尾仍未找到需要继续切分的位置
                if(i>=result.length() && !flagContinue){
                    sentences.add(result.substring(start));
                    return;
                }

                // A quote that opened but never closed, with no terminator after it, leaves
                // flagPosition at -1, so the rest of the text is taken.
                if(flagPosition==-1){
                    flagPosition=result.length()-1;
                }
                if(flagPosition==result.length()-1){
                    sentences.add(result.substring(start));
                }else {
                    sentences.add(result.substring(start,flagPosition+1));
                }
                splitSentence(result,flagPosition+1,sentences);
            } catch (Exception e) {
                // The list is shared by every call, so a failure at any depth replaces everything
                // collected with the whole text as one sentence.
                sentences.clear();
                sentences.add(result);
                e.printStackTrace();
            }
        }
    }
}
