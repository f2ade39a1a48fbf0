/*
 * Settings response model that pairs the server's settings with its option lists and with local
 * values such as two PINs and a text size. Static builders supply fixed lists of time zones and
 * deinterlace modes. Instance methods turn the option lists into parallel CharSequence arrays,
 * where index i of an entries array matches index i of its values array. Equality and hashing
 * depend only on the settings element.
 */
package com.symevio.base.parse.collections;

import com.google.gson.annotations.SerializedName;
import com.symevio.base.App;
import com.symevio.base.classes.DeinterlaceFormat;
import com.symevio.base.classes.PairItem;
import com.symevio.base.parse.BaseElement;
import com.symevio.base.parse.elements.SettingsElement;
import com.symevio.base.parse.elements.SettingsOptions;
import com.symevio.base.parse.elements.StreamerElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettingsCollection extends BaseElement implements Serializable {

    /**
     * Both PINs start as empty strings, not null, until they are set.
     */
    private String pin1 = "";
    private String pin2 = "";
    @SerializedName("settings")
    private SettingsElement settings;
    /**
     * Option lists from the JSON "lists" object. getStreamers and findStreamerById guard against
     * this being absent, but the entry-array methods dereference it directly.
     */
    @SerializedName("lists")
    private SettingsOptions mOptions;
    private int textSize = 0;
    private boolean mRequiredPinEveryTime;
    private boolean mShowEPGBeforePlaying;

    /**
     * Builds offsets -12 through +14, which is 27 items, each keyed by the plain integer.
     * Negatives use %03d, where the sign counts in the width: -5 gives key "-5" and label
     * "-05:00". Non-negatives add a plus sign: 3 gives "+03:00" and 0 gives "+00:00".
     */
    public static List<PairItem> getTimeZones() {
        List<PairItem> pairItems = new ArrayList<>(25);
        for (int i = -12; i < 15; i++) {
            if (i < 0)
                pairItems.add(new PairItem(String.valueOf(i), String.format(App.LOCALE, "%03d:00", i)));
            else
                pairItems.add(new PairItem(String.valueOf(i), String.format(App.LOCALE, "+%02d:00", i)));
        }
        return pairItems;
    }

    /**
     * Uses the same keys and labels as getVideoFormats, in the same order, each paired with its
     * position from 0 to 8.
     */
    public static List<DeinterlaceFormat> getTVVideoFormats() {
        List<DeinterlaceFormat> pairItems = new ArrayList<>(10);
        pairItems.add(new DeinterlaceFormat(0, "0", "Nothing"));
        pairItems.add(new DeinterlaceFormat(1, "blend", "Blending"));
        pairItems.add(new DeinterlaceFormat(2, "bob", "Bob"));
        pairItems.add(new DeinterlaceFormat(3, "discard", "Discard"));
        pairItems.add(new DeinterlaceFormat(4, "linear", "Linear"));
        pairItems.add(new DeinterlaceFormat(5, "mean", "Mean"));
        pairItems.add(new DeinterlaceFormat(6, "x", "X"));
        pairItems.add(new DeinterlaceFormat(7, "yadif", "YADIF"));
        pairItems.add(new DeinterlaceFormat(8, "yadif2x", "YADIF2x"));
        return pairItems;
    }

    /**
     * Order matters here, because both deinterlace entry arrays are built from this list by
     * position.
     */
    public static List<PairItem> getVideoFormats() {
        List<PairItem> pairItems = new ArrayList<>(10);
        pairItems.add(new PairItem("0", "Nothing"));
        pairItems.add(new PairItem("blend", "Blending"));
        pairItems.add(new PairItem("bob", "Bob"));
        pairItems.add(new PairItem("discard", "Discard"));
        pairItems.add(new PairItem("linear", "Linear"));
        pairItems.add(new PairItem("mean", "Mean"));
        pairItems.add(new PairItem("x", "X"));
        pairItems.add(new PairItem("yadif", "YADIF"));
        pairItems.add(new PairItem("yadif2x", "YADIF2x"));
        return pairItems;
    }

    /**
     * Compares only the settings element, so PINs, options and text size do not affect equality;
     * instanceof lets subclasses compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SettingsCollection)) return false;

        SettingsCollection that = (SettingsCollection) o;

        return settings != null ? settings.equals(that.settings) : that.settings == null;

    }

    /**
     * Mirrors equals by hashing the settings alone, giving 0 when they are null.
     */
    @Override
    public int hashCode() {
        return settings != null ? settings.hashCode() : 0;
    }

    public SettingsElement getSettings() {
        return settings;
    }

    public String getPin1() {
        return pin1;
    }

    public void setPin1(String pin1) {
        this.pin1 = pin1;
    }

    public String getPin2() {
        return pin2;
    }

    public void setPin2(String pin2) {
        this.pin2 = pin2;
    }

    /**
     * Returns null, not an empty list, when the options or streamers are missing, so callers must
     * check. Otherwise each streamer becomes a PairItem of id and name, in server order.
     */
    public List<PairItem> getStreamers() {
        List<PairItem> listStreamers = null;
        if (mOptions != null && mOptions.getStreamers() != null) {
            listStreamers = new ArrayList<>();

            for (StreamerElement element : mOptions.getStreamers()) {
                listStreamers.add(new PairItem(element.getId(), element.getName()));
            }
        }
        return listStreamers;
    }

    /**
     * Copies the server time-zone strings into a new array on each call; a null mOptions throws
     * NullPointerException.
     */
    public CharSequence[] getTimeZonesEntries() {
        List<String> entries = new ArrayList<>();
        for (String entry : mOptions.getTimeZones()) {
            entries.add(entry);
        }
        return entries.toArray(new CharSequence[entries.size()]);
    }

    /**
     * The time-zone strings serve as both labels and values, so this returns an equal array.
     */
    public CharSequence[] getTimeZonesEntriesValues() {
        return getTimeZonesEntries();
    }

    /**
     * Gives streamer names in server order, which pair by index with the ids from
     * getStreamersEntriesValues.
     */
    public CharSequence[] getStreamersEntries() {
        List<String> entries = new ArrayList<>();
        for (StreamerElement entry : mOptions.getStreamers()) {
            entries.add(entry.getName());
        }
        return entries.toArray(new CharSequence[entries.size()]);
    }

    public CharSequence[] getStreamersEntriesValues() {
        List<String> entries = new ArrayList<>();
        for (StreamerElement entry : mOptions.getStreamers()) {
            entries.add(entry.getId());
        }
        return entries.toArray(new CharSequence[entries.size()]);
    }

    /**
     * Takes each PairItem's value in getVideoFormats order, so it matches
     * getDeinterlaceEntriesValues by index.
     */
    public CharSequence[] getDeinterlaceEntries() {
        List<PairItem> collection = getVideoFormats();
        List<String> entries = new ArrayList<>();
        for (PairItem entry : collection) {
            entries.add(entry.getValue());
        }
        return entries.toArray(new CharSequence[entries.size()]);
    }

    /**
     * Takes the keys of the same items, so index 1 of both arrays refers to the "blend" item.
     */
    public CharSequence[] getDeinterlaceEntriesValues() {
        List<PairItem> collection = getVideoFormats();
        List<String> entries = new ArrayList<>();
        for (PairItem entry : collection) {
            entries.add(entry.getKey());
        }
        return entries.toArray(new CharSequence[entries.size()]);
    }

    public List<String> getOptionsTimeZones() {
        return mOptions.getTimeZones();
    }

    public SettingsOptions getOptions() {
        return mOptions;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * A linear search that matches the numeric index, not the string id used by the entry arrays.
     * It returns the first match, or null when nothing matches or the options are missing.
     */
    public StreamerElement findStreamerById(long id) {
        if (mOptions != null && mOptions.getStreamers() != null) {
            for (StreamerElement streamerElement : mOptions.getStreamers()) {
                if (id == streamerElement.getIndex()) {
                    return streamerElement;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "SettingsCollection{" +
                "pin1='" + pin1 + '\'' +
                ", pin2='" + pin2 + '\'' +
                ", settings=" + settings +
                ", mOptions=" + mOptions +
                ", textSize=" + textSize +
                ", mRequiredPinEveryTime=" + mRequiredPinEveryTime +
                ", mShowEPGBeforePlaying=" + mShowEPGBeforePlaying +
                '}';
    }
}
