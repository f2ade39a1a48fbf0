/*
 * Keeps a program guide's state in Rx subjects: the selected channel, the current and next
 * program, a 14-day window of dates around the server's live date, schedules per day and a loading
 * status per day. setChannel calls refresh, which empties the schedule map and asks for the live
 * date; its arrival rebuilds the date list and resets the statuses. Each day's schedule is fetched
 * on demand on the io scheduler and pushed out through epgUpdated. refresh, obtainEPG and
 * toggleFavorite read the channel, so setChannel must come first.
 */
package com.symevio.api.center.impl;

import com.symevio.api.center.ErrorCenter;
import com.symevio.api.center.ScheduleCenter;
import com.symevio.api.center.SovokCenter;
import com.symevio.api.network.RetrofitApi;
import com.symevio.base.App;
import com.symevio.base.ErrorHandle;
import com.symevio.base.parse.collections.SchedulesCollection;
import com.symevio.base.parse.elements.ChannelElement;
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

public class NetScheduleCenter implements ScheduleCenter {

    /**
     * Values stored per day in the status map: loading while a request runs, done after success,
     * fail after the retries give up.
     */
    public static final int STATE_LOADING = 10;
    public static final int STATE_DONE = 11;
    public static final int STATE_FAIL = 12;

    private final RetrofitApi retrofitApi;
    private final ErrorCenter errorCenter;
    private final SovokCenter sovokCenter;

    /**
     * Keyed by the day number given to setActiveDay. refresh swaps in a new map rather than
     * clearing this one, so obtainEPG can spot a reply that is out of date by comparing map
     * identity.
     */
    private Map<Integer, List<ProgramElement>> mEpg = new ConcurrentHashMap<>();

    private final BehaviorSubject<Date> mLiveDate = BehaviorSubject.create();
    /**
     * Holds null until setChannel is called, so subscribers to channel() first receive null.
     */
    private final BehaviorSubject<ChannelElement> mChannel = BehaviorSubject.create((ChannelElement) null);
    private final BehaviorSubject<List<Date>> mDates = BehaviorSubject.create((ArrayList<Date>) null);

    private final BehaviorSubject<ProgramElement> mProgram = BehaviorSubject.create((ProgramElement) null);
    private final BehaviorSubject<ProgramElement> mNextProgram = BehaviorSubject.create((ProgramElement) null);

    /**
     * Late subscribers get no earlier map; they wait for the next refresh, loaded day or
     * setActiveDay on a cached day.
     */
    private final PublishSubject<Map<Integer, List<ProgramElement>>> mEpgUpdated =  PublishSubject.create();

    /**
     * One mutable map is edited in place by putStatus and emitted again; a new empty map replaces
     * it each time a live date arrives.
     */
    private final BehaviorSubject<Map<Integer, Integer>> mLoadingStatus = BehaviorSubject.create(new ConcurrentHashMap<Integer, Integer>());

    //region [ Constructor ]
    public NetScheduleCenter(RetrofitApi retrofitApi, ErrorCenter errorCenter, SovokCenter sovokCenter) {
        this.retrofitApi = retrofitApi;
        this.errorCenter = errorCenter;
        this.sovokCenter = sovokCenter;

        mLiveDate.subscribe(liveDate -> {
            ArrayList<Date> dates = new ArrayList<>();
            Calendar dateCal = Calendar.getInstance(App.LOCALE);
            dateCal.setTime(liveDate);
            // Example: a live date on the 15th gives the days 9 to 22, six days back and seven
            // ahead.
            dateCal.add(Calendar.DATE, -6);
            for (int i = 0; i < 14; i++) {
                dates.add(dateCal.getTime());
                dateCal.add(Calendar.DATE, 1);
            }
            mDates.onNext(dates);
            mLoadingStatus.onNext(new ConcurrentHashMap<>());
        });

        // The first result is skipped; each later one sets the flag on the current channel object
        // and emits that same object again so channel() subscribers redraw.
        this.sovokCenter.changeFavoriteChannelResult()
                .skip(1)
                .map(resultEvent -> resultEvent.getMessage().getCode() == 2)
                .subscribe(
                        isFavorite -> {
                            ChannelElement channel = mChannel.getValue();
                            channel.setFavorite(isFavorite);
                            mChannel.onNext(channel);
                        },
                        e -> ErrorHandle.handle("NetScheduleCenter() changeFavoriteChannelResult subscription", e));
    }
    //endregion

    //region [ Implements ScheduleCenter ]

    //region [ channel ]
    @Override
    public void setChannel(ChannelElement channel) {
        mChannel.onNext(channel);
        // The channel is set first because refresh reads it for the live date request.
        refresh();
    }

    @Override
    public Observable<ChannelElement> channel() {
        return mChannel;
    }
    // endregion

    //region [ program info ]
    @Override
    public void setProgram(ProgramElement aProgram) {
        mProgram.onNext(aProgram);
    }

    @Override
    public Observable<ProgramElement> program() {
        return mProgram;
    }

    @Override
    public void toggleFavorite() {
        int channelId = mChannel.getValue().getId();
        sovokCenter.toggleFavorite(channelId);
    }
    //endregion

    @Override
    public void refresh() {
        // The empty map is emitted so views drop schedules of the previous channel.
        mEpg = new ConcurrentHashMap<>();
        mEpgUpdated.onNext(mEpg);
        obtainLiveDate();
    }

    //region [ epg ]
    @Override
    public void setActiveDay(int formattedDay) {
        // Cached days are emitted again instead of fetched; a day that failed or is still loading
        // has no entry, so it is requested again.
        if (!mEpg.containsKey(formattedDay))
            obtainEPG(formattedDay);
        else
            mEpgUpdated.onNext(mEpg);
    }

    @Override
    public void obtainEPG(int formattedDay) {
        putStatus(formattedDay, STATE_LOADING);
        final Map<Integer, List<ProgramElement>> epg = mEpg;

        // The day is zero-padded to six digits, so 50324 is sent as 050324.
        retrofitApi.getSovokApi()
                .getEPG(mChannel.getValue().getId(), String.format(App.LOCALE, "%06d", formattedDay))
                .map(SchedulesCollection::getEpg)
                .retryWhen(retrofitApi::retryPolicy)
                .subscribeOn(Schedulers.io())
                // A reply for a channel that setChannel or refresh has left meanwhile is dropped.
                .filter(data -> epg == mEpg)
                .subscribe(
                        data -> {
                            mEpg.put(formattedDay, data);
                            mEpgUpdated.onNext(mEpg);
                            putStatus(formattedDay, STATE_DONE);
                        }, e -> {
                            // No entry is stored on failure, so a later setActiveDay for this day
                            // fetches it again.
                            putStatus(formattedDay, STATE_FAIL);
                            errorCenter.handleError("NetScheduleCenter.obtainEPG", e);
                        });
    }

    @Override
    public Observable<Map<Integer, List<ProgramElement>>> epgUpdated() {
        return mEpgUpdated;
    }
    //endregion

    @Override
    public Observable<List<Date>> days() {
        return mDates;
    }

    @Override
    public void obtainNextProgram(int channelId, long timestamp) {
        // Only the first program of the returned guide reaches nextProgram; an empty guide makes
        // get(0) throw, and that exception goes to the error handler.
        retrofitApi.getSovokApi()
                .getNextProgram(channelId, timestamp)
                .map(response -> response.getProgramGuide().get(0))
                .retryWhen(retrofitApi::retryPolicy)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        mNextProgram::onNext,
                        e -> {
                            errorCenter.handleError("NetScheduleCenter.obtainNextProgram", e);
                        });
    }

    @Override
    public Observable<ProgramElement> nextProgram() {
        return mNextProgram;
    }

    @Override
    public Observable<Map<Integer, Integer>> status() {
        return mLoadingStatus;
    }
    //endregion

    //region [ Implements Private ]
    private void obtainLiveDate() {
        // The emitted date feeds the constructor's subscription, which rebuilds the date window
        // and resets all statuses.
        retrofitApi.getSovokApi()
                .getLiveDate(mChannel.getValue().getId())
                .map(LiveDateResponse::getLiveDate)
                .retryWhen(retrofitApi::retryPolicy)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        mLiveDate::onNext,
                        (e -> errorCenter.handleError("NetScheduleCenter.obtainLiveDate", e))
                );
    }

    private void putStatus(int date, int status) {
        // The map held by the subject is changed in place, so statuses set just before a new live
        // date arrives are discarded with the old map.
        Map<Integer, Integer> currentLoadingStatus = mLoadingStatus.getValue();
        currentLoadingStatus.put(date, status);
        mLoadingStatus.onNext(currentLoadingStatus);
    }
    //endregion
}
