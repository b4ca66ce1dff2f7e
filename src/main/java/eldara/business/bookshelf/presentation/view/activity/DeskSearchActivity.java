/*
 * Searches the bookshelf as the user types. A ShowAllPresenter runs the wrapper books use case,
 * and it calls back showBooks or showError through the ShowAllView interface. Text changes and the
 * keyboard search action both go through search(); empty text clears the results and hides the
 * remind layout instead. The activity also subscribes to events of type 108 to update the progress
 * of a listed book in place. It unsubscribes and detaches the presenter in onDestroy.
 */
package eldara.business.bookshelf.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;

import component.event.Event;
import component.event.EventDispatcher;
import component.event.EventHandler;

import java.util.List;

import uniform.custom.activity.BaseAppCompatActivity;
import uniform.custom.utils.YdProToastUtils;
import uniform.ydcustom.base.entity.BookEntity;

import eldara.business.bookshelf.R;
import eldara.business.bookshelf.db.util.entity.BookDeskWrapper;
import eldara.business.bookshelf.presentation.view.Injection;
import eldara.business.bookshelf.presentation.view.adapter.DeskSearchAdapter;
import eldara.business.bookshelf.presentation.view.panel.ShowAllView;
import eldara.business.bookshelf.presentation.view.presenter.ShowAllPresenter;
import eldara.business.bookshelf.presentation.view.weight.RemindLayout;

@Route(path = "/deskSearch/page")
public class DeskSearchActivity extends BaseAppCompatActivity implements EventHandler, ShowAllView {

    private ShowAllPresenter presenter;

    private EditText searchInput;

    protected RemindLayout remindLayout;

    protected RecyclerView recyclerView;

    private DeskSearchAdapter searchAdapter;

    private ImageView clearView;

    private TextView cancelView;

    @Override
    protected Object getLayout() {
        return R.layout.activity_desk_search;
    }

    @Override
    protected void initViews(Intent intent) {
        super.initViews(intent);

        // The presenter keeps this activity as its view until clearView() is called in onDestroy.
        presenter = new ShowAllPresenter(this, Injection.getWrapperBooksCase(), Injection.getUseCaseHandler());

        searchInput = (EditText) findViewById(R.id.et_select_msg);

        remindLayout = (RemindLayout) findViewById(R.id.rl_remind_container);

        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);

        cancelView = (TextView) findViewById(R.id.tv_search_cancel);

        clearView = (ImageView) findViewById(R.id.iv_desk_del);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new DeskSearchAdapter(this, recyclerView);
        recyclerView.setAdapter(searchAdapter);

        // Filters run in array order, so illegal characters are stripped first and the 30
        // character limit then counts only the characters that are left.
        InputFilter[] filter = new InputFilter[2];
        filter[0] = createCharFilter();
        filter[1] = createLengthFilter();
        searchInput.setFilters(filter);

        remindLayout.setVisibility(View.GONE);
        bindListeners();

        // After this subscription, the dispatcher calls onEvent for type 108 until the matching
        // unsubscribe in onDestroy.
        EventDispatcher.getInstance().subscribe(108, this);
    }

    private void bindListeners() {
        searchInput.setCursorVisible(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setInputType(EditorInfo.TYPE_CLASS_TEXT);

        remindLayout.setOnRemindOperateListener(new RemindLayout.OnRemindOperateListener() {
            @Override
            public void onReload() {

            }

            @Override
            public void onFindMore() {

            }

            @Override
            public void onWelcomeFindMore() {

            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This accepts either the IME search action or a hardware Enter key; event is null
                // for IME actions, hence the check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String searchText = searchInput.getText().toString();
                    // Empty text clears the list rather than querying, so an empty condition never
                    // reaches the presenter.
                    if (TextUtils.isEmpty(searchText)) {
                        searchAdapter.setBooks(null);
                        remindLayout.setVisibility(View.GONE);
                    } else {
                        search(searchText);
                    }
                    // Returning true consumes the action, so the IME does not also handle it; the
                    // keyboard is hidden in both branches.
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every edit, including the clear button's setText(""), so each
                // keystroke starts a new search.
                String searchText = searchInput.getText().toString();
                if (TextUtils.isEmpty(searchText)) {
                    searchAdapter.setBooks(null);
                    remindLayout.setVisibility(View.GONE);
                    clearView.setVisibility(View.GONE);
                } else {
                    clearView.setVisibility(View.VISIBLE);
                    // The clear icon is shown only while there is text to clear.
                    search(searchText);
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text watcher reacts to this, clearing the results and hiding both the remind
                // layout and this icon.
                searchInput.setText("");
            }
        });
    }

    /**
     * The remind layout is hidden first, so an earlier "no result" state does not stay on screen
     * while a new query runs.
     */
    private void search(String condition) {
        remindLayout.setVisibility(View.GONE);
        // The condition is passed with 0 and Integer.MAX_VALUE as the range arguments, so one call
        // asks for every match.
        presenter.loadBooks(0, Integer.MAX_VALUE, condition);
    }

    @Override
    public void showBooks(List<BookDeskWrapper> books) {
        // Both null and an empty list count as no result.
        if (null != books && books.size() > 0) {
            searchAdapter.setBooks(books);
        } else {
            // In the no-result branch the adapter is not reset, so the rows it already holds stay
            // in it.
            remindLayout.showNoSelect();
        }
    }

    @Override
    public void showError(Exception e) {
        // Any failure is shown the same way as an empty result.
        remindLayout.showNoSelect();
    }

    @Override
    public void onEvent(final Event event) {
        if (108 == event.getType()) {
            // The dispatcher may call from another thread; adapter changes must happen on the main
            // thread, so the work is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (event.getData() instanceof BookEntity) {
                        BookEntity bookEntity = (BookEntity) event.getData();
                        // The book is looked up by its pmBookId; -1 means it is not in the current
                        // results, and the event is then ignored.
                        int index = searchAdapter.findPositionByDocId(bookEntity.pmBookId);
                        if (index != -1) {
                            searchAdapter.updateProgress(index, bookEntity);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing first stops the dispatcher from delivering events to a destroyed activity.
        EventDispatcher.getInstance().unsubscribe(108, this);
        if (null != presenter) {
            // The view is detached before the presenter is dropped, so late results do not call
            // back into this activity.
            presenter.clearView();
            presenter = null;
        }
        super.onDestroy();
    }

    /**
     * 限制输入长度
     */
    private InputFilter createLengthFilter() {
        // An anonymous filter cannot take constructor arguments, so setMaxLength sets the limit
        // and returns the filter to allow chaining.
        return new InputFilter() {

            private int max;

            public InputFilter setMaxLength(int max) {
                this.max = max;
                return this;
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // keep is the room left after removing the span being replaced. Example: with 28
                // characters in dest and a plain insert (dstart == dend), keep = 30 − 28 = 2.
                int keep = max - (dest.length() - (dend - dstart));
                CharSequence newSource = null;
                // When there is no room, the insert is dropped to "" and a toast shows the limit.
                if (keep <= 0) {
                    newSource = "";
                    YdProToastUtils.showToast("最多支持输入30字");
                } else if (keep >= end - start) {
                    newSource = null;
                } else {
                    // keep becomes an end index. Example: start 0, keep 2, typing 5 characters
                    // returns source[0, 2).
                    keep += start;
                    final char endChar = source.charAt(keep - 1);
                    // If the last kept character is a high surrogate, keep steps back one so a
                    // surrogate pair is not split; if that leaves nothing, the insert becomes "".
                    if (Character.isHighSurrogate(endChar) && --keep == start) {
                        newSource = "";
                    } else {
                        newSource = source.subSequence(start, keep);
                    }
                }
                return newSource;
            }
        }.setMaxLength(30);
    }

    /**
     * 过滤非法字符
     */
    private InputFilter createCharFilter() {
        // Keeps only characters that pass isValidChar and tries to carry over spans from a Spanned
        // source.
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                StringBuffer buffer = new StringBuffer();

                // The loop only reads the start to end range of source; characters outside it are
                // never returned.
                for (int i = start; i < end; i++) {
                    char codePoint = source.charAt(i);
                    if (isValidChar(codePoint)) {
                        buffer.append(codePoint);
                    }
                }

                // For an empty or plain source, the bare buffer is returned.
                if (TextUtils.isEmpty(source) || !(source instanceof Spanned)) {
                    return buffer;
                }

                SpannableString spannable = new SpannableString(buffer);
                try {
                    // Span copying failures are only logged; the filtered text is still returned,
                    // without spans.
                    TextUtils.copySpansFrom((Spanned) source, start, end, null, spannable, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return spannable;
            }
        };
    }

    private boolean isValidChar(char ch) {
        // Allowed: 0x0, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD. Other control characters,
        // 0xFFFE and 0xFFFF, and surrogate code units 0xD800–0xDFFF fail, so characters outside
        // the BMP are removed.
        if ((ch == 0x0) || (ch == 0x9) || (ch == 0xA) ||
                (ch == 0xD) || ((ch >= 0x20) && (ch <= 0xD7FF)) ||
                ((ch >= 0xE000) && (ch <= 0xFFFD)) ||
                ((ch >= 0x10000) && (ch <= 0x10FFFF))) {
            return true;
        }
        return false;
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // The cursor is hidden together with the keyboard; bindListeners turned it on at setup.
        searchInput.setCursorVisible(false);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void finish() {
        super.finish();
        // This fades out to match the fade-in used when DeskActivity opened this screen.
        overridePendingTransition(0, R.anim.anim_alpha_out);
    }
}
