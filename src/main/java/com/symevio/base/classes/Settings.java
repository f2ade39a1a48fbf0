/*
 * Wraps three private preference files, common, auth and cookie, and offers typed getters and
 * setters for app options such as the default player, per-channel zoom ratios, text size and
 * layout columns. Setters write through apply, which updates memory at once and saves to disk in
 * the background. Getters return a fixed default when a key was never written; some also catch
 * read errors, such as a value stored under the key with another type, and fall back to that
 * default. Only the common file is read or written by the methods here.
 */
package com.symevio.base.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class Settings {

    /**
     * Launch modes whose toString gives the stored text; UNSET maps to the empty string.
     */
    public enum LaunchMode {
        CONSOLE("CONSOLE"), MOBILE("MOBILE"), UNSET("");

        private String value;

        LaunchMode(String value) {
            this.value = value;
        }

        @NonNull
        @Override
        public String toString() {
            return value;
        }
    }

    private static final String KEY_TRIAL = "KEY_TRIAL";
    private static final String KEY_REQUIRED_PIN = "KEY_REQUIRED_PIN";

    // Ключи хранилища значений
    private static final String KEY_PLAYER_SCHEDULE_LAST_DATE = "KEY_PLAYER_SCHEDULE_LAST_DATE";
    private static final String KEY_TEST_TIME = "KEY_TEST_TIME";
    private static final String KEY_WIDE_RATIO = "KEY_WIDE_RATIO";
    private static final String KEY_RATIO = "KEY_RATIO";
    private static final String KEY_FAVORITE_GROUP = "KEY_FAVORITE_GROUP";
    private static final String KEY_DEFAULT_PLAYER = "KEY_DEFAULT_PLAYER";
    private static final String KEY_CUSTOM_TEXT_SIZE = "KEY_CUSTOM_TEXT_SIZE";
    private static final String KEY_LAUNCH_MODE = "KEY_LAUNCH_MODE";
    private static final String KEY_LANDSCAPE_COLUMNS = "KEY_LANDSCAPE_COLUMNS";
    private static final String KEY_RESUME_POSITION = "KEY_RESUME_POSITION";
    private static final String KEY_SHOW_EPG_EVERYTIME = "KEY_SHOW_EPG_EVERYTIME";
    private static final String SETTINGS_AUTH = "SETTINGS_AUTH";
    private static final String SETTINGS_COOKIE = "SETTINGS_COOKIE";

    // Хранилище значений
    private SharedPreferences settings;
    private SharedPreferences cookieSettings;
    private SharedPreferences authSettings;

    private static final String COMMON_PREFERENCES = "common";
    private static final String AUTH_PREFERENCES = "auth";
    private static final String COOKIE_PREFERENCES = "cookie";

    /**
     * All three files are opened in the constructor; the context itself is not kept.
     */
    public Settings(Context context) {
        settings = context.getSharedPreferences(COMMON_PREFERENCES, Context.MODE_PRIVATE);
        authSettings = context.getSharedPreferences(AUTH_PREFERENCES, Context.MODE_PRIVATE);
        cookieSettings = context.getSharedPreferences(COOKIE_PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setFavoriteGroupFirst(boolean state) {
        SharedPreferences.Editor pref = settings.edit();
        pref.putBoolean(KEY_FAVORITE_GROUP, state);
        pref.apply();
    }

    public void setDefaultPlayer(String pack) {
        SharedPreferences.Editor pref = settings.edit();
        pref.putString(KEY_DEFAULT_PLAYER, pack);
        pref.apply();
    }

    public String getDefaultPlayer() {
        // A value of another type under this key makes getString throw ClassCastException; the
        // catch turns that into the empty-string default.
        try {
            return settings.getString(KEY_DEFAULT_PLAYER, "");
        } catch (Exception e) {
            return "";
        }
    }

    public void setPlayerScheduleLastDate(String date) {
        SharedPreferences.Editor pref = settings.edit();
        // Passing null removes the key, so the getter returns null again instead of a stored
        // string.
        if (date != null) {
            pref.putString(KEY_PLAYER_SCHEDULE_LAST_DATE, date);
        } else {
            pref.remove(KEY_PLAYER_SCHEDULE_LAST_DATE);
        }
        pref.apply();
    }

    public String getPlayerScheduleLastDate() {
        try {
            return settings.getString(KEY_PLAYER_SCHEDULE_LAST_DATE, null);
        } catch (Exception e) {
            return null;
        }
    }


    public boolean getFavoriteGroupFirst() {
        return settings.getBoolean(KEY_FAVORITE_GROUP, false);
    }

    public void setWideRatio(int channelId, int zoom) {
        SharedPreferences.Editor pref = settings.edit();
        // Each channel has its own key: channel 42 is stored under "KEY_WIDE_RATIO_42".
        pref.putInt(KEY_WIDE_RATIO + "_" + String.valueOf(channelId), zoom);
        pref.apply();
    }

    public int getWideRatio(int channelId) {
        // The getInt default matches the else branch, so a missing key and a stored 0 both return
        // 0.
        if (settings.contains(KEY_WIDE_RATIO + "_" + String.valueOf(channelId))) {
            return settings.getInt(KEY_WIDE_RATIO + "_" + String.valueOf(channelId), 0);
        } else {
            return 0;
        }
    }

    public void setRatio(int channelId, int zoom) {
        SharedPreferences.Editor pref = settings.edit();
        pref.putInt(KEY_RATIO + "_" + String.valueOf(channelId), zoom);
        pref.apply();
    }

    public int getRatio(int channelId) {
        // Same per-channel key scheme as the wide ratio, e.g. "KEY_RATIO_42", with 0 for an unset
        // channel.
        if (settings.contains(KEY_RATIO + "_" + String.valueOf(channelId))) {
            return settings.getInt(KEY_RATIO + "_" + String.valueOf(channelId), 0);
        } else {
            return 0;
        }
    }

    public void setCustomTextSize(int size) {
        SharedPreferences.Editor pref = settings.edit();
        pref.putInt(KEY_CUSTOM_TEXT_SIZE, size);
        pref.apply();
    }

    public int getCustomTextSize() {
        // A value stored with another type falls back to 0, the same as an unset size.
        try {
            return settings.getInt(KEY_CUSTOM_TEXT_SIZE, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public void setLandscapeColumnsCount(int columns) {
        SharedPreferences.Editor pref = settings.edit();
        pref.putInt(KEY_LANDSCAPE_COLUMNS, columns);
        pref.apply();
    }

    /**
     * Declared as a boxed Boolean but never null, since getBoolean supplies false.
     */
    public Boolean getShowAppRate() {
        return settings.getBoolean("SETTINGS_SHOW_APP_RATE", false);
    }

    public void setShowAppRate(boolean state) {
        SharedPreferences.Editor pref = settings.edit();
        pref.putBoolean("SETTINGS_SHOW_APP_RATE", state);
        pref.apply();
    }

    public int getLandscapeColumnsCount() {
        // A stored count of 0 cannot be told apart from one that was never set.
        return settings.getInt(KEY_LANDSCAPE_COLUMNS, 0);
    }

    public void setResumePosition(int pos) {
        SharedPreferences.Editor pref = settings.edit();
        pref.putInt(KEY_RESUME_POSITION, pos);
        pref.apply();
    }

    public int getResumePosition() {
        return settings.getInt(KEY_RESUME_POSITION, 0);
    }

    public void setShowEPGEverytime(boolean state) {
        SharedPreferences.Editor pref = settings.edit();
        pref.putBoolean(KEY_SHOW_EPG_EVERYTIME, state);
        pref.apply();
    }

    public boolean getShowEPGEverytime() {
        // Defaults to true, unlike the other flags here, so this option is on until set to false.
        return settings.getBoolean(KEY_SHOW_EPG_EVERYTIME, true);
    }
}
