/*
 * Gathers every center the screens use behind one interface, and adds progress-indicator control
 * to the toast and app-settings contracts it extends.
 */
package com.symevio.api;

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

public interface Architect extends OnToastListener, IAppSettingsAccessor {

    void setProgressVisible(boolean visible);

    /**
     * In each center returned below, the void methods start a request or change state, and the
     * observables carry the outcome.
     */
    UrlCenter getUrlCenter();

    ErrorCenter getErrorCenter();

    ScheduleCenter getScheduleCenter();

    PlaybackScheduleCenter getPlaybackScheduleCenter();

    PlaybackCenter getPlaybackCenter();

    ChannelCenter getChannelCenter();

    SettingsCenter getSettingsCenter();

    SovokCenter getSovokCenter();

}
