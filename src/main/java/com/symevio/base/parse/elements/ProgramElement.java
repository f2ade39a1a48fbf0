/*
 * Serializable, mutable record of one entry: integer start and end, a name, a time string, and
 * archive and live flags, all filled through setters after no-arg construction. Identity rests on
 * the start value alone, so equals, hashCode and any HashSet or HashMap holding these treat two
 * entries with the same start as one, whatever their names or flags.
 */
package com.symevio.base.parse.elements;

import java.io.Serializable;

public class ProgramElement implements Serializable {

    private int mStart;
    private int mEnd;
    private boolean mArchive;
    private boolean mLive;
    private String mProgramName;
    private String mTime;

    public int getStart() {
        return mStart;
    }

    public void setStart(int start) {
        mStart = start;
    }

    public int getEnd() {
        return mEnd;
    }

    public void setEnd(int end) {
        mEnd = end;
    }

    public String getProgramName() {
        return mProgramName;
    }

    public void setProgramName(String programName) {
        mProgramName = programName;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public boolean isLive() {
        return mLive;
    }

    public void setLive(boolean live) {
        mLive = live;
    }

    public boolean isArchive() {
        return mArchive;
    }

    public void setArchive(boolean archive) {
        mArchive = archive;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProgramElement that = (ProgramElement) o;

        // Only mStart decides equality, so entries with starts 100 and 100 match even if end, name
        // or flags differ.
        return mStart == that.mStart;

    }

    @Override
    public int hashCode() {
        // Returning the start itself keeps hashCode consistent with equals, which compares nothing
        // else.
        return mStart;
    }

    @Override
    public String toString() {
        return "ProgramElement{" +
                "mProgramName='" + mProgramName + '\'' +
                ", mStart=" + mStart +
                ", mEnd=" + mEnd +
                ", mArchive=" + mArchive +
                ", mLive=" + mLive +
                '}';
    }
}
