/*
 * Fetches one channel's program guide from the network and caches it by day. setChannelId() clears
 * the cache and asks for the channel's live date. The constructor's subscription turns that date
 * into the day list and resets the per-day load status. setActiveDay() and obtainEPG() then fill
 * the cache, emitting the whole map on each change. release() swaps in a new map, so replies still
 * in flight are dropped.
 */
package com.symevio.api.center.impl;

import com.symevio.api.center.ErrorCenter;
import com.symevio.api.center.PlaybackScheduleCenter;
import com.symevio.api.network.RetrofitApi;
import com.symevio.base.App;
import com.symevio.base.parse.collections.SchedulesCollection;
import com.symevio.base.parse.elements.LiveDateResponse;
import com.symevio.base.parse.elements.ProgramElement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class NetPlaybackScheduleCenter implements PlaybackScheduleCenter {

    private final ErrorCenter errorCenter;
    private final RetrofitApi retrofitApi;
    private Map<Integer, List<ProgramElement>> mEpg = new ConcurrentHashMap<>();
    private final BehaviorSubject<Date> mLiveDate = BehaviorSubject.create();
    /**
     * A PublishSubject, so a late subscriber gets nothing until the next change; setActiveDay()
     * re-emits the cached map for that case.
     */
    private final PublishSubject<Map<Integer, List<ProgramElement>>> mEpgUpdated = PublishSubject.create();
    /**
     * Starts as null, so subscribers see null until a live date has been turned into days.
     */
    private final BehaviorSubject<List<Date>> mDates = BehaviorSubject.create((ArrayList<Date>) null);
    /**
     * One map is mutated in place by putStatus(); it is replaced only when new days arrive.
     */
    private final BehaviorSubject<Map<Integer, Integer>> mLoadingStatus = BehaviorSubject.create(new ConcurrentHashMap<>());
    private int channelId;

    public NetPlaybackScheduleCenter(RetrofitApi retrofitApi, ErrorCenter errorCenter) {
        this.retrofitApi = retrofitApi;
        this.errorCenter = errorCenter;
        mLiveDate.subscribe(liveDate -> {
            if (liveDate == null)
                mDates.onNext(null);
            else {
                // 14 days, starting six days before the live date
                final ArrayList<Date> dates = new ArrayList<>();
                final Calendar calendar = Calendar.getInstance(App.LOCALE);
                // With the live date on day D, the loop yields D-6 through D+7, with the live date
                // at index 6.
                calendar.setTime(liveDate);
                calendar.add(Calendar.DAY_OF_MONTH, -6);
                for (int i = 0; i < 14; i++) {
                    dates.add(calendar.getTime());
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                mDates.onNext(dates);
                // Load statuses recorded before these days arrived are dropped with the old map.
                mLoadingStatus.onNext(new ConcurrentHashMap<>());
            }
        });
    }

    @Override
    public void setChannelId(int channelId) {
        // The same channel is refetched only when no live date is held: at start, when channelId
        // is still 0, or after release().
        if (this.channelId != channelId || mLiveDate.getValue() == null) {
            // Runs before channelId changes: it empties the cache and the day list, so views clear
            // before the new date arrives.
            release();
            this.channelId = channelId;
            // The live date goes into mLiveDate, whose constructor subscription builds the days;
            // retryPolicy decides retries, and a final failure goes to the error center.
            retrofitApi.getSovokApi().getLiveDate(channelId)
                    .map(LiveDateResponse::getLiveDate)
                    .retryWhen(retrofitApi::retryPolicy)
                    .subscribeOn(Schedulers.io())
                    .subscribe(mLiveDate::onNext, err -> errorCenter.handleError("NetPlaybackScheduleCenter.setChannelId()", err));
        }

    }

    @Override
    public void setActiveDay(int day) {
        // A cached day re-emits the whole map with no request; an unknown day is loaded from the
        // network.
        if (!mEpg.containsKey(day)) {
            obtainEPG(day);
        } else {
            mEpgUpdated.onNext(mEpg);
        }
    }

    // Status per day: 10 = loading, 11 = loaded, 12 = failed
    @Override
    public void obtainEPG(int day) {
        putStatus(day, NetScheduleCenter.STATE_LOADING);
        final Map<Integer, List<ProgramElement>> epgMap = mEpg;
        // The day is zero-padded to six digits, so 4217 becomes "004217"; the request uses the
        // channel stored by setChannelId().
        retrofitApi.getSovokApi().getEPG(channelId, String.format(App.LOCALE, "%06d", day))
                .map(SchedulesCollection::getEpg)
                .retryWhen(retrofitApi::retryPolicy)
                .subscribeOn(Schedulers.io())
                // A reply for a channel that release() has left meanwhile is dropped.
                .filter(epg -> epgMap == mEpg)
                .subscribe(epg -> {
                    // The reply replaces that day's entry, and the full map, not just the one day,
                    // is emitted.
                    mEpg.put(day, epg);
                    mEpgUpdated.onNext(mEpg);
                    putStatus(day, NetScheduleCenter.STATE_DONE);
                }, err ->{
                    // The filter only drops replies, so a failure after release() still sets this
                    // status and is reported.
                    putStatus(day, NetScheduleCenter.STATE_FAIL);
                    errorCenter.handleError("NetPlaybackScheduleCenter.obtainEPG", err);
                });
    }

    @Override
    public void release() {
        // A new map instead of clear(): requests in flight keep the old one and fail the identity
        // check.
        mEpg = new ConcurrentHashMap<>();
        mEpgUpdated.onNext(mEpg);
        // A null live date empties the day list and lets the next setChannelId() refetch, even for
        // the same channel.
        mLiveDate.onNext(null);
    }

    @Override
    public Observable<Map<Integer, List<ProgramElement>>> epgUpdated() {
        return mEpgUpdated;
    }

    @Override
    public Observable<List<Date>> days() {
        return mDates;
    }

    @Override
    public Observable<Map<Integer, Integer>> status() {
        return mLoadingStatus;
    }

    /**
     * Mutates the current map and re-emits the same instance, so every subscriber shares one
     * changing map.
     */
    private void putStatus(int day, int status) {
        final Map<Integer, Integer> map = mLoadingStatus.getValue();
        map.put(day, status);
        mLoadingStatus.onNext(map);
    }
}
