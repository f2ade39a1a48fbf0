/*
 * Outgoing settings payload: a SettingsItem list under the JSON key "settings". It is marked
 * @Expose so Gson includes it even when only exposed fields are serialized.
 */
package com.symevio.base.parse.collections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.symevio.base.parse.BaseElement;
import com.symevio.base.parse.elements.SettingsItem;

import java.util.ArrayList;
import java.util.List;

public class SettingsSend extends BaseElement {
    @SerializedName("settings")
    @Expose
    private List<SettingsItem> settings = new ArrayList<>();

    /**
     * Returns the live list, so callers fill it in place.
     */
    public List<SettingsItem> getSettings() {
        return settings;
    }
}
