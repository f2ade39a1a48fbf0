/*
 * A response holding the live start date that LiveDateDeserializer builds from "start_time".
 */
package com.symevio.base.parse.elements;

import com.symevio.base.parse.BaseElement;

import java.util.Date;

public class LiveDateResponse extends BaseElement {

    private  Date mLiveDate;



    public LiveDateResponse(Date liveDate) {
        mLiveDate=liveDate;
    }

    public Date getLiveDate() {
        return mLiveDate;
    }
}
