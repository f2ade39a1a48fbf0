package com.symevio.phone;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.symevio.AppTest;
import com.symevio.R;
import com.symevio.activities.GuestActivity;
import com.symevio.activities.LoginActivity;
import com.symevio.activities.MainActivity;
import com.symevio.activities.ProfileActivity;
import com.symevio.base.App;
import com.symevio.host.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** P10: the profile, opened from the main screen's menu, shows the account and its services; Sign out leads to the guest screen. */
public class ProfileTest extends AppTest {

    @BeforeClass
    public static void storedLogin() {
        System.setProperty("symevio.login", "demo:demo123");
    }

    /** Picks an item of the main screen's toolbar menu and runs until that screen is in front. */
    static Activity menu(Host host, int item, Class<? extends Activity> screen) {
        Activity main = host.front();
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.secondaryToolbar)).getMenu().findItem(item));
        assertTrue(host.until(() -> screen.isInstance(host.front())));
        return host.front();
    }

    static Activity profile(Host host) {
        Activity profile = menu(host, R.id.menu_action_profile, ProfileActivity.class);
        // the Sign out card appears a second after the account data
        assertTrue(host.until(() -> host.texts().contains("Sign out")));
        return profile;
    }

    /** Signs in with the guest screen's form and runs until the main screen is in front. */
    static void signIn(Host host, String username, String password) {
        host.front().findViewById(R.id.btnSignin).performClick();
        assertTrue(host.until(() -> host.front() instanceof LoginActivity));
        ((EditText) host.front().findViewById(R.id.etLogin)).setText(username);
        ((EditText) host.front().findViewById(R.id.etPwd)).setText(password);
        host.front().findViewById(R.id.cvSignIn).performClick();
        assertTrue(host.until(() -> host.front() instanceof MainActivity));
        host.settle();
    }

    @Test
    public void profileFollowsTheAccountAndSignOutLeadsToGuest() {
        host.launch();
        Activity profile = profile(host);
        assertTrue(host.texts().containsAll(Arrays.asList("demo", "demo@example.com", "12.5 €", "Demo", "User", "1980-05-17",
                "Freedonia", "Springfield", "Basic package", "Code 101", "Channel package", "Server access", "Code 102")));

        profile.findViewById(R.id.cvSingOut).performClick();
        assertTrue(host.until(() -> host.front() instanceof GuestActivity));
        assertNull(((App) RuntimeEnvironment.getApplication()).getSettings().getAuth());

        // another account signs in on the same device: its own data and its one service
        signIn(host, "viewer", "viewer123");
        profile(host);
        assertTrue(host.texts().containsAll(Arrays.asList("viewer", "viewer@example.com", "0.0 €", "Anna", "Basic package")));
        assertFalse(host.texts().contains("demo") || host.texts().contains("Server access"));
    }
}
