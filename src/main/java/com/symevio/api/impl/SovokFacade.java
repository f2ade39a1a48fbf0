/*
 * Wires the client API layer together once. A Builder takes the session and user storage, creates
 * one RetrofitApi and one error center, and hands them to each feature center, which the facade
 * then exposes through getters. All centers built by one facade share that api and error center,
 * and the schedule center also takes the account center, so build must create them in dependency
 * order.
 */
package com.symevio.api.impl;

import android.support.annotation.NonNull;

import com.symevio.api.SessionStorage;
import com.symevio.api.UserStorage;
import com.symevio.api.center.ChannelCenter;
import com.symevio.api.center.ErrorCenter;
import com.symevio.api.center.PlaybackCenter;
import com.symevio.api.center.PlaybackScheduleCenter;
import com.symevio.api.center.ScheduleCenter;
import com.symevio.api.center.SettingsCenter;
import com.symevio.api.center.SovokCenter;
import com.symevio.api.center.UrlCenter;
import com.symevio.api.center.impl.NetChannelCenter;
import com.symevio.api.center.impl.NetPlaybackScheduleCenter;
import com.symevio.api.center.impl.NetScheduleCenter;
import com.symevio.api.center.impl.NetSettingsCenter;
import com.symevio.api.center.impl.NetUrlCenter;
import com.symevio.api.center.impl.SimpleErrorCenter;
import com.symevio.api.center.impl.SimplePlaybackCenter;
import com.symevio.api.center.impl.SimpleSovokCenter;
import com.symevio.api.network.RetrofitApi;

/**
 * Fields are set only inside Builder.build, so each getter returns the same instance for the
 * facade's lifetime.
 */
public class SovokFacade {

    /**
     * Kept so build can pass the one client to each center; no getter exposes it.
     */
    private RetrofitApi api;

    private ErrorCenter errorCenter;

    private SovokCenter sovokCenter;
    private ScheduleCenter scheduleCenter;
    private ChannelCenter channelCenter;
    private UrlCenter urlCenter;
    private SettingsCenter settingsCenter;
    private PlaybackCenter playbackCenter;
    private PlaybackScheduleCenter playbackScheduleCenter;

    /**
     * Private so that instances come only from Builder.build, with every field filled.
     */
    private SovokFacade() {

    }

    public SovokCenter getSovokCenter() {

        return sovokCenter;
    }

    public ScheduleCenter getScheduleCenter() {

        return scheduleCenter;
    }

    public ErrorCenter getErrorCenter() {

        return errorCenter;
    }

    public ChannelCenter getChannelCenter() {
        return channelCenter;
    }

    public UrlCenter getUrlCenter() {
        return urlCenter;
    }

    public SettingsCenter getSettingsCenter() {
        return settingsCenter;
    }

    public PlaybackCenter getPlaybackCenter() {
        return playbackCenter;
    }

    public PlaybackScheduleCenter getPlaybackScheduleCenter() {
        return playbackScheduleCenter;
    }

    public static class Builder {

        private SessionStorage sessionStorage;
        private UserStorage userStorage;

        /**
         * The annotation is only a hint; build passes on whatever was set, including null when
         * this setter was never called.
         */
        public Builder sessionStorage(@NonNull SessionStorage sessionStorage) {

            this.sessionStorage = sessionStorage;

            return this;
        }

        public Builder userStorage(@NonNull UserStorage userStorage) {

            this.userStorage = userStorage;

            return this;
        }

        public SovokFacade build() {

            SovokFacade sovokFacade = new SovokFacade();

            // The same two storage objects go into the client here and into the account center
            // below.
            sovokFacade.api = new RetrofitApi(sessionStorage, userStorage);

            sovokFacade.errorCenter = new SimpleErrorCenter();

            // Created before the schedule center, which takes it as an argument; moving it later
            // would pass null there.
            sovokFacade.sovokCenter = new SimpleSovokCenter(
                    sovokFacade.api,
                    sovokFacade.errorCenter,
                    sessionStorage,
                    userStorage
            );

            sovokFacade.scheduleCenter = new NetScheduleCenter(
                    sovokFacade.api,
                    sovokFacade.errorCenter,
                    sovokFacade.sovokCenter
            );

            // The remaining centers need only the shared client and error center, so their order
            // among themselves does not matter.
            sovokFacade.channelCenter = new NetChannelCenter(
                    sovokFacade.api,
                    sovokFacade.errorCenter
            );

            sovokFacade.urlCenter = new NetUrlCenter(
                    sovokFacade.api,
                    sovokFacade.errorCenter
            );

            sovokFacade.settingsCenter = new NetSettingsCenter(
                    sovokFacade.api,
                    sovokFacade.errorCenter
            );

            sovokFacade.playbackCenter = new SimplePlaybackCenter(
                    sovokFacade.api,
                    sovokFacade.errorCenter
            );

            sovokFacade.playbackScheduleCenter = new NetPlaybackScheduleCenter(
                    sovokFacade.api,
                    sovokFacade.errorCenter
            );

            return sovokFacade;
        }
    }
}
