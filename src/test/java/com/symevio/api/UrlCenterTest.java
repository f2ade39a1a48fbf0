/*
 * Resolves stream URLs through the URL center. stream builds a StreamInfo from a channel, adds the
 * stored PIN for a protected channel, and either marks it live or fills it from a programme.
 * resolve passes the info to init and waits for it to come back with its location. The tests cover
 * a live URL, a newer request overriding an older one, a protected channel refused without its
 * PIN, and an archive URL built from a programme's start.
 */
package com.symevio.api;

import com.symevio.api.center.ScheduleCenter;
import com.symevio.api.center.UrlCenter;
import com.symevio.base.classes.StreamInfo;
import com.symevio.base.classes.Tools;
import com.symevio.base.parse.elements.ChannelElement;
import com.symevio.base.parse.elements.ProgramElement;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** UrlCenter with StreamInfos built as the play screens build them (MTools/TVTools.showStreamResolver). */
public class UrlCenterTest extends CenterTest {

    private UrlCenter urls;

    @Before
    public void logIn() {
        logInDemo();
        urls = facade().getUrlCenter();
    }

    /** Without a result from the PIN/player screen: a protected channel takes the stored PIN. */
    private static StreamInfo stream(ChannelElement channel, ProgramElement program) {
        StreamInfo info = StreamInfo.parseChannel(channel);
        // Only protected channels take the PIN saved in settings, which may still be unset.
        if (channel.isProtected()) {
            info.setPin(app().getSettings().getPin1());
        }
        // No programme means live. Otherwise the programme's times are copied into the info.
        if (program == null) {
            info.setLive(true);
        } else {
            Tools.pathStreamInfoFromSchedule(info, program);
        }
        return info;
    }

    private StreamInfo resolve(StreamInfo info) {
        // skip(1) passes over the value already held, the null seen in the PIN test, so the first
        // resolved info is what comes back.
        return next(urls.streamInfoWithUrl().skip(1), () -> urls.init(info));
    }

    @Test
    public void liveUrlOfAPlainChannel() {
        StreamInfo live = resolve(stream(channel(1, 1), null));
        assertEquals(server.url() + "/stream/1.m3u8", live.getVideoLocation());
        // The player gets a single option, an HTTP caching time of 3000.
        assertEquals(Collections.singletonList(":http-caching=3000"), live.getOptions());
    }

    @Test
    public void aReplyForAStreamReplacedMeanwhileIsDropped() {
        StreamInfo first = stream(channel(1, 1), null);
        StreamInfo second = stream(channel(1, 2), null);
        // Both inits run before any reply. Only the second channel's URL must come out, so the
        // first reply is dropped.
        StreamInfo got = next(urls.streamInfoWithUrl().skip(1), () -> {
            urls.init(first);
            urls.init(second);
        });
        assertEquals(server.url() + "/stream/2.m3u8", got.getVideoLocation());
    }

    @Test
    public void protectedChannelNeedsThePin() {
        ChannelElement late = channel(2, 4);
        // Without a PIN the server answers with error 19, which arrives through the error center.
        // No info is published, and the current value stays null.
        assertEquals(19, next(facade().getErrorCenter().unspecifiedError(), () -> urls.init(stream(late, null))).getCode());
        assertNull(urls.streamInfoWithUrl().toBlocking().first());

        // the PIN screen stores the PIN it was given
        app().getSettings().setPin1("0000");
        // Once the PIN is stored, the same info built again resolves to channel 4's stream.
        assertEquals(server.url() + "/stream/4.m3u8", resolve(stream(late, null)).getVideoLocation());
    }

    @Test
    public void archiveUrlFromTheProgrammeStart() {
        ChannelElement news = channel(1, 1);
        ScheduleCenter schedule = facade().getScheduleCenter();
        List<Date> days = next(schedule.days(), () -> schedule.setChannel(news));
        // Index 4 is two days before today, a finished day, so its programmes can be played from
        // the archive.
        int day = day(days.get(4));
        ProgramElement program = next(schedule.epgUpdated().map(m -> m.get(day)), () -> schedule.setActiveDay(day)).get(2);

        StreamInfo archive = resolve(stream(news, program));
        // The URL holds the channel id and the programme start in seconds. The length is the
        // duration in milliseconds, so a 3600 s programme gives 3600000.
        assertEquals(server.url() + "/archive/1/" + program.getStart() + ".m3u8", archive.getVideoLocation());
        assertEquals((program.getEnd() - program.getStart()) * 1000, archive.getLength());
    }
}
