/*
 * Connects a native layout and rendering engine to Android. It loads the native library, declares
 * the engine's native entry points, and holds the static callbacks that report layout results and
 * draw onto a WKGContext canvas. init must succeed before anything else runs, because it loads the
 * library, records the display density used to scale text, creates the shared EventDispatcher and
 * calls initNative. Most callbacks pack their positional arguments into a WKEvents parameter map
 * keyed by integer ids and dispatch it to registered EventHandlers; this covers generated files,
 * bound resource views, and selection or notation edits. Draw callbacks offset engine coordinates
 * by the context's left and top offsets, convert them to canvas pixels, and paint text, lines,
 * rectangles, rounded rectangles and ellipses with dash patterns chosen by line_style. Small
 * factories build model objects from plain values, and the font callbacks measure text through
 * FontProcess.
 */
package com.baidu.bdreader.jni;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.baidu.bdreader.event.EventDispatcher;
import com.baidu.bdreader.event.EventHandler;
import com.baidu.bdreader.font.FontProcess;
import com.baidu.bdreader.graphic.GraphicStyle;
import com.baidu.bdreader.model.WKBookmark;
import com.baidu.bdreader.model.WKEvents;
import com.baidu.bdreader.model.WKGContext;
import com.baidu.bdreader.model.WKIdeaInfo;
import com.baidu.bdreader.model.WKLayoutCoreSwap;
import com.baidu.bdreader.model.WKPosition;
import com.baidu.bdreader.utils.ColorUtil;
import com.baidu.bdreader.utils.DeviceUtils;
import com.baidu.bdreader.utils.FontUtil;
import com.baidu.bdreader.utils.LibLoadUtils;

import java.io.File;
import java.text.BreakIterator;
import java.util.Map;

/**
 * All members are static, so every engine shares one dispatcher, one application context, one
 * density factor and one text Paint, whatever engine id a callback receives.
 */
public class LayoutEngineNative {

    /**
     * 动态加载so
     * <p/>
     * 优先加载应用 files 目录下的 libWKGDI.so；若不存在或加载失败，再加载系统的 so；若仍失败，交由 LibLoadUtils 加载
     */
    private static boolean loadWKGDI(Context context) {
        // The app's private files directory is checked first, and only a library file present
        // there is tried with System.load, which needs the absolute path built here.
        File file = new File(context.getFilesDir(), LIBWKGDI_SO);
        boolean loaded = false;
        if (file.exists()) {
            try {
                System.load(file.getAbsolutePath());
                loaded = true;
            } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
                try {
                    System.loadLibrary("WKGDI");
                    loaded = true;
                } catch (UnsatisfiedLinkError unsatisfiedLinkError1) {
                } catch (ExceptionInInitializerError exceptionInInitializerError) {
                }
            } catch (ExceptionInInitializerError exceptionInInitializerError) {
            }
        } else {
            // With no bundled file, the library is resolved by name from the default library path,
            // and any failure is swallowed so the LibLoadUtils attempt can run.
            try {
                System.loadLibrary("WKGDI");
                loaded = true;
            } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            } catch (ExceptionInInitializerError exceptionInInitializerError) {
            }
        }
        // This is the last resort, reached only after every System call failed. Its boolean result
        // becomes this method's result, so init stops early and leaves initCompleted false when it
        // returns false.
        if (!loaded) {
            return LibLoadUtils.getInstance().loadLibrary(context, "WKGDI");
        }
        return true;
    }

    public static final String LIBWKGDI_SO = "libWKGDI.so";

    /**
     * Returns the boxed flag, which init sets to true only after the library has loaded and
     * initNative has returned.
     */
    public static Boolean getInitCompleted() {
        return initCompleted;
    }

    /**
     * After one success, every later call returns true without touching the library again; it only
     * gives back a context that free cleared. A null context or a failed load leaves initCompleted
     * false, so a later call retries from the start.
     */
    public static boolean init(Context context) {
        // The full setup repeats on every call until one pass completes. An exception thrown by
        // initNative also leaves the flag false, so the next call starts again from the null
        // check.
        if (!initCompleted) {
            if (null == context) {
                return initCompleted;
            }

            // The context is stored before the library is loaded, so it stays set even when
            // loading fails and init returns false.
            mApplicationContext = context;
            if (null == mApplicationContext) {
                return initCompleted;
            }

            // Display density becomes the factor the text callbacks multiply positions and font
            // sizes by. For example, density 2.0 turns a 16-unit font into a 32-pixel text size
            // and an x of 10 into pixel 20.
            scale = mApplicationContext.getResources().getDisplayMetrics().density;

            if (!loadWKGDI(mApplicationContext)) {
                return initCompleted;
            }

            // The dispatcher is created only after a successful load. Until then mEventDispatcher
            // is null, so addEventHandler and every dispatching callback except
            // onFinishSingleFileLayouting need init to have succeeded first.
            mEventDispatcher = new EventDispatcher();

            // initNative runs only once the library is loaded and the dispatcher exists, and
            // initCompleted is set only after it returns.
            initNative();
            initCompleted = true;
        } else if (mApplicationContext == null) {
            mApplicationContext = context;
        }
        return true;
    }

    //----------------------------------------------------事件----------------------------------------------------//
    private static EventDispatcher mEventDispatcher;

    /**
     * Precondition: init has succeeded, because the dispatcher this delegates to is created there.
     * Which dispatched events reach the handler is decided by EventDispatcher.addListener.
     */
    public static void addEventHandler(int id, EventHandler handler) {
        mEventDispatcher.addListener(id, handler);
    }

    //----------------------------------------------------常量----------------------------------------------------//
    /********************** 基本常量 **********************/
    public static Context mApplicationContext;

    public static final int LANGTYPE_CHI = 0;
    public static final int MAGNIFICATION = 100;
    private static final int MAX_FONTSIZE_CACHE = 2048;
    @SuppressWarnings("unused")
    private static final int DEFAULT_COLOR = 123456;
    private static int redColor = 16711680;
    private static int greenColor = 32768;
    private static int lastColor = redColor;
    /**
     * Stays 1.0 until init reads the display density. onDrawNTextInRect and
     * onDrawXReaderTextInRect multiply by it, while the shape callbacks convert through
     * DeviceUtils.dip2px instead.
     */
    private static float scale = 1.0f;
    /**
     * Boxed so that getInitCompleted can return it directly. Only init writes it, and free leaves
     * it untouched.
     */
    private static Boolean initCompleted = false;

    /********************** 资源类型 **********************/
    public static final String TYPE_EDIT_NOTATION = "edit_notation";
    /**
     * Kind tags: every dispatch in this class that uses one of these strings puts it under param
     * key 10170 of event 10110. Receivers of that single event id can read the key to tell which
     * view, edit or render step is being reported.
     */
    public static final String TYPE_BIND_SHARE_VIEW = "bind_share";
    public static final String TYPE_SAVE_NOTATION_INFO = "save_notation";
    public static final String TYPE_BIND_LINEMARK_POINT_VIEW = "bind_linemark_point";
    public static final String TYPE_EDIT_SELECTION = "edit_selection";
    public static final String TYPE_BIND_NOTATION_VIEW = "bind_notation";
    public static final String TYPE_BIND_RETRIEVAL_VIEW = "bind_retrieval";
    public static final String TYPE_FINISH_PAGE_RENDER = "finish_page_render";
    public static final String TYPE_RESOURCE_CODEBUTTON = "codebutton";
    public static final String TYPE_RESOURCE_IMAGE = "image";
    public static final String TYPE_RESOURCE_ANNOTATION = "annotation";
    public static final String TYPE_RESOURCE_FULLSCREEN = "fullscreen";
    public static final String TYPE_RESOURCE_BUTTON = "button";
    public static final String TYPE_RESOURCE_COVERPAGE = "coverpage";
    public static final String TYPE_RESOURCE_HREF = "href";
    public static final String TYPE_RESOURCE_GALLERY = "gallery";
    public static final String TYPE_RESOURCE_PAGETYPE = "pagetype";
    public static final String TYPE_RESOURCE_VIDEO = "video";
    public static final String TYPE_RESOURCE_AUDIO = "audio";
    public static final String TYPE_RESOURCE_XREADER_PAGETYPE = "xreaderpagetype";
    public static final String TYPE_FINISH_XREADER_PAGE_RENDER = "finish_xreader_page_render";
    public static final String TYPE_BEGIN_XREADER_PAGE_OBJECT_RENDER = "begin_xreader_page_object_render";
    public static final String TYPE_RESOURCE_XREADER_IMAGE = "xreaderimage";

    //----------------------------------------------------回调---------------------------------------------------//

    /*
    * 单个文件排版完成
    * */
    public static void onFinishSingleFileLayouting(int _engine_id, int _file_index, int _command_id, boolean _is_segment) {
        // Unlike the other callbacks, this one checks initCompleted and silently drops the event
        // when init has not succeeded.
        if (initCompleted) {
            mEventDispatcher.dispatch(10000, WKEvents.paramBuilder().add(10090, _engine_id).add(10160, _file_index)
                    .add(10210, _command_id).add(10220, _is_segment).build());
        }
    }

    /*
    * 生成LDF文件成功
    * */
    public static void onGeneratedLDFFile(int _engine_id, int _file_index, int _startOffset, int _endOffset, int _screen_index, String _output_filename, boolean _is_segment, int _total_page_count, int _seg_count, int _total_byte_count) {
        // A null output name sends no event at all. onGeneratedSDFFile, by contrast, reports its
        // failure case with its own event.
        if (_output_filename != null) {
            mEventDispatcher.dispatch(10050, WKEvents.paramBuilder().add(10090, _engine_id).add(10160, _file_index)
                    .add(10230, _startOffset).add(10240, _endOffset).add(10250, _is_segment)
                    .add(10260, _total_page_count).add(10270, _seg_count).add(10280, _total_byte_count)
                    .add(10210, _screen_index)
                    .add(10290, _output_filename).build());
        }
    }

    /*
    * 生成SDF文件
    * */
    public static void onGeneratedSDFFile(int _engine_id, int _file_index, int _startOffset, int _endOffset, int _screen_index,
                                          int _orientation, String _output_filename, boolean _is_segment, int _total_page_count, int _seg_count,
                                          int _total_byte_count, int _page_idx) {
        if (_output_filename == null) { // 生成失败了
            // The failure event 10122 carries only the engine id and file index, so handlers of it
            // cannot rely on offsets, counts or a file name being present.
            mEventDispatcher.dispatch(10122, WKEvents.paramBuilder().add(10090, _engine_id)
                    .add(10160, _file_index).build());
        } else {
            // Here the screen index goes under 10400, the orientation under 10210 and the name
            // under 10390. onGeneratedLDFFile instead puts its screen index under 10210 and its
            // name under 10290, so the two events need separate parsing.
            mEventDispatcher.dispatch(10140, WKEvents.paramBuilder().add(10090, _engine_id)
                    .add(10160, _file_index).add(10230, _startOffset)
                    .add(10240, _endOffset).add(10400, _screen_index).add(10250, _is_segment).add(10260, _total_page_count)
                    .add(10270, _seg_count).add(10280, _total_byte_count).add(10410, _page_idx)
                    .add(10210, _orientation).add(10390, _output_filename).build());
        }
    }

    /*
    * 绑定视图
    * */
    public static void onBindImageView(int _engine_id, int _screen_index, int _type, int _image_id, int _x, int _y, int _width, int _height, int page_idx, String uri) {
        // Both the resource type and the image id are sent, under 10160 and 10151. The page index
        // goes under 10490, while onBindCodeButtonView and onBindHrefView use 10370 for theirs.
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10020, _screen_index)
                .add(10160, _type).add(10151, _image_id).add(10120, _x).add(10130, _y)
                .add(10140, _width).add(10150, _height).add(10490, page_idx)
                .add(10170, TYPE_RESOURCE_IMAGE).add(10180, uri).build());
    }

    public static void onBindGalleryView(int _engine_id, int _screen_index, int _x, int _y, int _width, int _height, int _image_id, String uri) {
        // Same event and key layout as onBindImageView, except the image id goes under 10190 and
        // no type or page index is sent.
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10020, _screen_index)
                .add(10120, _x).add(10130, _y).add(10140, _width)
                .add(10150, _height).add(10190, _image_id)
                .add(10170, TYPE_RESOURCE_GALLERY).add(10180, uri).build());
    }

    public static void onBindAnnotationView(int _engine_id, int _screen_index, int _paintx, int _painty, int _width, int _image_id, int line_text_height, int line_height, String resource_uri, String resoure_type, String time_format) {
        // 按行高与文字高度之差的一半下移，使其垂直居中
        if ((line_height - line_text_height) / 2 >= 0) {
            // Example: a line_height of 30 and a line_text_height of 20 move y down by 5. When the
            // text is taller, integer division gives zero or a negative value, so y is left
            // unchanged.
            _painty += (line_height - line_text_height) / 2;
        }
        // The full line height is sent as the height, and the text height goes separately under
        // 10460. The resource type goes under 10470 and the uri under 10180.
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10020, _screen_index)
                .add(10120, _paintx).add(10130, _painty).add(10140, _width)
                .add(10150, line_height).add(10460, line_text_height)
                .add(10170, TYPE_RESOURCE_ANNOTATION).add(10470, resoure_type)
                .add(10180, resource_uri).build());
    }

    public static void onBindButtonView(int _engine_id, int _screen_index, int _type, int _x, int _y, int _width, int _height, String name) {
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10020, _screen_index)
                .add(10120, _x).add(10130, _y).add(10140, _width)
                .add(10150, _height).add(10160, _type)
                .add(10170, TYPE_RESOURCE_BUTTON).add(10180, name)
                .build());
    }

    /**
     * The outer area goes under 10140 and 10150 and the button's own size under 10330 and 10340.
     * Style and border width travel under 10350 and 10360.
     */
    public static void onBindCodeButtonView(int _engine_id, int _screen_index, int _type, int _x, int _y, int _width, int _height, int _button_width, int _button_height, int _style, int _border_line_width, int _page_idx, String name) {
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10020, _screen_index)
                .add(10120, _x).add(10130, _y).add(10140, _width)
                .add(10150, _height).add(10330, _button_width).add(10340, _button_height)
                .add(10350, _style).add(10360, _border_line_width)
                .add(10160, _type).add(10370, _page_idx)
                .add(10170, TYPE_RESOURCE_CODEBUTTON).add(10180, name)
                .build());
    }

    public static void onEditNotation(int engine_id, int page_index, int[][] rects, String draw_param, boolean delete_note, int rect_index, int _index) {
        // A null or empty draw_param becomes an empty string, so this event never carries null
        // under 10155. onBindNotationView passes its draw parameter through unchanged.
        String str = TextUtils.isEmpty(draw_param) ? "" : draw_param;
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, engine_id).add(10152, rects)
                .add(10020, page_index).add(10155, str).add(10153, delete_note)
                .add(10154, rect_index).add(10111, _index).add(10170, TYPE_EDIT_NOTATION)
                .build());
    }

    /**
     * bHasIdea uses the key 101591, the same key onBindLinemarkPoint uses for its idea flag and
     * onSaveNotationInfo uses for _valued.
     */
    public static void onBindNotationView(int _engine_id, int _page_index, int[][] _rects, int _note_count, String _draw_param, boolean bHasIdea) {
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10170, TYPE_BIND_NOTATION_VIEW)
                .add(10020, _page_index).add(10152, _rects).add(101591, bHasIdea)
                .add(10155, _draw_param).add(10111, _note_count).build());
    }

    /**
     * Only the engine id, the kind tag and the rectangles are sent; this kind carries no page
     * index.
     */
    public static void onBindShareView(int _engine_id, int[][] _rects) {
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10170, TYPE_BIND_SHARE_VIEW)
                .add(10152, _rects).build());
    }

    public static void onBindLinemarkPoint(int _engine_id, int[] _point, int page_index, int _y, int _height, int _index, boolean bHasIdea, String value) {
        // The point array goes under 10156. The value string goes under 10155, the key the
        // notation callbacks use for their draw parameter.
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10170, TYPE_BIND_LINEMARK_POINT_VIEW)
                .add(10156, _point).add(10020, page_index).add(10111, _index)
                .add(101591, bHasIdea).add(10155, value)
                .add(10130, _y).add(10150, _height).build());
    }

    public static void onEditSelection(int _engine_id, int _page_index, int[][] _rects, int _note_count, boolean _delete_note) {
        // The note count is sent under 10154, the key onEditNotation uses for rect_index.
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10170, TYPE_EDIT_SELECTION)
                .add(10020, _page_index).add(10152, _rects).add(10153, _delete_note)
                .add(10154, _note_count).build());
    }

    public static void onSplitWord(int _engine_id, int pageIndex, int width, int height, int xPosition, int canvasHeight, int touchedCentreLine, String str) {
        // Null or empty text does nothing, and no selection call is made.
        if (str != null && str.length() > 0) {
            // Word boundaries come from the default-locale word BreakIterator. Runs of spaces or
            // punctuation between words form their own segments, so touching a space selects that
            // space run.
            BreakIterator item = BreakIterator.getWordInstance();
            // The selection start defaults to xPosition, the offset of the string's first
            // character, and changes only when a segment contains the touch.
            int startOff = xPosition;
            if (item != null) {
                item.setText(str);
                String word = "";
                int start = item.first();
                for (int end = item.next();
                     end != BreakIterator.DONE;
                     start = end, end = item.next()) {
                    word = str.substring(start, end);
                    // tl is the touch offset relative to the string. For example, a
                    // touchedCentreLine of 107 and an xPosition of 100 give 7.
                    int tl = touchedCentreLine - xPosition;
                    // The segment [start, end) contains tl. For "hello world" at xPosition 100
                    // with tl 7, the segment "world" is [6, 11), so the selection becomes offsets
                    // 106 to 110, with the end inclusive.
                    if (start <= tl && end - 1 >= tl) {
                        // 选中触点所在的整个单词
                        startOff = xPosition + start;
                        // canvasHeight is reused as the inclusive end offset of the chosen word.
                        // If no segment contains the touch, it keeps the value the caller passed.
                        canvasHeight = xPosition + end - 1;
                        break;
                    }
                }
            }
            // The end passed is never below the start. If no word matched and canvasHeight is
            // below xPosition, both ends equal xPosition and a zero-length range is requested.
            LayoutEngineNative.engineStartSelectWithOffsetInfo(_engine_id, pageIndex, width, height, startOff, canvasHeight > startOff ? canvasHeight : startOff);
        }
    }

    public static void onSaveNotationInfo(int _engine_id, int _page_index, int[] _point, int _note_count, boolean _valued,
                                          String _draw_param, int[] _rects, boolean _highlight, boolean _lineMarkType) {
        // The rectangles go under 10157 here, not 10152 as in the bind callbacks. _lineMarkType
        // goes under 10159 and _highlight is not placed in the map.
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10170, TYPE_SAVE_NOTATION_INFO)
                .add(10157, _rects).add(10020, _page_index)
                .add(10159, _lineMarkType).add(10156, _point).add(10111, _note_count)
                .add(101591, _valued).add(10155, _draw_param).build());
    }

    public static void onBindHrefView(int _engine_id, int screen_index, int _type, int _x, int _y, int _width, int _height, int _page_idx, int target_page_sign, int target_location, int target_offset, String str) {
        // The link target is sent as three ints under 10111, 10112 and 10113, with the page index
        // under 10370 and the link string under 10180.
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10020, screen_index).add(10120, _x)
                .add(10130, _y).add(10140, _width).add(10150, _height)
                .add(10160, _type).add(10370, _page_idx).add(10111, target_page_sign)
                .add(10112, target_location).add(10113, target_offset)
                .add(10170, TYPE_RESOURCE_HREF).add(10180, str).build());
    }

    public static void onBindPageTypeState(int _engine_id, int _pagesign, int _position, int _type) {
        // The position goes under the page key 10020 and the page sign under 10500.
        // onBindXReaderPageTypeState uses the same layout with its own kind tag.
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10020, _position)
                .add(10170, TYPE_RESOURCE_PAGETYPE).add(10160, _type).add(10500, _pagesign).build());
    }

    public static void onBindFullViewState(int _engine_id, int _position, boolean _quanping) {
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10020, _position)
                .add(10170, TYPE_RESOURCE_FULLSCREEN).add(10380, _quanping).build());
    }

    public static void onBindCoverPage(int _engine_id, int _position, boolean _qiangzhiquanping, String str) {
        // The cover's flag goes under 10380, the same key onBindFullViewState uses for its flag;
        // only the kind tag and the added string under 10180 tell the two apart.
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10020, _position)
                .add(10180, str).add(10170, TYPE_RESOURCE_COVERPAGE).add(10380, _qiangzhiquanping).build());
    }

    /*
    * 缺失LDF文件
    * */
    public static void onNeedOtherLdfFile(int _engine_id, int _file_index) {
        // The file index goes under 10020 here, whereas onNeedOtherBookFile and
        // onNeedOtherBookFilePaging put it under 10160.
        mEventDispatcher.dispatch(10060, WKEvents.paramBuilder().add(10090, _engine_id).add(10020, _file_index).build());
    }

    /*
    * 需要其他书籍文件
    * */
    public static void onNeedOtherBookFile(int engine_id, int file_index) {
        mEventDispatcher.dispatch(10141, WKEvents.paramBuilder().add(10090, engine_id).add(10160, file_index).build());
    }

    /*
    * 分页时需要其他书籍文件
    * */
    public static void onNeedOtherBookFilePaging(int engine_id, int file_index) {
        // Differs from onNeedOtherBookFile only in its event id, 10142 instead of 10141.
        mEventDispatcher.dispatch(10142, WKEvents.paramBuilder().add(10090, engine_id).add(10160, file_index).build());
    }

    public static int[] getEpubImageRect(int enginePtr, String _file_fullpath, int left, int top) {
        return null;
    }

    public static String getEpubCssFile(int engine_id, String fdirname) {
        return "";
    }

    // 以逗号连接本地字体名
    public static String getLocalFontMap() {
        // An empty string is returned when FontUtil has no map or an empty one.
        String globalFontMap = "";
        Map fontMap = FontUtil.getFontMap();
        if (fontMap != null && fontMap.size() != 0) {
            // The order follows the map's key iteration. For example, keys "A" and "B" give "A,B",
            // with no separator before the first name or after the last.
            String[] fonts = (String[]) fontMap.keySet().toArray(new String[0]);
            int count = fonts.length;
            if (count == 0) {
                return globalFontMap;
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(fonts[0]);
                for (int i = 1; i < count; i++) {
                    sb.append(",").append(fonts[i]);
                }
                globalFontMap = sb.toString();
            }
        }

        return globalFontMap;
    }

    /*
    * NTextInRect 文字字元渲染
    * */
    private static float mDrawNTextInRectPaintSize;
    /**
     * Last arguments given to getDrawNTextInRectPaint. They are overwritten on every call; only
     * the Paint object itself is reused across calls.
     */
    private static boolean mDrawNTextInRectPaintBold;
    private static String mDrawNTextInRectPaintFamily = "";
    private static boolean mDrawNTextInRectPaintItalic;
    private static int mDrawNTextInRectPaintWidth;
    /**
     * One Paint shared by all text draw callbacks. It is created lazily and fully reconfigured on
     * each request, so a returned reference is only valid until the next text draw asks for it
     * again.
     */
    private static Paint mDrawNTextInRectPaint;
    private static int mDrawLayoutTextColor;
    private static int mDrawConvertTextColor;

    public static void onDrawNTextInRect(WKGContext context, int offsetX, int offsetY, int left, int top, int fontWidth, int fontHeight, int fontBaseline,
                                         String text, String fontName, int fontSize, boolean bold, boolean italic, boolean underline, int color) {
        // Font size and positions arrive in engine units and are multiplied by scale when drawn.
        // The baseline sits fontSize units below the top because y adds fontSize to offsetY.
        Paint fontPaint = getDrawNTextInRectPaint(fontName, fontSize * scale, bold, italic, underline, color, false);

        Canvas canvas = context.getCanvas();
        // The whole string is drawn in one call when a baseline is given, or when no spacing is
        // set and either the text is one character or fontHeight equals fontSize. Otherwise each
        // character is placed at a fixed step.
        if (fontBaseline != 0 || (fontWidth == 0 && (text.length() == 1 || fontHeight == fontSize))) {
            canvas.drawText(text, (context.getLeftOffset() + offsetX) * scale, (context.getTopOffset() + offsetY + fontSize) * scale, fontPaint);
        } else {
            // 逐字绘制，字间距为 fontWidth / 100 加上 fontHeight
            float space = fontWidth == 0 ? 0 : fontWidth;
            float width = fontHeight;
            float x = context.getLeftOffset() + offsetX;
            float y = context.getTopOffset() + offsetY + fontSize;
            // Example with a fontWidth of 250, a fontHeight of 16 and scale 2.0: the step is 2.5 +
            // 16 = 18.5 units, so successive characters start 37 pixels apart.
            float widthChar = space / 100;
            int charCount = text.length();
            for (int i = 0; i < charCount; i++) {
                // Draws the one-character range [i, i + 1) of text. x stays in engine units and is
                // scaled only at this call.
                canvas.drawText(text, i, i + 1, x * scale, y * scale, fontPaint);
                x += widthChar + width;
            }
        }
    }

    public static void onDrawNTextInRectOld(WKGContext context, int offsetX, int offsetY, int left, int top, int fontWidth, int fontHeight, int fontBaseline,
                                            String text, String fontName, int fontSize, boolean bold, boolean italic, boolean underline, int color) {
        // Unlike onDrawNTextInRect, this version either scales the whole canvas or converts every
        // value through DeviceUtils.dip2px; it never multiplies by scale itself.
        if (fontWidth == 0) {
            Canvas canvas = context.getCanvas();
            Paint fontPaint = getDrawNTextInRectPaint(fontName, fontSize, bold, italic, underline, color, false);
            // save and restore bracket the canvas scale, so later draws on the same canvas are not
            // affected by this scaling.
            canvas.save();
            canvas.scale(scale, scale);
            canvas.drawText(text, context.getLeftOffset() + offsetX, context.getTopOffset() + offsetY + fontSize, fontPaint);
            canvas.restore();
        } else {
            // convertToPx true makes the Paint's text size go through dip2px as well, matching the
            // converted positions below.
            Paint fontPaint = getDrawNTextInRectPaint(fontName, fontSize, bold, italic, underline, color, true);
            float space = fontWidth == 0 ? 0 : DeviceUtils.dip2px(mApplicationContext, fontWidth);
            float fFontSize = DeviceUtils.dip2px(mApplicationContext, fontSize);
            float x = DeviceUtils.dip2px(mApplicationContext, context.getLeftOffset() + offsetX);
            float y = DeviceUtils.dip2px(mApplicationContext, context.getTopOffset() + offsetY + fontSize);
            float widthChar = space / 100;
            int charCount = text.length();
            for (int i = 0; i < charCount; i++) {
                context.getCanvas().drawText(text, i, i + 1, x, y, fontPaint);
                // The step is dip2px(fontWidth) / 100 + dip2px(fontSize), so the advance is based
                // on the font size, whereas onDrawNTextInRect bases it on fontHeight.
                x += widthChar + fFontSize;
            }
        }
    }

    public static void onDrawRectWithImage(WKGContext context, int offsetX, int offsetY, int canvasWidth, int canvasHeight, int rectWidth, int lineWidth, int lineStyle, String uri) {
    }

    // line_style 2、4 为虚线样式，3 在下方额外绘制一条线
    public static void onDrawLine(WKGContext context, int left, int top, int width, int height, int color, int line_width, int line_style) {
        // A negative width combined with style 0 draws nothing. A negative width with a nonzero
        // style still continues.
        if (line_width < 0 && line_style == 0) {
            return;
        }
        try {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // width and height act as the second end point. Both are offset like left and top
            // before conversion, so the line runs from (left, top) to (width, height) rather than
            // spanning a size.
            int left1 = (int) DeviceUtils.dip2px(mApplicationContext, context.getLeftOffset() + left);
            int top1 = (int) DeviceUtils.dip2px(mApplicationContext, context.getTopOffset() + top);
            int left2 = (int) DeviceUtils.dip2px(mApplicationContext, context.getLeftOffset() + width);
            int top2 = (int) DeviceUtils.dip2px(mApplicationContext, context.getTopOffset() + height);
            paint.setColor(ColorUtil.getColor(mApplicationContext, color));
            paint.setStrokeWidth(DeviceUtils.dip2px(mApplicationContext, line_width));
            paint.setStyle(Paint.Style.STROKE);
            DashPathEffect lineEffects = null;
            // Dash styles apply only when both width and style are positive. Styles other than 2,
            // 3 and 4 draw a solid line.
            if (line_width > 0 && line_style > 0) {
                float fontScale = GraphicStyle.getFontScale(mApplicationContext);
                switch (line_style) {
                    case 2:
                        // The pattern is dash, gap, short dash, gap. With a font scale of 1.0 that
                        // is 14, 14, 2 and 14 pixels, repeating every 44 pixels and starting at
                        // phase 0.
                        int strokeLength_line_2 = (int) (fontScale * 14);
                        float[] linewidth_line_2 = {strokeLength_line_2, strokeLength_line_2, (int) (fontScale * 2), strokeLength_line_2};
                        lineEffects = new DashPathEffect(linewidth_line_2, 0);
                        break;
                    case 3:
                        // The extra solid line ends max(line_width, 4) + 4 below the converted
                        // second end point; a width of 2 gives 8. The normal line is still drawn
                        // afterwards with the same Paint.
                        int maxStrokeLength_line_3 = line_width > 4 ? line_width : 4;
                        int top3 = top2 + maxStrokeLength_line_3 + 4;
                        context.getCanvas().drawLine(left1, top1, left2, top3, paint);
                        break;
                    case 4:
                        // Equal dashes and gaps of 10 times the font scale, with phase 1.
                        int strokeLength_line_4 = (int) (fontScale * 10);
                        float[] linewidth_line_4 = {strokeLength_line_4, strokeLength_line_4};
                        lineEffects = new DashPathEffect(linewidth_line_4, 1);
                        break;
                }
            }
            if (lineEffects != null) {
                paint.setPathEffect(lineEffects);
            }

            context.getCanvas().drawLine(left1, top1, left2, top2, paint);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public static void onDrawRect(WKGContext context, int left, int top, int width, int height, int color, int line_width, int line_style) {
        if (line_width < 0 && line_style == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is converted the same way as the coordinates, so a line_width of 0
        // gives a zero-width stroke.
        paint.setStrokeWidth(DeviceUtils.dip2px(mApplicationContext, line_width));
        // The color is caught on its own, so when it fails the rectangle is still drawn with the
        // Paint's default color.
        try {
            paint.setColor(ColorUtil.getColor(mApplicationContext, color));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Unlike in onDrawLine, width and height here are sizes: right and bottom are the
        // converted left and top plus the converted width and height.
        int left1 = (int) DeviceUtils.dip2px(mApplicationContext, context.getLeftOffset() + left);
        int top1 = (int) DeviceUtils.dip2px(mApplicationContext, context.getTopOffset() + top);
        int width1 = (int) DeviceUtils.dip2px(mApplicationContext, width);
        int height1 = (int) DeviceUtils.dip2px(mApplicationContext, height);
        RectF rectF = new RectF();
        rectF.left = left1;
        rectF.top = top1;
        rectF.right = left1 + width1;
        rectF.bottom = top1 + height1;
        DashPathEffect lineEffects = null;
        // Only styles 2 and 4 add dashes here, both with phase 1. Style 3 and all other values
        // give a solid outline.
        if (line_width > 0 && line_style > 0) {
            switch (line_style) {
                case 2:
                    float fontScale = GraphicStyle.getFontScale(mApplicationContext);
                    int strokelength = (int) (fontScale * 14);
                    float[] linewidth = {strokelength, strokelength, (int) (fontScale * 2), strokelength};
                    lineEffects = new DashPathEffect(linewidth, 1);
                    break;
                case 4:
                    int strokeLength = (int) (GraphicStyle.getFontScale(mApplicationContext) * 10);
                    float[] linewidth1 = {strokeLength, strokeLength};
                    lineEffects = new DashPathEffect(linewidth1, 1);
                    break;
            }
        }
        if (lineEffects != null) {
            paint.setPathEffect(lineEffects);
        }

        // Zero corner radii make this a plain rectangle outline.
        context.getCanvas().drawRoundRect(rectF, 0, 0, paint);
    }

    public static void onFillRectWithColor(WKGContext context, int left, int top, int width, int height, int color, int line_width, int line_style, int fill_color) {
        if (line_width < 0 && line_style == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // 填充区域向内缩进（边框宽度 - 1）
        int strokeWidth = line_width - 1 < 0 ? 0 : line_width - 1;
        // The unconverted engine values are kept for the border pass, which needs the rectangle
        // without the inset.
        int borderLeft = left, borderTop = top, borderWidth = width, borderHeight = height;
        try {
            paint.setColor(ColorUtil.getColor(mApplicationContext, fill_color));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Example: a left of 10, a width of 100 and a line_width of 3 give a strokeWidth of 2, so
        // the fill spans 12 to 108 in engine units before conversion.
        left = (int) DeviceUtils.dip2px(mApplicationContext, left + strokeWidth + context.getLeftOffset());
        top = (int) DeviceUtils.dip2px(mApplicationContext, top + strokeWidth + context.getTopOffset());
        width = (int) DeviceUtils.dip2px(mApplicationContext, width - strokeWidth * 2);
        height = (int) DeviceUtils.dip2px(mApplicationContext, height - strokeWidth * 2);

        RectF rectF = new RectF();
        rectF.left = left;
        rectF.top = top;
        rectF.right = left + width;
        rectF.bottom = top + height;
        // The Paint keeps its default fill style, and the fill is drawn before the border, so the
        // outline lands on top of it.
        context.getCanvas().drawRoundRect(rectF, 0, 0, paint);

        // The border is drawn only when both width and style are positive. With style 0 the result
        // is a fill with no outline.
        if (!(line_width <= 0 || line_style <= 0)) {
            onDrawRect(context, borderLeft, borderTop, borderWidth, borderHeight, color, line_width, line_style);
        }
    }

    public static void onDrawRoundRect(WKGContext context, int left, int top, int width, int height, int color, int line_width, int line_style, int led_top, int led_bottom, int ted_left, int ted_right) {
        if (line_width < 0 && line_style == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The bounds are inset by line_width - 1 on each side, as in onFillRectWithColor, and
        // clamped at zero for widths below 1.
        int strokeWidth = line_width - 1 < 0 ? 0 : line_width - 1;
        left = (int) DeviceUtils.dip2px(mApplicationContext, left + strokeWidth + context.getLeftOffset());
        top = (int) DeviceUtils.dip2px(mApplicationContext, top + strokeWidth + context.getTopOffset());
        width = (int) DeviceUtils.dip2px(mApplicationContext, width - strokeWidth * 2);
        height = (int) DeviceUtils.dip2px(mApplicationContext, height - strokeWidth * 2);
        led_top = (int) DeviceUtils.dip2px(mApplicationContext, led_top);
        ted_left = (int) DeviceUtils.dip2px(mApplicationContext, ted_left);
        led_bottom = (int) DeviceUtils.dip2px(mApplicationContext, led_bottom);
        ted_right = (int) DeviceUtils.dip2px(mApplicationContext, ted_right);
        RectF rectF = new RectF();
        rectF.left = (float) left;
        rectF.top = (float) top;
        rectF.right = (float) (left + width);
        rectF.bottom = (float) (top + height);
        try {
            GradientDrawable gradientDrawable = new GradientDrawable();
            // GradientDrawable takes x and y radii for the top-left, top-right, bottom-right and
            // bottom-left corners, in that order, so led_top, ted_left, ted_right and led_bottom
            // land on those corners.
            gradientDrawable.setCornerRadii(new float[]{led_top, led_top, ted_left, ted_left, ted_right, ted_right, led_bottom, led_bottom});
            gradientDrawable.setBounds(left, top, left + width, top + height);
            // No stroke is set unless both width and style are positive. Style 4 is dashed, with
            // dash width and gap each 10 times the font scale, and every other positive style is
            // solid. The stroke width is line_width as received.
            if (line_width > 0 && line_style > 0) {
                switch (line_style) {
                    case 4:
                        int gap = (int) (10 * GraphicStyle.getFontScale(mApplicationContext));
                        gradientDrawable.setStroke(line_width, ColorUtil.getColor(mApplicationContext, color), gap, gap);
                        break;
                    default:
                        gradientDrawable.setStroke(line_width, ColorUtil.getColor(mApplicationContext, color));
                        break;
                }
            }
            gradientDrawable.draw(context.getCanvas());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same geometry, corner order and stroke rules as onDrawRoundRect, plus a solid fill color set
     * just before drawing. Fill and stroke therefore come from one drawable in a single draw.
     */
    public static void onFillRoundRectWithColor(WKGContext context, int left, int top, int width, int height, int color, int line_width, int line_style, int fill_color, int led_top, int led_bottom, int ted_left, int ted_right) {
        if (line_width < 0 && line_style == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int strokeWidth = line_width - 1 < 0 ? 0 : line_width - 1;
        left = (int) DeviceUtils.dip2px(mApplicationContext, left + strokeWidth + context.getLeftOffset());
        top = (int) DeviceUtils.dip2px(mApplicationContext, top + strokeWidth + context.getTopOffset());
        width = (int) DeviceUtils.dip2px(mApplicationContext, width - strokeWidth * 2);
        height = (int) DeviceUtils.dip2px(mApplicationContext, height - strokeWidth * 2);
        led_top = (int) DeviceUtils.dip2px(mApplicationContext, led_top);
        ted_left = (int) DeviceUtils.dip2px(mApplicationContext, ted_left);
        led_bottom = (int) DeviceUtils.dip2px(mApplicationContext, led_bottom);
        ted_right = (int) DeviceUtils.dip2px(mApplicationContext, ted_right);
        RectF rectF = new RectF();
        rectF.left = (float) left;
        rectF.top = (float) top;
        rectF.right = (float) (left + width);
        rectF.bottom = (float) (top + height);
        try {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadii(new float[]{led_top, led_top, ted_left, ted_left, ted_right, ted_right, led_bottom, led_bottom});
            gradientDrawable.setBounds(left, top, left + width, top + height);
            if (line_width > 0 && line_style > 0) {
                switch (line_style) {
                    case 4:
                        int gap = (int) (GraphicStyle.getFontScale(mApplicationContext) * 10);
                        gradientDrawable.setStroke(line_width, ColorUtil.getColor(mApplicationContext, color), gap, gap);
                        break;
                    default:
                        gradientDrawable.setStroke(line_width, ColorUtil.getColor(mApplicationContext, color));
                        break;
                }
            }
            gradientDrawable.setColor(ColorUtil.getColor(mApplicationContext, ColorUtil.getColor(mApplicationContext, fill_color)));
            gradientDrawable.draw(context.getCanvas());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onDrawRoundRectWithImage(WKGContext context, int left, int top, int width, int height, int line_width, int line_style, int radius, String uri, int led_top, int led_bottom, int ted_left, int ted_right) {
    }

    public static void onDrawEllipse(WKGContext context, int left, int top, int width, int height, int color, int line_width, int line_style) {
        try {
            // The whole body, including this early return, sits inside the try, so a failure while
            // resolving the color or converting coordinates skips the ellipse.
            if (line_width < 0 && line_style == 0) {
                return;
            }
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DeviceUtils.dip2px(mApplicationContext, line_width));
            paint.setColor(ColorUtil.getColor(mApplicationContext, color));
            DashPathEffect lineEffects = null;
            // The dash patterns match onDrawRect: style 2 gives dash, gap, short dash, gap and
            // style 4 gives even dashes, both with phase 1.
            if (line_width > 0 && line_style > 0) {
                switch (line_style) {
                    case 2:
                        float fontScale = GraphicStyle.getFontScale(mApplicationContext);
                        int strokelength = (int) (fontScale * 14);
                        float[] linewidth = {strokelength, strokelength, (int) (fontScale * 2), strokelength};
                        lineEffects = new DashPathEffect(linewidth, 1);
                        break;
                    case 4:
                        int strokeLength = (int) (GraphicStyle.getFontScale(mApplicationContext) * 10);
                        float[] linewidth1 = {strokeLength, strokeLength};
                        lineEffects = new DashPathEffect(linewidth1, 1);
                        break;
                }
            }
            if (lineEffects != null) {
                paint.setPathEffect(lineEffects);
            }
            left = (int) DeviceUtils.dip2px(mApplicationContext, context.getLeftOffset() + left);
            top = (int) DeviceUtils.dip2px(mApplicationContext, context.getTopOffset() + top);
            width = (int) DeviceUtils.dip2px(mApplicationContext, width);
            height = (int) DeviceUtils.dip2px(mApplicationContext, height);
            RectF rectF = new RectF();
            rectF.left = left;
            rectF.top = top;
            rectF.right = left + width;
            rectF.bottom = top + height;
            // The oval fills the converted rectangle, with width and height treated as sizes, not
            // end points.
            context.getCanvas().drawOval(rectF, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onFillEllipseWithColor(WKGContext context, int left, int top, int width, int height, int color, int line_width, int line_style, int fill_color) {
        if (line_width < 0 && line_style == 0) {
            return;
        }
        try {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // This nested catch lets the oval still be filled with the default color when the fill
            // color fails.
            try {
                paint.setColor(ColorUtil.getColor(mApplicationContext, fill_color));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Same inset as onFillRectWithColor. The border pass afterwards reuses onDrawEllipse
            // with the original values.
            int strokeWidth = line_width - 1 < 0 ? 0 : line_width - 1;
            int borderLeft = left, borderTop = top, borderWidth = width, borderHeight = height;
            left = (int) DeviceUtils.dip2px(mApplicationContext, left + strokeWidth + context.getLeftOffset());
            top = (int) DeviceUtils.dip2px(mApplicationContext, top + strokeWidth + context.getTopOffset());
            width = (int) DeviceUtils.dip2px(mApplicationContext, width - strokeWidth * 2);
            height = (int) DeviceUtils.dip2px(mApplicationContext, height - strokeWidth * 2);
            RectF rectF = new RectF();
            rectF.left = left;
            rectF.top = top;
            rectF.right = left + width;
            rectF.bottom = top + height;
            context.getCanvas().drawOval(rectF, paint);
            if (!(line_width <= 0 || line_style <= 0)) {
                onDrawEllipse(context, borderLeft, borderTop, borderWidth, borderHeight, color, line_width, line_style);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onDrawEllipseWithImage(WKGContext context, int left, int top, int width, int height, int line_width, int line_style, int img_id, String uri) {
    }

    public static void onBindVideoView(int _engine_id, int _screen_index, int _type, int _x, int _y, int _width, int _height, String uri, int _video_index) {
        // Same keys as onBindAudioView, plus the video index under 10555.
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10020, _screen_index)
                .add(10120, _x).add(10130, _y).add(10140, _width)
                .add(10150, _height).add(10160, _type)
                .add(10170, TYPE_RESOURCE_VIDEO).add(10180, uri)
                .add(10555, _video_index).build());
    }

    public static void onBindAudioView(int _engine_id, int _screen_index, int _type, int _x, int _y, int _width, int _height, String uri) {
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10020, _screen_index)
                .add(10120, _x).add(10130, _y).add(10140, _width)
                .add(10150, _height).add(10160, _type)
                .add(10170, TYPE_RESOURCE_AUDIO).add(10180, uri).build());
    }

    public static WKPosition onCreateWKPosition(int file_index, int para_index, int word_index) {
        // Plain constructor wrappers: each call returns a new object built from the given values.
        return new WKPosition(file_index, para_index, word_index);
    }

    public static WKBookmark onCreateWKBookmark(String book_uri, int file_index, int para_index, int word_index, String content) {
        return new WKBookmark(book_uri, file_index, para_index, word_index, content);
    }

    public static WKLayoutCoreSwap onCreateWKLayoutCoreSwap(int start_index, int end_index) {
        return new WKLayoutCoreSwap(start_index, end_index);
    }

    /**
     * Only the context is cleared. initCompleted stays true, so a later init call only restores the
     * context.
     */
    public static void free() {
        // The draw callbacks read mApplicationContext for color and size conversion, so after this
        // they receive null until init stores a context again.
        mApplicationContext = null;
    }

    public static WKIdeaInfo onCreateWKIdeaInfo(int screen_index, int[][] rects, int tag, boolean have_str, String select_string,
                                                int begin_file_index, int begin_para_index, int begin_word_index, int begin_char_index,
                                                int end_file_index, int end_para_index, int end_word_index, int end_char_index) {
        // Fields are copied one to one. The rects array reference is stored directly, so later
        // changes to that array show through the returned object.
        WKIdeaInfo info = new WKIdeaInfo();
        info._tag = tag;
        info._screen_index = screen_index;
        info._rects = rects;
        info._have_str = have_str;
        info._select_string = select_string;
        info._begin_file_index = begin_file_index;
        info._begin_para_index = begin_para_index;
        info._begin_word_index = begin_word_index;
        info._begin_char_index = begin_char_index;
        info._end_file_index = end_file_index;
        info._end_para_index = end_para_index;
        info._end_word_index = end_word_index;
        info._end_char_index = end_char_index;
        return info;
    }

    private static Paint getDrawNTextInRectPaint(String fontName, float fontSize, boolean bold, boolean italic,
                                                 boolean underline, int color, boolean convertToPx) {
        // The single shared Paint is created on first use, with anti-aliasing, dithering and
        // bitmap filtering switched on once.
        if (mDrawNTextInRectPaint == null) {
            mDrawNTextInRectPaint = new Paint();
            mDrawNTextInRectPaint.setAntiAlias(true);
            mDrawNTextInRectPaint.setDither(true);
            mDrawNTextInRectPaint.setFilterBitmap(true);
        }
        try {
            mDrawNTextInRectPaint.setColor(ColorUtil.getColor(mApplicationContext, color));
        } catch (NumberFormatException e) {
            // 颜色无法解析时沿用上一次的颜色
        }
        // Every attribute is reset on each call, so a bold, italic or underlined run cannot leak
        // into the next one. The color is the only value that can carry over, when parsing fails.
        mDrawNTextInRectPaint.setUnderlineText(underline);
        mDrawNTextInRectPaintBold = bold;
        mDrawNTextInRectPaintItalic = italic;
        mDrawNTextInRectPaintFamily = fontName;
        mDrawNTextInRectPaintSize = fontSize;
        // convertToPx sends the size through dip2px. Callers that have already multiplied by scale
        // pass false to avoid converting twice.
        if (convertToPx) {
            mDrawNTextInRectPaint.setTextSize(DeviceUtils.dip2px(mApplicationContext, fontSize));
        } else {
            mDrawNTextInRectPaint.setTextSize(fontSize);
        }
        if (italic) {
            // A negative skew slants glyphs to the right as a synthetic italic. The typeface
            // itself is looked up by name through FontUtil.
            mDrawNTextInRectPaint.setTextSkewX(-0.35f);
        } else {
            mDrawNTextInRectPaint.setTextSkewX(0.0f);
        }
        mDrawNTextInRectPaint.setFakeBoldText(bold);
        mDrawNTextInRectPaint.setTypeface(FontUtil.getTypeface(fontName));
        return mDrawNTextInRectPaint;
    }

    public static void onDealBlankPageRender(int _engine_id, int _screen_index) {
        // Event 10170 carries only the engine id and the screen index.
        mEventDispatcher.dispatch(10170, WKEvents.paramBuilder().add(10090, _engine_id).add(10020, _screen_index).build());
    }

    // 字体样式：0 常规，1 粗体，2 斜体，3 粗斜体
    public static int[] onGetGlyphInfo(int engine_id, String text, String fontName, boolean bold, boolean italic) {
        // Measurement always uses size 30, so the returned metrics are for that fixed size
        // whatever size the text is later drawn at.
        int style = 0;
        if (bold && italic) {
            style = 3;
        } else if (bold) {
            style = 1;
        } else if (italic) {
            style = 2;
        }
        return FontProcess.getGlyphInfo(fontName, style, 30, text).getMetrics();
    }

    public static int onGetFontHeight(int engine_id, String text, String fontName, boolean bold, boolean italic) {
        int style = 0;
        if (bold && italic) {
            style = 3;
        } else if (bold) {
            style = 1;
        } else if (italic) {
            style = 2;
        }
        // The height comes from the extra value of the same glyph lookup that onGetGlyphInfo uses,
        // with the same style mapping and size.
        return FontProcess.getGlyphInfo(fontName, style, 30, text).getExtra();
    }

    public static int onGetFontWidth(int engine_id, String text, String fontName, boolean bold, boolean italic) {
        int style = 0;
        if (bold && italic) {
            style = 3;
        } else if (bold) {
            style = 1;
        } else if (italic) {
            style = 2;
        }
        // The width comes from a separate FontProcess measurement, also at size 30.
        return FontProcess.measureWidthWithFont(fontName, style, 30, text);
    }

    public static void onGeneratedRetrievalInfo(int _engine_id, int[][] _rects, String _content) {
        // Retrieval info uses its own keys, 10550 and 10551, instead of the 10152 rectangle key
        // used by the bind callbacks.
        mEventDispatcher.dispatch(10202, WKEvents.paramBuilder().add(10090, _engine_id).add(10550, _rects)
                .add(10551, _content).build());
    }

    public static void onBindRetrievalView(int _engine_id, int _page_index, int[][] _rects) {
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10170, TYPE_BIND_RETRIEVAL_VIEW)
                .add(10020, _page_index).add(10152, _rects).build());
    }

    public static void onFinishPageRender(int _engine_id, int _page_index, int _result) {
        // _result goes under 10552 alongside the page index.
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10170, TYPE_FINISH_PAGE_RENDER)
                .add(10552, _result).add(10020, _page_index).build());
    }

    // 坐标、间距和字号均以 1/100 为单位传入
    public static void onDrawXReaderTextInRect(WKGContext context, int offsetX, int offsetY, int left, int top, int fontWidth, int fontHeight, int fontBaseline,
                                               String text, String fontName, int fontSize, boolean bold, boolean italic, boolean underline, int color) {
        // Example: an offsetX of 1050 and a fontSize of 1600 become an x of 10.5 and a font size
        // of 16 before scaling.
        float x = 1.0f * offsetX / 100;
        float y = 1.0f * offsetY / 100;
        float space = 1.0f * fontWidth / 100;
        float size = 1.0f * fontSize / 100;
        int charCount = text.length();
        Paint fontPaint = getDrawNTextInRectPaint(fontName, size * scale, bold, italic, underline, color, false);
        Canvas canvas = context.getCanvas();
        // Per-character placement is used only when spacing is nonzero and there is more than one
        // character; otherwise the string is drawn in one call.
        if (space != 0 && charCount > 1) {
            float drawX = (context.getLeftOffset() + x) * scale;
            float drawY = (context.getTopOffset() + y + size) * scale;
            float lastCharWidth = 0;
            for (int i = 0; i < charCount; i++) {
                // Each character starts after the previous character's measured width plus scale ×
                // space, and the first character also gets the spacing because lastCharWidth
                // starts at 0. With scale 2, space 2 and x 10 at zero offset, the first character
                // sits at 24; if it measures 15 pixels, the second sits at 43.
                drawX = scale * space + (lastCharWidth + drawX);
                String ch = text.substring(i, i + 1);
                canvas.drawText(ch, drawX, drawY, fontPaint);
                // Measured with the already scaled Paint, so the width is in pixels and is not
                // multiplied by scale again.
                lastCharWidth = fontPaint.measureText(ch);
            }
        } else {
            canvas.drawText(text, (context.getLeftOffset() + x) * scale, (context.getTopOffset() + y + size) * scale, fontPaint);
        }
    }

    public static void onBindXReaderPageTypeState(int _engine_id, int _pagesign, int _position, int _type) {
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10020, _position)
                .add(10170, TYPE_RESOURCE_XREADER_PAGETYPE).add(10160, _type).add(10500, _pagesign).build());
    }

    public static void onBindXReaderImageView(int _engine_id, int _screen_index, int _image_left, int _image_top, int _image_width, int _image_height,
                                              int _x, int _y, int _z_order, int _width, int _height, int _image_id, boolean _visible) {
        // The image source rectangle goes under 10491 to 10494. Its placement, z order and
        // visibility go under 10120, 10130, 10495, 10140, 10150 and 10496.
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10020, _screen_index)
                .add(10491, _image_width).add(10492, _image_height).add(10493, _image_left).add(10494, _image_top)
                .add(10120, _x).add(10130, _y).add(10495, _z_order).add(10140, _width).add(10150, _height)
                .add(10170, TYPE_RESOURCE_XREADER_IMAGE).add(10151, _image_id).add(10496, _visible).build());
    }

    public static void onBeginXReaderPageObjectRender(int _engine_id, int _page_index, int _object_count) {
        // The begin and finish events share their keys and differ only in the kind tag; the object
        // count goes under 10497.
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10170, TYPE_BEGIN_XREADER_PAGE_OBJECT_RENDER)
                .add(10497, _object_count).add(10020, _page_index).build());
    }

    public static void onFinishXReaderPageRender(int _engine_id, int _page_index, int _object_count) {
        mEventDispatcher.dispatch(10110, WKEvents.paramBuilder().add(10090, _engine_id).add(10170, TYPE_FINISH_XREADER_PAGE_RENDER)
                .add(10497, _object_count).add(10020, _page_index).build());
    }

    /**
     * 创建排版引擎
     */
    public static native int createLayoutEngine(int _font_type, boolean _default_style, int _language_type, int _lcd, int _vlayout,
                                                int _baseline_align, int _softhyphen, int _linegap_factor, float _lineheight_factor,
                                                int _fontsize, int _white_space, int _text_align_last, int _text_indent, int _text_justify,
                                                int _ldf_lineheight_factor, boolean _layout_option,
                                                String _publisher, String _detail, String _add, String _website, int _width, int _height);

    /**
     * Until a library providing these natives has been loaded, for example by init, calling any of
     * them throws UnsatisfiedLinkError. Most take an int engine argument of the same type that
     * createLayoutEngine, createRetrievalEngine and createXReaderEngine return.
     */
    public static native void engineSetGeneralStyle(int engine_id, String style);

    public static native void engineSetDefineStyle(int engine_id, String style);

    public static native void engineForceLdfOutput(int engine_id);

    public static native void engineSetFileCount(int engine_id, int file_count);

    /*
    * 重新初始化引擎
    */
    public static native void engineReInit(int engine_id);

    public static native void engineSetThemeStyle(int engine_id, String path_prefix, int textcolor, int himtextcolor, int bg, int navi, int navitxt);

    public static native boolean engineStartRendering(int engine_id, int widthAdjust, WKGContext context, int target_page_id, int scrollmode);

    public static native boolean engineStartOtherRendering(int engine_id, int widthAdjust, WKGContext context, int target_page_id, int scrollmode);

    public static native boolean engineStartTextRendering(int engine, int widthAdjust, WKGContext context, int yPos, int xPos);

    public static native boolean engineStartTextTrigger(int engine, int widthAdjust);

    public static native void engineStartLayoutingWithFileIndex(int engine, String file_fullpath, int file_index, int segmentIndex, boolean book_idx, int total_length, int drainBufferSuquence);

    public static native void engineStartPagingWithFileIndex(int engine, String file_fullpath, int file_index, int segmentIndex, boolean book_idx, int total_length, int drainBufferSuquence);

    public static native void engineCancelAllTask(int engine);

    public static native int createRetrievalEngine(int retrieval_engine);

    public static native void engineAddPageNotationsFromDB(int engine, int file_index, int startOffset, int endOffset, int[] note_sequence, int[] notes, boolean[] delFlag);

    public static native String engineGetAnnotationDrawParam(int engine);

    /*
    * 获取页面的书签信息
    * */
    public static native WKBookmark engineGetBookmarkWithPageIndex(int engine, String annotation, int progress_method);

    public static native void engineChangeSelectTail(int engine, int offset, int pointX, int pointY);

    public static native void engineChangeHasCustomStr(int engine, boolean hasCustomStr, int pointX, int pointY);

    public static native void engineFinishAllFilesLayouting(int engine);

    public static native void engineReSetWidthHeight(int layoutEngine, int render_width, int render_height);

    public static native int[] getPageFrame(int engine, int pageIndex);

    public static native WKPosition engineGetEndPositionWithPageIndex(int engine, int value);

    public static native void engineDeleteNote(int engine, int value, int invert);

    public static native String engineGetSelectionContent(int engine);

    public static native String engineGetPageLDF(int engine, int value);

    public static native boolean engineDrawRetrieval(int engine, int pageIndex, int left, int top, int width, int height, int screen_width, int screen_height);

    public static native void engineStartRetrieval(int engine, String _content, int _options, String dirname);

    public static native void engineChangeNoteTail(int engine, int offset, int pointX, int pointY);

    public static native void engineReInitRetrieval(int engine);

    public static native void engineEndSelect(int engine, int value);

    public static native void engineEndNote(int engine, int value, boolean high_light);

    public static native void engineStartSelectWithPoint(int engine, int selectStartOrEnd, int pointX, int pointY, boolean drawOnlyModify);

    public static native void initBookDetailInfo(int layout_engine, String publiser, String bookName);

    public static native String engineGetPageContent(int engine, int value);

    public static native WKIdeaInfo engineGetIdeaInfo(int engine, int value, int[] rects, int note_count);

    public static native void engineCancelRetrieval(int engine);

    public static native void engineStartNoteWithPoint(int engine, int selectStartOrEnd, int pointX, int pointY, int mode);

    /**
     * Called by init once the library has loaded and the dispatcher exists, and before
     * initCompleted is set.
     */
    public static native void initNative();

    public static native void freeLayoutEngine(int engine);

    public static native WKPosition engineGetPositionWithPageIndex(int engine, int value);

    public static native WKLayoutCoreSwap engineReadLDFCacheFile(int engine, String file_fullpath, int page_index);

    public static native WKLayoutCoreSwap engineReadLDFCacheFileForSpecialVector(int engine, String file_fullpath, int page_index, boolean special);

    public static native WKBookmark
    engineGetXReaderBookmarkWithPageIndex(int engine, String layoutRectInfos, int begin, int end);

    public static native boolean engineScreenInXReaderLDFSwap(int engine, int page_id);

    public static native void engineStartXReaderSelectWithPoint(int engine, int x, int y, int touchPoint, boolean point2rect);

    public static native boolean engineStartXReaderRendering(int engine, int bgColor, WKGContext canvas);

    public static native boolean engineStartXReaderTextRendering(int engine, int bgColor, WKGContext canvas);

    public static native boolean engineStartXReaderOtherRendering(int engine, int bgColor, WKGContext canvas);

    public static native boolean engineStartXReaderTextTrigger(int engine, int bgColor);

    public static native String[] engineGetXReaderPageFontList(int engine);

    public static native WKLayoutCoreSwap engineReadXReaderCacheFile(int engine, String file_fullpath, int page_index);

    public static native void engineCancelXReaderAllTask(int engine);

    public static native void engineReInitXReader(int engine);

    public static native int createXReaderEngine(int _font_type, int _dpi);

    public static native void engineEndXReaderSelect(int engine, int xReaderTextLayoutRectsInfoPtr);

    public static native String engineGetXReaderSelectionContent(int engine);

    public static native void engineChangeXReaderNoteHead(int engine, int offsetInCharPageView, int x, int y);

    public static native void engineChangeXReaderNoteTail(int engine, int offsetInCharPageView, int x, int y);

    public static native void engineSetCssStyle(int engine, String css_style);

    public static native boolean engineScreenInLDFSwap(int engine, int page_id);

    public static native void engineChangeSelectHead(int engine, int offset, int x, int y);

    public static native void engineChangeXReaderSelectTail(int engine, int offset, int x, int y);

    public static native void engineStartLayoutingWithBookmark(int engine, String file_fullpath, int file_index, int para_index,
                                                               int word_index, int char_index, int segmentIndex, boolean book_idx,
                                                               int total_length, int drainBufferSuquence);

    public static native boolean engineStartShareRendering(int engineNative, WKGContext canvas, int layoutWidth, int start);

    public static native void engineStartRenderingNote(int engineNative, int toIndex);

    /**
     * onSplitWord calls this with the chosen word's start offset and its inclusive end offset,
     * where the end is never below the start.
     */
    public static native void engineStartSelectWithOffsetInfo(int engineNative, int pageIndex, int width, int height, int startOffset, int endOffset);

    public static native boolean engineLightEngineDrawPage(int engineNative, WKGContext canvas, int width, int height);

    public static native void engineStartViewportRendering(int engineNative, int pageIndex, WKGContext canvas, boolean color, int maxOffset, int startoffset, int endoffset, int left, int bottom, int right, int top, int index);

    public static native void engineStartXReaderNoteWithPoint(int engineNative, int start_x, int start_y, int end_x, int end_y);

    public static native int engineGetShareImageHeight(int engineNative);

    public static native void engineCreateNoteFromSelect(int engineNative, int page_index, boolean high_light);

    public static native int engineGetPageLineCount(int engineNative, int startOffset);

    public static native void engineChangeXReaderSelectHead(int engine, int offset, int x, int y);

    public static native int engineGetPageIndexWithPosition(int engineNative, int width, int height, int value);

    public static native int engineGetPageEndFileIndex(int engineNative, int startOffset);

    public static native int engineGetLdfPageHeight(int engineNative, int fileIndex);

    public static native int engineGetPageFileIndex(int enginePager, int value);

    public static native int[] engineGetXReaderPageRectInfo(int engineNative, int charIndex);
}
