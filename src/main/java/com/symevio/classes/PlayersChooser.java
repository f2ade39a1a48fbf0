package com.symevio.classes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.symevio.R;
import com.symevio.base.App;
import com.symevio.base.classes.AppItem;
import com.symevio.base.classes.Units;

import java.util.ArrayList;
import java.util.List;

public final class PlayersChooser {

    private List<AppItem> chooser;

    private final String mText;

    public PlayersChooser(Context c, PackageManager manager, Uri uri) {
        mText = c.getResources().getString(R.string.text_play_in_given_choice);

        final Intent tostart = new Intent(Intent.ACTION_VIEW);

        // setDataAndType is used because setData and setType each clear the other.
        tostart.setDataAndType(uri, "video/*");

        final List<ResolveInfo> playerList = manager.queryIntentActivities(tostart, 0);

        chooser = new ArrayList<>(10);

        if (App.WITH_VLC_PLAYER) {
            AppItem entry = new AppItem(App.getAppPackageName(), c.getResources().getString(R.string.sovok_app_name));
            chooser.add(entry);
        }

        if (App.WITH_VITAMIO_PLAYER) {
            AppItem entry = new AppItem(Units.PLAYER_WIDE_PKG, c.getString(R.string.player_sovok_wide));
            chooser.add(entry);
        }

        for (ResolveInfo info : playerList) {
            String packagename = info.activityInfo.packageName;
            String appname = info.loadLabel(manager).toString();

            AppItem entry = new AppItem(packagename, appname);
            chooser.add(entry);
        }
    }

    public void addSelector() {
        AppItem entry = new AppItem("", mText);
        if (chooser == null) {
            chooser = new ArrayList<>(10);
        }

        // Index 0 puts the selector entry first; calling this twice adds two entries.
        chooser.add(0, entry);
    }

    public List<AppItem> getChooser() {
        return chooser;
    }
}
