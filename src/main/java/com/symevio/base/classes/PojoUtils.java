package com.symevio.base.classes;

import java.util.Collection;

public class PojoUtils {

    private PojoUtils() {
    }

    /**
     * False for null, an empty collection and an empty string; true for anything else.
     */
    public static boolean isNotNull(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Collection) {
            return !((Collection) value).isEmpty();
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() > 0;
        }
        return true;
    }

    public static boolean isNull(Object value) {
        return !isNotNull(value);
    }
}
