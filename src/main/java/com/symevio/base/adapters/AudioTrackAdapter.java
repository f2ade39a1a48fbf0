/*
 * Shows a list of track descriptions as radio-button rows and keeps at most one of them marked as
 * selected. getView reuses a recycled row when one is passed in, and setChecked rewrites every
 * item's selection flag before asking the list to redraw.
 */
package com.symevio.base.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.symevio.base.R;
import com.symevio.base.classes.TrackDescription;
import com.symevio.base.classes.UI;

public class AudioTrackAdapter extends CoreAdapter<TrackDescription> {

    public AudioTrackAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater()
                    .inflate(R.layout.li_radio, parent, false);
        }

        RadioButton rbSelector = UI.get(convertView, R.id.rbSelector);

        rbSelector.setChecked(getItem(position).isSelected());
        rbSelector.setText(getItem(position).getTitle());

        return convertView;
    }

    /**
     * An out-of-range pos clears every flag, so no row is checked; getItems must be non-null here.
     */
    public void setChecked(int pos) {
        for (int i = 0; i < getItems().size(); i++)
            getItem(i).setSelected(i == pos);

        notifyDataSetChanged();
    }
}
