/*
 * Checks the channel center after a demo login. Each test asks the center for something and reads
 * the reply from the matching observable through next, which subscribes before it runs the action.
 * The tests cover the group tabs, the channel pages for each group, the loading flags, the full
 * list of groups with their channels, and the channel search.
 */
package com.symevio.api;

import com.symevio.api.center.ChannelCenter;
import com.symevio.base.parse.ChannelsGroup;
import com.symevio.base.parse.MonsterChannelsGroup;
import com.symevio.base.parse.elements.ChannelElement;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

/** ChannelCenter: the main screen's groups and pages, the TV home's full list and the TV search. */
public class ChannelCenterTest extends CenterTest {

    /**
     * Taken from the facade once the login in setup has finished, so every request below carries
     * the demo session.
     */
    private ChannelCenter channels;

    @Before
    public void logIn() {
        logInDemo();
        channels = facade().getChannelCenter();
    }

    private static List<String> names(List<ChannelElement> list) {
        return list.stream().map(ChannelElement::getName).collect(Collectors.toList());
    }

    @Test
    public void groupsFavouritesFirstThenPagesLoadTheirGroup() {
        // skip(1) passes over the first emission, the one present before obtainGroups answers, so
        // the list checked is the reply.
        List<ChannelsGroup> groups = next(channels.groups().skip(1), channels::obtainGroups);
        assertEquals(Arrays.asList("Favourites", "News", "Movies", "Kids", "Music"),
                groups.stream().map(ChannelsGroup::getTitle).collect(Collectors.toList()));
        // the first page (favourites) loads by itself once the groups arrive
        assertEquals(Arrays.asList("News One", "Cinema"), names(next(channels.channels().map(m -> m.get(100)), () -> { })));
        // Pages are keyed by group id. Making page 1 (News) current is what asks for group 1's
        // channels.
        List<ChannelElement> news = next(channels.channels().map(m -> m.get(1)), () -> channels.setPagePosition(1));
        assertEquals(Arrays.asList("News One", "World News"), names(news));
        // The action is empty because the flag is already settled once the channels have arrived.
        // next skips only nulls, so false still gets through.
        assertEquals(false, next(channels.groupLoading().map(m -> m.get(1)), () -> { }));
    }

    @Test
    public void allGroupsWithChannelsAndSearch() {
        List<MonsterChannelsGroup> all = next(channels.allGroups(), channels::obtainAllGroups);
        // Index 3 is Music. Index 4 holds the same two channels as the favourites page.
        assertEquals(5, all.size());
        assertEquals(Arrays.asList("Music Hits", "Jazz Radio"), names(all.get(3).getChannels()));
        assertEquals(Arrays.asList("News One", "Cinema"), names(all.get(4).getChannels()));
        // A lowercase query still matches both Cinema and Late Cinema.
        List<ChannelElement> found = next(channels.foundChannels().skip(1), () -> channels.findChannels("cinema"));
        assertEquals(Arrays.asList("Cinema", "Late Cinema"), names(found));
    }
}
