package com.symevio.base.classes;

/**
 * A deinterlace method: a numeric id, the value sent to the server and a display name.
 */
public class DeinterlaceFormat {

    private final int id;
    private final String value;
    private final String name;

    public DeinterlaceFormat(int id, String value, String name) {
        this.id = id;
        this.value = value;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
