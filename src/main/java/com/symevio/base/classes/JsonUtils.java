/*
 * Reads typed values from nested Gson trees, addressed either by a dotted path string such as
 * "a.b[2].c" or by a sequence of key and index segments. Each typed reader walks the tree and
 * returns a default (empty string, zero, false or BigDecimal.ZERO) when the walk ends on a missing
 * member or a JSON null. Path strings are first converted into segment lists, so both forms share
 * one walker. parseProductLinks builds on the segment form to turn an array of objects into an
 * id-to-navstate map.
 */
package com.symevio.base.classes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    public static final int MARKERS_COUNT_MAX = 2;

    private JsonUtils() {
    }

    public static String string(JsonElement json, String path) {
        JsonElement element = path(json, path);
        // A missing last member comes back as Java null and a JSON null as JsonNull; both map to
        // the default.
        return !PojoUtils.isNotNull(element) || element.isJsonNull() ? "" : element.getAsString();
    }

    public static String string(JsonElement json, Object... segments) {
        JsonElement element = segments(json, segments);
        return !PojoUtils.isNotNull(element) || element.isJsonNull() ? "" : element.getAsString();
    }

    public static int integer(JsonElement json, String path) {
        JsonElement element = path(json, path);
        return !PojoUtils.isNotNull(element) || element.isJsonNull() ? 0 : element.getAsInt();
    }

    public static int integer(JsonElement json, Object... segments) {
        JsonElement element = segments(json, segments);
        return !PojoUtils.isNotNull(element) || element.isJsonNull() ? 0 : element.getAsInt();
    }

    public static float real(JsonElement json, String path) {
        JsonElement element = path(json, path);
        return !PojoUtils.isNotNull(element) || element.isJsonNull() ? 0.0f : element.getAsFloat();
    }

    public static float real(JsonElement json, Object... segments) {
        JsonElement element = segments(json, segments);
        return !PojoUtils.isNotNull(element) || element.isJsonNull() ? 0.0f : element.getAsFloat();
    }

    public static long asLong(JsonElement json, String path) {
        JsonElement element = path(json, path);
        return !PojoUtils.isNotNull(element) || element.isJsonNull() ? 0L : element.getAsLong();
    }

    public static long asLong(JsonElement json, Object... segments) {
        JsonElement element = segments(json, segments);
        return !PojoUtils.isNotNull(element) || element.isJsonNull() ? 0L : element.getAsLong();
    }

    public static boolean bool(JsonElement json, String path) {
        JsonElement element = path(json, path);
        return !PojoUtils.isNotNull(element) || element.isJsonNull() ? false : element.getAsBoolean();
    }

    public static boolean bool(JsonElement json, Object... segments) {
        JsonElement element = segments(json, segments);
        return !PojoUtils.isNotNull(element) || element.isJsonNull() ? false : element.getAsBoolean();
    }

    public static BigDecimal bigDecimal(JsonElement json, String path) {
        JsonElement element = path(json, path);
        return !PojoUtils.isNotNull(element) || element.isJsonNull() ? BigDecimal.ZERO : element.getAsBigDecimal();
    }

    public static BigDecimal bigDecimal(JsonElement json, Object... segments) {
        JsonElement element = segments(json, segments);
        return !PojoUtils.isNotNull(element) || element.isJsonNull() ? BigDecimal.ZERO : element.getAsBigDecimal();
    }

    // BASE

    public static <T extends JsonElement> T path(JsonElement json, String path) {
        // Each dot-separated part is one object key, optionally followed by a one-digit array
        // index in brackets.
        List<Object> segments = new ArrayList<>();

        for (String segment : path.split("\\.")) {
            // An empty part, from a leading, trailing or doubled dot, throws here because its
            // length minus one is negative.
            if (segment.charAt(segment.length() - 1) == ']') {
                // Cutting the last three characters reads only single-digit indexes: "items[2]"
                // gives key "items" and index 2, while "items[12]" gives key "items[" and index 2.
                segments.add(segment.substring(0, segment.length() - 3));
                // The digit's numeric value is autoboxed to Integer, so segments routes it to
                // array access.
                segments.add(Character.getNumericValue(segment.charAt(segment.length() - 2)));
            } else {
                segments.add(segment);
            }
        }
        return segments(json, segments.toArray());
    }

    @SuppressWarnings("unchecked")
    public static <T extends JsonElement> T segments(JsonElement json, Object... segments) {
        JsonElement element = json;

        // String segments index objects and Integer segments index arrays; any other segment type
        // is skipped. Once a key is missing the element becomes null and the next step throws
        // NullPointerException, so only the last segment may be absent.
        for (Object segment : segments) {
            if (segment instanceof String) {
                element = element.getAsJsonObject().get((String) segment);
            } else if (segment instanceof Integer) {
                // An index past the end throws from JsonArray.get rather than yielding null.
                element = element.getAsJsonArray().get((Integer) segment);
            }
        }
        // The cast is unchecked: a caller expecting a JsonArray that reaches a primitive gets a
        // ClassCastException at its own assignment.
        return (T) element;
    }

    public static Map<String, String> parseProductLinks(JsonArray jProductLinks) {
        Map<String, String> links = new HashMap<>();

        // A null or JSON-null array yields an empty map.
        if (PojoUtils.isNotNull(jProductLinks) && !jProductLinks.isJsonNull()) {
            for (int l = 0; l < jProductLinks.size(); l++) {
                // A missing id or navstate reads as the empty string rather than null.
                String key = JsonUtils.string(jProductLinks, l, "id");
                String value = JsonUtils.string(jProductLinks, l, "navstate");

                if (PojoUtils.isNotNull(key)) {
                    // Duplicate ids keep the last navstate seen, since HashMap.put overwrites.
                    links.put(key, value);
                }
            }
        }
        return links;
    }
}
