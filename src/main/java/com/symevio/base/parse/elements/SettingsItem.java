package com.symevio.base.parse.elements;

/**
 * One changed setting in a settings_set reply.
 */
public class SettingsItem {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
