/*
 * Gson-mapped holder for the JSON arrays under the keys time_zones and streamers; the getters
 * return the lists as deserialized, and they stay null when a key is absent.
 */
package com.symevio.base.parse.elements;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SettingsOptions implements Serializable {

    @SerializedName("time_zones")
    private List<String> mTimeZonesList;

    @SerializedName("streamers")
    private List<StreamerElement> mStreamersList;

    public List<StreamerElement> getStreamers() {
        return mStreamersList;
    }

    public List<String> getTimeZones() {
        return mTimeZonesList;
    }

}
