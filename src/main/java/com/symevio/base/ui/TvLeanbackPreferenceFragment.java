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
import com.symevio.base.interfaces.IAppSettingsAccessor;
import com.symevio.base.interfaces.OnToastListener;
import com.symevio.base.parse.elements.AppSettingsElement;

/**
 * Needs API 21. Centers, warnings, progress and settings all go to the activity of the parent
 * fragment, which must implement Architect, OnToastListener and IAppSettingsAccessor.
 */
@TargetApi(21)
public class TvLeanbackPreferenceFragment extends RxLeanbackPreferenceFragment implements Architect {

    @Override
    public SovokCenter getSovokCenter() {
        return ((Architect) getArchitect()).getSovokCenter();
    }

    @Override
    public ErrorCenter getErrorCenter() {
        return ((Architect) getArchitect()).getErrorCenter();
    }

    @Override
    public SettingsCenter getSettingsCenter() {
        return ((Architect) getArchitect()).getSettingsCenter();
    }

    @Override
    public ChannelCenter getChannelCenter() {
        return ((Architect) getArchitect()).getChannelCenter();
    }

    @Override
    public ScheduleCenter getScheduleCenter() {
        return ((Architect) getArchitect()).getScheduleCenter();
    }

    @Override
    public PlaybackCenter getPlaybackCenter() {
        return ((Architect) getArchitect()).getPlaybackCenter();
    }

    @Override
    public UrlCenter getUrlCenter() {
        return ((Architect) getArchitect()).getUrlCenter();
    }

    @Override
    public PlaybackScheduleCenter getPlaybackScheduleCenter() {
        return ((Architect) getArchitect()).getPlaybackScheduleCenter();
    }

    @Override
    public void setProgressVisible(boolean visible) {
        ((Architect) getArchitect()).setProgressVisible(visible);
    }

    @Override
    public void showWarning(String warning) {
        ((OnToastListener) getArchitect()).showWarning(warning);
    }

    @Override
    public void hideWarning() {
        ((OnToastListener) getArchitect()).hideWarning();
    }

    @Override
    public AppSettingsElement getAppSettings() {
        return ((IAppSettingsAccessor) getArchitect()).getAppSettings();
    }

    @Override
    public void saveAppSettings() {
        ((IAppSettingsAccessor) getArchitect()).saveAppSettings();
    }

    /**
     * Must be nested in a parent fragment: getParentFragment() is used without a null check, so a
     * top-level instance throws NullPointerException. Attachment is checked on the parent, not on
     * this fragment.
     */
    @SuppressWarnings("unchecked")
    public <T extends Context & Architect> T getArchitect() {
        if (!getParentFragment().isAdded()) {
            throw new IllegalStateException("Fragment not attached to activity");
        }
        return (T) getParentFragment().getActivity();
    }
}
