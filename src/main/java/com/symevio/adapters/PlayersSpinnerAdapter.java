/*
 * Shows AppItem entries, each a player app with a title and a package name, in a spinner. The
 * closed view and the dropdown rows choose the icon the same way. An entry whose title equals a
 * string resource gets this app's wide launcher icon. Any other entry gets the icon the
 * PackageManager holds for its package name, and a package it cannot find falls back to a generic
 * icon. getPosition maps a stored package name back to a spinner position.
 */
package com.symevio.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.symevio.R;
import com.symevio.base.adapters.CoreAdapter;
import com.symevio.base.classes.AppItem;
import com.symevio.base.classes.UI;

public class PlayersSpinnerAdapter extends CoreAdapter<AppItem> implements SpinnerAdapter {
    /**
     * Compared with each item's title to pick out the one entry that uses this app's own icon
     * instead of a package lookup.
     */
    private final String playerWideTitle;
    private final PackageManager pm;

    public PlayersSpinnerAdapter(Context context) {
        super(context);
        playerWideTitle = context.getResources().getString(R.string.player_sovok_wide);
        pm = context.getPackageManager();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.si_video_app, parent, false);
        }

        ImageView ivIcon;
        TextView tvTitle;
        ivIcon = UI.get(convertView, R.id.ivIcon);
        tvTitle = UI.get(convertView, R.id.tvTitle);
        tvTitle.setText(getItem(position).getTitle());

        try {
            if (playerWideTitle
                    .equals(getItem(position).getTitle())) {
                ivIcon.setImageResource(R.mipmap.ic_launcher_wide);
            } else {
                Drawable icon = pm
                        .getApplicationIcon(getItem(position).getPackageName());
                ivIcon.setImageDrawable(icon);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ivIcon.setImageResource(R.mipmap.ic_extension);
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.sdi_video_app, parent, false);
        }

        ImageView ivIcon;
        CheckedTextView ctvTitle;
        ivIcon = UI.get(convertView, R.id.ivIcon);
        ctvTitle = UI.get(convertView, R.id.ctvTitle);
        ctvTitle.setText(getItem(position).getTitle());

        // The scale type is set on every path because dropdown rows are recycled. A row that last
        // showed the centred fallback would otherwise keep CENTER when it next shows a real icon.
        try {
            if (playerWideTitle
                    .equals(getItem(position).getTitle())) {
                ivIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ivIcon.setImageResource(R.mipmap.ic_launcher_wide);
            } else {
                Drawable icon = pm
                        .getApplicationIcon(getItem(position).getPackageName());
                ivIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ivIcon.setImageDrawable(icon);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ivIcon.setScaleType(ImageView.ScaleType.CENTER);
            ivIcon.setImageResource(R.mipmap.ic_extension);
        }
        return convertView;
    }

    /**
     * Returns 0, the first entry, when no item has the given package name, so an unknown name
     * selects the first player.
     */
    public int getPosition(String packagename) {
        int i;
        for (i = 0; i < getCount(); i++) {
            if (getItem(i).getPackageName().equals(packagename)) {
                return i;
            }
        }
        return 0;
    }

}
