/*
 * Extends RxGuidedStepFragment and fulfils Architect by forwarding each call to the hosting
 * activity through getArchitect, which throws IllegalStateException if the fragment is not added.
 * Most methods forward; setProgressVisible and hideWarning are empty, so only showing a warning,
 * not hiding it or changing progress, reaches the activity from here.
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

public class TvGuidedStepFragment extends RxGuidedStepFragment implements Architect {

    @Override
    public SovokCenter getSovokCenter() {
        // Fetched afresh on each call; the fragment keeps no reference to the center.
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

    /**
     * Empty body: progress visibility is not changed from this fragment.
     */
    @Override
    public void setProgressVisible(boolean visible) {
    }

    @Override
    public void showWarning(String warning) {
        getArchitect().showWarning(warning);
    }

    /**
     * Empty body: the activity's warning is left showing.
     */
    @Override
    public void hideWarning() {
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
     * Public accessor; the unchecked cast means a non-Architect host surfaces as
     * ClassCastException in the caller.
     */
    @SuppressWarnings("unchecked")
    public <T extends Context & Architect> T getArchitect() {
        if (!isAdded()) {
            throw new IllegalStateException("Fragment not attached to activity");
        }
        return (T) getActivity();
    }
}
