/*
 * Fills EPG list rows from ProgramElement entries with the start time, the programme name, a live
 * badge and an archive icon.
 */
package com.symevio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevio.R;
import com.symevio.base.adapters.CoreAdapter;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.elements.ProgramElement;

public class ScheduleSimpleAdapter extends CoreAdapter<ProgramElement> {

    public ScheduleSimpleAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = getInflater().inflate(R.layout.li_epg, parent, false);
        }
        final TextView tvTime = UI.get(view, R.id.tvTime);
        final TextView tvTitle = UI.get(view, R.id.tvTitle);
        final TextView tvLive = UI.get(view, R.id.tvLive);
        final ImageView ibArchive = UI.get(view, R.id.ibArchive);
        ProgramElement item = getItem(position);

        tvTime.setText(item.getTime());
        tvTitle.setText(item.getProgramName());
        // Both indicators are set on every bind because rows are recycled. The archive icon shows
        // only for entries that are archived and not live, so a live entry never shows both.
        tvLive.setVisibility(item.isLive() ? View.VISIBLE : View.GONE);
        if (!item.isLive())
            ibArchive.setVisibility(item.isArchive() ? View.VISIBLE : View.GONE);
        else
            ibArchive.setVisibility(View.GONE);
        return view;
    }

}
