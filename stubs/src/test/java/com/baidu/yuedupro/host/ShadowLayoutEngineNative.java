package com.baidu.yuedupro.host;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.bdreader.helper.ReaderConfigHelper;
import com.baidu.bdreader.jni.LayoutEngineNative;
import com.baidu.bdreader.model.WKBookmark;
import com.baidu.bdreader.model.WKGContext;
import com.baidu.bdreader.model.WKLayoutCoreSwap;
import com.baidu.bdreader.model.WKPosition;
import com.baidu.bdreader.utils.FontUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in (host side) for the reader's native layout engine {@code libWKGDI}, which the app loads behind
 * {@link LayoutEngineNative} and which is not available. A plain engine: it pages the bdjson chapter text it is
 * given, draws lines of text on the canvas through LayoutEngineNative's own drawing callback, answers positions,
 * bookmarks and file indexes of pages, and reports page types (5 recommend, 6 buy/trial end) and the cover.
 *
 * <p>The app creates one engine per job (LayoutEngineInterface): type 1 pages a chapter and reports the page
 * ranges as SDF ({@code onGeneratedSDFFile}); type 2 lays chapters out from a page start, asking for the next file
 * ({@code onNeedOtherBookFile}) until it has pageInLdf pages, and reports them as LDF ({@code onGeneratedLDFFile},
 * this engine's own JSON: per page its position range, file, type and lines); type 3 draws pages of the LDFs it is
 * given and asks for the pages it lacks or is near the end of ({@code onNeedOtherLdfFile}). Sizes arrive in pixels with the density, the engine works in dp as
 * the drawing callbacks expect. Paragraphs are the elements of the bdjson root "c", a position is (file,
 * paragraph, character offset); pages break greedily by line, so laying out again from a page start gives the
 * same pages as paging did.
 *
 * <p>Trial limit: with probation, text stops after paragraph endPara of file endFile; cut text is replaced by one
 * trial-end page of type 6, and a later file gives only that page. The draw engine asks for more pages only past
 * pages that are not the end (last file, trial end).
 *
 * <p>Register it in robolectric.properties: {@code shadows=...,com.baidu.yuedupro.host.ShadowLayoutEngineNative}.
 */
@Implements(LayoutEngineNative.class)
public class ShadowLayoutEngineNative {

    private static final int TYPE_BUY = 6;
    private static final int TYPE_RECOMMEND = 5;
    private static final int COVER = 1;
    /** Body text size in dp at 100 %. */
    private static final int BASE_FONT_SIZE = 18;

    private static final AtomicInteger nextHandle = new AtomicInteger(1);
    private static final Map<Integer, Engine> engines = new ConcurrentHashMap<>();

    /** The library "loads": the engine is this class. */
    @Implementation
    protected static boolean loadWKGDI(Context context) {
        return true;
    }

    @Implementation
    protected static void initNative() {
    }

    @Implementation
    protected static int createLayoutEngine(int layoutId, boolean isDay, int screenWidth, int screenHeight,
                                            int layoutWidth, int layoutHeight, int offsetX, int offsetY, float density,
                                            int leftHold, int topHold, int rightHold, int bottomHold, int pageInLdf,
                                            int layoutIndex, boolean flag, String glyph, String titleGlyph,
                                            String inscribedGlyph, String url, int engineType, int token) {
        float d = density > 0 ? density : 1f;
        Engine engine = new Engine();
        engine.left = offsetX / d;
        engine.top = offsetY / d;
        engine.width = layoutWidth / d;
        engine.height = layoutHeight / d;
        engine.pageInLdf = pageInLdf;
        int handle = nextHandle.getAndIncrement();
        engines.put(handle, engine);
        return handle;
    }

    /** Body font, size, line height, paragraph spacing and kerning in percent (0 = the engine's default). */
    @Implementation
    protected static void engineSetThemeStyle(int handle, String fontFamily, int fontSize, int lineHeight,
                                              int paragraph, int kerning, int textColor) {
        Engine engine = engines.get(handle);
        if (engine != null) {
            synchronized (engine) {
                engine.font = fontFamily;
                engine.fontSize = Math.max(1, Math.round(BASE_FONT_SIZE * (fontSize > 0 ? fontSize : 100) / 100f));
                engine.lineHeight = lineHeight > 0 ? lineHeight / 100f : 1.6f;
                engine.paragraphSpacing = paragraph > 0 ? paragraph / 100f : 0.6f;
                engine.kerning = Math.max(0, kerning) / 100f;
                engine.widths.clear();
            }
        }
    }

    @Implementation
    protected static void engineSetFileCount(int handle, int fileCount) {
        Engine engine = engines.get(handle);
        if (engine != null) {
            engine.fileCount = fileCount;
        }
    }

    /** Pages a whole chapter and reports its pages' ranges as SDF. */
    @Implementation
    protected static void engineStartPagingWithFileIndex(int handle, String content, int fileIndex, int segment,
                                                         boolean probation, int endFile, int endPara) {
        Engine engine = engines.get(handle);
        if (engine == null) {
            return;
        }
        List<Page> pages;
        synchronized (engine) {
            pages = engine.paginate(content, fileIndex, 0, 0, probation, endFile, endPara);
        }
        JSONArray sdf = new JSONArray();
        for (int i = 0; i < pages.size(); i++) {
            Page p = pages.get(i);
            sdf.put(json("bf", p.file, "bp", p.bp, "bw", p.bc, "bc", p.bc, "ef", p.file, "ep", p.ep, "ew", p.ec,
                    "ec", p.ec, "pagenum", i));
        }
        Page first = pages.get(0);
        Page last = pages.get(pages.size() - 1);
        LayoutEngineNative.onGeneratedSDFFile(handle, fileIndex, first.bp, last.ep, first.bc, pages.size(),
                json("pages", sdf).toString(), false, last.file, last.ep, content == null ? 0 : content.length(),
                last.ec);
    }

    /**
     * Lays a chapter out from a page start (with its type: 1 cover, 5 recommend, 6 buy). Pages are gathered across
     * following chapters until there are pageInLdf of them, the text ends (last file, trial end) or output is
     * forced; then they go out as one LDF. With too few pages the engine asks for the next file.
     */
    @Implementation
    protected static void engineStartLayoutingWithBookmark(int handle, String content, int fileIndex, int para,
                                                           int word, int character, int coverType,
                                                           boolean probation, int endFile, int endPara) {
        Engine engine = engines.get(handle);
        if (engine == null) {
            return;
        }
        String ldf;
        synchronized (engine) {
            // Only the start of the file after the gathered ones continues them; any other start begins anew.
            if (!engine.gathered.isEmpty() && (fileIndex != engine.gatheredFile + 1 || para != 0 || character != 0)) {
                engine.gathered.clear();
            }
            List<Page> pages = engine.paginate(content, fileIndex, para, character, probation, endFile, endPara);
            String cover = coverType == COVER ? findSource(content) : null;
            for (Page p : pages) {
                if (p.type == 0 && (coverType == TYPE_BUY || coverType == TYPE_RECOMMEND)) {
                    p.type = coverType;
                }
                if (p.bp == 0 && p.bc == 0) {
                    p.cover = cover;
                }
            }
            engine.gathered.addAll(pages);
            engine.gatheredFile = fileIndex;
            Page last = pages.get(pages.size() - 1);
            boolean textEnds = last.trial || engine.fileCount > 0 && fileIndex >= engine.fileCount - 1;
            ldf = engine.gathered.size() >= engine.pageInLdf || textEnds ? engine.takeLdf(textEnds) : null;
        }
        if (ldf != null) {
            emitLdf(handle, ldf);
        } else {
            LayoutEngineNative.onNeedOtherBookFile(handle, fileIndex);
        }
    }

    /** Sends out the pages gathered so far. */
    @Implementation
    protected static void engineForceLdfOutput(int handle) {
        Engine engine = engines.get(handle);
        if (engine == null) {
            return;
        }
        String ldf;
        synchronized (engine) {
            ldf = engine.gathered.isEmpty() ? null : engine.takeLdf(false);
        }
        if (ldf != null) {
            emitLdf(handle, ldf);
        }
    }

    private static void emitLdf(int handle, String ldf) {
        try {
            JSONArray pages = new JSONObject(ldf).getJSONArray("pages");
            JSONObject first = pages.getJSONObject(0);
            JSONObject last = pages.getJSONObject(pages.length() - 1);
            LayoutEngineNative.onGeneratedLDFFile(handle, first.getInt("f"), first.getInt("bp"), first.getInt("bc"),
                    pages.length(), ldf, false, last.getInt("f"), last.getInt("ep"), last.getInt("ec"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the LDF's pages into the draw engine from startPage on; returns the held range around them. */
    @Implementation
    protected static WKLayoutCoreSwap engineReadLDFCacheFile(int handle, String ldf, int startPage) {
        Engine engine = engines.get(handle);
        if (engine == null || ldf == null || startPage < 0) {
            return null;
        }
        try {
            JSONArray pages = new JSONObject(ldf).getJSONArray("pages");
            if (pages.length() == 0) {
                return null;
            }
            synchronized (engine) {
                Integer firstHeld = engine.held.isEmpty() ? null : engine.held.firstKey();
                Integer lastHeld = engine.held.isEmpty() ? null : engine.held.lastKey();
                for (int i = 0; i < pages.length(); i++) {
                    engine.held.put(startPage + i, pages.getJSONObject(i));
                }
                if (!engine.held.firstKey().equals(firstHeld) || !engine.held.lastKey().equals(lastHeld)) {
                    engine.requested.clear();
                }
                int begin = startPage;
                while (engine.held.containsKey(begin - 1)) {
                    begin--;
                }
                int end = startPage + pages.length() - 1;
                while (engine.held.containsKey(end + 1)) {
                    end++;
                }
                return new WKLayoutCoreSwap(begin, end);
            }
        } catch (JSONException e) {
            return null;
        }
    }

    @Implementation
    protected static WKLayoutCoreSwap engineReadLDFCacheFileForSpecialVector(int handle, String ldf, int startPage,
                                                                            boolean special) {
        return engineReadLDFCacheFile(handle, ldf, startPage);
    }

    /** Drops the pages the engine holds or has gathered. */
    @Implementation
    protected static void engineReInit(int handle) {
        Engine engine = engines.get(handle);
        if (engine != null) {
            synchronized (engine) {
                engine.held.clear();
                engine.requested.clear();
                engine.gathered.clear();
            }
        }
    }

    /**
     * Draws a held page: its lines in the reader's current text colour, then binds its cover or page type. A page
     * not held is asked for (once) and not drawn; near the last held page the next pages are asked for.
     */
    @Implementation
    protected static boolean engineStartRendering(int handle, int pageIndex, WKGContext context, int screenWidth,
                                                  int screenHeight) {
        Engine engine = engines.get(handle);
        if (engine == null || context == null || context.getCanvas() == null) {
            return false;
        }
        JSONObject page;
        int request = Integer.MIN_VALUE;
        synchronized (engine) {
            page = engine.held.get(pageIndex);
            if (page == null) {
                if (pageIndex >= 0 && engine.requested.add(pageIndex)) {
                    request = pageIndex;
                }
            } else if (!engine.held.isEmpty()) {
                int last = engine.held.lastKey();
                int firstKey = engine.held.firstKey();
                if (pageIndex >= last - 1 && !engine.held.get(last).optBoolean("end")
                        && engine.requested.add(last + 1)) {
                    request = last + 1;
                } else if (firstKey == 0 && pageIndex <= 1 && engine.held.get(0).optInt("f") > 0
                        && engine.requested.add(-engine.pageInLdf)) {
                    request = -engine.pageInLdf;
                }
            }
        }
        if (page == null) {
            if (request != Integer.MIN_VALUE) {
                LayoutEngineNative.onNeedOtherLdfFile(handle, request);
            }
            return false;
        }
        int color = textColor();
        JSONArray lines = page.optJSONArray("lines");
        String font = page.optString("font", null);
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONObject line = lines.optJSONObject(i);
            LayoutEngineNative.onDrawNTextInRect(context, line.optInt("x"), line.optInt("y"), 0, 0, 0, 0, 1,
                    line.optString("t"), font, line.optInt("s"), line.optBoolean("b"), false, false, color);
        }
        int type = page.optInt("type");
        if (type == TYPE_BUY || type == TYPE_RECOMMEND) {
            LayoutEngineNative.onBindPageTypeState(handle, type, pageIndex, page.optInt("f"));
        }
        if (page.has("cover")) {
            LayoutEngineNative.onBindCoverPage(handle, pageIndex, true, page.optString("cover"));
        }
        if (request != Integer.MIN_VALUE) {
            LayoutEngineNative.onNeedOtherLdfFile(handle, request);
        }
        return true;
    }

    @Implementation
    protected static WKPosition engineGetPositionWithPageIndex(int handle, int pageIndex) {
        JSONObject page = held(handle, pageIndex);
        return page == null ? null : new WKPosition(page.optInt("f"), page.optInt("bp"), page.optInt("bc"));
    }

    @Implementation
    protected static WKPosition engineGetEndPositionWithPageIndex(int handle, int pageIndex) {
        JSONObject page = held(handle, pageIndex);
        return page == null ? null : new WKPosition(page.optInt("f"), page.optInt("ep"), page.optInt("ec"));
    }

    /** The page's start as a bookmark, with the page's first words as its text. */
    @Implementation
    protected static WKBookmark engineGetBookmarkWithPageIndex(int handle, String bookUri, int pageIndex) {
        JSONObject page = held(handle, pageIndex);
        if (page == null) {
            return null;
        }
        String text = pageText(page);
        return new WKBookmark(bookUri, page.optInt("f"), page.optInt("bp"), page.optInt("bc"),
                text.length() > 50 ? text.substring(0, 50) : text);
    }

    /** File index of a held page; Integer.MAX_VALUE (never a valid index) for an unknown page. */
    @Implementation
    protected static int engineGetPageFileIndex(int handle, int pageIndex) {
        JSONObject page = held(handle, pageIndex);
        return page == null ? Integer.MAX_VALUE : page.optInt("f");
    }

    @Implementation
    protected static int engineGetPageEndFileIndex(int handle, int pageIndex) {
        return engineGetPageFileIndex(handle, pageIndex);
    }

    @Implementation
    protected static int engineGetPageIndexWithPosition(int handle, int file, int para, int character) {
        Engine engine = engines.get(handle);
        if (engine == null) {
            return -1;
        }
        synchronized (engine) {
            int found = -1;
            for (Map.Entry<Integer, JSONObject> e : engine.held.entrySet()) {
                JSONObject p = e.getValue();
                if (compare(p.optInt("f"), p.optInt("bp"), p.optInt("bc"), file, para, character) <= 0) {
                    found = e.getKey();
                }
            }
            return found;
        }
    }

    @Implementation
    protected static boolean engineScreenInLDFSwap(int handle, int pageIndex) {
        return held(handle, pageIndex) != null;
    }

    @Implementation
    protected static String engineGetPageContent(int handle, int pageIndex) {
        JSONObject page = held(handle, pageIndex);
        return page == null ? null : pageText(page);
    }

    @Implementation
    protected static int engineGetPageLineCount(int handle, int pageIndex) {
        JSONObject page = held(handle, pageIndex);
        return page == null ? 0 : page.optJSONArray("lines").length();
    }

    @Implementation
    protected static int[] getPageFrame(int handle, int pageIndex) {
        return null;
    }

    @Implementation
    protected static boolean engineDrawRetrieval(int handle, int pageIndex, int left, int top, int width, int height,
                                                 int screenWidth, int screenHeight) {
        return false;
    }

    @Implementation
    protected static void freeLayoutEngine(int handle) {
        engines.remove(handle);
    }

    private static JSONObject held(int handle, int pageIndex) {
        Engine engine = engines.get(handle);
        if (engine == null) {
            return null;
        }
        synchronized (engine) {
            return engine.held.get(pageIndex);
        }
    }

    /** The reader's current text colour (day or night), so a theme change needs only a redraw. */
    private static int textColor() {
        try {
            return Color.parseColor(ReaderConfigHelper.getReadingBgColor(LayoutEngineNative.mApplicationContext));
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }

    private static String pageText(JSONObject page) {
        StringBuilder text = new StringBuilder();
        JSONArray lines = page.optJSONArray("lines");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            text.append(lines.optJSONObject(i).optString("t"));
        }
        return text.toString();
    }

    private static int compare(int f1, int p1, int c1, int f2, int p2, int c2) {
        if (f1 != f2) {
            return Integer.compare(f1, f2);
        }
        return p1 != p2 ? Integer.compare(p1, p2) : Integer.compare(c1, c2);
    }

    private static JSONObject json(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /** First image source ("src") in a bdjson text, null for none. */
    private static String findSource(String content) {
        try {
            return findSource(new JSONObject(content));
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    private static String findSource(Object node) {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            if (o.opt("src") instanceof String) {
                return o.optString("src");
            }
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String found = findSource(o.opt(keys.next()));
                if (found != null) {
                    return found;
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) {
                String found = findSource(a.opt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A paragraph of a chapter: its text and whether it is a heading ("h1".."h6"). */
    private static final class Paragraph {
        final String text;
        final boolean heading;

        Paragraph(String text, boolean heading) {
            this.text = text;
            this.heading = heading;
        }
    }

    /** Paragraphs of a bdjson chapter: the elements of the root "c", each with the text of its string leaves. */
    private static List<Paragraph> parse(String content) {
        List<Paragraph> paragraphs = new ArrayList<>();
        if (content == null || content.trim().isEmpty()) {
            return paragraphs;
        }
        try {
            JSONArray c = new JSONObject(content).optJSONArray("c");
            for (int i = 0; c != null && i < c.length(); i++) {
                Object element = c.opt(i);
                StringBuilder text = new StringBuilder();
                collect(element, text);
                String tag = element instanceof JSONObject ? ((JSONObject) element).optString("t") : "";
                paragraphs.add(new Paragraph(text.toString(), tag.matches("h[1-6]")));
            }
        } catch (JSONException e) {
            // not bdjson: no paragraphs
        }
        return paragraphs;
    }

    private static void collect(Object node, StringBuilder text) {
        if (node instanceof String) {
            text.append((String) node);
        } else if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            collect(o.opt("c"), text);
            collect(o.opt("data"), text);
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) {
                collect(a.opt(i), text);
            }
        }
    }

    /** One line of a page: its text, drawn at (x, y) dp. */
    private static final class Line {
        String text;
        float x;
        float y;
        int size;
        boolean bold;
    }

    /** A page: its position range in file, its lines and type (0 text, 5, 6). */
    private static final class Page {
        int file;
        int bp;
        int bc;
        int ep;
        int ec;
        int type;
        boolean trial;
        String cover;
        final List<Line> lines = new ArrayList<>();

        Page(int file, int para, int character) {
            this.file = file;
            bp = ep = para;
            bc = ec = character;
        }

        JSONObject toJson(String font, boolean end) {
            JSONArray out = new JSONArray();
            for (Line l : lines) {
                out.put(json("x", Math.round(l.x), "y", Math.round(l.y), "s", l.size, "b", l.bold, "t", l.text));
            }
            JSONObject page = json("f", file, "bp", bp, "bc", bc, "ep", ep, "ec", ec, "type", type, "end", end,
                    "lines", out);
            try {
                page.putOpt("font", font);
                page.putOpt("cover", cover);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return page;
        }
    }

    /** State of one engine handle. */
    private static final class Engine {
        float left;
        float top;
        float width;
        float height;
        int pageInLdf;
        int fileCount;
        String font;
        int fontSize = BASE_FONT_SIZE;
        float lineHeight = 1.6f;
        float paragraphSpacing = 0.6f;
        float kerning;
        /** Draw engine: the pages it holds, by page index. */
        final TreeMap<Integer, JSONObject> held = new TreeMap<>();
        /** Draw engine: pages already asked for since the held range last grew. */
        final Set<Integer> requested = new HashSet<>();
        final Map<String, Float> widths = new HashMap<>();
        /** Layout engine: pages gathered for the next LDF, and the file they end in. */
        final List<Page> gathered = new ArrayList<>();
        int gatheredFile;
        private Paint paint;
        private boolean paintMeasures;

        /**
         * Pages the chapter from (startPara, startChar). With probation the text ends after endPara of endFile;
         * cut text becomes one trial-end page, a later file gives only that page. An empty chapter gives one
         * blank page.
         */
        List<Page> paginate(String content, int file, int startPara, int startChar, boolean probation,
                            int endFile, int endPara) {
            List<Page> pages = new ArrayList<>();
            if (probation && file > endFile) {
                pages.add(trialPage(file, 0));
                return pages;
            }
            List<Paragraph> paragraphs = parse(content);
            int lastPara = paragraphs.size() - 1;
            boolean cut = false;
            if (probation && file == endFile && lastPara > endPara) {
                lastPara = endPara;
                cut = true;
            }
            Page page = null;
            float y = 0;
            for (int p = Math.max(0, startPara); p <= lastPara; p++) {
                Paragraph paragraph = paragraphs.get(p);
                int size = paragraph.heading ? Math.round(fontSize * 1.3f) : fontSize;
                float lineHeightDp = size * lineHeight;
                List<int[]> ranges = wrap(paragraph.text, p == startPara ? startChar : 0, size, paragraph.heading);
                for (int[] range : ranges) {
                    if (page != null && y + lineHeightDp > height) {
                        pages.add(page);
                        page = null;
                    }
                    if (page == null) {
                        page = new Page(file, p, range[0]);
                        y = 0;
                    }
                    Line line = new Line();
                    line.text = paragraph.text.substring(range[0], range[1]).replaceAll("\\s+$", "");
                    line.size = size;
                    line.bold = paragraph.heading;
                    float lineWidth = measure(line.text, size, line.bold);
                    line.x = left + (paragraph.heading ? Math.max(0, (width - lineWidth) / 2) : 0);
                    line.y = top + y + (lineHeightDp - size) / 2;
                    page.lines.add(line);
                    page.ep = p;
                    page.ec = Math.max(range[0], range[1] - 1);
                    y += lineHeightDp;
                }
                if (!ranges.isEmpty()) {
                    y += fontSize * paragraphSpacing;
                }
            }
            if (page != null) {
                pages.add(page);
            }
            if (cut) {
                pages.add(trialPage(file, endPara + 1));
            } else if (pages.isEmpty()) {
                pages.add(new Page(file, Math.max(0, startPara), Math.max(0, startChar)));
            }
            return pages;
        }

        /** The gathered pages as LDF; the last one is marked the end of the text when textEnds. */
        String takeLdf(boolean textEnds) {
            JSONArray pages = new JSONArray();
            for (int i = 0; i < gathered.size(); i++) {
                pages.put(gathered.get(i).toJson(font, textEnds && i == gathered.size() - 1));
            }
            gathered.clear();
            return json("pages", pages).toString();
        }

        private Page trialPage(int file, int para) {
            Page page = new Page(file, para, 0);
            page.type = TYPE_BUY;
            page.trial = true;
            return page;
        }

        /** Line breaks of text from 'from': at most the page width, Latin words kept whole where they fit. */
        private List<int[]> wrap(String text, int from, int size, boolean bold) {
            List<int[]> ranges = new ArrayList<>();
            int n = text.length();
            int i = Math.max(0, from);
            while (i < n && text.charAt(i) == ' ') {
                i++;
            }
            while (i < n) {
                float w = 0;
                int j = i;
                int lastSpace = -1;
                while (j < n) {
                    float cw = charWidth(text.charAt(j), size, bold);
                    if (j > i && w + cw > width) {
                        break;
                    }
                    w += cw + size * kerning;
                    if (text.charAt(j) == ' ') {
                        lastSpace = j + 1;
                    }
                    j++;
                }
                if (j < n && lastSpace > i && text.charAt(j) != ' ' && !wide(text.charAt(j))) {
                    j = lastSpace;
                }
                ranges.add(new int[]{i, j});
                i = j;
                while (i < n && text.charAt(i) == ' ') {
                    i++;
                }
            }
            return ranges;
        }

        private float measure(String text, int size, boolean bold) {
            float w = 0;
            for (int i = 0; i < text.length(); i++) {
                w += charWidth(text.charAt(i), size, bold) + (i > 0 ? size * kerning : 0);
            }
            return w;
        }

        /** Width in dp: measured with the body font where the canvas measures text, else 1 em (CJK) or 0.55 em. */
        private float charWidth(char c, int size, boolean bold) {
            String key = c + "/" + size + "/" + bold;
            Float cached = widths.get(key);
            if (cached != null) {
                return cached;
            }
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTypeface(FontUtil.getTypeface(font));
                paint.setTextSize(100);
                paintMeasures = paint.measureText("\u4e2d") >= 50;
            }
            float w;
            if (paintMeasures) {
                paint.setTextSize(size);
                paint.setFakeBoldText(bold);
                w = paint.measureText(String.valueOf(c));
            } else {
                w = wide(c) ? size : size * 0.55f;
            }
            widths.put(key, w);
            return w;
        }

        private static boolean wide(char c) {
            return c >= 0x2e80;
        }
    }
}
