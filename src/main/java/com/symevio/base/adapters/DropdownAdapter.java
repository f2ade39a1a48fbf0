package com.symevio.base.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevio.base.classes.PairItem;

/**
 * Spinner adapter over key/value pairs: both the closed spinner and its drop-down rows show the
 * value; callers read the key of the selected item.
 */
public class DropdownAdapter extends CoreAdapter<PairItem> {

    public DropdownAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = getInflater().inflate(layout, parent, false);
        }

        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getValue());

        return convertView;
    }
}
