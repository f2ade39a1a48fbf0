/*
 * Plain holder for a list of ChannelElement, nested inside group responses.
 */
package com.symevio.base.parse.collections;

import com.symevio.base.parse.elements.ChannelElement;

import java.util.List;

public class ChannelsCollection {
    private List<ChannelElement> channels;

    public List<ChannelElement> getChannels() {
        return channels;
    }
}
