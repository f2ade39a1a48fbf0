package com.symevio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevio.api.impl.SovokFacade;
import com.symevio.base.App;
import com.symevio.host.BackShadow;
import com.symevio.host.DeviceApp;
import com.symevio.host.Host;
import com.symevio.stubs.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

/**
 * The app as the README starts it: the API replacement on a free port, the app as the device holds it, and the
 * host that starts its activities. A subclass that wants a stored login sets symevio.login in its own
 * BeforeClass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class, shadows = BackShadow.class)
public abstract class AppTest {

    protected static ApiServer server;
    protected final Host host = new Host();

    @BeforeClass
    public static void serve() throws Exception {
        server = Host.serve();
    }

    @AfterClass
    public static void stop() {
        server.stop();
        System.clearProperty("symevio.login");
    }

    /** One answer of the API replacement to the demo account, from a session of its own. */
    protected static String api(String methodAndQuery) {
        try {
            HttpURLConnection login = (HttpURLConnection) new URL(server.url() + "/v2.3/json/login?login=demo&pass=demo123").openConnection();
            HttpURLConnection call = (HttpURLConnection) new URL(server.url() + "/v2.3/json/" + methodAndQuery).openConnection();
            call.setRequestProperty("Cookie", login.getHeaderField("Set-Cookie").split(";")[0]);
            try (InputStream in = call.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first shown view, this one or below it, that passes the test; null when none does. */
    protected static View find(View view, Predicate<View> test) {
        if (!view.isShown()) {
            return null;
        }
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown text view, this one or below it, that shows the text; null when none does. */
    protected static View find(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    protected static SovokFacade facade() {
        return ((App) RuntimeEnvironment.getApplication()).getSovokContext().getSovokFacade();
    }
}
