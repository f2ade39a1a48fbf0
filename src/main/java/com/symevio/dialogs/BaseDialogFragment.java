/*
 * Base for dialogs that meets the Architect interface by forwarding every call to the hosting
 * activity, cast to BaseActivity. Through it, subclasses reach the centers, warnings, progress
 * display and app settings that the activity owns. The fragment keeps no state of its own, and the
 * RxDialogFragment parent supplies lifecycle binding for Rx streams.
 */
package com.symevio.dialogs;

import com.symevio.activities.BaseActivity;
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
import com.trello.rxlifecycle.components.support.RxDialogFragment;

public abstract class BaseDialogFragment extends RxDialogFragment implements Architect {

    /**
     * The cast fails with ClassCastException if the host is not a BaseActivity. getActivity is
     * null before attach and after detach, so every forwarding method below needs an attached
     * BaseActivity host.
     */
    protected BaseActivity getArchitect() {
        return (BaseActivity) getActivity();
    }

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
    public void showWarning(String message) {
        getArchitect().showWarning(message);
    }

    @Override
    public void hideWarning() {
        getArchitect().hideWarning();
    }

    /**
     * Returns the activity's settings object; saveAppSettings below also delegates to the
     * activity.
     */
    @Override
    public AppSettingsElement getAppSettings() {
        return getArchitect().getAppSettings();
    }

    @Override
    public void saveAppSettings() {
        getArchitect().saveAppSettings();
    }
}
