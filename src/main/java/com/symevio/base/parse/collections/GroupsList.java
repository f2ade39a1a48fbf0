/*
 * Mutable wrapper around a ChannelsGroup list that starts empty and may later be set to null.
 */
package com.symevio.base.parse.collections;

import com.symevio.base.parse.ChannelsGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupsList {
    private List<ChannelsGroup> groups = new ArrayList<>();

    /**
     * Returns 0 after setGroups(null) instead of throwing.
     */
    public int size() {
        return groups == null ? 0 : groups.size();
    }

    public List<ChannelsGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<ChannelsGroup> groups) {
        this.groups = groups;
    }
}
