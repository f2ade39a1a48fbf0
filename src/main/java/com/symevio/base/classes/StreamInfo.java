/*
 * Carries everything needed to start one stream: where to play it, titles and times for display,
 * channel flags, player options and the target player app. StreamInfo.parseChannel fills the
 * listing fields from a ChannelElement. Tools.pathStreamInfoFromSchedule later overwrites the
 * program name, the times and the live mode. The options list is changed in place by
 * setOptionBuffer and read back by extractNetworkCaching.
 */
package com.symevio.base.classes;

import com.symevio.base.parse.elements.ChannelElement;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StreamInfo implements Serializable {

    /**
     * Which player handles the stream. The no-arg constructor sets Units.PLAYER_DEFAULT, and the
     * String constructor leaves the int default 0, which is the same value.
     */
    private int mPlayerId;

    private String mVideoLocation;
    private String mTitle;
    private String mProgramTitle;
    /**
     * Holds -1 until setLength is called; parseChannel does not set it.
     */
    private int mLength = -1;
    private boolean isFavorite;

    private int mStart;
    private int mEnd;

    private boolean isProtected;

    private String mPictureUrl;
    private boolean hasEPG;

    private int channelId;

    /**
     * Player option strings such as those split off a URL by Tools.extractOptions. This is null
     * until setOptions is called; while it is null, setOptionBuffer does nothing and
     * extractNetworkCaching returns 0.
     */
    private List<String> mOptions;

    private String mPin;
    private String mPackageName;
    private String mComponentName;

    private boolean mIsLive;

    private int mStartIndent;

    public StreamInfo() {
        mPlayerId = Units.PLAYER_DEFAULT;
    }

    /**
     * Sets only the location; every other field keeps its Java default, and mLength keeps -1 from
     * its initializer.
     */
    public StreamInfo(String stream) {
        mVideoLocation = stream;
    }

    /**
     * Copies only the channel listing fields. The video location, options and length stay unset
     * for the caller to fill in. The channel id goes in through setChannelId.
     */
    public static StreamInfo parseChannel(ChannelElement channel) {
        StreamInfo result = new StreamInfo();
        result.setTitle(channel.getName());
        result.setProgramName(channel.getProgramName());
        result.setStart(channel.getTimeStart());
        result.setEnd(channel.getTimeEnd());
        result.setFavorite(channel.isFavorite());
        result.setChannelId(channel.getId());
        result.setProtected(channel.isProtected());
        result.setHasEPG(channel.hasEPG());
        result.setPictureUrl(Tools.getURL(channel));
        return result;
    }

    public int getPlayerId() {
        return mPlayerId;
    }

    public void setPlayerId(int id) {
        mPlayerId = id;
    }

    public boolean hasEPG() {
        return hasEPG;
    }

    public void setHasEPG(boolean value) {
        hasEPG = value;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        mPictureUrl = pictureUrl;
    }

    public String getProgramName() {
        return mProgramTitle;
    }

    public String getVideoLocation() {
        return mVideoLocation;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setProgramName(String programTitle) {
        mProgramTitle = programTitle;
    }

    public int getLength() {
        return mLength;
    }

    public void setLength(int length) {
        mLength = length;
    }

    public void setVideoLocation(String videoLocation) {
        mVideoLocation = videoLocation;
    }

    public int getStart() {
        return mStart;
    }

    /**
     * Negative start times are clamped to 0. setEnd has no such clamp, so an end can still be
     * negative.
     */
    public void setStart(int timeStart) {
        mStart = timeStart < 0 ? 0 : timeStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public void setEnd(int timeEnd) {
        mEnd = timeEnd;
    }

    public boolean isProtected() {
        return isProtected;
    }

    public void setProtected(boolean isProtected) {
        this.isProtected = isProtected;
    }

    /**
     * Rewrites the trailing number of each network-caching or http-caching option in place. The
     * regex captures the whole final run of digits, and String.replace then swaps every occurrence
     * of that text. With seconds 3000, ':network-caching=1500' becomes ':network-caching=3000'.
     * Options that do not end in a digit stay unchanged, and so do all other options.
     */
    public void setOptionBuffer(int seconds) {
        if (PojoUtils.isNotNull(mOptions)) {
            for (int i = 0; i < mOptions.size(); i++) {
                if (mOptions.get(i).startsWith(":network-caching=") || mOptions.get(i).startsWith(":http-caching=")) {
                    Pattern p = Pattern.compile(".*?(\\d+)$");
                    Matcher m = p.matcher(mOptions.get(i));
                    if  (m.matches()) {
                        String match = m.group(1);
                        mOptions.set(i, mOptions.get(i).replace(match, String.valueOf(seconds)));
                    }
                }
            }
        }
    }

    /**
     * Returns the trailing number of the first network-caching option, such as 1500 for
     * ':network-caching=1500'; http-caching options are not read. It gives 0 when the options are
     * null or no such option ends in digits. parseInt throws NumberFormatException if the digits
     * do not fit an int.
     */
    public int extractNetworkCaching() {
        if (getOptions() != null) {
            for (String opt : getOptions()) {
                if (opt.startsWith(":network-caching=")) {
                    Pattern p = Pattern.compile(".*?(\\d+)$");
                    Matcher m = p.matcher(opt);
                    if  (m.matches()) {
                        String match = m.group(1);
                        return Integer.parseInt(match);
                    }
                }
            }
        }
        return 0;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void toggleFavorite() {
        isFavorite = !isFavorite;
    }

    public List<String> getOptions() {
        return mOptions;
    }

    public void setOptions(List<String> options) {
        this.mOptions = options;
    }

    public int getStartIndent() {
        return mStartIndent;
    }

    public void setStartIndent(int indent) {
        this.mStartIndent = indent;
    }

    public String getPin() {
        return mPin;
    }

    public void setPin(String pin) {
        this.mPin = pin;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getComponentName() {
        return mComponentName;
    }

    public void setComponentName(String componentName) {
        this.mComponentName = componentName;
    }

    public boolean isLive() {
        return mIsLive;
    }

    public void setLive(boolean isLiveMode) {
        this.mIsLive = isLiveMode;
    }

    /**
     * Prints the location, titles, length, times, indent, options and channel id. The flags, pin,
     * picture URL and player fields are not printed.
     */
    @Override
    public String toString() {
        return "StreamInfo{" + ", mVideoLocation='" + mVideoLocation + '\'' + ", mTitle='" + mTitle + '\'' + ", mProgramTitle='" + mProgramTitle + '\'' + ", mLength=" + mLength + ", mStart=" + mStart + ", mEnd=" + mEnd + ", mStartIndent=" + mStartIndent + ", mOptions=" + mOptions + ", channelId=" + channelId + '}';
    }
}
