/*
 * Base list adapter that holds a replaceable item list and a layout inflater taken from the
 * context, for subclasses to build rows with. Items arrive only through rewrite, which swaps the
 * list reference and triggers a redraw; until then the count is zero. Subclasses override getView,
 * since the base version just returns the recycled view.
 */
package com.symevio.base.adapters;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CoreAdapter<E> extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private List<E> items;

    protected CoreAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        // A list that was never set counts as empty, so the view shows no rows instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public final E getItem(int position) {
        // Unlike getCount, this does not guard against a null list, so callers must only ask for
        // positions below getCount.
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids change meaning whenever the list is rewritten.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    public final List<E> getItems() {
        return items;
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Заменяет лист с данными и обновляет список
     */
    public void rewrite(List<E> items) {
        // The list is stored by reference, so later changes the caller makes to it appear on the
        // next redraw.
        this.items = items;
        notifyDataSetChanged();
    }

    protected int getColor(@ColorRes int color) {
        return ContextCompat.getColor(getContext(), color);
    }

    protected String getString(@StringRes int res) {
        return context.getResources().getString(res);
    }
}
