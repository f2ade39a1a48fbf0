/*
 * Checks the settings center after a demo login. Settings are read through obtainSettingsIfNeed,
 * and each send call changes values on the server. The change is awaited by filtering the settings
 * observable for the new value. After release the settings are read again to show that the server
 * kept them. The PIN test shows that a wrong current PIN is reported through the error center.
 */
package com.symevio.api;

import com.symevio.api.center.SettingsCenter;
import com.symevio.base.parse.collections.SettingsCollection;
import com.symevio.base.parse.collections.SettingsSend;
import com.symevio.base.parse.elements.SettingsElement;
import com.symevio.base.parse.elements.SettingsItem;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** SettingsCenter as the settings screens, the tuner and the PIN dialog use it. */
public class SettingsCenterTest extends CenterTest {

    private SettingsCenter settings;

    @Before
    public void logIn() {
        logInDemo();
        settings = facade().getSettingsCenter();
    }

    @Test
    public void settingsReadChangedAndKeptByTheServer() {
        SettingsCollection read = next(settings.settings(), settings::obtainSettingsIfNeed);
        SettingsElement values = read.getSettings();
        // These are the values the server starts with for the demo account: buffer 3000, zone
        // +03:00, streamer 1, deinterlace 0.
        assertEquals(3000, values.getBuffer());
        assertEquals("+03:00", values.getTimeZoneValue());
        assertEquals(1, values.getStreamer());
        assertEquals("0", values.getDeinterlace());
        assertEquals("Reserve", read.getStreamers().get(1).getValue());

        // each change reaches the cached settings through the server's reply
        next(settings.settings().filter(s -> s.getSettings().getStreamer() == 2), () -> settings.sendStreamer(2));
        next(settings.settings().filter(s -> "blend".equals(s.getSettings().getDeinterlace())), () -> settings.sendDeinterlace("blend"));
        // sendTuner sets buffer, streamer and deinterlace together, to 5000, 1 and bob.
        next(settings.settings().filter(s -> s.getSettings().getBuffer() == 5000), () -> settings.sendTuner(5000, 1, "bob"));
        // The element read first is not kept in step as a whole. Its streamer is still 1, while
        // its deinterlace already reads bob.
        assertEquals(1, values.getStreamer());
        assertEquals("bob", values.getDeinterlace());
        // The time zone change is only awaited through sendResult. skip(1) passes over the earlier
        // result.
        next(settings.sendResult().skip(1), () -> settings.sendTimeZone("+05:00"));

        // the settings screen releases its settings when it closes; the next one reads them again
        settings.release();
        // After release the settings are read from the server again, and each change must still be
        // there.
        SettingsElement again = next(settings.settings(), settings::obtainSettingsIfNeed).getSettings();
        assertEquals("+05:00", again.getTimezone());
        assertEquals(5000, again.getBuffer());
        assertEquals("bob", again.getDeinterlace());
    }

    @Test
    public void pinChangedOnlyWithTheCurrentPin() {
        // With a wrong current PIN the reply is error code 54, and it comes through the error
        // center.
        assertEquals(54, next(facade().getErrorCenter().unspecifiedError(), () -> settings.sendPin1Code("1111", "2222")).getCode());
        // With the right current PIN 0000, the result lists the item pin1 carrying the new value.
        SettingsSend sent = next(settings.sendResult().skip(1), () -> settings.sendPin1Code("0000", "1234"));
        SettingsItem pin = sent.getSettings().get(0);
        assertEquals("pin1", pin.getName());
        assertEquals("1234", pin.getValue());
    }
}
