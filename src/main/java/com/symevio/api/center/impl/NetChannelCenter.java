/*
 * Loads channel groups, per-group channel lists, favorites, the full channel listing and search
 * results through the Retrofit API on the IO scheduler. Each result is published through a
 * BehaviorSubject, so a new subscriber gets the latest value at once. When obtainGroups delivers a
 * groups list, the per-group timestamps and loading flags are reset, every group is marked
 * loading, the channel map is emptied and the active page is reloaded. setPagePosition picks the
 * group at the active page index and fetches its channels when they are absent or older than 60
 * seconds. Failures go to the ErrorCenter, tagged with the method name.
 */
package com.symevio.api.center.impl;

import com.symevio.api.center.ChannelCenter;
import com.symevio.api.center.ErrorCenter;
import com.symevio.api.network.RetrofitApi;
import com.symevio.base.classes.PojoUtils;
import com.symevio.base.parse.ChannelsGroup;
import com.symevio.base.parse.MonsterChannelsGroup;
import com.symevio.base.parse.collections.ChannelsCollection;
import com.symevio.base.parse.collections.GroupsList;
import com.symevio.base.parse.collections.MonsterChannelsCollection;
import com.symevio.base.parse.collections.SearchChannelsCollection;
import com.symevio.base.parse.elements.ChannelElement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class NetChannelCenter implements ChannelCenter {

    private final RetrofitApi retrofitApi;
    private final ErrorCenter errorCenter;
    private int activePage = 0;
    /**
     * Time each group's channels were last stored, keyed by group id; setPagePosition reads it to
     * decide whether a cached list is stale.
     */
    private final Map<Integer, Date> mChannelsTTL = new ConcurrentHashMap<>();
    /**
     * Loading flag per group id; this same mutable map instance is emitted through
     * mGroupsLoadingStatus each time, so subscribers hold the live map rather than a copy.
     */
    private final Map<Integer, Boolean> mChannelsLoading = new ConcurrentHashMap<>();
    private final BehaviorSubject<Map<Integer, List<ChannelElement>>> mChannels = BehaviorSubject.create(new ConcurrentHashMap<>());
    private final BehaviorSubject<List<ChannelsGroup>> mGroups = BehaviorSubject.create(new ArrayList<>());
    private final BehaviorSubject<List<ChannelElement>> mFavorites = BehaviorSubject.create(new ArrayList<>());
    /**
     * Holds null until obtainAllGroups delivers, so subscribers must handle an initial null value.
     */
    private final BehaviorSubject<List<MonsterChannelsGroup>> mAllGroups = BehaviorSubject.create((List<MonsterChannelsGroup>) null);
    private final BehaviorSubject<Map<Integer, Boolean>> mGroupsLoadingStatus = BehaviorSubject.create(new HashMap<>());
    private final BehaviorSubject<List<ChannelElement>> mFoundChannels = BehaviorSubject.create(new ArrayList<>());


    public NetChannelCenter(RetrofitApi retrofitApi, ErrorCenter errorCenter) {
        this.retrofitApi = retrofitApi;
        this.errorCenter = errorCenter;
        // skip(1) ignores the empty list the subject replays on subscribe, so the reset below runs
        // only for lists pushed by obtainGroups.
        mGroups.skip(1).subscribe(groups -> {
            mChannelsTTL.clear();
            mChannelsLoading.clear();
            for (int i = 0; i < groups.size(); i++) {
                mChannelsLoading.put(groups.get(i).getId(), true);
            }
            mGroupsLoadingStatus.onNext(mChannelsLoading);
            mChannels.onNext(new ConcurrentHashMap<>());
            // Reuses the current page index against the new list so the visible group's channels
            // are requested again after the map was cleared.
            this.setPagePosition(activePage);
        });
    }

    @Override
    public void obtainGroups() {
        retrofitApi.getSovokApi()
                .getChannelsGroups()
                .retryWhen(retrofitApi::retryPolicy)
                .map(GroupsList::getGroups)
                .map(list -> {
                    // the favorites group comes last; show it first
                    ChannelsGroup cg = list.remove(list.size() - 1);
                    // For example, [A, B, Fav] becomes [Fav, A, B]; with an empty list, remove(-1)
                    // throws and the error reaches the handler instead of mGroups.
                    list.add(0, cg);
                    return list;
                })
                .subscribeOn(Schedulers.io())
                .subscribe(mGroups::onNext, o -> errorCenter.handleError("NetChannelCenter.obtainGroups", o));
    }

    @Override
    public void obtainAllGroups() {
        retrofitApi.getSovokApi()
                .getAllChannels()
                .retryWhen(retrofitApi::retryPolicy)
                .map(MonsterChannelsCollection::getChannels)
                .subscribeOn(Schedulers.io())
                .subscribe(mAllGroups::onNext, o -> errorCenter.handleError("NetChannelCenter.obtainAllGroups", o));
    }

    @Override
    public Observable<List<ChannelsGroup>> groups() {
        return mGroups;
    }

    @Override
    public Observable<List<MonsterChannelsGroup>> allGroups() {
        return mAllGroups;
    }

    @Override
    public Observable<Map<Integer, List<ChannelElement>>> channels() {
        return mChannels;
    }

    @Override
    public Observable<Map<Integer, Boolean>> groupLoading() {
        return mGroupsLoadingStatus;
    }

    @Override
    public void obtainChannelsByGroup(int groupId) {
        retrofitApi.getSovokApi()
                .getChannelsByGroup(groupId)
                .map(ChannelsCollection::getChannels)
                .retryWhen(retrofitApi::retryPolicy)
                .subscribeOn(Schedulers.io())
                .subscribe(value -> {
                    // Arrival time of this result; setPagePosition measures a group's age from it.
                    mChannelsTTL.put(groupId, Calendar.getInstance().getTime());
                    mChannelsLoading.put(groupId, false);
                    mGroupsLoadingStatus.onNext(mChannelsLoading);
                    // The current map is changed in place and the same instance is re-emitted,
                    // keeping channels of other groups already loaded.
                    Map<Integer, List<ChannelElement>> currentMap = mChannels.getValue();
                    currentMap.put(groupId, value);
                    mChannels.onNext(currentMap);
                }, o -> errorCenter.handleError("NetChannelCenter.obtainChannelsByGroup", o));
    }

    @Override
    public void obtainFavoritesIfNeed() {
        // A request goes out only when PojoUtils.isNotNull reports the current favorites value as
        // not set; otherwise the cached list stays.
        if (!PojoUtils.isNotNull(mFavorites.getValue())) {
            retrofitApi.getSovokApi()
                    .getChannelsByGroup(ChannelsGroup.FAVORITE_ID)
                    .map(ChannelsCollection::getChannels)
                    .retryWhen(retrofitApi::retryPolicy)
                    .subscribeOn(Schedulers.io())
                    .subscribe(mFavorites::onNext, o -> errorCenter.handleError("NetChannelCenter.obtainFavoritesIfNeed", o));
        }
    }

    @Override
    public Observable<List<ChannelElement>> favorites() {
        return mFavorites;
    }

    @Override
    public void setPagePosition(int position) {
        activePage = position;
        // activePage is read when the 150 ms timer fires, so rapid page changes all resolve to the
        // latest position; an index outside the groups list throws inside map and goes to the
        // error handler.
        Observable.timer(150, TimeUnit.MILLISECONDS)
                .map(val -> mGroups.getValue().get(activePage).getId())
                .subscribe(groupId -> {
                    if (!mChannels.getValue().containsKey(groupId)) {
                        mChannelsLoading.put(groupId, true);
                        mGroupsLoadingStatus.onNext(mChannelsLoading);
                        obtainChannelsByGroup(groupId);
                    } else {
                        // Age in seconds since the group was stored. Example: stored at 10:00:00
                        // and checked at 10:01:30 gives 90, which exceeds 60 and triggers a
                        // reload; a group with no timestamp keeps 0 and counts as fresh.
                        long ttl = 0;
                        if (mChannelsTTL.containsKey(groupId)) {
                            ttl = (Calendar.getInstance().getTime().getTime() - mChannelsTTL.get(groupId).getTime()) / 1000;

                        }
                        if (ttl > 60) {
                            mChannelsLoading.put(groupId, true);
                            mGroupsLoadingStatus.onNext(mChannelsLoading);
                            obtainChannelsByGroup(groupId);
                        } else {
                            // The cached list is recent enough, so only the loading flag is
                            // cleared and re-emitted.
                            mChannelsLoading.put(groupId, false);
                            mGroupsLoadingStatus.onNext(mChannelsLoading);
                        }
                    }
                }, o -> errorCenter.handleError("NetChannelCenter.setPagePosition", o));
    }

    @Override
    public int getPagePosition() {
        return activePage;
    }

    @Override
    public void findChannels(String query) {
        // Each completed search replaces the previous result list in mFoundChannels.
        retrofitApi.getSovokApi()
                .findChannels(query)
                .map(SearchChannelsCollection::getChannelElementList)
                .retryWhen(retrofitApi::retryPolicy)
                .subscribeOn(Schedulers.io())
                .subscribe(mFoundChannels::onNext, o -> errorCenter.handleError("NetChannelCenter.findChannels", o));
    }

    @Override
    public Observable<List<ChannelElement>> foundChannels() {
        return mFoundChannels;
    }

}
