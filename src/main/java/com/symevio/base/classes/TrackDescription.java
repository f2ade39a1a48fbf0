/*
 * Holds one selectable track's id and display name, plus a selection flag that starts false and is
 * the only field that can change after construction.
 */
package com.symevio.base.classes;

import java.io.Serializable;

public class TrackDescription implements Serializable {

    private final int id;
    private final String name;
    private boolean isSelected;

    public TrackDescription(int id, String name) {
        this.id = id;
        this.name = name;
        this.isSelected = false;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
