/*
 * Tracks a selected channel and program and loads the program guide by day, plus the program that
 * follows a given time for a channel. Each setter or obtain call has an observable of the matching
 * type for its result.
 */
package com.symevio.api.center;

import com.symevio.base.parse.elements.ChannelElement;
import com.symevio.base.parse.elements.ProgramElement;

import java.util.Date;
import java.util.List;
import java.util.Map;

import rx.Observable;

public interface ScheduleCenter {

    void setChannel(ChannelElement channel);

    Observable<ChannelElement> channel();

    void setProgram(ProgramElement program);

    Observable<ProgramElement> program();

    void setActiveDay(int day);

    void obtainEPG(int day);

    Observable<ProgramElement> nextProgram();

    Observable<List<Date>> days();

    Observable<Map<Integer, List<ProgramElement>>> epgUpdated();

    void obtainNextProgram(int channelId, long time);

    void refresh();

    void toggleFavorite();

    Observable<Map<Integer, Integer>> status();
}
