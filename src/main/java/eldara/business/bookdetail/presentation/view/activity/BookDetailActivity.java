/*
 * Hosts a web page that shows one book's details and handles that page's app-specific route calls.
 * initViews injects the launch extras, runs the base setup, then starts fetching book info in the
 * background by docId, taking docId from the url query if it was not passed. Route URLs from the
 * page go to exeRoute, which handles adding to the desk, opening the reader, opening the catalogue
 * and reopening this page, and passes every other route to the base class. The fetched book is
 * kept in bookEntity and the static currentBook until onDestroy clears currentBook.
 */
package eldara.business.bookdetail.presentation.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import business.interfaces.BusinessTransfer;
import business.interfaces.IActionInterface;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;

import component.thread.FunctionalThread;

import service.extension.interfaces.IBaseProApi;
import service.extension.web.BaseWebActivity;
import service.extension.web.panel.EldaRaBridge2View;
import service.interfaces.ServiceTransfer;

import uniform.custom.PlayWindowConfig;
import uniform.custom.utils.ClickUtil;
import uniform.custom.utils.YdProToastUtils;
import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.callback.ICallback;

import eldara.business.bookdetail.R;

/**
 * ARouter launches this activity for "/bookdetail/page"; exeRoute rewrites page links to this same
 * path.
 */
@Route(path = "/bookdetail/page")
public class BookDetailActivity extends BaseWebActivity implements
    EldaRaBridge2View {

  /**
   * Static, so code outside this activity can read the last successfully preloaded book; it is
   * null before preload succeeds and after onDestroy.
   */
  public static BookEntity currentBook;

  private String logTag = "BookDetailActivity";

  @Autowired
  protected String title;
  @Autowired
  protected String url;
  @Autowired(name = "refresh")
  protected boolean needRefresh = false;
  @Autowired(name = "login")
  protected boolean needLogin = false;
  @Autowired(name = "share")
  protected boolean needShare;
  @Autowired(name = "hideheader")
  protected boolean hideHeader = true;
  @Autowired
  protected String docId;

  /**
   * Set only by the preload callbacks; openBook and openCatalogue read it to tell a finished
   * preload from one still running.
   */
  private boolean preLoadFinished;
  private BookEntity bookEntity;

  @Override
  protected String getRouterTitle() {
    return title;
  }

  @Override
  protected boolean getRouterIsShare() {
    // Always false, whatever the "share" extra put in needShare.
    return false;//分享
  }

  @Override
  protected boolean getRouterNeedLogin() {
    return needLogin;
  }

  @Override
  protected boolean getRouterHideHeader() {
    return hideHeader;
  }

  @Override
  protected boolean getRouterNeedRefresh() {
    return needRefresh;
  }

  @Override
  protected PlayWindowConfig createPlayWindowConfig() {
    return new PlayWindowConfig().setWindowIndex(54);
  }

  @Override
  protected void initViews(Intent intent) {
    // Injection runs first so url and docId are set before the base setup and before
    // preloadBookInfo reads them.
    ARouter.getInstance().inject(this);
    setStatusBar();
    super.initViews(intent);
    if (mContainer != null && mSwipeRefreshContainer != null) {
      mContainer.setFitsSystemWindows(false);
      mSwipeRefreshContainer.setFitsSystemWindows(false);
    }
    preloadBookInfo();
  }

  @Override
  protected void onDestroy() {
    currentBook = null;
    super.onDestroy();
  }

  @Override
  public void onLoadStart(String url) {
  }

  @Override
  protected boolean isSlide() {
    return true;
  }

  @Override
  protected String getRouterUrl() {
    // An explicit url wins; otherwise docId "42" gives buildH5Url("/prohome/detail") +
    // "?docId=42". The result is stored in url, so later calls return it without rebuilding.
    if (TextUtils.isEmpty(url) && !TextUtils
        .isEmpty(docId)) {
      url = ((IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi")).buildH5Url("/prohome/detail");
      String buf = "?docId=" + docId;
      url = url + buf;
    }
    return url;
  }

  /**
   * 对h5拦截路由进行分解
   *
   * @param url 拦截路由
   * @param callbackName 回调函数
   * @param callbackId 回调ID
   */
  @Override
  public void exeRoute(String url, final String callbackName,
      final String callbackId) {
    Uri uri = Uri.parse(url);
    String scheme = uri.getScheme();
    String authority = uri.getHost();
    String path = uri.getPath();

    if ("eldara".equals(scheme)
        && "app.example".equals(authority)) {
      if (!TextUtils.isEmpty(path)) {
        if (path.startsWith("/action")) { // 调用行为路由
          if (path.equals("/action/desk/addBook")) {
            // Calls within 700 ms of the last click are dropped, so a double tap cannot add the
            // book twice.
            if (ClickUtil.isFastClick(700)) {
              return;
            }
            addBookToDesk(callbackName, callbackId, uri);
            return;
          } else if (path.equals("/action/reader/open")) {
            // 打开阅读页
            if (ClickUtil.isFastClick(700)) {
              return;
            }
            // Uses the docId in the route's query, not this activity's docId field.
            openBook(uri.getQueryParameter("docId"));
            return;
          }
        } else if (path.startsWith("/view")) { // 调用视图路由
          if (path.equals("/view/bookdetail/catalogue")) {
            // 打开章节页面路由
            if (ClickUtil.isFastClick(700)) {
              return;
            }
            openCatalogue();
            return;
          } else if(path.equals("/view/bookdetail/page")) {
            Uri routeUri = Uri.parse(url.replace("eldara://app.example/view",
                "eldara://app.example"));
            ARouter.getInstance().build(routeUri).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation();
            return;
          }
        }
      }
    }
    // Reached by every unmatched route, including unknown /action and /view paths.
    super.exeRoute(url, callbackName, callbackId);
  }

  @Override
  protected boolean isStateBarTransparent() {
    return false;
  }

  /**
   * 预加载bookinfo
   */
  private void preloadBookInfo() {
    // A docId passed as an extra takes precedence over one in the url query.
    if (docId == null && !TextUtils.isEmpty(url)) {
      Uri uri = Uri.parse(url);
      docId = uri.getQueryParameter("docId");
    }
    if (!TextUtils.isEmpty(docId)) {
      // preLoadFinished becomes true on both success and failure. On failure bookEntity stays
      // null, which openBook uses to choose the open path.
      BusinessTransfer.$().getReader().preGetBookInfo(docId, new ICallback() {
        @Override
        public void onSuccess(int status, Object entity) {
          bookEntity = (BookEntity) entity;
          currentBook = bookEntity;
          preLoadFinished = true;
        }

        @Override
        public void onFail(int status, Object entity) {
          preLoadFinished = true;
        }
      });

    }
  }

  /**
   * 使用getbookinfo回调的bookEntity进行阅读的打开方式.
   *
   * @param docId id
   */
  private void openBook(String docId) {
    // Uses the docId path only when the preload has ended without a book. Any other case,
    // including a preload still running, takes the entity path with the current bookEntity.
    if (bookEntity == null && preLoadFinished) {
      BusinessTransfer.$().getReader().openBook(this, docId, new ICallback() {
        @Override
        public void onSuccess(int statusCode, Object result) {
          Log.d("tag", "--- onSuccess status code" + statusCode);
        }

        @Override
        public void onFail(int failCode, Object result) {
          Log.d("tag", "---onSuccess status code" + failCode);
        }
      });
    } else {
      BusinessTransfer.$().getReader().openBook(
          this, bookEntity, null, null);
    }
  }

  /**
   * 打开章节页面
   */
  private void openCatalogue() {
    try {
      Intent intent = new Intent(this, BookCatalogueActivity.class);
      Bundle bundle = new Bundle();
      // The catalogue gets this activity's docId field and whether the preload has finished, not
      // the fetched book.
      bundle.putString("docId", docId);
      bundle.putBoolean("isPreLoadFinish", preLoadFinished);
      intent.putExtras(bundle);
      startActivity(intent);
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
  }

  /**
   * 将书籍添加到书桌
   *
   * @param callbackName 回调函数
   * @param callbackId 回调ID
   * @param uri 对解析后的路由信息
   */
  private void addBookToDesk(final String callbackName,
      final String callbackId, Uri uri) {
    try {
      String docId = uri.getQueryParameter("docId");
      String author = uri.getQueryParameter("author");
      String smallCoverUrl = uri.getQueryParameter("smallCoverUrl");
      String bigCoverUrl = uri.getQueryParameter("bigCoverUrl");
      String bookName = uri.getQueryParameter("bookName");
      String summary = uri.getQueryParameter("summary");
      String version = uri.getQueryParameter("bookVersion");
      String progress = uri.getQueryParameter("progress");
      String readTime = uri.getQueryParameter("readTime");

      // Each field comes straight from the route query, so any parameter the page omits leaves
      // that field null.
      BookEntity book = new BookEntity();
      book.pmBookId = docId;
      book.pmBookSmallPic = smallCoverUrl;
      book.pmCoverImageUrl = bigCoverUrl;
      book.pmBookName = bookName;
      book.pmBookAuthor = author;
      book.pmBookSummary = summary;
      book.pmNewestVersion = version;
      // If readTime is missing or not numeric, the book keeps its default readTime and is still
      // added.
      try {
        book.readTime = Long.parseLong(readTime);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
      book.pmBookReadPosition = progress;

      BusinessTransfer.$().getAction().addToDesk(book, new IActionInterface.OnActionCallback() {
        @Override
        public void onResult(final boolean success) {
          // Posting to the UI thread lets the toast and JS callback run on the main thread,
          // whichever thread addToDesk reports on.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (success) {
                onJsCallback(callbackName, callbackId, getResponseStatus(true));
                YdProToastUtils.showToast(R.string.common_add_bookshelf_success);
              } else {
                onJsCallback(callbackName, callbackId, getResponseStatus(false));
                YdProToastUtils.showToast(R.string.common_add_bookshelf_failed);
              }
            }
          });
        }
      });
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void getBookStatusInShelf(final String callbackName,
      final String callbackId, JSONObject data) {
    // Reads docId from the JSON the page sent, not from this activity's field.
    final String bookId = data.getString("docId");
    // The desk lookup runs on a worker thread, and onJsCallback is called from that same thread.
    FunctionalThread.start().submit(new Runnable() {
      @Override
      public void run() {
        boolean isAdded = BusinessTransfer.$().getAction().isAdded(bookId);
        onJsCallback(callbackName, callbackId, getResponseStatus(isAdded));
      }
    }).execute();

  }

}
