/*
 * Loads channel groups, channels per group, favorites and search results: the obtain and find
 * methods start the work, and the matching observables publish what arrives.
 */
package com.symevio.api.center;

import com.symevio.base.parse.ChannelsGroup;
import com.symevio.base.parse.MonsterChannelsGroup;
import com.symevio.base.parse.elements.ChannelElement;

import java.util.List;
import java.util.Map;

import rx.Observable;

public interface ChannelCenter {
    Observable<List<ChannelsGroup>> groups();

    Observable<List<MonsterChannelsGroup>> allGroups();

    Observable<Map<Integer,Boolean>> groupLoading();

    Observable<Map<Integer, List<ChannelElement>>> channels();

    Observable<List<ChannelElement>> favorites();

    Observable<List<ChannelElement>> foundChannels();

    void findChannels(String q);

    /**
     * The page position is read back synchronously, unlike the channel data, which arrives only
     * through observables.
     */
    void setPagePosition(int page);

    int getPagePosition();

    void obtainGroups();

    void obtainAllGroups();

    void obtainChannelsByGroup(int group);

    void obtainFavoritesIfNeed();
}
