/*
 * Exercises the search page reached from the bookshelf's search icon, served through the AppRun
 * rule. Each test looks at whichever fragment fills search_fl_container: home, suggestions or
 * results. The shown, webView and loadedUrl helpers assert that fragment's type and then read the
 * last URL its WebView loaded through the Robolectric shadow. Calls from a web page are simulated
 * with Jobs.callFromPage on the "Common" handler's "exeRouter" action, whose url parameter routes
 * either to a detail page or to a new search. Jobs.idle gives queued work time to run between
 * typing, the search key and the assertions.
 */
package eldara.business.search.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import eldara.business.bookdetail.presentation.view.activity.BookDetailActivity;
import eldara.business.bookshelf.Jobs;
import eldara.business.search.R;
import eldara.business.search.presentation.view.fragment.SearchHomeFragment;
import eldara.business.search.presentation.view.fragment.SearchResultFragment;
import eldara.business.search.presentation.view.fragment.SearchSuggestFragment;

import java.util.ArrayList;
import java.util.List;


import com.baidu.yuedupro.main.AppRun;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search, opened from the bookshelf tab: the H5 home, suggestions while typing, the H5 results. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public final AppRun run = new AppRun();

    /**
     * Set in setUp after the main page has started and its search icon was clicked, so every test
     * begins on the home fragment.
     */
    private SearchActivity search;
    private EditText input;

    @Before
    public void setUp() throws Exception {
        Activity main = Jobs.startMainPageWithWelcomeBooks();
        main.findViewById(eldara.business.bookshelf.R.id.iv_search).performClick();
        search = Jobs.launch(Jobs.started(SearchActivity.class));
        input = search.findViewById(R.id.search_ev_search);
    }

    @Test
    public void typingSuggestsBooksAndAuthorsAndASuggestionShowsItsResults() {
        assertEquals("https://h5.reader.example/prohome/search/index", loadedUrl(SearchHomeFragment.class));

        input.setText("Austen");
        // A full name matches one entry only; the one-letter query that follows is expected to
        // match several.
        Jobs.await("the suggestions", () -> suggestions().equals(List.of("Jane Austen")));
        input.setText("a");
        Jobs.await("more suggestions", () -> suggestions().size() > 1);
        assertTrue(suggestions().toString(), suggestions().contains("Pride and Prejudice"));

        RecyclerView list = shown(SearchSuggestFragment.class).getView().findViewById(R.id.search_rv);
        // The holder is looked up by the suggestion's adapter index;
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // needs the entry on screen.
        list.findViewHolderForAdapterPosition(suggestions().indexOf("Pride and Prejudice")).itemView.performClick();
        Jobs.idle(200);
        // The chosen suggestion becomes the query, with its spaces percent-encoded as %20.
        assertEquals("https://h5.reader.example/prohome/search/detail?query=Pride%20and%20Prejudice",
                loadedUrl(SearchResultFragment.class));

        // a book of the results opens its detail page
        JSONObject params = new JSONObject();
        params.put("url", "eldara://app.example/view/bookdetail/page?docId=9f8e7d6c5b4a39281706f5e4d3c2b1a098765432");
        Jobs.callFromPage(webView(SearchResultFragment.class), "Common", "exeRouter", params);
        assertEquals("9f8e7d6c5b4a39281706f5e4d3c2b1a098765432", Jobs.started(BookDetailActivity.class).getStringExtra("docId"));
    }

    @Test
    public void theSearchKeyAndTheHomePagesWordsSearch() {
        // Input of spaces only must not search; the page shows a toast instead.
        input.setText("  ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索词不能为空哦", ShadowToast.getTextOfLatestToast());

        input.setText(" 论语 ");
        Jobs.idle(200);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Jobs.idle(200);
        // The surrounding spaces are trimmed from the term shown in the input, and the trimmed
        // term, percent-encoded, is the query that gets loaded.
        assertEquals("论语", input.getText().toString());
        assertTrue(loadedUrl(SearchResultFragment.class).endsWith("?query=%E8%AE%BA%E8%AF%AD"));

        // a hot word on the H5 home page searches it
        input.setText("");
        Jobs.idle(200);
        JSONObject params = new JSONObject();
        params.put("url", "eldara://app.example/action/search/page?keyword=Alice");
        Jobs.callFromPage(webView(SearchHomeFragment.class), "Common", "exeRouter", params);
        Jobs.idle(200);
        assertEquals("Alice", input.getText().toString());
        assertTrue(loadedUrl(SearchResultFragment.class).endsWith("?query=Alice"));
    }

    @Test
    public void searchingRightAfterTypingKeepsTheResults() {
        input.setText("Alice");
        // Calling search directly acts like the search key pressed before the suggestions arrive;
        // the results must still be showing after the idle.
        search.search("Alice"); // what the search key does, before the suggestions come up
        Jobs.idle(200);
        assertTrue(loadedUrl(SearchResultFragment.class).endsWith("?query=Alice"));
    }

    /**
     * If the container holds another type, the test fails with that fragment's string form as the
     * message.
     */
    private Fragment shown(Class<? extends Fragment> type) {
        Fragment f = search.getSupportFragmentManager().findFragmentById(R.id.search_fl_container);
        assertTrue(String.valueOf(f), type.isInstance(f));
        return f;
    }

    private WebView webView(Class<? extends Fragment> type) {
        return ((service.extension.web.BaseWebFragment) shown(type)).getWebView();
    }

    private String loadedUrl(Class<? extends Fragment> type) {
        return shadowOf(webView(type)).getLastLoadedUrl();
    }

    /**
     * Collects the labels in adapter order. A position with no laid-out holder adds null, and any
     * fragment other than the suggestions gives an empty list, so polling callers keep waiting
     * instead of failing.
     */
    private List<String> suggestions() {
        List<String> words = new ArrayList<>();
        Fragment f = search.getSupportFragmentManager().findFragmentById(R.id.search_fl_container);
        if (f instanceof SearchSuggestFragment && f.getView() != null) {
            RecyclerView list = f.getView().findViewById(R.id.search_rv);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                words.add(holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.search_tv_name)).getText().toString());
            }
        }
        return words;
    }
}
