/*
 * Static Android UI helpers for hiding the keyboard, formatting play times and dates, turning
 * error codes into string resources, changing view visibility, showing long toasts and looking up
 * cached child views. Only get keeps state, and it stores that state in the tag of the view passed
 * in.
 */
package com.symevio.base.classes;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.symevio.base.App;
import com.symevio.base.R;
import com.symevio.base.warnings.BaseException;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UI {

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Formats a duration as H:MM:SS, or as M:SS under an hour, with a leading minus for negatives.
     * Example: 3,725,000 ms is 3725 s, giving sec 5, min 2 and hours 1, so '1:02:05'; -65,000 ms
     * gives '-1:05'. Hours, and minutes shown without hours, are not padded, and sub-second
     * remainders are dropped.
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        millis = Math.abs(millis);

        millis /= 1000;
        int sec = (int)(millis % 60);
        millis /= 60;
        int min = (int)(millis % 60);
        millis /= 60;
        int hours = (int)millis;

        // Locale.US keeps the digits ASCII whatever the device locale is, and the '00' pattern
        // pads minutes and seconds to two digits.
        DecimalFormat format = (DecimalFormat)NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        String time;

        if (hours > 0) {
            time = (negative ? "-" : "") + hours + ":" + format.format(min) + ":" + format.format(sec);
        } else {
            time = (negative ? "-" : "") + min + ":" + format.format(sec);
        }

        return time;
    }

    /**
     * Maps a BaseException code to a localized message. Any code not listed falls to
     * unknown_error, and both no-EPG codes share one message.
     */
    public static String errorMessage(Context context, int value) {
        String result;

        switch (value) {
            case BaseException.CODE_LOGIN_INCORRECT: {
                result = context.getString(R.string.login_incorrect);
                break;
            }
            case BaseException.CODE_WRONG_PIN2: {
                result = context.getString(R.string.wrong_pin2);
                break;
            }
            case BaseException.CODE_WRONG_CODE: {
                result = context.getString(R.string.wrong_pin1);
                break;
            }
            case BaseException.CODE_NO_EPG:
            case BaseException.CODE_NO_EPG2: {
                result = context.getString(R.string.epg_not_available);
                break;
            }
            case BaseException.CODE_ANOTHER_CLIENT_LOGGED: {
                result = context.getString(R.string.another_client_was_logged);
                break;
            }
            case BaseException.CODE_YOU_ARE_NOT_LOGGED: {
                result = context.getString(R.string.you_are_not_logged);
                break;
            }
            case 13: {
                result = context.getString(R.string.your_packets_was_expired);
                break;
            }
            case BaseException.CODE_ACCESS_DENIED: {
                result = context.getString(R.string.access_denied);
                break;
            }
            case 81: {
                result = context.getString(R.string.trial_expired);
                break;
            }
            case BaseException.CODE_ARCHIVE_NOT_FOUND: {
                result = context.getString(R.string.archive_not_found);
                break;
            }
            case BaseException.CODE_HOST_CORRUPTED: {
                result = context.getString(R.string.host_corrupted);
                break;
            }
            case BaseException.CODE_PLAYBACK_FAIL: {
                result = context.getString(R.string.playback_fail);
                break;
            }
            case BaseException.CODE_APP_NOT_FOUND: {
                result = context.getString(R.string.app_not_found);
                break;
            }
            case BaseException.CODE_NETWORK: {
                result = context.getString(R.string.network_not_available);
                break;
            }
            default: {
                result = context.getString(R.string.unknown_error);
            }
        }

        return result;
    }

    /**
     * Formats only the date part, using Units.VIEW_DATE_FORMAT in GMT, so the day changes at UTC
     * midnight rather than local midnight. A null date gives null.
     */
    @Nullable
    public static String formatDate(Date date) {
        if (date != null) {
            SimpleDateFormat format = new SimpleDateFormat(Units.VIEW_DATE_FORMAT, App.LOCALE);
            format.setTimeZone(TimeZone.getTimeZone(Units.GMT));
            return format.format(date);
        }
        return null;
    }

    /**
     * The visibility helpers accept null and call setVisibility only when the state would change.
     */
    public static void gone(View view) {
        if (view != null && View.GONE != view.getVisibility()) {
            view.setVisibility(View.GONE);
        }
    }

    public static void hide(View view) {
        if (view != null && View.INVISIBLE != view.getVisibility()) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static void show(View view) {
        if (view != null && View.VISIBLE != view.getVisibility()) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void text(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void text(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    // Caches child view lookups in the parent view's tag.
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The tag must hold this SparseArray or nothing. Any other tag object makes the cast throw
        // ClassCastException, and replacing the tag elsewhere drops the cache.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }

        View childView = viewHolder.get(id);
        // A child that is not found is stored as null, so it is searched for again on every later
        // call.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment.
        return (T) childView;
    }
}
