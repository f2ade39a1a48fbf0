/*
 * Checks the settings screen opened from the main menu. It covers which spinner and checkbox
 * choices reach the server's settings2 answer and which come back when the screen is reopened,
 * then the require-PIN box with its warning and the PIN change dialog. dialog looks up fragments
 * by tag and returns null once they are gone, which is how the test tells that a dialog closed.
 * After each PIN change the server's get_url is asked with a protect_code to see which code it
 * accepts.
 */
package com.symevio.phone;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.symevio.AppTest;
import com.symevio.R;
import com.symevio.activities.MainActivity;
import com.symevio.activities.SettingsActivity;
import com.symevio.base.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** P11: settings sent to the server or kept on the device, require-PIN with its warning, and the PIN change. */
public class SettingsTest extends AppTest {

    /**
     * The same stored login as the other phone tests, set before any test launches the app.
     */
    @BeforeClass
    public static void storedLogin() {
        System.setProperty("symevio.login", "demo:demo123");
    }

    /**
     * Waits for llContent to be shown, so callers read loaded values rather than an empty form.
     */
    private Activity settings() {
        Activity settings = ProfileTest.menu(host, R.id.menu_action_settings, SettingsActivity.class);
        assertTrue(host.until(() -> settings.findViewById(R.id.llContent).isShown()));
        return settings;
    }

    /**
     * Null when no fragment has the tag or it has no dialog; the assertNull checks rely on that.
     */
    private Dialog dialog(String tag) {
        DialogFragment f = (DialogFragment) ((AppCompatActivity) host.front()).getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getDialog();
    }

    private static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
    }

    @Test
    public void serverAndDeviceSettingsAreKept() throws Exception {
        host.launch();
        Activity s = settings();
        assertTrue(host.texts().containsAll(Arrays.asList("+03:00", "Main", "Nothing", "Default", "Default (16)", "Ask every time")));
        // Timezone, streamer and deinterlace are checked on the server below; columns, text size,
        // player and the EPG box only show again after the screen is reopened.
        select(s, R.id.spTimeZone, 17);
        select(s, R.id.spStreamer, 1);
        select(s, R.id.spDeinterlace, 2);
        select(s, R.id.spColumns, 3);
        select(s, R.id.spTextSize, 5);
        select(s, R.id.spPlayer, 1);
        s.findViewById(R.id.cbShowEPG).performClick();
        host.settle();
        // The server's settings must hold the chosen values as one exact substring, key order
        // included, with the buffer left at 3000.
        assertTrue(api("settings2").contains("{\"buffer\":\"3000\",\"timezone\":\"+05:00\",\"deinterlace\":\"bob\",\"streamer\":\"2\"}"));

        s.onBackPressed();
        assertTrue(host.until(() -> host.front() instanceof MainActivity));
        s = settings();
        // The six texts follow the six choices in order: +05:00, Reserve, Bob, 4 columns, text
        // size 12 and the Symevio player.
        assertTrue(host.texts().containsAll(Arrays.asList("+05:00", "Reserve", "Bob", "4", "12", "Symevio")));
        // One click turned the EPG box off, and the reopened screen keeps it off.
        assertFalse(((CheckBox) s.findViewById(R.id.cbShowEPG)).isChecked());
    }

    @Test
    public void requirePinWarnsAndPinChangeNeedsTheCurrentPin() throws Exception {
        host.launch();
        Activity s = settings();
        App app = (App) RuntimeEnvironment.getApplication();
        CheckBox requirePin = (CheckBox) s.findViewById(R.id.cbRequiredPin);
        // Require-PIN starts checked; unchecking it shows the warning, and the setting is already
        // false before OK is pressed.
        assertTrue(requirePin.isChecked());
        requirePin.performClick();
        host.settle();
        Dialog warning = dialog("WarningDialog");
        assertEquals("The PIN code stays saved: protected channels will play without asking for it.",
                ((TextView) warning.findViewById(R.id.tvMessage)).getText().toString());
        assertFalse(app.getSettings().isRequirePin());
        warning.findViewById(R.id.btnDialogOk).performClick();
        host.settle();
        assertNull(dialog("WarningDialog"));
        // A saved PIN lets the next step show that turning require-PIN back on clears it, with no
        // warning shown.
        app.getSettings().setPin1("0000"); // as kept after a protected channel played
        requirePin.performClick();
        host.settle();
        assertTrue(app.getSettings().isRequirePin());
        assertNull(app.getSettings().getPin1());
        assertNull(dialog("WarningDialog"));

        // The PIN button is tapped with touch events, since it reacts to touches rather than
        // clicks.
        SplashErrorTest.tap(s.findViewById(R.id.btnPin));
        host.settle();
        Dialog pin = dialog("PinDialog");
        ((EditText) pin.findViewById(R.id.etPin1)).setText("1111");
        ((EditText) pin.findViewById(R.id.etPin2)).setText("1234");
        // With a wrong current PIN the change is refused by a toast, the dialog stays open, and
        // the server still asks for a code when 1234 is sent.
        pin.findViewById(R.id.btnDialogOk).performClick();
        assertTrue(host.until(() -> ShadowToast.getLatestToast() != null));
        assertEquals("The new PIN code was not accepted.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.symevio.base.R.id.text)).getText().toString());
        assertTrue(pin.isShowing());
        assertTrue(api("get_url?cid=4&protect_code=1234").contains("\"protected\""));

        ((EditText) pin.findViewById(R.id.etPin1)).setText("0000");
        // With 0000 as the current PIN the dialog closes, and 1234 now unlocks the stream on the
        // server.
        pin.findViewById(R.id.btnDialogOk).performClick();
        assertTrue(host.until(() -> dialog("PinDialog") == null));
        assertTrue(api("get_url?cid=4&protect_code=1234").contains("/stream/4.m3u8"));

        // Enter in the new PIN's field sends the change once
        List<Integer> refused = new ArrayList<>();
        // Records only code 54 errors from the error centre, after skipping its first item; an
        // empty list after the Enter press shows that no such error followed the change.
        facade().getErrorCenter().unspecifiedError().skip(1).filter(e -> e.getCode() == 54).subscribe(e -> refused.add(e.getCode()));
        SplashErrorTest.tap(s.findViewById(R.id.btnPin));
        host.settle();
        pin = dialog("PinDialog");
        ((EditText) pin.findViewById(R.id.etPin1)).setText("1234");
        EditText newPin = pin.findViewById(R.id.etPin2);
        newPin.setText("5678");
        // Enter goes to the new PIN field as a down and an up event; the dialog must close, and
        // 5678 must become the PIN the server accepts.
        newPin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        newPin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(host.until(() -> dialog("PinDialog") == null));
        host.settle();
        assertEquals(Collections.emptyList(), refused);
        assertTrue(api("get_url?cid=4&protect_code=5678").contains("/stream/4.m3u8"));
    }
}
