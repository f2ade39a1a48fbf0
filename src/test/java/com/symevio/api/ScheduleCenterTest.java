package com.symevio.api;

import com.symevio.api.center.ChannelCenter;
import com.symevio.api.center.ScheduleCenter;
import com.symevio.api.center.impl.NetScheduleCenter;
import com.symevio.base.App;
import com.symevio.base.parse.elements.ChannelElement;
import com.symevio.base.parse.elements.ProgramElement;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ScheduleCenter as the schedule screen and the player use it: days, a day's programmes, favourite, next programme. */
public class ScheduleCenterTest extends CenterTest {

    private ScheduleCenter schedule;

    @Before
    public void logIn() {
        logInDemo();
        schedule = facade().getScheduleCenter();
    }

    @Test
    public void fourteenDaysAndTheProgrammesOfADay() {
        List<Date> days = next(schedule.days(), () -> schedule.setChannel(channel(1, 1)));
        assertEquals(14, days.size());
        SimpleDateFormat utc = new SimpleDateFormat("ddMMyy", App.LOCALE);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(utc.format(new Date()), utc.format(days.get(6)));

        int earlier = day(days.get(4)); // two days back: finished in any time zone
        List<ProgramElement> epg = next(schedule.epgUpdated().map(m -> m.get(earlier)), () -> schedule.setActiveDay(earlier));
        for (int i = 1; i < epg.size(); i++) {
            assertEquals(epg.get(i - 1).getEnd(), epg.get(i).getStart());
        }
        assertEquals(86400, epg.get(epg.size() - 1).getEnd() - epg.get(0).getStart());
        assertTrue(epg.stream().allMatch(ProgramElement::isArchive));
        assertEquals(NetScheduleCenter.STATE_DONE, (int) next(schedule.status().map(m -> m.get(earlier)), () -> { }));

        ProgramElement after = next(schedule.nextProgram(), () -> schedule.obtainNextProgram(1, epg.get(0).getEnd()));
        assertEquals(epg.get(1).getStart(), after.getStart());
        assertEquals(epg.get(1).getProgramName(), after.getProgramName());
    }

    @Test
    public void favouriteToggledBothWaysAndTheFavouritesPageFollows() {
        ChannelCenter channels = facade().getChannelCenter();
        next(schedule.days(), () -> schedule.setChannel(channel(1, 2)));
        assertTrue(next(schedule.channel().filter(ChannelElement::isFavorite), schedule::toggleFavorite).isFavorite());
        assertTrue(next(channels.channels().map(m -> m.get(100)).filter(l -> l != null && l.size() == 3), () -> { })
                .stream().anyMatch(c -> c.getId() == 2));
        assertFalse(next(schedule.channel().filter(c -> !c.isFavorite()), schedule::toggleFavorite).isFavorite());
        assertFalse(next(channels.channels().map(m -> m.get(100)).filter(l -> l != null && l.size() == 2), () -> { })
                .stream().anyMatch(c -> c.getId() == 2));
    }
}
