/*
 * One TV channel as shown in lists: its id, name, icon, flags and the current programme's name and
 * time window. ChannelElementDeserializer fills it from JSON. The class also defines value
 * equality based on the current programme, so a channel whose guide entry changes no longer
 * compares equal to its older copy.
 */
package com.symevio.base.parse.elements;

import com.symevio.base.parse.BaseElement;

import java.io.Serializable;

public class ChannelElement extends BaseElement implements Cloneable, Serializable {

	private int id;
	private String name;
	private String image;
	private boolean mVideo;
	private boolean mProtected;
	private boolean mArchive;
	private boolean mFavorite;
	private String programName;
	/**
	 * Both times stay 0 when the JSON held empty strings for them.
	 */
	private int mTimeStart;
	private int mTimeEnd;
	/**
	 * Not set by ChannelElementDeserializer; it stays false unless setLive is called.
	 */
	private boolean isLive;


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isVideo() {
		return mVideo;
	}

	public void setVideo(boolean mVideo) {
		this.mVideo = mVideo;
	}

	public boolean isProtected() {
		return mProtected;
	}

	public void setProtected(boolean mProtected) {
		this.mProtected = mProtected;
	}

	public boolean hasArchive() {
		return mArchive;
	}

	public void setArchive(boolean mArchive) {
		this.mArchive = mArchive;
	}

	public boolean isFavorite() {
		return mFavorite;
	}

	public void setFavorite(boolean mFavorite) {
		this.mFavorite = mFavorite;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public int getTimeStart() {
		return mTimeStart;
	}

	public void setTimeStart(int mTimeStart) {
		this.mTimeStart = mTimeStart;
	}

	public int getTimeEnd() {
		return mTimeEnd;
	}

	public void setTimeEnd(int mTimeEnd) {
		this.mTimeEnd = mTimeEnd;
	}

	/**
	 * Treats a start time of 0 as "no guide data", the value left when epg_start was empty.
	 */
	public boolean hasEPG() {
		return getTimeStart() != 0;
	}

	/**
	 * The end minus the start, for example 1900 - 100 = 1800. It is negative when only the start
	 * was set.
	 */
	public int getLength() {
		return getTimeEnd() - getTimeStart();
	}


	public boolean isLive() {
		return isLive;
	}

	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}

	/**
	 * Compares the id, start, end and programme name only. The name, icon and flags are ignored,
	 * so two copies that differ only in favourite status are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ChannelElement that = (ChannelElement) o;

		if (id != that.id)
			return false;
		if (mTimeStart != that.mTimeStart)
			return false;
		if (mTimeEnd != that.mTimeEnd)
			return false;
		// The null-aware check treats two null programme names as equal.
		return !(programName != null ? !programName.equals(that.programName) : that.programName != null);

	}

	/**
	 * Mixes the same four fields that equals compares, using the usual multiply-by-31 scheme, so
	 * equal channels always produce equal hashes.
	 */
	@Override
	public int hashCode() {
		int result = id;
		result = 31 * result + (programName != null ? programName.hashCode() : 0);
		result = 31 * result + mTimeStart;
		result = 31 * result + mTimeEnd;
		return result;
	}

	@Override
	public String toString() {
		return "ChannelElement{" +
				"id=" + id +
				", name='" + name + '\'' +
				", mProtected=" + mProtected +
				", mArchive=" + mArchive +
				", programName='" + programName + '\'' +
				", mTimeStart=" + mTimeStart +
				", mTimeEnd=" + mTimeEnd +
				'}';
	}
}
