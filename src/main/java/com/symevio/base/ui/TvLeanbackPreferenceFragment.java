/*
 * RxLeanbackPreferenceFragment subclass that implements Architect by forwarding every call,
 * including progress and warning hiding, to an activity it reaches through its parent fragment
 * rather than directly. It must therefore be nested in another fragment: getArchitect checks that
 * the parent is added and casts the parent's activity to a Context that is also an Architect.
 */
package com.symevio.base.ui;

import android.annotation.TargetApi;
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

/**
 * TargetApi(21) only silences lint for API-21 calls in this class; it adds no runtime version
 * check.
 */
@TargetApi(21)
public class TvLeanbackPreferenceFragment extends RxLeanbackPreferenceFragment implements Architect {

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
        // Unlike the other Tv fragments, progress and hideWarning requests here do reach the
        // activity.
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

    @SuppressWarnings("unchecked")
    public <T extends Context & Architect> T getArchitect() {
        // Checks the parent, not this fragment; getParentFragment() is null when the fragment is
        // attached straight to an activity, which makes this line throw NullPointerException.
        if (!getParentFragment().isAdded()) {
            throw new IllegalStateException("Fragment not attached to activity");
        }
        // Uses the parent's activity; the unchecked cast leaves a non-Architect host to fail with
        // ClassCastException at the caller.
        return (T) getParentFragment().getActivity();
    }
}
