/*
 * Resolves a playable stream address for a StreamInfo over the network and publishes the filled-in
 * StreamInfo. init stores the request in mResourceStreamInfo and picks one of four request methods
 * from the live and protected flags. Each request runs on the io scheduler under the retry policy
 * of RetrofitApi and drops replies whose StreamInfo is no longer the latest. It then either
 * reports a wrong-code error to the ErrorCenter, or writes the location and options (and, for
 * archives, the length) into the StreamInfo and pushes it to mCompletedStreamInfo, which
 * streamInfoWithUrl exposes.
 */
package com.symevio.api.center.impl;

import com.symevio.api.center.ErrorCenter;
import com.symevio.api.center.UrlCenter;
import com.symevio.api.network.RetrofitApi;
import com.symevio.base.classes.StreamInfo;
import com.symevio.base.classes.Tools;
import com.symevio.base.parse.collections.ArchiveCollection;
import com.symevio.base.warnings.BaseException;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class NetUrlCenter implements UrlCenter {

    private final RetrofitApi retrofitApi;
    private final ErrorCenter errorCenter;

    /**
     * Holds the StreamInfo of the most recent init call, starting as null; each pending reply
     * compares its own StreamInfo against this value by identity.
     */
    private final BehaviorSubject<StreamInfo> mResourceStreamInfo = BehaviorSubject.create((StreamInfo) null);
    /**
     * Replays the last resolved StreamInfo to new subscribers; it starts with null, so anyone
     * subscribing through streamInfoWithUrl before the first success receives null first.
     */
    private final BehaviorSubject<StreamInfo> mCompletedStreamInfo = BehaviorSubject.create((StreamInfo) null);

    public NetUrlCenter(RetrofitApi retrofitApi, ErrorCenter errorCenter) {
        this.retrofitApi = retrofitApi;
        this.errorCenter = errorCenter;
    }

    @Override
    public void init(StreamInfo streamInfo) {
        // Must be stored before the request starts, because the request reads the StreamInfo back
        // from this subject; its reply fills it in place only while it is still the latest.
        mResourceStreamInfo.onNext(streamInfo);
        // The four branches cover every combination of the two flags, so each call starts exactly
        // one request; the protected ones also send the pin.
        if (streamInfo.isLive() && streamInfo.isProtected()) {
            obtainLiveProtectedUrl(streamInfo.getChannelId(), streamInfo.getPin());
        } else if (streamInfo.isLive() && !streamInfo.isProtected()) {
            obtainLiveUrl(streamInfo.getChannelId());
        } else if (!streamInfo.isLive() && streamInfo.isProtected()) {
            obtainArchiveProtectedUrl(streamInfo.getChannelId(), streamInfo.getStart(), streamInfo.getPin());
        } else if (!streamInfo.isLive() && !streamInfo.isProtected()) {
            obtainArchiveUrl(streamInfo.getChannelId(), streamInfo.getStart());
        }
    }

    private void obtainLiveUrl(final int id) {
        // Captured once so the filter below can compare references: if init runs again before the
        // reply arrives, the subject holds a different object and this reply is dropped without
        // touching either StreamInfo.
        final StreamInfo streamInfo = mResourceStreamInfo.getValue();
        retrofitApi.getSovokApi().getLiveUrl(id).retryWhen(retrofitApi::retryPolicy)
                .subscribeOn(Schedulers.io())
                .filter(data -> streamInfo == mResourceStreamInfo.getValue())
                .subscribe(data -> {
                    // A url equal to the word protected is treated as a rejected code: it is
                    // reported as CODE_WRONG_CODE and nothing is published.
                    if ("protected".equals(data.getUrl())) {
                        errorCenter.handleError("NetUrlCenter.obtainLiveUrl", new BaseException(BaseException.CODE_WRONG_CODE));
                    } else {
                        // The same reply url is parsed twice, once for the stream location and
                        // once for its options.
                        streamInfo.setVideoLocation(Tools.extractStream(data.getUrl()));
                        streamInfo.setOptions(Tools.extractOptions(data.getUrl()));
                        // The object emitted is the very StreamInfo passed to init, now filled in.
                        mCompletedStreamInfo.onNext(streamInfo);
                    }
                }, e -> errorCenter.handleError("NetUrlCenter.obtainLiveUrl", e));
    }

    private void obtainLiveProtectedUrl(final int id, final String pin) {
        final StreamInfo streamInfo = mResourceStreamInfo.getValue();
        // Same flow as obtainLiveUrl, except that the request carries the pin.
        retrofitApi.getSovokApi().getProtectedLiveUrl(id, pin).retryWhen(retrofitApi::retryPolicy)
                .subscribeOn(Schedulers.io())
                .filter(data -> streamInfo == mResourceStreamInfo.getValue())
                .subscribe(data -> {
                    if ("protected".equals(data.getUrl())) {
                        errorCenter.handleError("NetUrlCenter.obtainLiveProtectedUrl", new BaseException(BaseException.CODE_WRONG_CODE));
                    } else {
                        streamInfo.setVideoLocation(Tools.extractStream(data.getUrl()));
                        streamInfo.setOptions(Tools.extractOptions(data.getUrl()));
                        mCompletedStreamInfo.onNext(streamInfo);
                    }
                }, e -> errorCenter.handleError("NetUrlCenter.obtainLiveProtectedUrl", e));
    }

    private void obtainArchiveUrl(final int channelId, final long start) {
        final StreamInfo streamInfo = mResourceStreamInfo.getValue();
        retrofitApi.getSovokApi().getArchiveUrl(channelId, start)
                .retryWhen(retrofitApi::retryPolicy)
                .map(ArchiveCollection::getArchive)
                .subscribeOn(Schedulers.io())
                .filter(data -> streamInfo == mResourceStreamInfo.getValue())
                .subscribe(data -> {
                    if ("protected".equals(data.getUrl())) {
                        errorCenter.handleError("NetUrlCenter.obtainArchiveUrl", new BaseException(BaseException.CODE_WRONG_CODE));
                    } else {
                        streamInfo.setVideoLocation(Tools.extractStream(data.getUrl()));
                        streamInfo.setOptions(Tools.extractOptions(data.getUrl()));
                        // Only archives get a length: the millisecond time of the date Tools
                        // builds from the reply's length field, narrowed to int.
                        streamInfo.setLength((int) Tools.getDateFromTimestamp(data.getLength()).getTime());
                        mCompletedStreamInfo.onNext(streamInfo);
                    }
                }, e -> errorCenter.handleError("NetUrlCenter.obtainArchiveUrl", e));
    }

    private void obtainArchiveProtectedUrl(final int channelId, final long start, final String pin) {
        final StreamInfo streamInfo = mResourceStreamInfo.getValue();
        // Same flow as obtainArchiveUrl, with the pin added to the request.
        retrofitApi.getSovokApi().getProtectedArchiveUrl(channelId, start, pin)
                .retryWhen(retrofitApi::retryPolicy)
                .map(ArchiveCollection::getArchive)
                .subscribeOn(Schedulers.io())
                .filter(data -> streamInfo == mResourceStreamInfo.getValue())
                .subscribe(data -> {
                    if ("protected".equals(data.getUrl())) {
                        errorCenter.handleError("NetUrlCenter.obtainArchiveProtectedUrl", new BaseException(BaseException.CODE_WRONG_CODE));
                    } else {
                        streamInfo.setVideoLocation(Tools.extractStream(data.getUrl()));
                        streamInfo.setOptions(Tools.extractOptions(data.getUrl()));
                        streamInfo.setLength((int) Tools.getDateFromTimestamp(data.getLength()).getTime());
                        mCompletedStreamInfo.onNext(streamInfo);
                    }
                }, e -> errorCenter.handleError("NetUrlCenter.obtainArchiveProtectedUrl", e));
    }

    @Override
    public Observable<StreamInfo> streamInfoWithUrl() {
        // Hands out the subject itself, unfiltered, so subscribers see the initial null as well as
        // each completed StreamInfo.
        return mCompletedStreamInfo;
    }
}
