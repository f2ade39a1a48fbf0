/*
 * One channel's programme guide as Gson fills it by field name: a numeric id kept as text, a name
 * and a list of programme entries.
 */
package com.symevio.base.parse.elements;

import java.util.List;

public class ChannelProgramGuideElement {

    private String id;
    private String name;
    private List<ProgramElement> epg;

    public int getIndex() {
        // Parses on every call and throws NumberFormatException when the id is null or not a whole
        // number.
        return Integer.parseInt(id);
    }

    public String getTitle() {
        return name;
    }

    public List<ProgramElement> getEpg() {
        return epg;
    }
}
