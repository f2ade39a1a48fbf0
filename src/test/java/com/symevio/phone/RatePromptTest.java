package com.symevio.phone;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.symevio.AppTest;
import com.symevio.R;
import com.symevio.activities.MainActivity;
import com.symevio.base.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P12: the main screen counts launches; from the 7th launch, 5 days after the first, it asks for a rating. */
public class RatePromptTest extends AppTest {

    @BeforeClass
    public static void storedLogin() {
        System.setProperty("symevio.login", "demo:demo123");
    }

    /** Starts the app from the launcher; the rate dialog on the main screen, or null. */
    private DialogFragment launch() {
        assertEquals(MainActivity.class, host.launch().getClass());
        return prompt();
    }

    private DialogFragment prompt() {
        return (DialogFragment) ((AppCompatActivity) host.front()).getSupportFragmentManager().findFragmentByTag("AppRateDialog");
    }

    /** Back on the main screen: the app is left. */
    private void leave() {
        host.front().onBackPressed();
        host.settle();
    }

    /**
     * Days pass: the code reads the JVM's own clock (System.currentTimeMillis, which the host does not move), so the
     * first-launch date the app keeps is moved back instead.
     */
    private static void daysPass(int days) {
        App app = (App) RuntimeEnvironment.getApplication();
        app.getSettings().setFirstLaunch(app.getSettings().getFirstLaunch() - days * 86400000L);
        app.saveSettings();
    }

    private void click(int button) {
        prompt().getDialog().findViewById(button).performClick();
        host.settle();
    }

    @Test
    public void sevenLaunchesWaitForFiveDaysThenLaterAsksAgainAndRateOpensTheStore() {
        for (int i = 0; i < 7; i++) {
            assertNull(launch());
            leave();
        }
        daysPass(5);
        assertTrue(launch().getDialog().isShowing());
        click(R.id.btnLater);
        assertNull(prompt());
        leave();
        assertNotNull(launch());
        click(R.id.btnRate);
        assertNull(prompt());
        assertEquals("market://details?id=com.symevio", host.outside.get(host.outside.size() - 1).getDataString());
        leave();
        assertNull(launch());
    }

    @Test
    public void rateWithoutAStoreAppStopsThePromptToo() {
        assertNull(launch());
        leave();
        ((App) RuntimeEnvironment.getApplication()).getSettings().setLaunchCount(6);
        daysPass(5);
        assertNotNull(launch());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.btnRate);
        assertNull(prompt());
        leave();
        assertNull(launch());
    }

    @Test
    public void fiveDaysWaitForTheSeventhLaunchAndNeverStopsThePrompt() {
        assertNull(launch());
        leave();
        daysPass(6);
        for (int i = 2; i < 7; i++) {
            assertNull(launch());
            leave();
        }
        assertNotNull(launch());
        click(R.id.btnNever);
        assertNull(prompt());
        leave();
        assertNull(launch());
    }
}
