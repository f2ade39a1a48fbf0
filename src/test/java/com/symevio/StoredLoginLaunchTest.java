/*
 * Launches the app with a stored demo login and checks that each form factor lands on its main
 * screen, showing group titles served by the API replacement.
 */
package com.symevio;

import com.symevio.activities.MainActivity;
import com.symevio.activities.TvMainActivity;
import com.symevio.host.Host;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** P1 and T1 with a stored login: the launcher loads the groups and opens the main screens. */
public class StoredLoginLaunchTest extends AppTest {

    @BeforeClass
    public static void storedLogin() {
        // JUnit runs the superclass BeforeClass first, so the server is up before this login is
        // set. AppTest's AfterClass clears the property, so later test classes start without a
        // login. These credentials match the demo account that AppTest.api signs in with.
        System.setProperty("symevio.login", "demo:demo123");
    }

    @Test
    public void phoneOpensMainWithGroups() {
        assertEquals(MainActivity.class, host.launch().getClass());
        // These texts only appear once the groups have loaded from the API replacement, so the
        // check also confirms that the stored login was used.
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("Favourites", "News", "News One")));
    }

    @Test
    public void televisionOpensHomeWithGroupRows() {
        Host.television();
        assertEquals(TvMainActivity.class, host.launch().getClass());
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("News", "Music")));
    }
}
