/*
 * Program guide of one channel by day: set the channel first, then load days and observe the guide
 * maps, the day list and the per-day load status.
 */
package com.symevio.api.center;

import com.symevio.base.parse.elements.ProgramElement;

import java.util.Date;
import java.util.List;
import java.util.Map;

import rx.Observable;

public interface PlaybackScheduleCenter {

    void setChannelId(int channelId);

    void setActiveDay(int day);

    void obtainEPG(int day);

    void release();

    Observable<Map<Integer, List<ProgramElement>>> epgUpdated();

    Observable<List<Date>> days();

    Observable<Map<Integer, Integer>> status();
}
