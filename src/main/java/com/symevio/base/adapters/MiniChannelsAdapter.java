/*
 * Lists channels by name with their current program title, using a TV or favorites row layout
 * chosen once at construction. A channel with no program name shows a not-available placeholder
 * text instead.
 */
package com.symevio.base.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevio.base.R;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.elements.ChannelElement;

public class MiniChannelsAdapter extends CoreAdapter<ChannelElement> {

    private final String mPlaceholder;

    private final boolean mIsTV;

    public MiniChannelsAdapter(Context context, boolean isTV) {
        super(context);

        mPlaceholder = context.getResources().getString(R.string.text_na);
        mIsTV = isTV;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, which works because mIsTV never changes, so every
        // row in one adapter has the same layout.
        if (convertView == null)
            convertView = getInflater().inflate(
                    mIsTV ? R.layout.li_tv_channel : R.layout.li_fav_channel,
                    parent, false);

        TextView tvTitle = UI.get(convertView, R.id.tvTitle);
        TextView tvProgramTitle = UI.get(convertView, R.id.tvProgramTitle);

        ChannelElement item = getItem(position);

        tvTitle.setText(item.getName());

        // The placeholder is written back into the item itself, so later readers of getProgramName
        // see it instead of an empty name.
        if (TextUtils.isEmpty(item.getProgramName()))
            item.setProgramName(mPlaceholder);

        tvProgramTitle.setText(item.getProgramName());

        return convertView;
    }
}
