/*
 * Shows video player apps as rows with icon, title and a selection marker, with single-choice
 * selection like the audio track list. One entry, matched by its title against a string resource,
 * gets a bundled wide icon. Every other entry's icon is looked up from the package manager by
 * package name, with a generic icon when the package is not found.
 */
package com.symevio.base.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevio.base.R;
import com.symevio.base.classes.AppItem;
import com.symevio.base.classes.UI;

public class PlayersAdapter extends CoreAdapter<AppItem> {

    /**
     * Title that marks the built-in player entry; getView compares it with exact string equality.
     */
    private final String playerWideTitle;

    private final PackageManager pm;

    public PlayersAdapter(Context context) {
        super(context);

        this.playerWideTitle = context.getString(R.string.player_sovok_wide);
        this.pm = context.getPackageManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.li_video_app,
                    parent, false);
        }
        ImageView ivIcon = UI.get(convertView, R.id.ivIcon);
        TextView tvTitle = UI.get(convertView, R.id.tvTitle);
        View marker = UI.get(convertView, R.id.marker);
        // INVISIBLE rather than GONE keeps the marker's space, so titles stay aligned whether a
        // row is selected or not.
        marker.setVisibility(getItem(position).isSelected() ? View.VISIBLE : View.INVISIBLE);
        tvTitle.setText(getItem(position).getTitle());
        try {
            if (playerWideTitle.equals(getItem(position).getTitle())) {
                ivIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ivIcon.setImageResource(R.mipmap.ic_launcher_wide);
            } else {
                Drawable icon = pm.getApplicationIcon(getItem(position).getPackageName());
                ivIcon.setImageDrawable(icon);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed, for example removed after the list was built, falls
            // back to a generic extension icon.
            ivIcon.setImageResource(R.mipmap.ic_extension);
        }

        return convertView;
    }

    /**
     * Same single-choice rule as the audio track list: only pos ends up selected, and an
     * out-of-range pos clears all.
     */
    public void setChecked(int pos) {
        for (int i = 0; i < getItems().size(); i++)
            getItem(i).setSelected(i == pos);

        notifyDataSetChanged();
    }

    /**
     * Returns the first selected item in list order, or null when none is selected.
     */
    public AppItem getSelectedItem() {
        for (int i = 0; i < getItems().size(); i++){
            if (getItem(i).isSelected()){
                return getItem(i);
            }
        }
        return null;
    }
}
