/*
 * Response that carries one channel list per group plus sprite elements, beside the inherited
 * error status and server time.
 */
package com.symevio.base.parse.collections;

import com.symevio.base.parse.BaseElement;
import com.symevio.base.parse.elements.SpriteElement;

import java.util.List;

public class GroupsCollection extends BaseElement {
    private List<ChannelsCollection> groups;
    private List<SpriteElement> sprites;

    public List<ChannelsCollection> getGroups() {

        return groups;
    }

    public List<SpriteElement> getSprites() {
        return sprites;
    }
}
