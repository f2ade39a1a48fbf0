/*
 * Gives a Leanback settings screen access to the app's shared centers and settings by forwarding
 * every Architect call to the activity hosting the fragment. Each method goes through
 * getArchitect, so none may be called before the fragment is added or after it is removed. The
 * fragment keeps no state of its own.
 */
package com.symevio.base.ui;

import android.content.Context;

import com.symevio.api.Architect;
import com.symevio.api.center.ChannelCenter;
import com.symevio.api.center.ErrorCenter;
import com.symevio.api.center.PlaybackCenter;
import com.symevio.api.center.PlaybackScheduleCenter;
import com.symevio.api.center.ScheduleCenter;
import com.symevio.api.center.SettingsCenter;
import com.symevio.api.center.SovokCenter;
import com.symevio.api.center.UrlCenter;
import com.symevio.base.parse.elements.AppSettingsElement;

public class TvLeanbackSettingsFragment extends RxLeanbackSettingsFragment implements Architect {

    @Override
    public SovokCenter getSovokCenter() {
        return getArchitect().getSovokCenter();
    }

    @Override
    public ErrorCenter getErrorCenter() {
        return getArchitect().getErrorCenter();
    }

    @Override
    public SettingsCenter getSettingsCenter() {
        return getArchitect().getSettingsCenter();
    }

    @Override
    public ChannelCenter getChannelCenter() {
        return getArchitect().getChannelCenter();
    }

    @Override
    public ScheduleCenter getScheduleCenter() {
        return getArchitect().getScheduleCenter();
    }

    @Override
    public PlaybackCenter getPlaybackCenter() {
        return getArchitect().getPlaybackCenter();
    }

    @Override
    public UrlCenter getUrlCenter() {
        return getArchitect().getUrlCenter();
    }

    @Override
    public PlaybackScheduleCenter getPlaybackScheduleCenter() {
        return getArchitect().getPlaybackScheduleCenter();
    }

    @Override
    public void setProgressVisible(boolean visible) {
        getArchitect().setProgressVisible(visible);
    }

    @Override
    public void showWarning(String warning) {
        getArchitect().showWarning(warning);
    }

    @Override
    public void hideWarning() {
        getArchitect().hideWarning();
    }

    @Override
    public AppSettingsElement getAppSettings() {
        return getArchitect().getAppSettings();
    }

    @Override
    public void saveAppSettings() {
        getArchitect().saveAppSettings();
    }

    /**
     * Casts the host activity to both Context and Architect, with T inferred at each call site.
     * The host must implement Architect; otherwise the unchecked cast fails with a
     * ClassCastException where the result is used as an Architect.
     */
    public <T extends Context & Architect> T getArchitect() {
        // isAdded is false before attach and after detach, when getActivity may return null;
        // failing here gives a clear message instead of a NullPointerException inside a forwarding
        // method.
        if (!isAdded()) {
            throw new IllegalStateException("Fragment not attached to activity");
        }
        return (T) getActivity();
    }

}
