/*
 * Keeps a settings collection cached in a replaying subject, loaded from the network API on demand
 * and exposed through settings(). Each send method issues one request on the io scheduler with the
 * API's retry policy and pushes the response into a second subject. A pipeline built in the
 * constructor applies each non-null response to the cached collection and re-emits it. release()
 * empties the cache so the next obtainSettingsIfNeed() call fetches again. Request errors go to
 * the ErrorCenter, tagged with the calling method's name.
 */
package com.symevio.api.center.impl;

import com.symevio.api.center.ErrorCenter;
import com.symevio.api.center.SettingsCenter;
import com.symevio.api.network.RetrofitApi;
import com.symevio.base.classes.PojoUtils;
import com.symevio.base.parse.collections.SettingsCollection;
import com.symevio.base.parse.collections.SettingsSend;
import com.symevio.base.parse.elements.SettingsItem;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class NetSettingsCenter implements SettingsCenter {

    /**
     * Seeded with null, so sendResult() subscribers get null at once, before any send; the
     * constructor pipeline filters that null out.
     */
    private final BehaviorSubject<SettingsSend> mSendResponse;
    private final RetrofitApi retrofitApi;
    /**
     * Has no initial value, so getValue() returns null until the first load and again after
     * release().
     */
    private final BehaviorSubject<SettingsCollection> mSettings;
    private final ErrorCenter errorCenter;

    public NetSettingsCenter(RetrofitApi retrofitApi, ErrorCenter errorCenter) {
        mSendResponse = BehaviorSubject.create((SettingsSend) null);
        mSettings = BehaviorSubject.create();
        this.retrofitApi = retrofitApi;
        this.errorCenter = errorCenter;
        // Apply values confirmed by a send response to the cached settings
        Observable<SettingsCollection> observable = mSendResponse.filter(PojoUtils::isNotNull).map(response -> {

            // The cache is read when each response arrives, not when the pipeline is built.
            SettingsCollection settingsCollection = mSettings.getValue();

            if (settingsCollection == null) {
                // A response that arrives before any settings are loaded is dropped; the trailing
                // filter stops this null from reaching mSettings.
                return null;
            } else {

                // Only items named buffer, streamer or deinterlace change the cache; all other
                // names are skipped.
                for (SettingsItem item : response.getSettings()) {
                    if ("buffer".equals(item.getName())) {
                        settingsCollection.getSettings().setBuffer(Integer.parseInt(item.getValue()));
                    } else if ("streamer".equals(item.getName())) {
                        settingsCollection.getSettings().setStreamer(Integer.parseInt(item.getValue()));
                    } else if ("deinterlace".equals(item.getName())) {
                        settingsCollection.getSettings().setDeinterlace(item.getValue());
                    }
                }
                // The same instance is changed in place and emitted again, so subscribers get back
                // an object they already hold.
                return settingsCollection;
            }
        }).filter(PojoUtils::isNotNull);
        observable.subscribe(mSettings::onNext);
    }

    @Override
    public void obtainSettingsIfNeed() {

        SettingsCollection value = mSettings.getValue();

        // The cache is the only guard, so calls made before the first response arrives each start
        // their own request.
        if (value == null) {

            Observable<SettingsCollection> settings = retrofitApi.getSovokApi().getSettings();
            // retryPolicy decides when a failed request is tried again, and subscribeOn moves the
            // work off the caller's thread, so values reach mSettings on an io thread.
            Observable<SettingsCollection> observable = settings.retryWhen(o -> retrofitApi.retryPolicy(o)).subscribeOn(Schedulers.io());
            observable.subscribe(mSettings::onNext, (e) -> {
                errorCenter.handleError("NetSettingsCenter.obtainSettingsIfNeed", e);
            });
        }
    }

    @Override
    public void release() {
        // Subscribers of settings() receive this null, and getValue() then returns null, which
        // re-enables the fetch.
        mSettings.onNext(null);
    }

    @Override
    public void sendTimeZone(String timeZone) {

        Observable<SettingsSend> settingsSendTimeZone = retrofitApi.getSovokApi().getSettingsSendTimeZone(timeZone);
        Observable<SettingsSend> observable = settingsSendTimeZone.retryWhen(o -> retrofitApi.retryPolicy(o)).subscribeOn(Schedulers.io());
        // Each response enters the constructor pipeline and, if settings are loaded, updates the
        // cache.
        observable.subscribe(mSendResponse::onNext, (e) -> {
            errorCenter.handleError("NetSettingsCenter.sendTimeZone", e);
        });
    }


    @Override
    public void sendStreamer(int streamerId) {

        Observable<SettingsSend> settingsSendStreamer = retrofitApi.getSovokApi().getSettingsSendStreamer(streamerId);
        Observable<SettingsSend> observable = settingsSendStreamer.retryWhen(o -> retrofitApi.retryPolicy(o)).subscribeOn(Schedulers.io());
        observable.subscribe(mSendResponse::onNext, (e) -> {
            errorCenter.handleError("NetSettingsCenter.sendStreamer", e);
        });
    }

    @Override
    public void sendDeinterlace(String deinterlace) {

        Observable<SettingsSend> settingsSendDeinterlace = retrofitApi.getSovokApi().getSettingsSendDeinterlace(deinterlace);
        Observable<SettingsSend> observable = settingsSendDeinterlace.retryWhen(o -> retrofitApi.retryPolicy(o)).subscribeOn(Schedulers.io());
        observable.subscribe(mSendResponse::onNext, (e) -> {
            errorCenter.handleError("NetSettingsCenter.sendDeinterlace", e);
        });
    }

    @Override
    public void sendTuner(int buffer, int streamerId, String deinterlace) {

        // All three values go in one request; the response items then update each matching field.
        Observable<SettingsSend> settingsSendTuner = retrofitApi.getSovokApi().getSettingsSendTuner(buffer, streamerId, deinterlace);
        Observable<SettingsSend> observable = settingsSendTuner.retryWhen(o -> retrofitApi.retryPolicy(o)).subscribeOn(Schedulers.io());
        observable.subscribe(mSendResponse::onNext, (e) -> {
            errorCenter.handleError("NetSettingsCenter.sendTuner", e);
        });
    }

    @Override
    public void sendPin1Code(String pin1, String pin2) {

        Observable<SettingsSend> settingsSendPin1 = retrofitApi.getSovokApi().getSettingsSendPin1(pin1, pin2);
        Observable<SettingsSend> observable = settingsSendPin1.retryWhen(o -> retrofitApi.retryPolicy(o)).subscribeOn(Schedulers.io());
        observable.subscribe(mSendResponse::onNext, (e) -> {
            errorCenter.handleError("NetSettingsCenter.sendPin1Code", e);
        });
    }

    @Override
    public Observable<SettingsCollection> settings() {
        // Returns the subject itself, so a new subscriber first gets the latest value, which may
        // be null after release().
        return mSettings;
    }

    @Override
    public Observable<SettingsSend> sendResult() {
        // A subscriber that joins before any send first receives the seeded null.
        return mSendResponse;
    }
}
