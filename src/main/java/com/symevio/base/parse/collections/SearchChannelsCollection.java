/*
 * Search result response whose JSON "channels" array becomes the ChannelElement list.
 */
package com.symevio.base.parse.collections;

import com.google.gson.annotations.SerializedName;
import com.symevio.base.parse.BaseElement;
import com.symevio.base.parse.elements.ChannelElement;

import java.util.List;

public class SearchChannelsCollection extends BaseElement {
    @SerializedName("channels")
    private List<ChannelElement> mChannelElementList;

    public List<ChannelElement> getChannelElementList() {
        return mChannelElementList;
    }
}
