package com.symevio.base.classes;

/**
 * A player app offered for playback: package, title and, when known, the activity to start.
 */
public class AppItem {

    private int id;
    private final String packageName;
    private final String title;
    private String component;
    private boolean selected;

    public AppItem(String packageName, String title) {
        this.packageName = packageName;
        this.title = title;
    }

    public AppItem(int id, String packageName, String title) {
        this(packageName, title);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
