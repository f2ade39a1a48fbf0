/*
 * Launches the app with no stored login and checks the guest and login screens through the host.
 * The guest screen shows the trial text, opens an outside registration link and leads to the
 * sign-in form. signIn opens that form and type fills both fields and presses the sign-in card.
 * Accepted credentials must be stored and lead to the main screen. A refused or incomplete form
 * must keep the login screen in front.
 */
package com.symevio.phone;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.symevio.AppTest;
import com.symevio.R;
import com.symevio.activities.GuestActivity;
import com.symevio.activities.LoginActivity;
import com.symevio.activities.MainActivity;
import com.symevio.base.App;
import com.symevio.base.parse.elements.AppSettingsElement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** P2 the guest screen and P3 the login form, from the launcher without a stored login. */
public class GuestLoginTest extends AppTest {

    @Test
    public void guestShowsTrialDaysAndOpensSignInAndRegister() {
        Activity guest = host.launch();
        assertEquals(GuestActivity.class, guest.getClass());
        assertTrue(host.texts().contains("Sign in to watch, or try it free for 3 days."));

        guest.findViewById(R.id.btnRegister).performClick();
        host.settle();
        // Register leaves the app with exactly one outside intent, a view action on an http link.
        assertEquals(1, host.outside.size());
        assertEquals(Intent.ACTION_VIEW, host.outside.get(0).getAction());
        assertEquals("http", host.outside.get(0).getData().getScheme());

        guest.findViewById(R.id.btnSignin).performClick();
        assertTrue(host.until(() -> host.front() instanceof LoginActivity));
    }

    @Test
    public void goodPasswordStoresLoginAndOpensMain() {
        signIn("demo", "demo123");
        // The main screen must come to the front. settle then lets its first page load before its
        // text is read.
        assertTrue(host.until(() -> host.front() instanceof MainActivity));
        host.settle();
        assertTrue(host.texts().contains("News One"));
        AppSettingsElement stored = ((App) RuntimeEnvironment.getApplication()).getSettings();
        assertEquals("demo", stored.getAuth().getUsername());
        assertEquals("demo123", stored.getAuth().getPassword());
        assertEquals("MWARE_SSID", stored.getCookie().first);
        // The server hands out a 32-character session value, stored under the MWARE_SSID name.
        assertEquals(32, stored.getCookie().second.length());
    }

    @Test
    public void refusedOrIncompleteLoginStaysWithItsWarning() {
        Activity login = signIn("demo", "wrong");
        // A refused login shows a toast, and the toast's text view holds the not-logged-in
        // message.
        assertTrue(host.until(() -> ShadowToast.getLatestToast() != null));
        TextView warning = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(login.getString(R.string.you_are_not_logged), warning.getText().toString());
        assertEquals(login, host.front());
        // Nothing is stored when the login is refused.
        assertNull(((App) RuntimeEnvironment.getApplication()).getSettings().getAuth());

        TextInputLayout user = login.findViewById(R.id.tilLogin);
        TextInputLayout password = login.findViewById(R.id.tilPassword);
        // An empty username flags only the username field, and the password field has no error.
        type(login, "", "demo123");
        assertEquals("This field is required", String.valueOf(user.getError()));
        assertNull(password.getError());
        // An empty password flags its own field, and after settling the login screen is still in
        // front.
        type(login, "demo", "");
        assertEquals("This field is required", String.valueOf(password.getError()));
        host.settle();
        assertEquals(login, host.front());
    }

    private Activity signIn(String username, String password) {
        host.launch().findViewById(R.id.btnSignin).performClick();
        // Waits for the login screen before reading host.front(), which until then is the guest
        // screen.
        host.until(() -> host.front() instanceof LoginActivity);
        Activity login = host.front();
        type(login, username, password);
        return login;
    }

    /**
     * Sets both fields directly and clicks the sign-in card without waiting for any result, so
     * callers wait for what they expect.
     */
    private static void type(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.etLogin)).setText(username);
        ((EditText) login.findViewById(R.id.etPwd)).setText(password);
        login.findViewById(R.id.cvSignIn).performClick();
    }
}
