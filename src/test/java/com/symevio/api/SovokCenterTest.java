/*
 * Exercises login, trial access and session renewal against the server. login in CenterTest waits
 * for the stored settings, sends the credentials and returns the reply. The tests then inspect
 * that reply and what the app kept in its settings. The last test expires the sessions and checks
 * that a profile request still succeeds under a new stored session.
 */
package com.symevio.api;

import android.util.Pair;

import com.symevio.base.parse.elements.AccessElement;
import com.symevio.base.parse.elements.AuthElement;
import com.symevio.stubs.ApiServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** SovokCenter: login, trial, and the retry policy logging an expired session in again. */
public class SovokCenterTest extends CenterTest {

    @Test
    public void loginAcceptedStoresSessionAndCredentials() {
        AuthElement auth = login("demo", "demo123");
        assertTrue(auth.isPass());
        assertEquals("demo", auth.getAccount().getLogin());
        // The session is stored as a named cookie pair whose value is the one in the reply.
        assertEquals(new Pair<>("MWARE_SSID", auth.getCookieValue()), app().getSettings().getCookie());
        assertEquals("demo123", app().getSettings().getAuth().getPassword());
    }

    @Test
    public void loginRefusedCarriesSessionCode() {
        AuthElement auth = login("demo", "wrong");
        assertFalse(auth.isPass());
        // A refused login carries warning code 12, and no credentials are stored.
        assertEquals(12, auth.getWarningCode());
        assertNull(app().getSettings().getAuth());
    }

    @Test
    public void trialDaysThenOneTrialAccountPerDevice() {
        // The trial length is published in seconds: 3 days is 259200.
        assertEquals(3 * 86400L, (long) next(facade().getSovokCenter().trialDays(), () -> { }));
        AccessElement trial = next(facade().getSovokCenter().trialAccess().skip(1),
                () -> facade().getSovokCenter().obtainTrialAccess());
        assertTrue(trial.isPass());
        assertTrue(login(trial.getLogin(), trial.getPassword()).isPass());
        AccessElement again = next(facade().getSovokCenter().trialAccess().skip(1),
                () -> facade().getSovokCenter().obtainTrialAccess());
        // A second trial request from the same device is refused with warning code 81.
        assertFalse(again.isPass());
        assertEquals(81, again.getWarningCode());
    }

    @Test
    public void expiredSessionIsLoggedInAgain() {
        String first = login("demo", "demo123").getCookieValue();
        ApiServer.expireSessions();
        AuthElement profile = next(facade().getSovokCenter().profile(), () -> facade().getSovokCenter().obtainProfile());
        assertEquals("demo", profile.getAccount().getLogin());
        // The stored cookie has changed and matches the profile reply's cookie, so a new session
        // replaced the old one.
        assertNotEquals(first, app().getSettings().getCookie().second);
        assertEquals(profile.getCookieValue(), app().getSettings().getCookie().second);
    }
}
