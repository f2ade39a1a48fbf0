/*
 * List adapter that shows each ProgramElement as a row with its time, title, a live marker and an
 * archive icon, reusing recycled row views.
 */
package com.symevio.classes;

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
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only new rows are inflated. Recycled rows keep their old views, so every field below is
        // reset on each call.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.tv_li_epg, parent, false);
        }

        TextView tvTime = UI.get(convertView, R.id.tvTime);
        TextView tvTitle = UI.get(convertView, R.id.tvTitle);
        TextView tvLive = UI.get(convertView, R.id.tvLive);

        ImageView ibArchive = UI.get(convertView, R.id.ibArchive);

        ProgramElement item = getItem(position);

        tvTime.setText(item.getTime());
        tvTitle.setText(item.getProgramName());
        tvLive.setVisibility(item.isLive() ? View.VISIBLE : View.GONE);
        // A live program shows only the live marker. A non-live program shows the archive icon
        // only when it is archived.
        if (!item.isLive()) {
            ibArchive.setVisibility(item.isArchive() ? View.VISIBLE : View.GONE);
        } else {
            ibArchive.setVisibility(View.GONE);
        }

        return convertView;
    }
}
