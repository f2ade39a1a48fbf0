/*
 * Adapts an RxLifecycle fragment to the Architect interface by passing every Architect call to the
 * host activity. Each call goes through getArchitect, which first checks that the fragment is
 * added and then casts getActivity() to a Context that also implements Architect. The host
 * activity must therefore implement Architect, and these methods may be used only while the
 * fragment is attached; otherwise they throw IllegalStateException.
 */
package com.symevio.base.ui;

import android.content.Context;
import android.os.Bundle;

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

public class BaseFragment extends com.trello.rxlifecycle.components.RxFragment implements Architect {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public SettingsCenter getSettingsCenter() {
        // Nothing is cached here; each getter asks the activity again, so the result is whatever
        // the activity returns at that moment.
        return getArchitect().getSettingsCenter();
    }

    @Override
    public SovokCenter getSovokCenter() {
        return getArchitect().getSovokCenter();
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
    public PlaybackScheduleCenter getPlaybackScheduleCenter() {
        return getArchitect().getPlaybackScheduleCenter();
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
    public ErrorCenter getErrorCenter() {
        return getArchitect().getErrorCenter();
    }

    /**
     * The cast is unchecked: T erases to Context, so an activity lacking Architect fails with
     * ClassCastException at the caller, not here.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Context & Architect> T getArchitect() {
        if (!isAdded()) {
            throw new IllegalStateException("Fragment not attached to activity");
        }
        return (T) getActivity();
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
    public void setProgressVisible(boolean visible) {
        getArchitect().setProgressVisible(visible);
    }

    @Override
    public AppSettingsElement getAppSettings() {
        return getArchitect().getAppSettings();
    }

    @Override
    public void saveAppSettings() {
        getArchitect().saveAppSettings();
    }
}
