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
import com.symevio.base.interfaces.IAppSettingsAccessor;
import com.symevio.base.interfaces.OnToastListener;
import com.symevio.base.parse.elements.AppSettingsElement;

/**
 * Every center, warning, progress and settings call is forwarded to the host activity. That
 * activity must implement Architect, OnToastListener and IAppSettingsAccessor, or the cast in the
 * matching call throws ClassCastException.
 */
public class BaseFragment extends com.trello.rxlifecycle.components.RxFragment implements Architect {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public SettingsCenter getSettingsCenter() {
        return ((Architect) getArchitect()).getSettingsCenter();
    }

    @Override
    public SovokCenter getSovokCenter() {
        return ((Architect) getArchitect()).getSovokCenter();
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
    public PlaybackScheduleCenter getPlaybackScheduleCenter() {
        return ((Architect) getArchitect()).getPlaybackScheduleCenter();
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
    public ErrorCenter getErrorCenter() {
        return ((Architect) getArchitect()).getErrorCenter();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Context & Architect> T getArchitect() {
        if (!isAdded()) {
            throw new IllegalStateException("Fragment not attached to activity");
        }
        return (T) getActivity();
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
    public void setProgressVisible(boolean visible) {
        ((Architect) getArchitect()).setProgressVisible(visible);
    }

    @Override
    public AppSettingsElement getAppSettings() {
        return ((IAppSettingsAccessor) getArchitect()).getAppSettings();
    }

    @Override
    public void saveAppSettings() {
        ((IAppSettingsAccessor) getArchitect()).saveAppSettings();
    }
}
