/*
 * Checks the TV splash's two error screens. In the first test, a blocked login is stored and the
 * app is launched: it stays on the hello screen with "Access denied." and no Refresh, and "Change
 * account" moves to the access screen with the stored login cleared. In the second test, the API
 * port is held by a socket that accepts connections but never replies, so the splash shows "The
 * server cannot be reached." with Refresh. The server is then started again on that same port, and
 * Refresh goes on to the TV home.
 */
package com.symevio.tv;

import com.symevio.AppTest;
import com.symevio.activities.TvAccessActivity;
import com.symevio.activities.TvHelloActivity;
import com.symevio.activities.TvMainActivity;
import com.symevio.base.App;
import com.symevio.base.classes.AuthIOElement;
import com.symevio.host.Host;
import com.symevio.stubs.ApiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** T12: the TV splash's error screens, access denied (18) and an unreachable server (-106). */
public class TvSplashErrorTest extends AppTest {

    @BeforeClass
    public static void storedLogin() {
        // The login is given in user:password form, which DeviceApp splits at the first colon.
        System.setProperty("symevio.login", "demo:demo123");
    }

    @Test
    public void accessDeniedChangesAccount() {
        App app = (App) RuntimeEnvironment.getApplication();
        // The settings are loaded after the application starts, and setAuth on null settings would
        // throw.
        assertTrue(host.until(() -> app.getSettings() != null));
        app.getSettings().setAuth(new AuthIOElement("blocked", "blocked123"));
        // The blocked account is saved before launch, so the splash starts with it.
        app.saveSettings();
        // Switching to TV mode before launch makes the launcher open the television activities.
        Host.television();
        assertEquals(TvHelloActivity.class, host.launch().getClass());
        assertTrue(host.until(() -> host.texts().contains("Access denied.")));
        // Access denied offers no Refresh, unlike the unreachable-server screen below.
        assertFalse(host.texts().contains("Refresh"));

        TvAccountTest.find(host.front(), "Change account").performClick();
        assertTrue(host.until(() -> host.front() instanceof TvAccessActivity));
        assertNull(app.getSettings().getAuth());
    }

    @Test
    public void unreachableServerShowsRefreshThatLeadsOn() throws Exception {
        // The server's port accepts connections but never answers: the client's read times out.
        int port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
        // The stub must release the port first, or binding the silent socket to the same port
        // would fail.
        server.stop();
        ServerSocket silent = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        // A copy-on-write list is used because the accept thread adds to it while the finally
        // block iterates it.
        List<Socket> held = new CopyOnWriteArrayList<>();
        // Each accepted socket is kept open and never read from or written to; the loop ends only
        // when closing the port makes accept throw.
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    held.add(silent.accept());
                }
            } catch (Exception closed) {
                // the test closed the port
            }
        });
        accept.setDaemon(true);
        accept.start();
        try {
            Host.television();
            host.launch();
            // Three until calls in a row wait up to three times as long as one, so the client's
            // read timeout has time to expire.
            assertTrue(host.until(() -> host.texts().contains("The server cannot be reached."))
                    || host.until(() -> host.texts().contains("The server cannot be reached."))
                    || host.until(() -> host.texts().contains("The server cannot be reached.")));
            assertTrue(host.texts().contains("Refresh"));
        } finally {
            // Closing the port ends the accept loop, and closing the held sockets drops the
            // client's open connections.
            silent.close();
            for (Socket socket : held) {
                socket.close();
            }
            // the port is free again only once the accepting thread has left it
            accept.join();
        }
        // The same port keeps the app's configured API url valid, so Refresh can now reach the
        // server.
        server = ApiServer.start(port);
        TvAccountTest.find(host.front(), "Refresh").performClick();
        assertTrue(host.until(() -> host.front() instanceof TvMainActivity));
    }
}
