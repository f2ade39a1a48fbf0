package com.symevio.base.parse;

import com.symevio.base.parse.elements.ChannelElement;

import java.io.Serializable;
import java.util.List;

/**
 * One group of the full channel list, with its channels inside.
 */
public class MonsterChannelsGroup implements Serializable {

    private int id;
    private String title;
    private List<ChannelElement> channels;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<ChannelElement> getChannels() {
        return channels;
    }
}
