/*
 * Shows a book's chapter catalogue and opens the reader at a tapped chapter. On start it takes the
 * document id and book data from the route extras, builds the list, and asks
 * BookCataloguePresenter to load the catalogue. Results come back through the BookCatalogueView
 * methods showCatalogue and showError, which either fill the adapter and the update line or show
 * the padding view in state 1. Tapping a chapter opens the reader and closes this screen shortly
 * after the reader reports success, and the sort label reverses the list order.
 */
package eldara.business.bookdetail.presentation.view.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import component.toolkit.utils.DateUtils;

import java.util.Arrays;

import uniform.custom.activity.BaseAppCompatActivity;
import uniform.custom.utils.ClickUtil;
import uniform.custom.widget.CommonPaddingView;
import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.callback.ICallback;

import eldara.business.bookdetail.R;
import eldara.business.bookdetail.data.model.BookCatalogUpdateEntity;
import eldara.business.bookdetail.data.model.BookCatalogueEntity;
import eldara.business.bookdetail.data.model.BookCatalogueResult;
import eldara.business.bookdetail.presentation.view.Injection;
import eldara.business.bookdetail.presentation.view.adapter.BookCatalogueAdapter;
import eldara.business.bookdetail.presentation.view.panel.BookCatalogueView;
import eldara.business.bookdetail.presentation.view.presenter.BookCataloguePresenter;

/**
 * 章节目录主页
 */
@Route(path = "/bookdetail/catalogue")
public class BookCatalogueActivity extends BaseAppCompatActivity implements View.OnClickListener, BookCatalogueView {

    /*书籍信息实体类*/
    @Autowired(name = "bookEntity")
    public BookEntity mBookEntity;

    /*书籍id*/
    @Autowired(name = "docId")
    public String mDocId;

    /*阅读页面是否预拉章节目录完成*/
    @Autowired(name = "isPreLoadFinish")
    public boolean mIsPreLoadFinish;

    /**
     * True while the list is in its starting order; each sort tap flips it and reverses the
     * adapter, so two taps restore the original order and label.
     */
    private boolean mSortChapterDisable = true;

    private BookCatalogueAdapter adapter;
    private BookCataloguePresenter presenter;
    private RecyclerView recyclerView;
    private TextView sortTextView;
    private CommonPaddingView paddingView;
    private TextView updateTextView;


    @Override
    protected Object getLayout() {
        return R.layout.activity_book_catalogue;
    }

    @Override
    protected boolean isSlide() {
        return true;
    }

    @Override
    protected void initViews(Intent intent) {
        // Injection fills the annotated fields first; when the intent has extras, the bundle
        // values then overwrite them and mBookEntity is replaced by
        // BookDetailActivity.currentBook.
        ARouter.getInstance().inject(this);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mBookEntity = BookDetailActivity.currentBook;
            mDocId = bundle.getString("docId");
            mIsPreLoadFinish = bundle.getBoolean("isPreLoadFinish");
        }
        super.initViews(intent);
        updateTextView = findViewById(R.id.book_catalogue_tv_update);
        recyclerView = findViewById(R.id.book_catalogue_rv);
        sortTextView = findViewById(R.id.book_catalogue_tv_sort);
        paddingView = findViewById(R.id.book_catalogue_common_padding);
        setupRecyclerView();
        bindListeners();
    }

    private void setupRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        adapter = new BookCatalogueAdapter(this);
        recyclerView.setAdapter(adapter);

        // The presenter and the load are started here, so the adapter must already exist; the
        // padding view is set to state 2, which showCatalogue or showError later replaces.
        presenter = new BookCataloguePresenter(this, Injection.getUseCaseHandler(), Injection.createBookCatalogueCase());
        presenter.loadCatalogue(mDocId);
        paddingView.setViewState(2);
    }

    private void bindListeners() {
        sortTextView.setOnClickListener(this);
        adapter.setListener(new BookCatalogueAdapter.BookCatalogueListener() {
            @Override
            public void onItemClick(int position) {
                // Taps that ClickUtil.isFastClick(700) reports as too quick are dropped, so a
                // double tap does not open the reader twice.
                if(!ClickUtil.isFastClick(700)) {
                    BookCatalogueEntity entity = adapter.getCatalogueEntities().get(position);
                    if (entity != null) {
                        // The read position is the chapter href followed by -0; for example, href
                        // ch5 gives ch5-0.
                        String readPosition = entity.href + "-" + 0;
                        // With a preloaded catalogue and a known book entity, the reader gets the
                        // whole entity with the position stored on it; otherwise it gets only the
                        // document id, the position and the current time.
                        if (mIsPreLoadFinish && mBookEntity != null) {
                            mBookEntity.pmBookReadPosition = readPosition;
                            BusinessTransfer.$().getReader().openBook(BookCatalogueActivity.this, mBookEntity, null, new ICallback() {
                                @Override
                                public void onSuccess(int code, Object obj) {
                                    // The activity closes 300 ms after the reader reports success;
                                    // the delay is posted on updateTextView, so nothing is
                                    // scheduled if that view is null.
                                    if (updateTextView != null) {
                                        updateTextView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 300);
                                    }
                                }
                                @Override
                                public void onFail(int code, Object obj) {

                                }
                            });
                        } else {
                            long openTime = System.currentTimeMillis();
                            BusinessTransfer.$().getReader().openBook(BookCatalogueActivity.this, mDocId, readPosition, openTime, new ICallback() {
                                @Override
                                public void onSuccess(int code, Object obj) {
                                    if (updateTextView != null) {
                                        updateTextView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 300);
                                    }
                                }
                                @Override
                                public void onFail(int code, Object obj) {

                                }
                            });
                        }
                    }
                }
            }
        });

        paddingView.setPaddingViewListener(new CommonPaddingView.PaddingViewListener() {
            @Override
            public void onDisableNetViewClicked(View view) {
                // The handler repeats the initial load and returns the padding view to state 2.
                presenter.loadCatalogue(mDocId);
                paddingView.setViewState(2);
            }

            @Override
            public void onNewStyleBtnClicked(View view) {

            }
        });

    }

    @Override
    public void showCatalogue(BookCatalogueResult result) {
        // A null result or a missing bookBdJson is treated like a failure and shows state 1.
        if (result != null && result.bookBdJson != null) {
            // The adapter receives the list plus three display flags, readWhole, strategyType and
            // bookHasPaid, before the update line is set.
            adapter.setCatalogueEntities(Arrays.asList(result.bookBdJson.bookCatalogueEntityList));
            adapter.setSourceType(result.readWhole);
            adapter.setPaidMode(result.strategyType);
            adapter.setLockType(result.bookHasPaid);
            BookCatalogUpdateEntity entity = result.bookCatalogUpdateEntity;
            if (entity != null) {
                BookCatalogUpdateEntity.UpdateInfo updateInfo = entity.updateInfo;
                // An isFull value of 1 shows the finished text and ignores updateInfo; any other
                // value shows the latest chapter and time only when updateInfo exists, and
                // otherwise the line keeps its layout state.
                if (entity.isFull == 1) {
                    updateTextView.setText(getString(R.string.book_detail_book_finish));
                    updateTextView.setVisibility(View.VISIBLE);
                } else {
                    if (updateInfo != null) {
                        updateTextView.setVisibility(View.VISIBLE);
                        // lastUpdateTime is multiplied by 1000L so the product is computed as a
                        // long before DateUtils formats it.
                        String updateTimeText = DateUtils.formatDate(updateInfo.lastUpdateTime * 1000L);
                        updateTextView.setText(getString(R.string.book_detail_book_catalogue_update,
                                updateInfo.lastChapterName, updateTimeText));
                    }
                }
            }
            // The padding view is hidden only after a usable result has been applied.
            paddingView.hide();
        } else {
            paddingView.setVisibility(View.VISIBLE);
            paddingView.setViewState(1);
        }
    }

    @Override
    public void showError(Exception e) {
        // Any failure, whatever the exception, shows the same state 1 view, whose
        // onDisableNetViewClicked handler reloads the catalogue.
        paddingView.setVisibility(View.VISIBLE);
        paddingView.setViewState(1);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.book_catalogue_tv_sort == id) {
            // The label and icon are set from the state before the flip: from the starting order,
            // the first tap shows the des label with the aes icon.
            if (mSortChapterDisable) {
                sortTextView.setText(getString(R.string.des));
                Drawable img = getResources().getDrawable(R.drawable.ic_book_detail_catalogue_aes);
                sortTextView.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            } else {
                sortTextView.setText(getString(R.string.aes));
                Drawable img = getResources().getDrawable(R.drawable.ic_book_detail_catalogue_des);
                sortTextView.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            }
            mSortChapterDisable = !mSortChapterDisable;
            adapter.reverseCatalogue();
        }
    }

}
