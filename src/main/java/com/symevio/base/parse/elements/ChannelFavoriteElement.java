package com.symevio.base.parse.elements;

import com.symevio.base.parse.BaseElement;

/**
 * Reply to a favourite toggle; message code 2 means the channel is now a favourite.
 */
public class ChannelFavoriteElement extends BaseElement {

    private MessageElement message;

    public MessageElement getMessage() {
        return message;
    }
}
