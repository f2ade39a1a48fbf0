package com.symevio.api;

import com.symevio.AppTest;
import com.symevio.api.center.ChannelCenter;
import com.symevio.base.App;
import com.symevio.base.parse.elements.AuthElement;
import com.symevio.base.parse.elements.ChannelElement;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

import static org.junit.Assert.assertTrue;

/** The centers as the App builds them, against the API replacement; results are read from their observables. */
abstract class CenterTest extends AppTest {

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** The next non-null value the observable emits after the action, waiting on the host as the screens do. */
    <T> T next(Observable<T> values, Runnable action) {
        AtomicReference<T> got = new AtomicReference<>();
        values.filter(v -> v != null).first().subscribe(got::set, e -> { });
        action.run();
        assertTrue("no value", host.until(() -> got.get() != null));
        return got.get();
    }

    /** The app reads its stored settings in the background; a login form is only reached after that. */
    AuthElement login(String user, String password) {
        assertTrue(host.until(() -> app().getSettings() != null));
        return next(facade().getSovokCenter().loginResult().skip(1),
                () -> facade().getSovokCenter().login(user, password));
    }

    /** A channel as the main screen's grid hands it on. */
    ChannelElement channel(int group, int id) {
        ChannelCenter channels = facade().getChannelCenter();
        return next(channels.channels().map(m -> m.get(group)), () -> channels.obtainChannelsByGroup(group))
                .stream().filter(c -> c.getId() == id).findFirst().get();
    }

    /** The day key the schedule pager uses (ddMMyy as a number). */
    static int day(Date date) {
        return Integer.parseInt(new SimpleDateFormat("ddMMyy", App.LOCALE).format(date));
    }

    void logInDemo() {
        assertTrue(login("demo", "demo123").isPass());
    }
}
