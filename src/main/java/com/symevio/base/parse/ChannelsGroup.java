/*
 * Channel group model with a numeric id and a display title, whose identity rests on the id alone.
 */
package com.symevio.base.parse;

public class ChannelsGroup {
    public static final int FAVORITE_ID = 100;
    private int id;
    private String title;

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Groups of the same class are equal when their ids match, and titles are ignored. Using
     * getClass rather than instanceof keeps subclasses unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChannelsGroup that = (ChannelsGroup) o;

        return id == that.id;

    }

    /**
     * Hashing by id stays consistent with equals; group 100 hashes to 100 whatever its title.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "ChannelsGroup{" +
                "id=" + id +
                ", title='" + title + '\'' +
                '}';
    }
}
