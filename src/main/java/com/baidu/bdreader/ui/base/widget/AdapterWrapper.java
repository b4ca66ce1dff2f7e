/*
 * Wraps another ListAdapter and forwards every BaseAdapter query to it, so a subclass can override
 * only the calls it needs to change and reach the wrapped adapter through getAdapter. The
 * constructor accepts any adapter, including null, and stores it unchanged.
 */
package com.baidu.bdreader.ui.base.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Adapter 接口包装类
 */
public class AdapterWrapper extends BaseAdapter {
    private ListAdapter adapter;

    public AdapterWrapper(ListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Object getItem(int position) {
        // Only getViewTypeCount checks for a null delegate; this and every other forwarding method
        // assume one was passed to the constructor.
        return adapter.getItem(position);
    }

    @Override
    public int getViewTypeCount() {
        // With no wrapped adapter, this reports a single view type instead of throwing.
        return adapter == null ?1:adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getView(position,convertView,parent);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    /**
     * Lets subclasses reach the delegate, for example to combine its answers with their own.
     */
    protected ListAdapter getAdapter(){
        return adapter;
    }
}
