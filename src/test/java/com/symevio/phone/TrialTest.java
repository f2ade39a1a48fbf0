/*
 * Exercises the guest screen's trial button on two simulated devices told apart by their Build
 * model. The first device gets a trial login stored and reaches the main screen, whose profile
 * hides personal data until a real account signs in. The second device's trial is used up
 * beforehand by a direct server request, so it is shown the expiry text and no login is stored.
 */
package com.symevio.phone;

import android.app.Activity;
import android.widget.TextView;

import com.symevio.AppTest;
import com.symevio.R;
import com.symevio.activities.GuestActivity;
import com.symevio.activities.MainActivity;
import com.symevio.activities.TestAccessActivity;
import com.symevio.base.App;
import com.symevio.base.network.Net;
import com.symevio.base.parse.elements.AppSettingsElement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** P4 trial access from the guest screen: once per device, then refused. Each test is its own device. */
public class TrialTest extends AppTest {

    @Test
    public void trialAccountIsStoredAndOpensMain() {
        ShadowBuild.setModel("first-phone");
        host.launch().findViewById(R.id.btnTrial).performClick();
        assertTrue(host.until(() -> host.front() instanceof MainActivity));
        AppSettingsElement stored = ((App) RuntimeEnvironment.getApplication()).getSettings();
        // A trial login is a name starting with "trial" and a six-character password, kept as the
        // last user name, with a session cookie named MWARE_SSID.
        assertTrue(stored.getAuth().getUsername().startsWith("trial"));
        assertEquals(6, stored.getAuth().getPassword().length());
        assertEquals(stored.getAuth().getUsername(), stored.getLastUsername());
        assertEquals("MWARE_SSID", stored.getCookie().first);
        host.settle();
        assertTrue(host.texts().containsAll(Arrays.asList("Favourites", "News", "Music")));

        // the profile of a trial login hides the mail and the personal block, until an account signs in here
        ProfileTest.profile(host);
        // The trial profile shows the name, a placeholder and the package, but none of the
        // personal values checked on the next line.
        assertTrue(host.texts().containsAll(Arrays.asList(stored.getLastUsername(), "Не указано", "Trial package")));
        assertFalse(host.texts().contains("Trial") || host.texts().contains("2000-01-01"));
        host.front().findViewById(R.id.cvSingOut).performClick();
        assertTrue(host.until(() -> host.front() instanceof GuestActivity));
        // Signing in with a real account on the same device brings back the mail and personal
        // block.
        ProfileTest.signIn(host, "demo", "demo123");
        ProfileTest.profile(host);
        assertTrue(host.texts().containsAll(Arrays.asList("demo@example.com", "Demo", "1980-05-17")));
    }

    @Test
    public void secondTrialOnTheSameDeviceShowsTheRefusal() throws Exception {
        ShadowBuild.setModel("second-phone");
        // this device took its trial before (an earlier install)
        try (InputStream in = new URL(server.url() + "/v2.3/json/get_test?uuid=" + Net.getUUID()).openStream()) {
            assertTrue(new String(in.readAllBytes()).contains("test_data"));
        }
        host.launch().findViewById(R.id.btnTrial).performClick();
        assertTrue(host.until(() -> host.front() instanceof TestAccessActivity));
        Activity trial = host.front();
        String refusal = trial.getString(R.string.trial_expired);
        assertTrue(host.until(() -> refusal.equals(((TextView) trial.findViewById(R.id.tvStatus)).getText().toString())));
        // After settling, the refusal screen must still be in front and no login may have been
        // stored.
        host.settle();
        assertEquals(trial, host.front());
        assertNull(((App) RuntimeEnvironment.getApplication()).getSettings().getAuth());
    }
}
