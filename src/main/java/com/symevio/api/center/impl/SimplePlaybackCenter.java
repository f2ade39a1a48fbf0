/*
 * Keeps the shared playback state for the player screens and serves program-guide data for a
 * channel. Nearly all state sits in BehaviorSubjects, so each subscriber gets the latest value at
 * once and then every update. A call to obtainSchedule stores the channel, resets the guide map
 * and asks the server for the live date. That date becomes a list of days around it, and each
 * later page change loads that day's guide into the map unless it is already cached. The remaining
 * members hold player values that other components set and read: stream info, time, status, tracks
 * and actions.
 */
package com.symevio.api.center.impl;

import android.util.Pair;

import com.symevio.api.center.ErrorCenter;
import com.symevio.api.center.PlaybackCenter;
import com.symevio.api.network.RetrofitApi;
import com.symevio.base.App;
import com.symevio.base.classes.PlaybackStatus;
import com.symevio.base.classes.PojoUtils;
import com.symevio.base.classes.StreamInfo;
import com.symevio.base.classes.TrackDescription;
import com.symevio.base.parse.elements.ProgramElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Пример класса который отвечает за взаимодействие с elementами воспроизведения
 * а именно Player, EPG, Duration & etc.
 */
public class SimplePlaybackCenter implements PlaybackCenter {

    /**
     * Index of the live day in the day list and the starting active page; the list holds 6 days
     * before it and 7 from it on, 14 in all.
     */
    private static final int DEFAULT_PAGE = 6;

    private final RetrofitApi  retrofitApi;
    private final ErrorCenter  errorCenter;
    /**
     * Turns a day into the six-digit text that is parsed to the guide map's integer key.
     */
    private final SimpleDateFormat mDayFormat = new SimpleDateFormat("ddMMyy", App.LOCALE);

    private int mCurrentTrack;

    private final BehaviorSubject<StreamInfo>                   mTemporaryStreamInfo = BehaviorSubject.create((StreamInfo) null);
    private final BehaviorSubject<StreamInfo>                   mStreamInfo          = BehaviorSubject.create((StreamInfo) null);
    private final BehaviorSubject<PlaybackStatus>               mPlaybackStatus      = BehaviorSubject.create();
    private final BehaviorSubject<Integer>                      mDuration            = BehaviorSubject.create();
    private final BehaviorSubject<LibVLC>                       mLibVLC              = BehaviorSubject.create();
    private final BehaviorSubject<MediaPlayer>                  mVLCMediaPlayer      = BehaviorSubject.create();
    private final BehaviorSubject<Boolean>                      mVLCAvailable        = BehaviorSubject.create();
    private final BehaviorSubject<Integer>                      mChannelId           = BehaviorSubject.create();
    /**
     * Guide entries keyed by the parsed ddMMyy integer of each day; it is replaced by a new map
     * per channel.
     */
    private final BehaviorSubject<Map<Integer, List<ProgramElement>>> mEpg          = BehaviorSubject.create(new ConcurrentHashMap<>());
    private final BehaviorSubject<Date>                         mLiveDate            = BehaviorSubject.create();
    private final BehaviorSubject<Integer>                      mActivePage          = BehaviorSubject.create(DEFAULT_PAGE);
    private final BehaviorSubject<List<Date>>                   mDates               = BehaviorSubject.create();
    private final BehaviorSubject<Integer>                      mResumePosition      = BehaviorSubject.create(0);
    private final BehaviorSubject<Integer>                      mCurrentTime         = BehaviorSubject.create(0);
    private       ArrayList<TrackDescription>                   mTracks              = new ArrayList<>();
    /**
     * Starts with a no-op action so new subscribers never wait for a first value.
     */
    private final BehaviorSubject<Pair<String, Object>>         mAction              = BehaviorSubject.create(new Pair<String, Object>("ACTION_NOTHING", null));

    public SimplePlaybackCenter(final RetrofitApi retrofitApi, final ErrorCenter errorCenter) {
        this.retrofitApi = retrofitApi;
        this.errorCenter = errorCenter;

        // Null live dates, as pushed by releaseEPG, are filtered out, so clearing does not rebuild
        // the day list.
        mLiveDate.filter(date -> PojoUtils.isNotNull(date))
                .subscribe(date -> {
                    final List<Date> dates = new ArrayList<>();
                    final Calendar   calendar = Calendar.getInstance(App.LOCALE);
                    calendar.setTime(date);
                    calendar.add(Calendar.DAY_OF_MONTH, -DEFAULT_PAGE);
                    // Runs DEFAULT_PAGE * 2 + 2 = 14 times from six days before the live date, so
                    // index 6 is the live day itself.
                    for (int i = 0; i < DEFAULT_PAGE * 2 + 2; ++i) {
                        dates.add(calendar.getTime());
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    mDates.onNext(dates);
                });

        // skip(1) drops the page the subject replays on subscribe, so only later setActivePage
        // calls reach this chain. After a 250 ms delay it reads the page value again, so the
        // current page is used even if it changed during the wait.
        mActivePage.skip(1)
                .delay(250, TimeUnit.MILLISECONDS)
                .map(value -> mDates.getValue())
                .filter(it -> PojoUtils.isNotNull(it))
                .map(it -> it.get(mActivePage.getValue()))
                .filter(it -> {
                    // Parsing to int drops the leading zero of days 01 to 09, which is why
                    // obtainEPG pads the key back to six digits.
                    final String dayFormat = mDayFormat.format(it);
                    final int    day       = Integer.parseInt(dayFormat);
                    // Days already in the map are not fetched again.
                    return !mEpg.getValue().containsKey(day);
                })
                .subscribe(this::obtainEpg);
    }

    /**
     * Converts a date to the same integer key the page chain checks before it calls obtainEPG.
     */
    final void obtainEpg(final Date date) {
        final String dayFormat = mDayFormat.format(date);
        final int    day       = Integer.parseInt(dayFormat);
        obtainEPG(day);
    }

    @Override
    public void obtainEPG(final int day) {

        // Uses whichever channel is current when the call is made. The result arrives on an io
        // thread, and is dropped when obtainSchedule or releaseEPG has replaced the map meanwhile.
        final Map<Integer, List<ProgramElement>> epgMap = mEpg.getValue();
        // The "%06d" format turns the integer key back into the six-digit day text the request
        // sends.
        retrofitApi.getSovokApi()
                .getEPG(mChannelId.getValue(), String.format(App.LOCALE, "%06d", day))
                .map(schedules -> schedules.getEpg())
                .retryWhen(retrofitApi::retryPolicy)
                .subscribeOn(Schedulers.io())
                .filter(it -> epgMap == mEpg.getValue())
                .subscribe(it -> {
                    // Writes into the captured map and re-emits that same instance, so subscribers
                    // see the day added to the map they already hold.
                    epgMap.put(day, it);
                    mEpg.onNext(epgMap);
                }, it -> errorCenter.handleError("SimplePlaybackCenter.obtainEPG", it));
    }

    @Override
    public void setStreamInfo(final StreamInfo streamInfo) {
        mStreamInfo.onNext(streamInfo);
    }

    @Override
    public void setTemporaryStreamInfo(final StreamInfo streamInfo) {
        mTemporaryStreamInfo.onNext(streamInfo);
    }

    @Override
    public Observable<StreamInfo> streamInfo() {
        return mStreamInfo;
    }

    @Override
    public Observable<StreamInfo> temporaryStreamInfo() {
        return mTemporaryStreamInfo;
    }

    @Override
    public Observable<Integer> duration() {
        return mDuration;
    }

    @Override
    public Observable<String> url() {
        return null;
    }

    @Override
    public Observable<LibVLC> vlcLib() {
        return mLibVLC;
    }

    @Override
    public void vlcRestart() {
    }

    /**
     * The channel must be set first, because obtainLiveDate and later obtainEPG calls read it from
     * mChannelId. A fresh map also stops the previous channel's days from counting as cached.
     */
    @Override
    public void obtainSchedule(final int channelId) {
        mChannelId.onNext(channelId);
        mEpg.onNext(new ConcurrentHashMap<>());
        obtainLiveDate();
    }

    private void obtainLiveDate() {
        // The live date is fetched on an io thread with the shared retry policy. Its value goes
        // into mLiveDate, which rebuilds the day list in the constructor chain.
        retrofitApi.getSovokApi()
                .getLiveDate(mChannelId.getValue())
                .map(response -> response.getLiveDate())
                .retryWhen(retrofitApi::retryPolicy)
                .subscribeOn(Schedulers.io())
                .subscribe(mLiveDate::onNext, it -> errorCenter.handleError("SimplePlaybackCenter.obtainLiveDate", it));
    }

    @Override
    public void releaseEPG() {
        // Pushes null into the guide subjects, and subscribers get those nulls as current values.
        mDates.onNext(null);
        mChannelId.onNext(null);
        mEpg.onNext(null);
        mLiveDate.onNext(null);
        mActivePage.onNext(null);
    }

    @Override
    public void setActivePage(final int position) {
        // Only the index is stored here; the constructor chain turns it into a day and a fetch
        // after its delay.
        mActivePage.onNext(position);
    }

    @Override
    public Observable<List<Date>> days() {
        return mDates;
    }

    @Override
    public Observable<Map<Integer, List<ProgramElement>>> epg() {
        return mEpg;
    }

    @Override
    public void setResumePosition(final int milliseconds) {
        // Kept in milliseconds and starts at 0 until a position is set.
        mResumePosition.onNext(milliseconds);
    }

    @Override
    public Observable<Integer> resumePosition() {
        return mResumePosition;
    }

    @Override
    public void updateCurrentTime(final int value) {
        mCurrentTime.onNext(value);
    }

    @Override
    public Observable<Integer> obtainTime() {
        return mCurrentTime;
    }

    @Override
    public int time() {
        // Gives the latest value without subscribing; it is 0 before any updateCurrentTime call.
        return mCurrentTime.getValue();
    }

    @Override
    public void updatePlaybackEndReached(final PlaybackStatus playbackStatus) {
        mPlaybackStatus.onNext(playbackStatus);
    }

    @Override
    public Observable<PlaybackStatus> playbackStatus() {
        return mPlaybackStatus;
    }

    @Override
    public ArrayList<TrackDescription> audioTracks() {
        // Returns the stored list itself, not a copy.
        return mTracks;
    }

    @Override
    public void updateAudioTracks(final ArrayList<TrackDescription> tracks) {
        // Keeps the caller's list reference, so later changes by the caller show through
        // audioTracks().
        this.mTracks = tracks;
    }

    @Override
    public void sendAction(String action, Object data) {
        // Each call emits a new pair, so the same action sent twice reaches subscribers twice.
        mAction.onNext(new Pair<String, Object>(action, data));
    }

    @Override
    public void sendAction(String action) {
        sendAction(action, null);
    }

    @Override
    public Observable<Pair<String, Object>> action() {
        return mAction;
    }

    @Override
    public int track() {
        // A plain field, not a subject, so changes made through updateTrack are not pushed to
        // anyone.
        return mCurrentTrack;
    }

    @Override
    public void updateTrack(int id) {
        mCurrentTrack = id;
    }
}
