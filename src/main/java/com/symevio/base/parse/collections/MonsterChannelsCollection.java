/*
 * Serializable response whose JSON "groups" array is read into a MonsterChannelsGroup list. It can
 * also be built from a list directly, and that list is stored as given.
 */
package com.symevio.base.parse.collections;

import com.google.gson.annotations.SerializedName;
import com.symevio.base.parse.BaseElement;
import com.symevio.base.parse.MonsterChannelsGroup;

import java.io.Serializable;
import java.util.List;

public class MonsterChannelsCollection extends BaseElement implements Serializable {
    @SerializedName("groups")
    private List<MonsterChannelsGroup> channels;

    public MonsterChannelsCollection(List<MonsterChannelsGroup> groups) {
        channels = groups;
    }

    public List<MonsterChannelsGroup> getChannels() {
        return channels;
    }
}
