/*
 * One archived programme as Gson fills it by field name: its start and end times, its name and a
 * URL. The length is derived from the two times.
 */
package com.symevio.base.parse.elements;

public class ArchiveElement {

    private int start;
    private String progname;
    private int end;
    private String url;

    public int getStart() {
        return start;
    }

    public String getProgramName() {
        return progname;
    }


    public int getEnd() {
        return end;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The end minus the start, in the same units as the two fields; for example, start 1000 and
     * end 4600 give 3600.
     */
    public int getLength() {
        return getEnd() - getStart();
    }

}
