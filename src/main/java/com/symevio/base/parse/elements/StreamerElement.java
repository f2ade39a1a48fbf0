package com.symevio.base.parse.elements;

import java.io.Serializable;

/**
 * A streamer offered by the server; the id arrives as text.
 */
public class StreamerElement implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The id as a number; a non-numeric id throws NumberFormatException.
     */
    public int getIndex() {
        return Integer.parseInt(id);
    }
}
