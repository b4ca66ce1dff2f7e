/*
 * Stands in for the app's servers (the placeholder hosts api.reader.example, books.example, reader-api.example,
 * appwk.example, api.example, stats.example, cdn.example, h5.reader.example, reader.example) in tests and in the
 * host run: one JDK HttpServer on 127.0.0.1, reached through OkHttpUtil's urlReplacements (system property
 * yuedupro.urlReplacements, set by routeHosts). Answers are computed from the books of StandInBooks and from
 * state kept per user (user = BDUSS cookie or header when sent, else the cuid / uid param). Envelope
 * {"status":{"code":0,"msg":""},"data":...}; a rule that refuses answers a non-zero code. Nothing can be bought.
 *
 * Endpoints (params -> answer):
 *  /nabookpro/book                       book_id|doc_id -> book info, bdjson catalogue (has_paid 0 and a price past the free chapters,
 *                                        has_ad 1 while the reader's ad place 91 is booked), freeInfo, user's progress
 *  /nabookpro/bookdetail                 doc_id -> data.docInfo = book info (welcome pop)
 *  /nabookpro/interface/catalogs         doc_id -> data.docInfo = book info (catalogue page)
 *  /nabook/chapterviewpro                doc_id, pn, type -> raw bdjson page (unbought pages cut to a preview); type 3: summary.zip
 *  /nabookpro/booklock                   book_id -> unlocks a strategy-1 book while the user has reading time left
 *  /nabookpro/interface/incrbookcounts   doc_id, actType=view -> counts a view (orders the shop's rank)
 *  /nabookpro/interface/recbook          doc_id -> data.bookinfo = the other books, same category first
 *  /nauserpro/interface/getuserreadinfo  doc_id -> data.duration (user's seconds on the book), rank_num among its readers
 *  /nauserpro/interface/uploadreadtime   list={"d_id","data":[{p,f,t}],"type"} -> spends reading time; data.current_time = time left (s)
 *  /nauserpro/interface/uploadreadprogress read_data=[{doc_id,read_time,read_position,read_percent,progress_type}] -> stores progress
 *  /nabookpro/bookdesk/homebooks         -> data.book_info (welcome books), white_book (guide), activity_info (top of the rank)
 *  /nabookpro/bookdesk/homeactivity      -> data.t, activity_info
 *  /nabookpro/bookdesk/fetch             type all|incr, pn, rn, last_time -> data.book_info page of the desk, page_num; code 3 = nothing to sync
 *  /nabookpro/bookdesk/sync              action={"bookcollect":[..],"bookdel":[..],"bookup":[..]} -> applies the desk actions
 *  /nabookpro/bookdesk/bookcollect       doc_id -> puts the book on the desk
 *  /nabookpro/bookdesk/bookdel           doc_id[, time] -> takes it off the desk (status 3)
 *  /nabookpro/bookdesk/bookup            doc_id, book_order, set_top -> pins (status 2) or unpins
 *  /nabookpro/bookdesk/checkconsistency  -> data.md5 of the sorted doc ids on the desk ("" when empty)
 *  /nabookpro/bookdesk/cloudbook         pn, rn -> data.book_info = page of the books taken off the desk
 *  /nabookpro/bookdesk/updatebooks       doc_ids=a|b -> data.book_info with current versions
 *  /nabookpro/bookdesk/timerules         -> data.left_min, amass_min (s), days, defeat_friend (%), time_rules
 *  /nabookpro/user/readtime              -> data.time (minutes read)
 *  /nabookpro/bookdesk/syncoldbook, /nabookpro/interface/syncbooks -> merge the device's desk into the signed-in user's
 *  /nabookpro/searchsug                  query -> data = [{word, type 1 title / 2 author}]
 *  /nabookpro/bookstore/bookchannel      ispro -> data = [{chl_id, chl_chname}]: "0" all, then one per category
 *  /nabookpro/bookstore/columns          channel -> data.channel, columns[] (swiper, guessYouLike, topicBooksRec, classify), rank[]
 *  /nabookpro/bookstore/columnexchange   channel, column_id -> data.contents = "guess you like" books, one further on
 *  /nabookpro/interface/bookpopup        doc_id, huodong_type -> gift-book (1) / share (2) pop; code 2 = book already given (data.doc_id); data false = no campaign
 *  /nabookpro/interface/sendpower        doc_id, power_type -> grants the pop's reading time once
 *  /nabookpro/newuserreport              -> data.is_new (true on the first report only)
 *  /nauserpro/interface/syncdeviceenergy -> moves the device's reading time to the signed-in user
 *  /nauserpro/interface/task             act=get | act=send, id -> data.task_list; send: data.data.{result, energy, msg}
 *  /nabookpro/usercenter/getuserinfo     -> data.energy (reading time, s), remain (coins: 0), sum_readtime (s)
 *  /nabookpro/usercenter/getshareinfo    -> data.model.share_list (base image, text with the time read, QR)
 *  /nabookpro/interface/forceupdateinfo  -> data: the forced-update campaign of the published release (in_activity 0 when none)
 *  /download/eldara-<version>.apk        -> the package of the published release (its MD5 is the campaign's app_md5)
 *  update.example/clientupdate/check     versionname -> data: status "1", vercode, changelog, download_url of the published
 *                                        release when the installed version is one it is offered to, else status "0"
 *  /nabookpro/interface/clear            uid|cuid, type -> forgets the pops given
 *  /xpage/interface/ydadpro              adPid -> the house ad booked for that place (a book of the shop), else code 2 (no ad)
 *  /adtrack/<event>                      ad -> counts an ad's load / show / click / report tracking hit
 *  /naapi/push/storenologintoken, /naapi/push/storelogintoken  third_id -> keeps the push token
 *  /nabook/sync                          _services=fontInfo -> data = the fonts offered [{fileName, fileSize, fontTitle, fileNameIcon, postScript, sort, downloadUrl}]
 *  /fonts/<fileName>                     -> the font file: the bytes of a face the app ships (DejaVu copies)
 *  /nabook/sync?_iszip=1                 _services=a,b[, _md5=m1,m2] -> zip: .index (MD5 of each service) and each service
 *                                        whose MD5 differs (update campaign, booked ad places, share reward), see config
 *  /ctj/wenku                            records -> keeps statistics records
 *  /v1/RD/*.dat, /cover/*, /img/*, /portrait/*  -> TTS model bytes; generated PNG images
 */
package com.baidu.yuedupro.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import component.net.util.OkHttpUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/** The app's servers in one local HTTP server; see the file comment for the endpoints. */
public final class StandInServer {
    /** Every placeholder host of the app; routeHosts maps each to the stand-in. */
    public static final String[] HOSTS = {"https://api.reader.example", "https://reader-api.example",
            "https://books.example", "https://appwk.example", "https://h5.reader.example", "https://api.example",
            "http://stats.example", "https://cdn.example", "https://reader.example", "https://update.example"};
    private static final String ROUTE = "eldara://app.example/view/";
    private static final int NEW_USER_TIME = 1800; // reading time (s) of a new user
    private static final String EGG_TASK = "19d9ad51f01dc281e53af005"; // only while no reading time is left
    /** id, name, reward in minutes, 1 = once a day (else once). Ids are the ones the app sends. */
    private static final String[][] TASKS = {{"16661ed9ad51f01dc281f105", "登录", "30", "0"},
            {"cd1755270722192e4536f605", "新设备登录", "10", "0"}, {"57270722192e45361066f505", "每日签到", "10", "1"},
            {"403610661ed9ad51f01df205", "游客签到", "5", "1"}, {"1d2e453610661ed9ad51f305", "分享", "10", "1"},
            {"19d9ad51f01dc281e53af005", "时长彩蛋", "5", "1"}};
    /** Fonts offered for download: file name, title, and the shipped face whose bytes are served as that file. */
    private static final String[][] FONTS = {{"DejaVuSerif.ttf", "DejaVu Serif", "src/main/assets/fonts/NotoSerifCJKsc-Regular.ttf"},
            {"DejaVuSerif-Bold.ttf", "DejaVu Serif Bold", "src/main/assets/fonts/SourceHanSerifCN-SemiBold.ttf"}};

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, JSONObject> books = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Integer> views = new HashMap<>();
    private final JSONArray statRecords = new JSONArray();
    private final Map<String, String> adCampaigns = new HashMap<>(); // ad place (adPid) -> book advertised
    private final Map<String, Integer> adTracking = new HashMap<>(); // "<ad_id>/<event>" -> hits
    private JSONObject release; // the published app release: its campaign fields, "forced", "apk" bytes
    private String releaseVersion;

    /** State the server keeps for one user. */
    private static final class User {
        final Map<String, JSONObject> desk = new LinkedHashMap<>(); // doc id -> status, times, book_order
        final Map<String, JSONObject> progress = new HashMap<>();
        final Map<String, Integer> readSeconds = new HashMap<>();
        final Map<String, Long> lastSample = new HashMap<>();
        final Map<String, String> tasks = new HashMap<>(); // task id -> day done
        final Map<String, Integer> exchange = new HashMap<>();
        final Set<String> unlocked = new HashSet<>(), claims = new HashSet<>(), days = new TreeSet<>();
        int power = NEW_USER_TIME, sumRead;
        boolean reported;
        String pushToken;
    }

    /** A refused request: answered with this status code and message. */
    private static final class Fail extends RuntimeException {
        final int code;
        final Object data; // the answer's data beside the code, null for none

        Fail(int code, String msg) {
            this(code, msg, null);
        }

        Fail(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    private StandInServer() throws IOException {
        for (Object b : JSON.parseArray(StandInBooks.JSON)) {
            books.put(((JSONObject) b).getString("id"), (JSONObject) b);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Publishes a release of the app (as the release team does): a package for version, offered to the installed
     * versions from..to (inclusive); forced makes it the forced-update campaign, else it is a normal upgrade.
     */
    public synchronized void publishRelease(String version, String from, String to, boolean forced) throws IOException {
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("release.txt"));
            zip.write(("eldara " + version).getBytes(UTF_8));
        }
        release = o("ver_start", from, "ver_end", to, "ver_desc", "版本 " + version + "：修正了已知问题", "in_activity", 1,
                "download_url", baseUrl() + "/download/eldara-" + version + ".apk", "app_md5", md5(apk.toByteArray()));
        release.put("forced", forced);
        release.put("apk", apk.toByteArray());
        releaseVersion = version;
    }

    /** Books a house ad for the ad place adPid: it advertises the book docId and opens its detail page. */
    public synchronized void bookAd(int adPid, String docId) {
        adCampaigns.put(String.valueOf(adPid), book(docId).getString("id"));
    }

    /** How often the app reported an event (load, show, click, report) of an ad. */
    public synchronized int adTracking(String adId, String event) {
        return adTracking.getOrDefault(adId + "/" + event, 0);
    }

    /** The upgrade settings of the published normal release, as the xPage config (upgrade_normal) carries them. */
    private synchronized Map<String, Object> upgradeConfig() {
        Map<String, Object> config = new LinkedHashMap<>(release);
        config.remove("forced");
        config.remove("apk");
        return config;
    }

    /** Publishes a new chapter of a book, as its editors would: the book's version goes up by one. */
    public synchronized void publishChapter(String docId, String title, String... paras) {
        JSONObject b = book(docId);
        b.getJSONArray("chapters").add(o("title", title, "paras", new JSONArray(new ArrayList<>(Arrays.asList(paras)))));
        b.put("version", b.getIntValue("version") + 1);
        b.put("updated", System.currentTimeMillis() / 1000);
    }

    /** Every user's reading time runs out, as long listening would spend it. */
    public synchronized void spendAllReadingTime() {
        users.values().forEach(u -> u.power = 0);
    }

    /** The doc ids on the desk the server keeps for the session bduss (sorted), as a check of what reached it. */
    public synchronized List<String> desk(String bduss) {
        User u = users.getOrDefault("u:" + bduss, new User());
        return u.desk.keySet().stream().filter(id -> onDesk(u, id)).sorted().collect(Collectors.toList());
    }

    /** Whether some user or device of the server keeps this push token (client id), as a check of what reached it. */
    public synchronized boolean keepsPushToken(String token) {
        return users.values().stream().anyMatch(u -> token.equals(u.pushToken));
    }

    /** The statistics records the app sent, in order. */
    public synchronized List<JSONObject> statRecords() {
        return statRecords.toJavaList(JSONObject.class);
    }

    /** Points every placeholder host at baseUrl (null clears the setting). */
    public static void routeHosts(String baseUrl) {
        System.setProperty(OkHttpUtil.URL_REPLACEMENTS_PROPERTY, baseUrl == null ? ""
                : Arrays.stream(HOSTS).map(h -> h + "=" + baseUrl).collect(Collectors.joining(",")));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            Map<String, String> p = params(ex);
            Object out;
            synchronized (this) {
                out = answer(path, p, ex);
            }
            if (out instanceof byte[]) {
                send(ex, 200, path.endsWith(".png") || path.endsWith(".jpg") ? "image/png" : "application/octet-stream", (byte[]) out);
            } else if (out instanceof String) { // a bdjson page goes out bare
                send(ex, 200, "application/json; charset=utf-8", ((String) out).getBytes(UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", envelope(0, "", out));
            }
        } catch (Fail f) {
            send(ex, f.code == 404 ? 404 : 200, "application/json; charset=utf-8", envelope(f.code, f.getMessage(), f.data));
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        }
    }

    private Object answer(String path, Map<String, String> p, HttpExchange ex) throws IOException {
        User u = user(ex, p);
        long now = System.currentTimeMillis();
        String doc = p.getOrDefault("doc_id", p.get("book_id"));
        if ("/nabook/sync".equals(path) && "1".equals(p.get("_iszip"))) return config(p);
        switch (path) {
            case "/nabookpro/book": return bookInfo(u, book(doc));
            case "/nabookpro/bookdetail":
            case "/nabookpro/interface/catalogs": return o("docInfo", bookInfo(u, book(doc)));
            case "/nabook/chapterviewpro": return page(u, book(doc), p.get("pn"), p.getOrDefault("type", "0"));
            case "/nabookpro/booklock": {
                JSONObject b = book(doc);
                if (b.getIntValue("strategy") != 1) throw new Fail(1, "此书不能用时长解锁");
                if (u.power <= 0) throw new Fail(2, "阅读时长不足");
                u.unlocked.add(doc);
                return null;
            }
            case "/nabookpro/interface/incrbookcounts":
                book(doc);
                if ("view".equals(p.get("actType"))) views.merge(doc, 1, Integer::sum);
                return o("count", views.getOrDefault(doc, 0));
            case "/nabookpro/interface/recbook": {
                String cat = book(doc).getString("category");
                return o("bookinfo", shopBooks("0").stream().filter(b -> !b.getString("id").equals(doc))
                        .sorted(Comparator.comparing(b -> cat.equals(b.getString("category")) ? 0 : 1))
                        .map(b -> o("ebook_id", b.get("id"), "title", b.get("title"), "author", b.get("author"),
                                "summary", b.get("summary"), "cover_url", cover(b.getString("id"))))
                        .collect(Collectors.toList()));
            }
            case "/nauserpro/interface/getuserreadinfo": {
                int mine = u.readSeconds.getOrDefault(book(doc).getString("id"), 0);
                long ahead = users.values().stream().filter(x -> x.readSeconds.getOrDefault(doc, 0) > mine).count();
                return o("duration", mine, "rank_num", ahead + 1);
            }
            case "/nauserpro/interface/uploadreadtime": return o("current_time", spend(u, JSON.parseObject(p.get("list"))));
            case "/nauserpro/interface/uploadreadprogress":
                for (Object r : JSON.parseArray(p.get("read_data"))) {
                    JSONObject e = (JSONObject) r;
                    u.progress.put(e.getString("doc_id"), o("read_position", e.getString("read_position"), "read_schedule",
                            e.getDoubleValue("read_percent"), "read_time", e.getLongValue("read_time"),
                            "progress_type", e.getIntValue("progress_type")));
                }
                return null;
            case "/nabookpro/bookdesk/homebooks": {
                JSONObject guide = books.values().stream().filter(b -> !b.getBooleanValue("shop")).findFirst().get();
                JSONObject white = shelfBook(u, guide.getString("id"), null);
                white.put("is_show", onDesk(u, guide.getString("id")) ? 0 : 1);
                return o("book_info", shopBooks("0").stream().map(b -> shelfBook(u, b.getString("id"), null))
                        .collect(Collectors.toList()), "white_book", white, "activity_info", activity());
            }
            case "/nabookpro/bookdesk/homeactivity": return o("t", now, "activity_info", activity());
            case "/nabookpro/bookdesk/fetch": {
                long last = Long.parseLong(p.getOrDefault("last_time", "-1"));
                boolean incr = "incr".equals(p.get("type"));
                List<JSONObject> rows = u.desk.entrySet().stream()
                        .filter(e -> !incr || e.getValue().getLongValue("modify_time") > last)
                        .sorted(Comparator.comparing(e -> e.getValue().getLongValue("modify_time")))
                        .map(e -> shelfBook(u, e.getKey(), e.getValue())).collect(Collectors.toList());
                int rn = Integer.parseInt(p.getOrDefault("rn", "50")), pn = Integer.parseInt(p.getOrDefault("pn", "0"));
                int pages = (rows.size() + rn - 1) / rn;
                if (pn >= pages) throw new Fail(3, "没有需要同步的书");
                return o("book_info", rows.subList(pn * rn, Math.min(rows.size(), (pn + 1) * rn)), "page_num", pages);
            }
            case "/nabookpro/bookdesk/sync": {
                JSONObject a = JSON.parseObject(p.get("action"));
                for (String part : new String[]{"bookcollect", "bookdel", "bookup"}) {
                    for (Object e : a != null && a.getJSONArray(part) != null ? a.getJSONArray(part) : new JSONArray()) {
                        JSONObject j = (JSONObject) e;
                        mark(u, j.getString("doc_id"), part.equals("bookdel") ? 3 : j.getIntValue("set_top") == 1 ? 2 : 1,
                                part.equals("bookup") ? j.getLong("book_order") : null, j.getLongValue("modify_time"));
                    }
                }
                return null;
            }
            case "/nabookpro/bookdesk/bookcollect": mark(u, book(doc).getString("id"), 1, null, now); return null;
            case "/nabookpro/bookdesk/bookdel": mark(u, doc, 3, null, Long.parseLong(p.getOrDefault("time", "" + now))); return null;
            case "/nabookpro/bookdesk/bookup":
                mark(u, doc, "1".equals(p.get("set_top")) ? 2 : 1, Long.parseLong(p.getOrDefault("book_order", "" + now)), now);
                return null;
            case "/nabookpro/bookdesk/checkconsistency": {
                String ids = u.desk.entrySet().stream().filter(e -> e.getValue().getIntValue("status") != 3)
                        .map(Map.Entry::getKey).sorted().collect(Collectors.joining());
                return o("md5", ids.isEmpty() ? "" : md5(ids));
            }
            case "/nabookpro/bookdesk/cloudbook": {
                int rn = Integer.parseInt(p.getOrDefault("rn", "20")), pn = Integer.parseInt(p.getOrDefault("pn", "0"));
                return o("book_info", u.desk.entrySet().stream().filter(e -> e.getValue().getIntValue("status") == 3)
                        .sorted(Comparator.comparing(e -> -e.getValue().getLongValue("modify_time")))
                        .skip((long) pn * rn).limit(rn).map(e -> shelfBook(u, e.getKey(), e.getValue()))
                        .collect(Collectors.toList()));
            }
            case "/nabookpro/bookdesk/updatebooks":
                return o("book_info", Arrays.stream(p.getOrDefault("doc_ids", "").split("\\|"))
                        .filter(books::containsKey).map(id -> shelfBook(u, id, null)).collect(Collectors.toList()));
            case "/nabookpro/bookdesk/timerules": {
                long behind = users.values().stream().filter(x -> x != u && x.sumRead < u.sumRead).count();
                List<String> rules = new ArrayList<>(List.of("阅读和听书按实际时长消耗阅读时长"));
                for (String[] t : TASKS) if ("1".equals(t[3]) && rules.size() < 3) rules.add(t[1] + "：每天+" + t[2] + "分钟");
                return o("left_min", u.power / 60, "amass_min", u.sumRead, "days", u.days.size(), "defeat_friend",
                        users.size() < 2 ? 100 : behind * 100 / (users.size() - 1), "time_rules", rules);
            }
            case "/nabookpro/user/readtime": return o("time", String.valueOf(u.sumRead / 60));
            case "/nabookpro/bookdesk/syncoldbook":
            case "/nabookpro/interface/syncbooks": {
                User device = users.get(device(p));
                if (device != null && device != u) device.desk.forEach(u.desk::putIfAbsent);
                return null;
            }
            case "/nabookpro/searchsug": {
                String q = p.getOrDefault("query", "").trim().toLowerCase();
                Set<String> seen = new HashSet<>();
                JSONArray out = new JSONArray();
                for (JSONObject b : books.values()) {
                    for (int type = 1; type <= 2 && !q.isEmpty(); type++) {
                        String w = b.getString(type == 1 ? "title" : "author");
                        if (w.toLowerCase().contains(q) && seen.add(w)) out.add(o("word", w, "type", type));
                    }
                }
                return out;
            }
            case "/nabookpro/bookstore/bookchannel": {
                JSONArray out = new JSONArray();
                out.add(o("chl_id", "0", "chl_chname", "精选"));
                List<String> cats = categories();
                for (int i = 0; i < cats.size(); i++) out.add(o("chl_id", "" + (i + 1), "chl_chname", cats.get(i)));
                return out;
            }
            case "/nabookpro/bookstore/columns": {
                String ch = p.getOrDefault("channel", "0");
                List<JSONObject> shop = shopBooks(ch).stream().map(this::shopBook).collect(Collectors.toList());
                JSONArray classify = new JSONArray();
                for (String cat : categories()) {
                    classify.add(o("title", cat, "pic_url", cover(shopBooks("" + (categories().indexOf(cat) + 1)).get(0).getString("id")),
                            "target", ROUTE + "search/page?keyword=" + URLEncoder.encode(cat, UTF_8)));
                }
                String list = ROUTE + "webview/hybrid?url=" + URLEncoder.encode("https://h5.reader.example/prohome/category/index", UTF_8);
                List<JSONObject> rank = shopBooks(ch).stream().sorted(Comparator.comparing(b -> -views.getOrDefault(b.getString("id"), 0)))
                        .map(this::shopBook).collect(Collectors.toList());
                return o("channel", ch, "columns", List.of(
                        o("type", "swiper", "column_id", "swiper", "column_name", "推荐", "listpage", list, "contents", shop),
                        o("type", "guessYouLike", "column_id", "like", "column_name", "猜你喜欢", "special_note", "换一换",
                                "listpage", list, "contents", like(u, ch, u.exchange.getOrDefault(ch + "/like", 0))),
                        o("type", "topicBooksRec", "column_id", "topic", "column_name", "经典名著", "special_note",
                                "共" + shop.size() + "本", "listpage", list, "contents", shop),
                        o("type", "classify", "column_id", "classify", "column_name", "分类", "listpage", list, "contents", classify)),
                        "rank", List.of(o("column_name", "热读榜", "listpage", list, "contents", rank)));
            }
            case "/nabookpro/bookstore/columnexchange": {
                String ch = p.getOrDefault("channel", "0");
                return o("contents", like(u, ch, u.exchange.merge(ch + "/" + p.get("column_id"), 1, Integer::sum))); // the window slides by one book
            }
            case "/nabookpro/interface/bookpopup": {
                String type = p.getOrDefault("huodong_type", "");
                if (!books.containsKey(doc) || !("1".equals(type) || "2".equals(type))) return false; // no campaign matches
                JSONObject b = books.get(doc);
                if ("1".equals(type) && u.claims.contains("1:" + doc)) throw new Fail(2, "欢迎书已添加", o("doc_id", doc));
                boolean gift = "1".equals(type);
                return o("type", Integer.parseInt(type), "doc_id", doc, "title", gift ? "送你一本好书" : "分享得阅读时长",
                        "sub_title", gift ? b.get("title") : "分享给好友，领取10分钟阅读时长", "button_text", gift ? "立即阅读" : "去分享",
                        "back_img", baseUrl() + "/img/pop.png", "book_img", cover(doc),
                        "button_router", gift ? ROUTE + "bookdetail/page?docId=" + doc : "");
            }
            case "/nabookpro/interface/sendpower":
                if (!books.containsKey(doc) || !u.claims.add(p.get("power_type") + ":" + doc)) throw new Fail(1, "已经领取过了");
                u.power += 600;
                return o("energy", u.power);
            case "/nabookpro/newuserreport": {
                boolean isNew = !u.reported;
                u.reported = true;
                return o("is_new", isNew);
            }
            case "/nauserpro/interface/syncdeviceenergy": {
                User device = users.get(device(p));
                if (device != null && device != u) {
                    u.power += device.power;
                    device.power = 0;
                }
                return null;
            }
            case "/nauserpro/interface/task": return task(u, p);
            case "/nabookpro/usercenter/getuserinfo": return o("energy", u.power, "remain", 0, "sum_readtime", u.sumRead);
            case "/nabookpro/usercenter/getshareinfo":
                return o("model", o("share_list", List.of(
                        o("type", 1, "url", baseUrl() + "/img/share.png", "width", 720, "height", 1280, "z_position", 0),
                        o("type", 3, "content", "我已经读了" + u.sumRead / 60 + "分钟", "position", "60,880", "width", 600,
                                "height", 60, "color", "#333333", "font_size", 36, "z_position", 1),
                        o("type", 4, "content", "https://h5.reader.example/prohome/share/main", "position", "280,1000",
                                "width", 160, "height", 160, "color", "#000000", "z_position", 2))));
            case "/nabookpro/interface/forceupdateinfo": return campaign(true);
            case "/clientupdate/check": { // versions as the app numbers them: "1.2.0" is 120
                int installed = versionNumber(p.get("versionname"));
                if (release == null || installed < versionNumber(release.getString("ver_start"))
                        || installed > versionNumber(release.getString("ver_end"))) return o("status", "0");
                return o("status", "1", "vercode", String.valueOf(versionNumber(releaseVersion)), "changelog",
                        release.get("ver_desc"), "download_url", release.get("download_url"));
            }
            case "/nabookpro/interface/clear": // uid: the user of the request; cuid: that device
                for (User x : new User[]{p.containsKey("uid") ? u : null, users.get("d:" + p.get("cuid"))}) {
                    if (x != null) x.claims.clear();
                }
                return null;
            case "/xpage/interface/ydadpro": {
                String pid = p.get("adPid"), ad = adCampaigns.get(pid);
                if (ad == null) throw new Fail(2, "no ad");
                String id = "ad-" + pid + "-" + ad, track = baseUrl() + "/adtrack/", link = ROUTE + "bookdetail/page?docId=" + ad;
                return o("tpl_id", "16", "adPid", pid, "ad_id", id, "router_link_url", link, "reportUrl", track + "report?ad=" + id,
                        "tpl_data", o("android", o("title", books.get(ad).get("title"), "imageUrl", cover(ad), "template_type", 2,
                                "linkUrl", link, "loadedUrl", List.of(track + "load?ad=" + id),
                                "exposureUrl", List.of(track + "show?ad=" + id), "clickUrl", List.of(track + "click?ad=" + id + "&t=$TS"))));
            }
            case "/naapi/push/storenologintoken":
            case "/naapi/push/storelogintoken": u.pushToken = p.get("third_id"); return null;
            case "/nabook/sync": return "fontInfo".equals(p.get("_services")) ? fonts() : new JSONArray();
            case "/ctj/wenku": statRecords.addAll(JSON.parseArray(p.getOrDefault("records", "[]"))); return null;
            default:
                if (path.startsWith("/adtrack/")) {
                    adTracking.merge(p.get("ad") + "/" + path.substring(9), 1, Integer::sum);
                    return null;
                }
                if (release != null && release.getString("download_url").endsWith(path)) return release.getBytes("apk");
                for (String[] font : FONTS) if (path.equals("/fonts/" + font[0])) return Files.readAllBytes(Paths.get(font[2]));
                if (path.startsWith("/v1/RD/") && path.endsWith(".dat")) return ("stand-in TTS model " + path).getBytes(UTF_8);
                if (path.startsWith("/cover/") || path.startsWith("/img/") || path.startsWith("/portrait/")) return png(path);
                throw new Fail(404, "no such endpoint: " + path);
        }
    }

    /** The fonts offered, each with its file's size and address. */
    private List<JSONObject> fonts() throws IOException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < FONTS.length; i++) {
            String name = FONTS[i][0], family = name.substring(0, name.lastIndexOf('.'));
            list.add(o("fileName", name, "fileSize", Files.size(Paths.get(FONTS[i][2])) / 1024 + "K", "fontTitle", FONTS[i][1],
                    "fileNameIcon", baseUrl() + "/img/font-" + family + ".png", "postScript", family, "sort", i + 1,
                    "downloadUrl", "https://cdn.example/fonts/" + name)); // an address that outlives the port
        }
        return list;
    }

    /** The update campaign of the published release if it is forced (or normal), else an empty one. */
    private Map<String, Object> campaign(boolean forced) {
        if (release != null && release.getBooleanValue("forced") == forced) return upgradeConfig();
        return o("ver_start", "", "ver_end", "", "ver_desc", "", "in_activity", 0, "download_url", "", "app_md5", "");
    }

    /**
     * The remote configuration: per service (the preferences file it fills) its settings from the server's state;
     * the .index holds the MD5 of each service asked for, the zip each one whose MD5 the client does not hold.
     */
    private byte[] config(Map<String, String> p) throws IOException {
        JSONArray places = new JSONArray();
        String[] pids = {"91", "96", "98"}; // the ad places of the player, mini player and lock screen: ad_position 0, 1, 2
        for (int i = 0; i < pids.length; i++) {
            if (adCampaigns.containsKey(pids[i])) places.add(o("ad_position", i, "ad_switch", 1, "ad_interval", 30));
        }
        Map<String, Object> files = Map.of("eldara_upgrade_normal", campaign(false),
                "eldara_ad_config", o("ad_configs", places), "eldara_android_voice_config", o(), "eldara_fe_config", o(),
                "eldara_common_config", o("user_center_share_switch", 1, "user_center_share_tip", "分享得" + TASKS[4][2] + "分钟阅读时长"));
        String[] services = p.getOrDefault("_services", "").split(","), held = p.getOrDefault("_md5", "").split(",");
        JSONObject index = new JSONObject();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < services.length; i++) {
                if (!files.containsKey(services[i])) continue;
                byte[] body = JSON.toJSONBytes(files.get(services[i]));
                index.put(services[i], o("filename", services[i], "md5", md5(body)));
                if (i < held.length && md5(body).equals(held[i])) continue;
                zip.putNextEntry(new ZipEntry(services[i]));
                zip.write(body);
            }
            zip.putNextEntry(new ZipEntry(".index"));
            zip.write(index.toJSONString().getBytes(UTF_8));
        }
        return bytes.toByteArray();
    }

    /** Book info with its catalogue; the user's unlock, progress and desk state are filled in. */
    private JSONObject bookInfo(User u, JSONObject b) {
        String id = b.getString("id");
        JSONArray chapters = b.getJSONArray("chapters"), catalogs = new JSONArray(), paras = new JSONArray();
        int free = b.getIntValue("free"), n = chapters.size(), cents = 0;
        int ad = adCampaigns.containsKey("91") ? 1 : 0; // the chapters carry the reader's ad (adPid 91) while one is booked
        for (int i = 0; i < n; i++) {
            JSONObject c = chapters.getJSONObject(i);
            int price = i < free ? 0 : words(c) / 10; // paid chapters: 1 yuan per 1000 characters, in cents
            cents += price;
            paras.add(c.getJSONArray("paras").size() + 1); // the title is paragraph 1
            catalogs.add(o("title", c.get("title"), "href", (i + 1) + "-1", "level", 1, "has_paid", i < free ? 1 : 0,
                    "add_energy", 0, "has_ad", ad, "total_words", words(c), "price", yuan(price)));
        }
        boolean whole = whole(u, b);
        int end = whole ? n : free;
        JSONObject last = chapters.getJSONObject(n - 1), pr = progress(u, id);
        return o("ebook_id", id, "title", b.get("title"), "author", b.get("author"), "summary", b.get("summary"),
                "cover_url", cover(id), "big_cover_url", cover(id), "book_version", b.get("version"),
                "publish_type", b.get("publish_type"), "strategy_type", b.get("strategy"), "read_whole", whole ? 1 : 0,
                "has_paid", 0, "page", n, "free_page", free, "show_price", yuan(cents), "current_price", yuan(cents), "copyright", "Public domain", "eheader", "",
                "process", pr.getString("read_position").isEmpty() ? "1-1" : pr.get("read_position"),
                "read_position", pr.get("read_position"), "read_time", pr.get("read_time"),
                "book_read_percentage", "" + pr.get("read_schedule"), "inBookDesk", onDesk(u, id),
                "wangwen_info", o("is_full", 1, "updateInfo", o("lastchaptername", last.get("title"),
                        "lastchaptersize", words(last), "lastupdatetime", b.get("updated"))),
                "bdjson", o("catalogs", catalogs, "para_of_page", paras, "free", free, "page", n,
                        "jsonOrder", "coverpage,titlepage,copyright,bodytext",
                        "freeInfo", o("free", end + "-" + paras.get(end - 1))));
    }

    /** A bdjson page (pn = page number or "titlepage"); pages the user may not read are cut to a preview. */
    private Object page(User u, JSONObject b, String pn, String type) throws IOException {
        JSONArray chapters = b.getJSONArray("chapters"), c = new JSONArray();
        if ("3".equals(type)) { // summary.zip: the first paragraph of every chapter
            JSONArray summary = new JSONArray();
            for (int i = 0; i < chapters.size(); i++) {
                summary.add(o("href", (i + 1) + "-1", "word", chapters.getJSONObject(i).getJSONArray("paras").get(0)));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("summary.json"));
                zip.write(summary.toJSONString().getBytes(UTF_8));
            }
            return bytes.toByteArray();
        }
        if ("titlepage".equals(pn)) {
            c.add(o("c", b.get("title"), "t", "h1"));
            c.add(o("c", b.get("author"), "t", "p"));
        } else {
            int k = pn != null && pn.matches("\\d+") ? Integer.parseInt(pn) : 0;
            if (!"0".equals(type) || k < 1 || k > chapters.size()) throw new Fail(404, "no such page");
            JSONObject chapter = chapters.getJSONObject(k - 1);
            JSONArray paras = chapter.getJSONArray("paras");
            c.add(o("c", chapter.get("title"), "t", "h2"));
            int shown = k <= b.getIntValue("free") || whole(u, b) ? paras.size() : Math.min(2, paras.size());
            for (int i = 0; i < shown; i++) c.add(o("c", paras.get(i), "t", "p"));
        }
        return o("blockNum", c.size(), "c", c, "style", new JSONArray(), "t", "div").toJSONString();
    }

    /** Spends the reading time of one upload (gaps of more than a minute count as a minute); returns the time left. */
    private int spend(User u, JSONObject list) {
        String id = list.getString("d_id");
        long prev = u.lastSample.getOrDefault(id, -1L);
        int spent = 0;
        for (long t : list.getJSONArray("data").stream().map(e -> ((JSONObject) e).getLongValue("t")).sorted().collect(Collectors.toList())) {
            if (prev >= 0 && t > prev) spent += (int) Math.min(t - prev, 60);
            prev = t;
        }
        u.lastSample.put(id, prev);
        u.sumRead += spent;
        u.readSeconds.merge(id, spent, Integer::sum);
        u.power = Math.max(0, u.power - spent);
        if (spent > 0) u.days.add(LocalDate.now().toString());
        return u.power;
    }

    private JSONObject task(User u, Map<String, String> p) {
        String today = LocalDate.now().toString(), id = p.get("id");
        JSONObject result = null;
        if ("send".equals(p.get("act"))) {
            String[] t = Arrays.stream(TASKS).filter(x -> x[0].equals(id)).findFirst().orElse(null);
            String msg = t == null ? "没有这个任务" : done(u, t, today) ? "任务已经完成" : EGG_TASK.equals(id) && u.power > 0 ? "阅读时长还没有用完" : null;
            if (msg == null) {
                u.power += Integer.parseInt(t[2]) * 60;
                u.tasks.put(id, today);
            }
            result = o("result", msg == null ? 1 : 0, "energy", u.power, "msg", msg == null ? "获得" + t[2] + "分钟阅读时长" : msg);
        }
        List<JSONObject> taskList = Arrays.stream(TASKS).map(t -> o("id", t[0], "name", t[1], "status", done(u, t, today) ? 1 : 0,
                "reward", Integer.parseInt(t[2]))).collect(Collectors.toList());
        return result == null ? o("result", 1, "task_list", taskList) : o("task_list", taskList, "data", result);
    }

    private static boolean done(User u, String[] task, String today) {
        String day = u.tasks.get(task[0]);
        return day != null && ("0".equals(task[3]) || day.equals(today));
    }

    /** Desk / welcome / cloud row of a book; desk holds the row's status and times. */
    private JSONObject shelfBook(User u, String id, JSONObject desk) {
        JSONObject b = books.getOrDefault(id, new JSONObject()), pr = progress(u, id);
        JSONArray chapters = b.getJSONArray("chapters");
        JSONObject row = o("doc_id", id, "book_title", b.get("title"), "author", b.get("author"), "summary", b.get("summary"),
                "small_cover_url", cover(id), "big_cover_url", cover(id), "book_version", b.getIntValue("version"),
                "lastchapter", chapters == null ? "" : chapters.getJSONObject(chapters.size() - 1).get("title"),
                "rec_tag", b.get("category"), "rec_reason", b.get("reason"), "folder_id", "", "status", 1);
        row.putAll(pr);
        if (desk != null) row.putAll(desk);
        return row;
    }

    private JSONObject shopBook(JSONObject b) {
        String id = b.getString("id");
        return o("ebook_id", id, "content_type", "1", "title", b.get("title"), "special_note", b.get("reason"),
                "author", b.get("author"), "cover_url", cover(id), "summary", b.get("summary"),
                "target", ROUTE + "bookdetail/page?docId=" + id, "pic_url", cover(id));
    }

    /** Three books of the channel not on the user's desk (all if none), starting at offset. */
    private List<JSONObject> like(User u, String channel, int offset) {
        List<JSONObject> pool = shopBooks(channel).stream().filter(b -> !onDesk(u, b.getString("id"))).collect(Collectors.toList());
        if (pool.isEmpty()) pool = shopBooks(channel);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < Math.min(3, pool.size()); i++) out.add(shopBook(pool.get((offset + i) % pool.size())));
        return out;
    }

    /** The most viewed book, as the shelf's activity. */
    private JSONObject activity() {
        JSONObject b = shopBooks("0").stream().max(Comparator.comparing(x -> views.getOrDefault(x.getString("id"), 0))).get();
        return o("main_title", b.get("title"), "sub_title", "热读榜第一 · " + b.get("author"), "img_url", cover(b.getString("id")),
                "android_route", ROUTE + "bookdetail/page?docId=" + b.get("id"));
    }

    private List<String> categories() {
        return shopBooks("0").stream().map(b -> b.getString("category")).distinct().collect(Collectors.toList());
    }

    /** Shop books of a channel ("0" = all, else the category at that place). */
    private List<JSONObject> shopBooks(String channel) {
        List<JSONObject> all = books.values().stream().filter(b -> b.getBooleanValue("shop")).collect(Collectors.toList());
        int i = channel.matches("\\d+") ? Integer.parseInt(channel) : 0;
        if (i == 0) return all;
        String cat = all.stream().map(b -> b.getString("category")).distinct().skip(i - 1).findFirst().orElse("");
        return all.stream().filter(b -> cat.equals(b.getString("category"))).collect(Collectors.toList());
    }

    /** Sets a desk row's status (1 on the desk, 2 pinned, 3 taken off); a null order keeps book_order. */
    private static void mark(User u, String id, int status, Long order, long time) {
        JSONObject e = u.desk.computeIfAbsent(id, k -> o("create_time", time, "book_order", time));
        e.put("status", status);
        e.put("modify_time", time);
        if (order != null) e.put("book_order", order);
    }

    private static boolean onDesk(User u, String id) {
        JSONObject e = u.desk.get(id);
        return e != null && e.getIntValue("status") != 3;
    }

    /** A book may be read whole when it has no paid chapter or the user unlocked it with reading time. */
    private static boolean whole(User u, JSONObject b) {
        return b.getIntValue("free") >= b.getJSONArray("chapters").size() || u.unlocked.contains(b.getString("id"));
    }

    private static JSONObject progress(User u, String id) {
        JSONObject pr = u.progress.get(id);
        return pr != null ? pr : o("read_position", "", "read_schedule", 0, "read_time", 0, "progress_type", 0);
    }

    private JSONObject book(String id) {
        JSONObject b = id == null ? null : books.get(id);
        if (b == null) throw new Fail(1, "没有这本书");
        return b;
    }

    private static String yuan(int cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    private String cover(String id) {
        return baseUrl() + "/cover/" + id + ".png";
    }

    private static int words(JSONObject chapter) {
        return chapter.getJSONArray("paras").stream().mapToInt(x -> x.toString().length()).sum();
    }

    /** The user of a request: BDUSS cookie / header when sent, else the device. */
    private User user(HttpExchange ex, Map<String, String> p) {
        String bduss = ex.getRequestHeaders().getFirst("BDUSS");
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        for (String c : cookie == null ? new String[0] : cookie.split(";\\s*")) {
            if (c.startsWith("BDUSS=")) bduss = c.substring(6);
        }
        return users.computeIfAbsent(bduss == null || bduss.isEmpty() ? device(p) : "u:" + bduss, k -> new User());
    }

    private static String device(Map<String, String> p) {
        return "d:" + p.getOrDefault("cuid", p.getOrDefault("uid", ""));
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) parse(new String(body, UTF_8), p);
        return p;
    }

    private static void parse(String query, Map<String, String> p) {
        for (String kv : query == null ? new String[0] : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), UTF_8), URLDecoder.decode(kv.substring(eq + 1), UTF_8));
        }
    }

    private static byte[] envelope(int code, String msg, Object data) {
        return JSON.toJSONString(o("status", o("code", code, "msg", msg), "data", data)).getBytes(UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A solid PNG whose colour follows the path (covers 300x400, share image 720x1280, others 120x120). */
    private static byte[] png(String path) throws IOException {
        boolean cover = path.startsWith("/cover/"), share = path.endsWith("share.png");
        BufferedImage img = new BufferedImage(share ? 720 : cover ? 300 : 120, share ? 1280 : cover ? 400 : 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | (path.hashCode() & 0xBFBFBF)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    private static int versionNumber(String version) {
        return Integer.parseInt(version.replace(".", ""));
    }

    private static String md5(String text) {
        return md5(text.getBytes(UTF_8));
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }
}
