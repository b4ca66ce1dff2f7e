/*
 * Opens the hybrid web page as a user would, from the bookshop's sort button on the main page's
 * second tab. It then talks to the page as its script does: a JSON message goes through the chrome
 * client's onJsPrompt and is answered by a javascript: call with the callback id and function
 * named in the message. Answers are read from the shadow WebView's last evaluated JavaScript. One
 * test toggles a book's shelf state, one fakes a failed image load, and one fetches from a local
 * HTTP server and checks the query it got.
 */
package com.baidu.eldara.base.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import business.interfaces.BusinessTransfer;

import com.baidu.yuedupro.R;
import com.baidu.yuedupro.main.AppRun;
import com.baidu.yuedupro.main.AppUser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uniform.custom.widget.CommonPaddingView;
import uniform.ydcustom.base.entity.BookEntity;

/**
 * The hybrid web page: it loads the routed page, answers the page whether a book is on the shelf, and fetches for it
 * (with the app's parameters only from the app's own hosts).
 */
@RunWith(RobolectricTestRunner.class)
public class HybridWebTest {

    /**
     * A document id that is removed from and added to the shelf.
     */
    private static final String BOOK = "9f8e7d6c5b4a39281706f5e4d3c2b1a098765432";

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void thePageLoadsAndLearnsWhetherABookIsOnTheShelf() {
        // openMain(1) shows the bookshop tab; its sort button starts the hybrid page, whose intent
        // is then opened.
        AppUser.openMain(1).findViewById(eldara.business.bookshop.R.id.book_shop_tv_sort).performClick();
        Intent category = AppUser.nextStarted();
        HybridWebActivity page = AppUser.open(category);
        WebView web = page.getWebView();
        // The page must load exactly the url its intent carried.
        assertEquals(category.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());

        BookEntity book = new BookEntity();
        book.pmBookId = BOOK;
        // Removing the book first gives a known state; waitFor polls until the shelf reflects it.
        BusinessTransfer.$().getAction().removeFromDesk(book, null);
        AppUser.waitFor("the book off the shelf", () -> !BusinessTransfer.$().getAction().isAdded(BOOK));
        // A book off the shelf answers status 0 through onShelf with id c1; the escaped quotes are
        // JSON inside the JavaScript string argument.
        assertEquals("javascript:onShelf('c1','{\\\"status\\\":0}');", ask(web, BOOK));

        BusinessTransfer.$().getAction().addToDesk(book, null);
        AppUser.waitFor("the book on the shelf", () -> BusinessTransfer.$().getAction().isAdded(BOOK));
        assertEquals("javascript:onShelf('c1','{\\\"status\\\":1}');", ask(web, BOOK));
    }

    @Test
    public void anImageThatFailsToLoadDoesNotShowThePageAsFailed() {
        AppUser.openMain(1).findViewById(eldara.business.bookshop.R.id.book_shop_tv_sort).performClick();
        HybridWebActivity page = AppUser.open(AppUser.nextStarted());
        WebView web = page.getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Started, an error on a resource that is not the main frame, then finished, in the order
        // a WebView reports them.
        client.onPageStarted(web, web.getUrl(), null);
        client.onReceivedError(web, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("https://h5.reader.example/img/missing.png"); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        }, null);
        client.onPageFinished(web, web.getUrl());

        CommonPaddingView padding = page.findViewById(service.extension.web.R.id.common_padding_view);
        assertEquals(3, padding.getCurrentState()); // hidden: the page shows, not the error view
    }

    @Test
    public void aFetchToAnotherHostCarriesOnlyThePagesOwnParameters() throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        // Binding to port 0 on loopback takes a free port; the handler records the raw query and
        // answers {}.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            received.set(exchange.getRequestURI().getRawQuery());
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            // The content length is the body's byte count, 2 for "{}".
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        try {
            AppUser.openMain(1).findViewById(eldara.business.bookshop.R.id.book_shop_tv_sort).performClick();
            WebView web = AppUser.<HybridWebActivity>open(AppUser.nextStarted()).getWebView();
            // Asks the Fetch handler to GET /list on that port with data q=alice, with the answer
            // to come back through onList with id c2.
            String message = "[{\"handler\":\"Fetch\",\"action\":\"httpGet\",\"params\":{\"url\":\"http://localhost:"
                    + other.getAddress().getPort() + "/list\",\"data\":{\"q\":\"alice\"}},\"callbackId\":\"c2\","
                    + "\"callbackFunction\":\"onList\",\"msgType\":\"async\"}]";
            shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "", new JsPromptResult(r -> { }));
            // The server's {} body must come back to the page as the answer.
            AppUser.waitFor("the page's answer", () -> "javascript:onList('c2','{}');".equals(shadowOf(web).getLastEvaluatedJavascript()));
            // The other host must receive only the page's own data, with none of the app's
            // parameters added.
            assertEquals("q=alice", received.get());
        } finally {
            // Stopping without delay in finally frees the port even when an assertion fails.
            other.stop(0);
        }
    }

    /** Asks as the page's script does (a prompt message); answers the script the page is called back with. */
    private static String ask(WebView web, String docId) {
        // The wait ends only when a script different from this one appears, so successive answers
        // must differ; the test's answers carry status 0 and then 1.
        String before = shadowOf(web).getLastEvaluatedJavascript();
        String message = "[{\"handler\":\"eldara\",\"action\":\"getBookStatusInShelf\",\"params\":{\"docId\":\"" + docId
                + "\"},\"callbackId\":\"c1\",\"callbackFunction\":\"onShelf\",\"msgType\":\"async\"}]";
        // The prompt result's callback does nothing; only the script evaluated afterwards is read.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "", new JsPromptResult(r -> { }));
        AppUser.waitFor("the answer", () -> shadowOf(web).getLastEvaluatedJavascript() != null
                && !shadowOf(web).getLastEvaluatedJavascript().equals(before));
        return shadowOf(web).getLastEvaluatedJavascript();
    }
}
