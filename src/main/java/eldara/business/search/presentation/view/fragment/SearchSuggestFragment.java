/*
 * Shows keyword suggestions in a list and hands a picked one to the hosting search activity.
 * handleArguments builds the list and adapter first, then creates the presenter and asks it for
 * suggestions for the bundle's keyword. Results come back through onSuccess, which fills or
 * empties the adapter. updateKeyword reloads for a new keyword while the presenter lives, and
 * onDetach drops the presenter so no further loads start. Touching the list hides the soft
 * keyboard.
 */
package eldara.business.search.presentation.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import component.toolkit.utils.LogUtils;

import uniform.custom.activity.BaseFragment;

import eldara.business.search.R;
import eldara.business.search.data.model.SearchSuggestResult;
import eldara.business.search.presentation.presenter.SearchSuggestPresenter;
import eldara.business.search.presentation.view.Injection;
import eldara.business.search.presentation.view.activity.SearchActivity;
import eldara.business.search.presentation.view.adapter.SearchSuggestAdapter;
import eldara.business.search.presentation.view.panel.SearchSuggestView;

public class SearchSuggestFragment extends BaseFragment
        implements SearchSuggestAdapter.ItemClickListener, SearchSuggestView {
    private RecyclerView recyclerView;
    private SearchSuggestAdapter adapter;
    private SearchSuggestPresenter presenter;
    /**
     * Last requested keyword; it is handed to the adapter with each result so matches are
     * highlighted.
     */
    private String keyword;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    /**
     * 初始化布局
     *
     * @param bundle
     */
    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);

        // The adapter must exist before initListeners runs, and initPresenter's load may deliver
        // results into it, so this order matters.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.search_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SearchSuggestAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        initPresenter(bundle);
        initListeners();
    }

    private void initPresenter(Bundle bundle) {
        keyword = bundle.getString("keyword");
        presenter = new SearchSuggestPresenter(this, Injection.provideUseCaseHandler(), Injection.createSuggestCase());
        presenter.loadSuggestions(keyword);
    }

    private void initListeners() {
        adapter.setItemClickListener(this);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });
    }

    @Override
    public void onItemClick(String keyword, int type) {
        ((SearchActivity) getActivity()).search(keyword);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    /********************MVPViewImpl***************************/
    @Override
    public void onSuccess(SearchSuggestResult result) {
        // Results are dropped while the base fragment's resumed flag is false; a null or empty
        // list clears the rows instead of keeping stale ones.
        if (resumed && adapter != null) {
            if (result != null && result.suggestions != null && result.suggestions.size() > 0) {
                adapter.updateData(keyword, result.suggestions);
            } else {
                adapter.clear();
            }
        }
    }

    @Override
    public void onError(Exception e) {
    }


    public void updateKeyword(Bundle bundle) {
        if (bundle != null) {
            keyword = bundle.getString("keyword");
            // After onDetach the presenter is null, so the keyword is stored but no load happens.
            if (presenter != null) {
                presenter.loadSuggestions(keyword);
            }
        }
    }

    public void hideKeyboard() {
        // As in the home fragment, failures such as no focused view are logged, not thrown.
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            LogUtils.error("Search activity", e.getMessage());
        }
    }
}
