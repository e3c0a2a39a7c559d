package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over a list the screen keeps (and fills, e.g. through PagedListLoader): each row is
 * inflated from one layout and filled by bind(). No list counts as an empty one.
 */
public abstract class RowAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final List<T> items;
    private final int layout;

    protected RowAdapter(Context context, List<T> items, int layout) {
        this.context = context;
        this.items = items;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            onRowCreated(convertView);
        }
        bind(convertView, items.get(position), position);
        return convertView;
    }

    /** Called once for each newly inflated row (e.g. to keep its views in a holder, the row's tag). */
    protected void onRowCreated(View row) {
    }

    /** Fills a row with the item at position. */
    protected abstract void bind(View row, T item, int position);
}
