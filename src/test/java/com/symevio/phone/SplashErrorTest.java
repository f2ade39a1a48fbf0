package com.symevio.phone;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.symevio.AppTest;
import com.symevio.R;
import com.symevio.activities.GuestActivity;
import com.symevio.base.App;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** P13: the splash screen's recovery from access denied (18) and from a server that cannot be reached (-106). */
public class SplashErrorTest extends AppTest {

    private static ServerSocket way;
    private static volatile boolean reachable = true;
    private static final List<Socket> held = new CopyOnWriteArrayList<>();

    /**
     * The app reaches the server through a port of this test's: while the server is unreachable, the port takes
     * connections and never answers; otherwise it passes them on to the server. Each connection is held, so that
     * the ones passed on can be cut when the server goes away.
     */
    @BeforeClass
    public static void storedLoginAndWay() throws IOException {
        System.setProperty("symevio.login", "blocked:blocked123");
        way = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("symevio.api.url", "http://127.0.0.1:" + way.getLocalPort());
        URI to = URI.create(server.url());
        daemon(() -> {
            while (true) {
                Socket in = way.accept();
                held.add(in);
                if (reachable) {
                    Socket out = new Socket(to.getHost(), to.getPort());
                    daemon(() -> in.getInputStream().transferTo(out.getOutputStream()));
                    daemon(() -> out.getInputStream().transferTo(in.getOutputStream()));
                }
            }
        });
    }

    @AfterClass
    public static void closeWay() throws IOException {
        way.close();
    }

    private interface Work {
        void run() throws IOException;
    }

    private static void daemon(Work work) {
        Thread t = new Thread(() -> {
            try {
                work.run();
            } catch (IOException closed) {
                // the way or a connection is closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** A finger's tap: these buttons answer touches, not clicks. */
    static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    @Test
    public void accessDeniedShowsTheMessageAndChangeAccountLeadsToGuest() {
        Activity hello = host.launch();
        assertTrue(host.until(() -> shown(hello, R.id.tvError)));
        assertTrue(host.texts().containsAll(Arrays.asList("Access denied.", "Change account")));
        assertFalse(shown(hello, R.id.btnRefresh));

        tap(hello.findViewById(R.id.btnChangeAccount));
        assertTrue(host.until(() -> host.front() instanceof GuestActivity));
        assertNull(((App) RuntimeEnvironment.getApplication()).getSettings().getAuth());
    }

    @Test
    public void unreachableServerShowsTheWarningAndRefreshRetries() throws IOException {
        reachable = false;
        // the app's start has already asked the server, and a connection it keeps alive would still be passed on
        for (Socket socket : held) {
            socket.close();
        }
        Activity hello = host.launch();
        // the client gives up reading after 20 s, and a wait lasts little more than 10 s on a fast machine
        boolean refresh = host.until(() -> shown(hello, R.id.btnRefresh)) || host.until(() -> shown(hello, R.id.btnRefresh))
                || host.until(() -> shown(hello, R.id.btnRefresh));
        reachable = true;
        assertTrue(refresh);
        assertEquals("The server cannot be reached.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.symevio.base.R.id.text)).getText().toString());
        assertFalse(shown(hello, R.id.btnChangeAccount));

        tap(hello.findViewById(R.id.btnRefresh));
        assertTrue(host.until(() -> host.texts().contains("Access denied.")));
    }
}
