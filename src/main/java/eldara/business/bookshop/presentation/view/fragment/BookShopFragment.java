/*
 * Hosts the book shop home screen. handleArguments looks up the views; initComponents wires a
 * RecyclerView to BookShopAdapter, creates BookShopPresenter and starts the first channel load;
 * bindListeners hooks up clicks, pull-to-refresh, retry and scrolling. Through the BookShopView
 * callbacks, showBookShopList rebuilds the adapter's items with the carousel entry first and rank
 * entries second. onLoadFailed chooses between an empty state and a toast, and the like callbacks
 * update a BookShopLikeView. Glide requests pause during fast scrolls and resume when scrolling
 * slows or stops, and banner playback follows the fragment's visibility hint.
 */
package eldara.business.bookshop.presentation.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import service.extension.ctj.CtjUtil;
import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;

import uniform.custom.activity.BaseFragment;
import uniform.custom.utils.YdProToastUtils;
import uniform.custom.widget.CommonPaddingView;
import uniform.custom.widget.swiperefresh.OnRefreshListener;
import uniform.custom.widget.swiperefresh.SwipeToLoadLayout;

import eldara.business.bookshop.R;
import eldara.business.bookshop.data.model.BookShopLikeResult;
import eldara.business.bookshop.data.model.BookShopListResult;
import eldara.business.bookshop.data.model.BookShopModelEntity;
import eldara.business.bookshop.data.model.BookShopRankList;
import eldara.business.bookshop.presentation.view.Injection;
import eldara.business.bookshop.presentation.view.adapter.BookShopAdapter;
import eldara.business.bookshop.presentation.view.panel.BookShopView;
import eldara.business.bookshop.presentation.view.presenter.BookShopPresenter;
import eldara.business.bookshop.presentation.view.widget.BookShopLikeView;

public class BookShopFragment extends BaseFragment implements View.OnClickListener,
        OnRefreshListener, BookShopAdapter.BookShopClickListener, BookShopView {

    private RecyclerView recyclerView;

    private SwipeToLoadLayout swipeLayout;

    private BookShopAdapter adapter;

    private BookShopListResult listResult;

    private CommonPaddingView paddingView;

    private BookShopPresenter presenter;

    private TextView searchView;

    private TextView sortView;

    private View shadowView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookshop;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);

        searchView = (TextView) rootView.findViewById(R.id.book_shop_tv_search);
        sortView = (TextView) rootView.findViewById(R.id.book_shop_tv_sort);
        shadowView = rootView.findViewById(R.id.book_shop_v_shadow);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.book_shop_swipe);
        paddingView = (CommonPaddingView) rootView.findViewById(R.id.book_shop_common_padding_view);

        // initComponents must run first: bindListeners dereferences adapter immediately and its
        // listeners call presenter, and both are created only in initComponents.
        initComponents();
        bindListeners();
    }

    private void initComponents() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookShopAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        swipeLayout.setRefreshEnabled(true);
        swipeLayout.setLoadMoreEnabled(false);

        presenter = new BookShopPresenter(this, Injection.getUseCaseHandler(),
                Injection.createBookShopCase(), Injection.createChangeLikeBookCase(),
                Injection.createBookShopChannelCase());

        presenter.loadChannel();//初次展位页加载数据
        showLoading();
    }

    private void bindListeners(){
        searchView.setOnClickListener(this);
        sortView.setOnClickListener(this);
        adapter.setClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        paddingView.setPaddingViewListener(new CommonPaddingView.PaddingViewListener() {
            @Override
            public void onDisableNetViewClicked(View view) {
                // Retry from the padding view reloads the channel and shows the same loading state
                // as the first load.
                presenter.loadChannel();
                showLoading();

            }

            @Override
            public void onNewStyleBtnClicked(View view) {

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE://滑动停止
                        try {
                            // getContext() returns null once the fragment is detached, so each
                            // Glide call checks it first and only prints any exception.
                            if (getContext() != null){
                                Glide.with(getContext()).resumeRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //滑动至顶部
                int offset = BookShopFragment.this.recyclerView.computeVerticalScrollOffset();
                if (offset == 0){
                    shadowView.setVisibility(View.VISIBLE);
                } else {
                    shadowView.setVisibility(View.GONE);
                }

                //根据滑动距离切换图片请求状态
                if (Math.abs(dy) > 110){
                    try {
                        if (getContext() != null){
                            Glide.with(getContext()).pauseRequests();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (getContext() != null){
                            Glide.with(getContext()).resumeRequests();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The presenter is told to drop this view and the field is cleared; onRefresh and the
        // retry listener use presenter without a null check, so they rely on not firing after
        // this.
        if (presenter != null){
            presenter.detachView();
            presenter = null;
        }
    }

    /**
     * State 2 is set for the first load and for retry; pull-to-refresh does not call this and
     * relies on the swipe indicator instead.
     */
    private void showLoading(){
        paddingView.setViewState(2);
    }

    @Override
    public void showBookShopList(BookShopListResult result) {
        // The latest result is kept even when it is null.
        listResult = result;
        if (result != null){
            BookShopModelEntity[] modelEntities = result.bookShopModelEntities;
            // A null result and an empty module array both bring the padding view back into sight
            // with state 1.
            if (modelEntities == null || modelEntities.length <= 0){
                paddingView.setVisibility(View.VISIBLE);
                paddingView.setViewState(1);
            } else {
                List bookShopEntities = new LinkedList<>();
                List<BookShopModelEntity> nonSwiperEntities = new ArrayList<>();
                BookShopModelEntity swipebookShopModelEntity = null;
                // Non-"swiper" entries keep their order, while a "swiper" entry is held aside;
                // with several swiper entries only the last one survives.
                for (BookShopModelEntity entity : modelEntities){
                    if (!"swiper".equals(entity.type)){
                        nonSwiperEntities.add(entity);
                    } else { //🍓swipe
                        swipebookShopModelEntity = entity;//轮播
                    }
                }

                bookShopEntities.addAll(nonSwiperEntities);
                BookShopRankList bookShopRankList = new BookShopRankList();
                bookShopRankList.bookShopRankEntities = result.bookShopRankEntities;
                // Rank entries go in at index 1, or at 0 when no other entry exists, and the
                // carousel is then prepended. E.g. [S(swiper), B, C] gives [B, C], then [B, rank,
                // C], then [S, B, rank, C]; a lone swiper gives [rank], then [S, rank]. The list
                // is raw because it mixes module entities with the rank entries field.
                bookShopEntities.add(Math.min(1, bookShopEntities.size()), result.bookShopRankEntities); //🍓index:1 排名实体
                if (swipebookShopModelEntity != null){//🍓index:0 轮播实体
                    bookShopEntities.add(0, swipebookShopModelEntity);
                }
                adapter.setItems(bookShopEntities);

                paddingView.hide();
            }
        } else {
            paddingView.setVisibility(View.VISIBLE);
            paddingView.setViewState(1);
        }
        // Runs on every path, so a pull-to-refresh spinner stops once any result arrives.
        swipeLayout.setRefreshing(false);
    }

    //加载失败
    private void handleLoadFailure() {
        if (swipeLayout != null){
            // Without a network error, the empty state appears only when the presenter holds no
            // earlier result, so data already on screen stays. With a network error only a toast
            // is shown and the view state is left as is; the spinner stops in both cases.
            if (!swipeLayout.isNetworkError()){
                if (presenter.listResult == null){
                    paddingView.setViewState(1);
                }
            } else {
                YdProToastUtils.showToast(getString(R.string.common_net_error));
            }

            swipeLayout.setRefreshing(false);
        } else {
            paddingView.setViewState(1);
        }
    }

    @Override
    public void onLoadFailed(Exception e) {
        handleLoadFailure();
    }

    @Override
    public void showLikeResult(BookShopLikeView likeView, BookShopLikeResult result) {
        // Like results that arrive after the fragment is no longer added to its activity are
        // dropped.
        if (isAdded()){
            likeView.updateLikeBooks(result);
        }
    }

    @Override
    public void onLikeFailed(Exception e) {
        // getString throws IllegalStateException on a fragment not attached to an activity, hence
        // the isAdded check.
        if (isAdded()){
            YdProToastUtils.showToast(getString(R.string.common_net_error));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Search opens the "/search/page" route through ARouter with custom enter and exit
        // animations, then posts a stat event.
        if (id == R.id.book_shop_tv_search) {
            ARouter.getInstance().build("/search/page").withTransition(R.anim.anim_activity_in,
                    R.anim.anim_activity_out).navigation(getActivity());
            CtjUtil.getInstance().postAct("bookshop_search_click");
        } else if (id == R.id.book_shop_tv_sort) {
            // Sort resolves the "baseProApi" service to build an H5 URL for the category path,
            // which the hybrid webview route receives as its "url" extra.
            String url = ((IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi"))
                    .buildH5Url("/prohome/category/index");
            ARouter.getInstance().build("/webview/hybrid")
                    .withString("url", url)
                    .withTransition(R.anim.anim_activity_in,
                            R.anim.anim_activity_out).navigation(getActivity());
            CtjUtil.getInstance().postAct("bookshop_sort_click");
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads without showLoading; showBookShopList or handleLoadFailure then
        // stops the spinner.
        presenter.loadChannel();
    }

    @Override
    public void onLikeClick(BookShopLikeView likeView, BookShopModelEntity entity) {
        presenter.changeLikeBook(likeView, entity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can arrive before handleArguments creates the adapter, hence the null check; banner
        // playback is switched on or off with the visibility hint.
        if (adapter != null){
            adapter.setBannerPlaying(isVisibleToUser);
        }
    }
}
