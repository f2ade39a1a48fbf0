/*
 * Response that holds program guide entries, read from the JSON key named in the annotation below.
 */
package com.symevio.base.parse.collections;

import com.google.gson.annotations.SerializedName;
import com.symevio.base.parse.BaseElement;
import com.symevio.base.parse.elements.ProgramElement;

import java.util.List;

public class ProgramGuideCollection extends BaseElement {
    @SerializedName("epg4")
    private List<ProgramElement> mList;

    public List<ProgramElement> getProgramGuide() {
        return mList;
    }
}
