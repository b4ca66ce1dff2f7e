/*
 * Runs the search screen: an input box above a container that shows one of three fragments, a web
 * home page, a suggestion list or a web result page. The text in the box drives the switching.
 * Clearing it returns to home, non-empty text queues the suggestion fragment, and the keyboard's
 * search action shows results through search(). Every switch goes through switchFragment, which
 * records the current type in mType and cancels any queued suggestion when moving to another mode.
 * Input filters drop certain control and surrogate characters and cap the text at 30 chars, and
 * suppressSuggest lets search() rewrite the box without setting off suggestions.
 */
package eldara.business.search.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import component.toolkit.utils.LogUtils;

import service.extension.ctj.CtjUtil;
import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;

import uniform.custom.activity.BaseAppCompatActivity;
import uniform.custom.utils.YdProToastUtils;

import eldara.business.search.R;
import eldara.business.search.presentation.view.fragment.SearchHomeFragment;
import eldara.business.search.presentation.view.fragment.SearchResultFragment;
import eldara.business.search.presentation.view.fragment.SearchSuggestFragment;

/**
 * The route path lets ARouter open this screen; the "type" and "keyword" extras of that navigation
 * are copied in by the generated injector.
 */
@Route(path = "/search/page")
public class SearchActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private SearchHomeFragment homeFragment;
    private Fragment currentFragment;

    private EditText searchEditText;
    private TextView cancelView;
    private ImageView deleteView;

    // 是否屏蔽提示
    private boolean suppressSuggest;

    /**
     * The most recently queued switch to suggestions. It is kept so that a newer keystroke or a
     * switch to home or results can cancel it.
     */
    private Runnable pendingSuggest;

    /**
     * The starting keyword from the intent, passed only as an argument to the first fragment
     * shown.
     */
    @Autowired
    public String keyword;

    /**
     * The type of the fragment shown now. switchFragment updates it, and the injector may
     * overwrite its default with null.
     */
    @Autowired(name = "type")
    public String mType = "fragment_home";

    @Override
    protected Object getLayout() {
        return R.layout.activity_search;
    }


    @Override
    protected void initViews(Intent intent) {
        super.initViews(intent);
        // Injection has to happen before initHomeFragment, which reads keyword and mType.
        ARouter.getInstance().inject(this);
        searchEditText = (EditText) findViewById(R.id.search_ev_search);
        cancelView = (TextView) findViewById(R.id.search_tv_cancel);
        deleteView = (ImageView) findViewById(R.id.search_iv_delete);
        initHomeFragment();
        bindListeners();
    }

    private void initHomeFragment() {
        // Filters are set before the first fragment is shown, so every character typed later goes
        // through them.
        setInputFilters(searchEditText);
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        // A missing "type" extra leaves null here, so the field falls back to the home page.
        if (mType == null) {
            mType = "fragment_home";
        }
        // This single home fragment instance is reused each time the screen goes back to home.
        homeFragment = new SearchHomeFragment();
        switchFragment(mType, args);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focuses the box and puts the cursor at the end of any text each time the screen resumes.
        searchEditText.requestFocus();
        if (searchEditText.getText() != null) {
            searchEditText.setSelection(searchEditText.getText().length());
        }
    }

    private void bindListeners() {
        cancelView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a search. Returning false lets the editor go on
                // with its own handling of the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = v.getText().toString();
                    search(keyword);
                    InputMethodManager mgr = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (mgr != null) {
                        mgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after each edit, including edits made by setText in search() and in the
                // delete button handler.
                onSearchTextChanged();
            }

        });
    }

    /**
     * 切换fragment 效果
     */
    public void switchFragment(String type, Bundle bundle) {
        mType = type;
        // Stops a queued suggestion switch from firing after home or results have been shown and
        // replacing them.
        if (!"fragment_suggest".equals(type)) {
            searchEditText.removeCallbacks(pendingSuggest);
        }
        if ("fragment_home".equals(type)) { // 跳转搜索的主界面
            IBaseProApi service = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
            String url = service.buildH5Url("/prohome/search/index");
            // The web home page takes focus only after it has loaded. The callback then gives
            // focus back to the input box, moves the cursor to the end and opens the keyboard.
            homeFragment.setCallBack(new SearchHomeFragment.WebLoadFinishCallBack() {
                @Override
                public void onLoadFinish() {
                    searchEditText.setFocusable(true);
                    searchEditText.setFocusableInTouchMode(true);
                    searchEditText.requestFocus();
                    searchEditText.requestFocusFromTouch();
                    if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                        searchEditText.setSelection(searchEditText.getText().length());
                    }
                    showKeyboard();
                }
            });
            currentFragment = homeFragment.setBundleArg("url", url);
            currentFragment.setArguments(bundle);
            // Each switch replaces the container's content, tagged with the type, and goes on the
            // back stack. onBackPressed finishes the activity, so the back key never pops these
            // entries.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.search_fl_container, currentFragment, type)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else if ("fragment_suggest".equals(type)) { //跳转搜索关键词界面
            // While suggestions are already shown, new keywords are pushed into the same fragment.
            // This avoids a new transaction and back-stack entry for every keystroke.
            if (!(currentFragment instanceof SearchSuggestFragment)) {
                currentFragment = new SearchSuggestFragment();
                currentFragment.setArguments(bundle);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.search_fl_container, currentFragment, type)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else {
                ((SearchSuggestFragment) currentFragment).updateKeyword(bundle);
            }
        } else if ("fragment_result".equals(type) && bundle!= null) { //跳转搜索结果界面
            String keyword = bundle.getString("keyword");
            IBaseProApi service = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
            // The keyword is URI-encoded before it is appended to the query, so "a b" becomes
            // "a%20b".
            String url = service.buildH5Url("/prohome/search/detail?query=") + Uri.encode(keyword);
            currentFragment = new SearchResultFragment()
                    .setBundleArg("url", url);
            currentFragment.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.search_fl_container, currentFragment, type)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.search_tv_cancel == id) {//点击取消时，返回上个页面
            finish();
        } else if (R.id.search_iv_delete == id) {
            // Clearing the text sets off the watcher, which hides this button and switches back to
            // home.
            searchEditText.setText("");
        }
    }


    /**
     * Handles every text change. Empty text switches to home with no arguments. Non-empty text
     * shows the delete button and queues a suggestion switch, unless search() has just set the
     * text.
     */
    private void onSearchTextChanged() {
        final String keyword = searchEditText.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            if (deleteView.getVisibility() == View.VISIBLE) {
                // The delete button is hidden only while the box is empty.
                deleteView.setVisibility(View.INVISIBLE);
            }
            switchFragment("fragment_home", null);
            if (searchEditText.getText() != null) {
                searchEditText.setSelection(searchEditText.getText().length());
            }
        } else {
            if (deleteView.getVisibility() == View.INVISIBLE) {
                deleteView.setVisibility(View.VISIBLE);
            }
            if (!suppressSuggest) {
                // Runs 100 ms later with the text captured now; a newer keystroke replaces the
                // pending switch.
                searchEditText.removeCallbacks(pendingSuggest);
                pendingSuggest = new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString("keyword", keyword);
                        switchFragment("fragment_suggest", bundle);
                    }
                };
                searchEditText.postDelayed(pendingSuggest, 100);
            } else {
                // The flag covers just the one text change caused by search(); clearing it here
                // lets later typing show suggestions again.
                suppressSuggest = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void search(String keyword) {
        // Null, empty or blank keywords get a toast and nothing else happens.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            YdProToastUtils.showToast("搜索词不能为空哦");
            return;
        }
        String searchStr = keyword.trim();

        // 页面搜索事件点击
        CtjUtil.getInstance().postAct("search_search_click");

        Bundle bundle = new Bundle();
        bundle.putString("keyword", searchStr);
        // Results are shown before the box is rewritten. The rewrite then sets off the watcher
        // with non-empty text, and that change is suppressed.
        switchFragment("fragment_result", bundle);
        // For example, "  cat " is searched as "cat" and the box is set to "cat". When the trimmed
        // text already equals the box, setText is skipped and the flag stays false.
        if (!searchStr.equals(searchEditText.getText().toString())) {
            // The flag has to be set before setText, because the watcher runs during setText.
            suppressSuggest = true;
            searchEditText.setText(searchStr);
        }
        hideKeyboard();
    }

    /**
     * 设置输入框
     */
    private void setInputFilters(EditText textView) {
        // The filters run in array order, so the length limit counts only the characters that pass
        // the invalid-character filter.
        textView.setFilters(new InputFilter[]{createInvalidCharFilter(), createLengthFilter()});
    }

    private InputFilter createInvalidCharFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuffer sb = new StringBuffer();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    // Only the invalid char itself is dropped; both halves of a surrogate pair
                    // such as an emoji are invalid, so the pair goes as one unit.
                    if (!isInvalidChar(c)) {
                        sb.append(c);
                    }
                }

                CharSequence charSequence = sb;
                if (!TextUtils.isEmpty(source) && (source instanceof Spanned)) {
                    SpannableString sp = new SpannableString(sb);
                    charSequence = sp;
                 /*
                  * Copy
                  * spans
                  */
                    try {
                        TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return charSequence;
            }
        };
    }

    /**
     * True for control chars below 0x20 other than NUL, tab, LF and CR, for the surrogate range
     * 0xD800 to 0xDFFF, and for 0xFFFE and 0xFFFF.
     */
    private boolean isInvalidChar(char c) {
        return c != 0 &&
                c != 0x9 &&
                c != 0xA &&
                c != 0xD &&
                (c < 0x20 || c > 0xD7FF) &&
                (c < 0xE000 || c > 0xFFFD) &&
                (c < 0x10000 || c > 0x10FFFF);
    }


    private InputFilter createLengthFilter() {
        return new InputFilter() {
            private int maxLength;

            public InputFilter setMaxLength(int max) {
                maxLength = max;
                return this;
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // NOTE: this does not take into account modifications to the
                // contents
                // that the edit could make
                int count = maxLength - (dest.length() - (dend - dstart));
                // A full box rejects the whole insertion and shows a toast.
                if (count <= 0) {
                    YdProToastUtils.showToast("最多支持输入30字");
                    return "";
                }
                // Returning null keeps the source unchanged when it fits.
                if (count >= (end - start)) {
                    return null;
                }
                int endPoint = start + count;
                // Cutting after a high surrogate would split a pair, so the cut moves back one
                // char. If that leaves nothing, the insertion is rejected.
                if (Character.isHighSurrogate(source.charAt(endPoint - 1))) {
                    --endPoint;
                    if (endPoint == start) {
                        return "";
                    }
                }
                return source.subSequence(start, endPoint);
            }
        }.setMaxLength(30);
    }

    private void showKeyboard() {
        try {
            // Any failure to open the keyboard is printed rather than thrown.
            InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭软件盘
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // When no view has focus, getCurrentFocus returns null; the resulting exception is
            // caught and logged.
            imm.hideSoftInputFromWindow((this).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            LogUtils.e("Search activity", e.getMessage());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the exit animation for this screen and no enter animation for the screen beneath
        // it.
        overridePendingTransition(0, R.anim.anim_activity_out);
    }
}
