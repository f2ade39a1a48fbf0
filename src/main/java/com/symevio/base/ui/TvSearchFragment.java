/*
 * Exposes the app's Architect services to a search screen by passing calls through to the hosting
 * activity, which getArchitect returns. Most calls are forwarded. Progress changes and hiding a
 * warning stop here and never reach the activity.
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

public class TvSearchFragment extends RxSearchFragment implements Architect {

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

    /**
     * Progress requests are ignored, so code using this fragment as its Architect never changes
     * the host's progress indicator.
     */
    @Override
    public void setProgressVisible(boolean visible) {
    }

    @Override
    public void showWarning(String warning) {
        getArchitect().showWarning(warning);
    }

    /**
     * Does nothing, so a warning shown through showWarning is not hidden by calls made through
     * this fragment.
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
     * Throws IllegalStateException while the fragment is not added. The host activity must
     * implement Architect for the unchecked cast to hold when an Architect method is later called
     * on the result.
     */
    public <T extends Context & Architect> T getArchitect() {
        if (!isAdded()) {
            throw new IllegalStateException("Fragment not attached to activity");
        }
        return (T) getActivity();
    }

}
