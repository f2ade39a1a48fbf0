package com.symevio.base.classes;

import java.io.Serializable;

/**
 * A key and its display value, as the settings lists show them.
 */
public class PairItem implements Serializable {

    private final String key;
    private final String value;

    public PairItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * The key must be a decimal integer string, or this throws NumberFormatException.
     */
    public int getKeyAsInt() {
        return Integer.parseInt(key);
    }
}
