/*
 * Drives the schedule center as the schedule screen and the player do. Choosing a channel
 * publishes fourteen days, and choosing a day requests its programmes. The replies arrive in maps
 * keyed by the ddMMyy number that day builds. A day's string starts with the day of the month, so
 * a single-digit day loses its leading zero when it is parsed. The tests check a finished day,
 * check that replies for a channel left behind are not shown for the new one, and check that a
 * favourite toggle reaches the favourites page.
 */
package com.symevio.api;

import com.symevio.api.center.ChannelCenter;
import com.symevio.api.center.PlaybackCenter;
import com.symevio.api.center.PlaybackScheduleCenter;
import com.symevio.api.center.ScheduleCenter;
import com.symevio.api.center.impl.NetScheduleCenter;
import com.symevio.base.App;
import com.symevio.base.parse.elements.ChannelElement;
import com.symevio.base.parse.elements.ProgramElement;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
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
        // channel(1, 1) is News One from group 1. Setting it publishes its list of days.
        List<Date> days = next(schedule.days(), () -> schedule.setChannel(channel(1, 1)));
        assertEquals(14, days.size());
        SimpleDateFormat utc = new SimpleDateFormat("ddMMyy", App.LOCALE);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Index 6 is today, compared in UTC, so the list holds six days before today and seven
        // after.
        assertEquals(utc.format(new Date()), utc.format(days.get(6)));

        int earlier = day(days.get(4)); // two days back: finished in any time zone
        List<ProgramElement> epg = next(schedule.epgUpdated().map(m -> m.get(earlier)), () -> schedule.setActiveDay(earlier));
        // Each programme must end exactly where the next one starts, so the day has no gaps or
        // overlaps.
        for (int i = 1; i < epg.size(); i++) {
            assertEquals(epg.get(i - 1).getEnd(), epg.get(i).getStart());
        }
        // Times are in seconds. The last end minus the first start must be one full day, 86400.
        assertEquals(86400, epg.get(epg.size() - 1).getEnd() - epg.get(0).getStart());
        assertTrue(epg.stream().allMatch(ProgramElement::isArchive));
        // The cast to int unboxes the status so that assertEquals compares two numbers rather than
        // Object against Integer.
        assertEquals(NetScheduleCenter.STATE_DONE, (int) next(schedule.status().map(m -> m.get(earlier)), () -> { }));

        // Asking for the programme after the first one's end time must return the second
        // programme, matched by start and name.
        ProgramElement after = next(schedule.nextProgram(), () -> schedule.obtainNextProgram(1, epg.get(0).getEnd()));
        assertEquals(epg.get(1).getStart(), after.getStart());
        assertEquals(epg.get(1).getProgramName(), after.getProgramName());
    }

    /** A day asked for News One just before Cinema is chosen is not kept for Cinema, in any of the centers. */
    @Test
    public void aDayAskedBeforeAChannelChangeIsShownForTheNewChannel() throws Exception {
        // These are Cinema's programme titles. Every programme shown at the end must be one of
        // them.
        List<String> movies = Arrays.asList("Classic Film", "Comedy Night", "Detective Story", "Western", "Premiere", "Documentary");
        int day = day(new Date(System.currentTimeMillis() - 2 * 86400000L));
        ChannelElement news = channel(1, 1);
        ChannelElement cinema = channel(2, 3);
        PlaybackScheduleCenter guide = facade().getPlaybackScheduleCenter();
        PlaybackCenter player = facade().getPlaybackCenter();
        // Each of the three centers is pointed at News One, asked for the day, and then switched
        // to Cinema before the reply can arrive.
        schedule.setChannel(news);
        schedule.obtainEPG(day);
        schedule.setChannel(cinema);
        guide.setChannelId(1);
        guide.obtainEPG(day);
        guide.setChannelId(3);
        // The player center picks its channel through obtainSchedule by id: 1 is News One and 3 is
        // Cinema.
        player.obtainSchedule(1);
        player.obtainEPG(day);
        player.obtainSchedule(3);
        Thread.sleep(1000); // the replies for News One come in after the change

        // Asking again after the wait must give Cinema's programmes. A News One reply kept under
        // the same day key would fail this check.
        List<ProgramElement> epg = next(schedule.epgUpdated().map(m -> m.get(day)), () -> schedule.setActiveDay(day));
        assertTrue(epg.stream().allMatch(p -> movies.contains(p.getProgramName())));
        epg = next(guide.epgUpdated().map(m -> m.get(day)), () -> guide.setActiveDay(day));
        assertTrue(epg.stream().allMatch(p -> movies.contains(p.getProgramName())));
        // The player center publishes its map through epg() and is asked through obtainEPG rather
        // than setActiveDay.
        epg = next(player.epg().map(m -> m.get(day)), () -> player.obtainEPG(day));
        assertTrue(epg.stream().allMatch(p -> movies.contains(p.getProgramName())));
    }

    @Test
    public void favouriteToggledBothWaysAndTheFavouritesPageFollows() {
        ChannelCenter channels = facade().getChannelCenter();
        // Waiting for the days makes channel 2 the schedule's channel before it is toggled.
        next(schedule.days(), () -> schedule.setChannel(channel(1, 2)));
        // The filter waits for an updated channel that is a favourite, which means the toggle's
        // reply has arrived.
        assertTrue(next(schedule.channel().filter(ChannelElement::isFavorite), schedule::toggleFavorite).isFavorite());
        // The favourites page (key 100) grows from two channels to three and now contains channel
        // 2.
        assertTrue(next(channels.channels().map(m -> m.get(100)).filter(l -> l != null && l.size() == 3), () -> { })
                .stream().anyMatch(c -> c.getId() == 2));
        // Toggling again removes it, and the page goes back to two entries without channel 2.
        assertFalse(next(schedule.channel().filter(c -> !c.isFavorite()), schedule::toggleFavorite).isFavorite());
        assertFalse(next(channels.channels().map(m -> m.get(100)).filter(l -> l != null && l.size() == 2), () -> { })
                .stream().anyMatch(c -> c.getId() == 2));
    }
}
