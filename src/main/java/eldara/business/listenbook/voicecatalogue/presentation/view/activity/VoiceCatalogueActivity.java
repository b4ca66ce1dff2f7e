/*
 * Shows a book's audio catalogue as a list, lets the user add the book to the bookshelf, and marks
 * the chapter currently playing. initViews first injects the docId and position extras, then finds
 * the views and calls initContent, which builds the presenter, starts the load and subscribes to
 * events 54 and 57; the presenter reports back through showCatalogue, showError and showPlayState.
 * onResume reapplies night or day colours from shared preferences, and onDestroy releases the
 * voice listener and both event subscriptions.
 */
package eldara.business.listenbook.voicecatalogue.presentation.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;
import business.interfaces.IActionInterface;
import business.interfaces.IVoiceController;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import component.event.Event;
import component.event.EventDispatcher;
import component.event.EventHandler;
import component.toolkit.utils.SPUtils;

import java.util.Arrays;

import uniform.custom.PlayWindowConfig;
import uniform.custom.activity.BaseAppCompatActivity;
import uniform.custom.activitystack.ScreenManager;
import uniform.custom.utils.YdProToastUtils;
import uniform.custom.widget.CommonPaddingView;
import uniform.custom.widget.CustomHeaderView;
import uniform.ydcustom.base.entity.BookEntity;

import eldara.business.listenbook.R;
import eldara.business.listenbook.voicecatalogue.data.model.VoiceCatalogueResult;
import eldara.business.listenbook.voicecatalogue.presentation.presenter.VoiceCataloguePresenter;
import eldara.business.listenbook.voicecatalogue.presentation.view.Injection;
import eldara.business.listenbook.voicecatalogue.presentation.view.adapter.VoiceCatalogueAdapter;
import eldara.business.listenbook.voicecatalogue.presentation.view.panel.VoiceCatalogueView;

/**
 * 听书目录页面
 */
@Route(path = "/mediaplayer/voiceCatalog")
public class VoiceCatalogueActivity extends BaseAppCompatActivity implements View.OnClickListener,
        EventHandler, VoiceCatalogueView {

    private CustomHeaderView headerView;

    private RecyclerView recyclerView;

    private VoiceCatalogueAdapter adapter;

    private VoiceCatalogueResult catalogueResult;

    private VoiceCataloguePresenter presenter;

    private RelativeLayout addShelfLayout;

    private TextView addShelfText;
    /**
     * Scroller handed to the adapter to bring a row into view; its snap preference aligns that row
     * with the top of the list.
     */
    private RecyclerView.SmoothScroller smoothScroller;
    private ViewGroup rootLayout;
    private View dividerView;
    private View topDividerView;

    /**
     * 异常提示布局
     */
    private CommonPaddingView paddingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ScreenManager.getInstance().onActivityCreate(VoiceCatalogueActivity.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isStateBarTransparent() {
        return super.isStateBarTransparent();
    }

    /**
     * 获取当前文档ID
     */
    @Autowired(name = "docId")
    public String mDocId;

    /**
     * 获取当前进度
     */
    @Autowired(name = "position")
    public String mProgress;

    @Override
    protected Object getLayout() {
        return R.layout.activity_voice_catalogue;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume rather than once, so a night-mode change made on another screen
        // shows when the user returns; the default is day mode.
        boolean isNightModel = SPUtils.getInstance("pro_sp_1").getBoolean("read_night_mode", false);
        applyNightMode(isNightModel);
    }

    /**
     * Needs the views found in initViews; each view gets its night colour when the flag is true
     * and its day colour otherwise, and the back icon swaps drawables.
     */
    private void applyNightMode(boolean isNightModel) {
        rootLayout.setBackgroundColor(isNightModel ? getResources().getColor(R.color.color_555555) : getResources().getColor(R.color.color_ffffff));
        dividerView.setBackgroundColor(isNightModel ? getResources().getColor(R.color.color_999999) : getResources().getColor(R.color.color_EDEDED));
        topDividerView.setBackgroundColor(isNightModel ? getResources().getColor(R.color.color_999999) : getResources().getColor(R.color.color_EDEDED));
        headerView.titleView.setTextColor(isNightModel ? getResources().getColor(R.color.color_999999) : getResources().getColor(R.color.color_FF000000));
        headerView.backView.setImageResource(isNightModel ? R.drawable.ic_night_back : R.drawable.back_ic);
        paddingView.setNightMode(isNightModel);
    }

    @Override
    protected PlayWindowConfig createPlayWindowConfig() {
        return new PlayWindowConfig().setWindowIndex(54);
    }

    @Override
    protected void initViews(Intent intent) {
        // Injection has to come first because initContent below builds the presenter from mDocId,
        // which stays null until this fills it.
        ARouter.getInstance().inject(this);
        super.initViews(intent);
        dividerView = findViewById(R.id.divider_voice_catalogue);
        topDividerView = findViewById(R.id.voice_top_divider);
        rootLayout = (ViewGroup) findViewById(R.id.rl_voice_catalogue);
        headerView = (CustomHeaderView) findViewById(R.id.voice_catalogue_header);
        recyclerView = (RecyclerView) findViewById(R.id.voice_catalogue_recycler);
        addShelfLayout = (RelativeLayout) findViewById(R.id.voice_catalogue_fl_add_shelf);
        addShelfText = (TextView) findViewById(R.id.voice_catalogue_tv_add_shelf);
        paddingView = (CommonPaddingView) findViewById(R.id.voice_catalogue_common_padding);
        smoothScroller = new LinearSmoothScroller(this) {

            @Override
            protected int getVerticalSnapPreference() {

                return LinearSmoothScroller.SNAP_TO_START;

            }

        };
        initContent();
        bindListeners();
    }

    public void initContent() {
        // Creating the presenter registers its voice listener with the controller; onDestroy
        // releases it.
        this.presenter = new VoiceCataloguePresenter(mDocId, this, Injection.getUseCaseHandler(),
                Injection.createUseCase());
        this.presenter.loadCatalogue();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the presenter as its item click listener, so row taps reach the
        // presenter's onItemClick.
        adapter = new VoiceCatalogueAdapter(this, this.presenter);
        recyclerView.setAdapter(adapter);
        // The label reflects shelf membership at creation time; afterwards it changes only when an
        // add from this screen succeeds.
        if (BusinessTransfer.$().getAction().isAdded(mDocId)) {
            addShelfText.setText(R.string.common_in_bookshelf);
        } else {
            addShelfText.setText(R.string.common_add_bookshelf);
        }

        // 刷新当前异常提示布局
        paddingView.setViewState(2);

        // 请求异常的回调事件
        paddingView.setPaddingViewListener(new CommonPaddingView.PaddingViewListener() {
            // Retry puts the padding view back into state 2, the same state set before the first
            // load, and repeats the request.
            @Override
            public void onDisableNetViewClicked(View view) {
                paddingView.setViewState(2);
                presenter.loadCatalogue();
            }

            @Override
            public void onNewStyleBtnClicked(View view) {
            }
        });
        // Both subscriptions are removed in onDestroy, and onEvent treats the two types the same
        // way.
        EventDispatcher.getInstance().subscribe(57, this);
        EventDispatcher.getInstance().subscribe(54, this);
    }

    /**
     * Add a listeners to widget
     */
    public void bindListeners() {
        headerView.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addShelfLayout.setOnClickListener(this);
    }

    @Override
    public void showCatalogue(VoiceCatalogueResult result) {
        catalogueResult = result;
        // A null result, or one without bookBdJson, shows state 1 just like a failed request;
        // otherwise the rows, the purchase, VIP and free flags and the title come from the result
        // and state 3 is shown.
        if (catalogueResult != null && catalogueResult.bookBdJson != null) {
            adapter.replaceEntities(Arrays.asList(result.bookBdJson.bookCatalogueEntityList));
            adapter.setPurchasedFlag(catalogueResult.readWhole);
            adapter.setVipFlag(catalogueResult.strategyType);
            adapter.setFreeFlag(catalogueResult.bookHasPaid);
            paddingView.setViewState(3);
            headerView.titleView.setText(catalogueResult.bookName);
        } else {
            paddingView.setViewState(1);
        }
    }

    @Override
    public void showError(Exception error) {
        // The exception itself is not displayed, so every failure looks the same as an empty
        // catalogue.
        paddingView.setViewState(1);
    }

    @Override
    public void showPlayState(String chapterId, IVoiceController.State state) {
        // Each play-state report both updates the marked chapter and scrolls the list with the
        // snap-to-start scroller.
        adapter.updatePlayState(chapterId, state);
        adapter.scrollToSelected(recyclerView, smoothScroller);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is still null if the activity is destroyed before initContent ran.
        if (presenter != null) {
            presenter.unregisterVoiceListener();
        }
        EventDispatcher.getInstance().unsubscribe(54, this);
        EventDispatcher.getInstance().unsubscribe(57, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.voice_catalogue_fl_add_shelf) {
            // Does nothing until a catalogue has loaded, since every shelf field is copied from
            // catalogueResult.
            if (catalogueResult != null) {
                BookEntity entity = new BookEntity();
                entity.pmBookId = catalogueResult.docId;
                entity.pmBookSmallPic = catalogueResult.smallCoverUrl;
                entity.pmCoverImageUrl = catalogueResult.bigCoverUrl;
                entity.pmBookName = catalogueResult.bookName;
                entity.pmBookAuthor = catalogueResult.author;
                entity.pmBookSummary = catalogueResult.summary;
                entity.pmNewestVersion = catalogueResult.bookVersion;
                // readTime arrives as a string and is parsed to a long, e.g. "1500" becomes 1500L.
                entity.readTime = Long.parseLong(catalogueResult.readTime);
                entity.pmBookReadPosition = catalogueResult.process;
                BusinessTransfer.$().getAction().addToDesk(entity,
                        new IActionInterface.OnActionCallback() {
                            @Override
                            public void onResult(final boolean success) {
                                // Whatever thread addToDesk calls back on, the label change and
                                // toast run on the UI thread.
                                VoiceCatalogueActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (success) {
                                            addShelfText.setText(R.string.common_in_bookshelf);
                                            YdProToastUtils.showToastResId(R.string.common_add_bookshelf_success);
                                        } else {
                                            YdProToastUtils.showToastResId(R.string
                                                    .common_add_bookshelf_failed);
                                        }
                                    }
                                });
                            }
                        });
            }
        }
    }

    @Override
    public void onEvent(Event event) {
        // Other event types, or events with no data, are ignored; the data's string form is
        // compared with this screen's docId.
        if ((event.getType() == 54 || event.getType() == 57) && event.getData() != null) {
            String docId = event.getData().toString();
            if (!TextUtils.isEmpty(mDocId) && mDocId.equals(docId)) {
                // 订购成功后刷新目录状态
                adapter.setPurchasedFlag(1);
                // Every bound row is redrawn so the new purchase flag shows throughout the list.
                adapter.notifyDataSetChanged();
            }
        }
    }

}
