package com.symevio.base.parse.collections;

import com.symevio.base.parse.BaseElement;
import com.symevio.base.parse.elements.ProgramElement;

import java.util.List;

/**
 * The programmes of one channel for one day, read from the "epg" key.
 */
public class SchedulesCollection extends BaseElement {

    private List<ProgramElement> epg;

    public List<ProgramElement> getEpg() {
        return epg;
    }
}
