/*
 * Launches the app with no stored login, once as a phone and once as a television, and checks
 * which first activity appears.
 */
package com.symevio;

import com.symevio.activities.GuestActivity;
import com.symevio.activities.TvAccessActivity;
import com.symevio.host.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** P1 and T1 without a login: the launcher leads to the guest screens. */
public class LaunchTest extends AppTest {

    @Test
    public void phoneWithoutLoginOpensGuest() {
        assertEquals(GuestActivity.class, host.launch().getClass());
        // The phone guest screen is also expected to show the sign-in text among the texts the
        // host collects.
        assertTrue(host.texts().contains("Sign in"));
    }

    @Test
    public void televisionWithoutLoginOpensAccess() {
        // Host.television() is called before launch, so this launch expects the TV access activity
        // rather than the phone guest activity.
        Host.television();
        assertEquals(TvAccessActivity.class, host.launch().getClass());
    }
}
