/*
 * Wraps a ListAdapter and, while hasMore is true, appends one footer row after the wrapped rows
 * that shows a loading indicator and requests more data. The footer sits at the wrapped adapter's
 * count, is disabled and has no item. In automatic mode, showing the footer calls onLoadMore once
 * per wrapped count. In click mode the spinner is hidden and loading starts only when the footer
 * is tapped.
 */
package com.baidu.bdreader.ui.base.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.baidu.bdreader.ui.widget.LoadingView;

import java.util.concurrent.atomic.AtomicBoolean;

import eldara.business.reader.R;

/**
 * Adapter 的封装类，在listview的最后一个元素显示loading
 */
public abstract class EndlessAdapter extends AdapterWrapper {

    /**
     * 是否还有更多数据
     */
    private AtomicBoolean hasMore = new AtomicBoolean(true);

    /**
     * 加载更多数据的listener
     */
    protected ILoadMoreListener loadMoreListener;

    /**
     * 上下文
     */
    protected Context context;

    /**
     * 是否需要点击才能加载
     */
    protected boolean clickToLoad;
    /**
     * Layout inflated by createFooterView; it must contain a LoadingView with id
     * pull_to_refresh_progress.
     */
    private int footerLayoutId;
    /**
     * Built on first use and returned for every later footer row.
     */
    private View footerView;
    /**
     * Wrapped count at which onLoadMore last fired automatically; -1 never equals a position, so
     * the first footer display always fires. With 20 items the footer at position 20 fires once,
     * and after growth to 40 the footer at 40 fires again.
     */
    private int loadRequestedCount = -1;

    /**
     * Wraps the given adapter; the footer shown below its rows is inflated from footerLayoutId.
     */
    public EndlessAdapter(Context context, ListAdapter adapter, int footerLayoutId) {
        super(adapter);
        this.context = context;
        this.footerLayoutId = footerLayoutId;
    }

    @Override
    public int getCount() {
        // One extra row for the footer while more data may exist.
        return hasMore.get() ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not recycle the footer
        // view.
        return position == getAdapter().getCount() ? -1 : super
                .getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The footer row has no data item, so it yields null.
        return position < super.getCount() ? super.getItem(position) : null;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Reports false because the footer row is disabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position < super.getCount() ? super.isEnabled(position) : false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret;
        // The footer is built once. onLoadMore fires automatically once for each wrapped-adapter
        // count at which the footer is shown, so it is called again after more items arrive.
        if (position == super.getCount() && hasMore.get()) {
            if (footerView == null) {
                footerView = createFooterView(parent);
            }
            // clickToLoad turns off the automatic request; the footer's own click listener sends
            // it instead.
            if (loadMoreListener != null && !clickToLoad && loadRequestedCount != position) {
                loadRequestedCount = position;
                loadMoreListener.onLoadMore();
            }
            ret = footerView;
        } else {
            ret = super.getView(position, convertView, parent);
        }
        return ret;
    }

    /**
     * 创建底部view
     *
     * @param parent
     * @return
     */
    protected View createFooterView(ViewGroup parent) {
        // Stays null when no context was given.
        View view = null;
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(footerLayoutId, null);
            LoadingView progressView = (LoadingView) view
                    .findViewById(R.id.pull_to_refresh_progress);
            progressView.setDrawable(context.getResources().getDrawable(R.drawable.layer_grey_ball_medium));
            progressView.setShapeDrawable(context.getResources().getDrawable(R.drawable.ic_du_refresh));
            progressView.setPaintColor(context.getResources().getColor(R.color.bdreader_refresh_paint_color));
            // clickToLoad is read only when the footer is first built, so the cached footer keeps
            // the mode it was built with.
            if (clickToLoad) {
                progressView.setVisibility(View.GONE);
                progressView.stopAnimation();
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                    }
                });
            } else {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            }
        }
        return view;
    }

    /**
     * 用来通知更新数据的接口
     *
     */
    public interface ILoadMoreListener {
        /**
         * 当需要更新数据的时候的回调接口
         */
        public void onLoadMore();
    }
}
