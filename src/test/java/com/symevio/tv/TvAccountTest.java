package com.symevio.tv;

import android.app.Activity;
import android.view.View;

import com.symevio.AppTest;
import com.symevio.activities.TvAccessActivity;
import com.symevio.activities.TvAccountActivity;
import com.symevio.activities.TvMainActivity;
import com.symevio.base.App;
import com.symevio.host.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** T10: the TV account screen from the home's Account entry. */
public class TvAccountTest extends AppTest {

    @BeforeClass
    public static void storedLogin() {
        System.setProperty("symevio.login", "demo:demo123");
    }

    @Test
    public void showsPersonalDataAndServicesThenSignsOut() {
        assertEquals(TvAccountActivity.class, openFromHome(host, "Account").getClass());
        // The first action has the focus: the mail, registration date (GMT) and balance.
        assertTrue(host.texts().contains("demo@example.com"));
        assertTrue(host.texts().contains("Registered: 2014-05-13 16:53\nBalance: 12.5 €\n"));

        find(host.front(), "Services").requestFocus();
        assertTrue(host.until(() -> host.texts().stream()
                .anyMatch(t -> t.matches("Basic package / \\d+ \\w+ \\d{4}\nServer access / \\d+ \\w+ \\d{4}"))));

        find(host.front(), "Sign out").performClick();
        assertTrue(host.until(() -> host.front() instanceof TvAccessActivity));
        assertNull(((App) RuntimeEnvironment.getApplication()).getSettings().getAuth());

        // a trial login is named by its login, until an account signs in with the form
        TvAccessTest.click(host.front(), 1);
        assertTrue(host.until(() -> host.front() instanceof TvMainActivity && host.texts().contains("Movies")));
        String trial = ((App) RuntimeEnvironment.getApplication()).getSettings().getLastUsername();
        open(host, (TvMainActivity) host.front(), "Account");
        assertTrue(host.texts().contains(trial));
        find(host.front(), "Sign out").performClick();
        assertTrue(host.until(() -> host.front() instanceof TvAccessActivity));
        TvAccessTest.click(host.front(), 0);
        host.settle();
        TvAccessTest.type(host.front(), 0, "demo");
        TvAccessTest.type(host.front(), 1, "demo123");
        TvAccessTest.click(host.front(), 2);
        assertTrue(host.until(() -> host.front() instanceof TvMainActivity && host.texts().contains("Movies")));
        assertTrue(host.until(() -> stored().contains("\"trial\":false")));
        open(host, (TvMainActivity) host.front(), "Account");
        assertTrue(host.texts().contains("demo@example.com"));
    }

    /** The settings file as the app stored it. */
    private static String stored() {
        try {
            return new String(Files.readAllBytes(new File(App.getInternalStoragePath(), "settings.json").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the app on TV with its stored login and opens the home's entry. */
    static Activity openFromHome(Host host, String entry) {
        Host.television();
        return open(host, (TvMainActivity) host.launch(), entry);
    }

    /** Goes down to the home's last row and clicks the entry. */
    static Activity open(Host host, TvMainActivity home, String entry) {
        TvMainActivity.MainFragment main = (TvMainActivity.MainFragment) home.getFragmentManager().findFragmentById(android.R.id.content);
        main.setSelectedPosition(main.getAdapter().size() - 1);
        host.until(() -> find(home, entry) != null);
        find(home, entry).performClick();
        host.until(() -> host.front() != home);
        host.settle();
        return host.front();
    }

    /** The focusable view (a card, an action, a row) that shows this text, or null. */
    static View find(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !view.isFocusable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }
}
