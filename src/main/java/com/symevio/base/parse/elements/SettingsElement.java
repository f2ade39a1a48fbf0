/*
 * Serializable settings record that keeps buffer, timezone, deinterlace and streamer all as
 * strings, while buffer and streamer are written and read as ints through conversion. Equality and
 * hashing cover all four strings null-safely, so two elements are equal only when each text
 * matches exactly.
 */
package com.symevio.base.parse.elements;

import java.io.Serializable;

public class SettingsElement implements Serializable {

    private String buffer;
    private String timezone;
    private String deinterlace;
    private String streamer;

    /**
     * Parses the stored text on each call; a null or non-numeric buffer throws
     * NumberFormatException.
     */
    public int getBuffer() {
        return Integer.parseInt(buffer);
    }

    public String getBufferText() {
        return buffer;
    }

    /**
     * Stores the decimal text, e.g. 3000 becomes "3000", which getBufferText then returns as is.
     */
    public void setBuffer(int iBuffer) {
        buffer = String.valueOf(iBuffer);
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * Returns the first six characters, e.g. "abcdefgh" gives "abcdef"; a shorter value throws
     * StringIndexOutOfBoundsException and null throws NullPointerException.
     */
    public String getTimeZoneValue() {
        return timezone.substring(0, 6);
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getDeinterlace() {
        return deinterlace;
    }

    public void setDeinterlace(String sDeinterlace) {
        deinterlace = sDeinterlace;
    }

    /**
     * Same parse rule as getBuffer: null or non-numeric text throws NumberFormatException.
     */
    public int getStreamer() {
        return Integer.parseInt(streamer);
    }

    public void setStreamer(int iStremer) {
        streamer = String.valueOf(iStremer);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SettingsElement that = (SettingsElement) o;

        //noinspection SimplifiableIfStatement
        if (buffer != null ? !buffer.equals(that.buffer) : that.buffer != null) return false;
        if (timezone != null ? !timezone.equals(that.timezone) : that.timezone != null)
            return false;
        if (deinterlace != null ? !deinterlace.equals(that.deinterlace) : that.deinterlace != null)
            return false;
        return streamer != null ? streamer.equals(that.streamer) : that.streamer == null;

    }

    @Override
    public int hashCode() {
        // Combines the four string hashes with the multiplier 31, using 0 for null, over the same
        // fields equals compares.
        int result = buffer != null ? buffer.hashCode() : 0;
        result = 31 * result + (timezone != null ? timezone.hashCode() : 0);
        result = 31 * result + (deinterlace != null ? deinterlace.hashCode() : 0);
        result = 31 * result + (streamer != null ? streamer.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SettingsElement{" +
                "buffer='" + buffer + '\'' +
                ", timezone='" + timezone + '\'' +
                ", deinterlace='" + deinterlace + '\'' +
                ", streamer='" + streamer + '\'' +
                '}';
    }
}
