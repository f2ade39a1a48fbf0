/*
 * Holds a single session cookie as a key/value pair in the shared settings of SovokPreferences;
 * each save replaces the earlier pair, clear sets it to null, and both persist the whole settings.
 */
package com.symevio.api.impl;

import android.support.annotation.Nullable;
import android.util.Pair;

import com.symevio.api.SessionStorage;

public class CookieBox implements SessionStorage {

    private final SovokPreferences mSovokPreferences;

    public CookieBox(SovokPreferences sovokPreferences) {

        this.mSovokPreferences = sovokPreferences;
    }

    @Override
    public void save(String key, String value) {

        mSovokPreferences.getAppSettings().setCookie(new Pair<>(key, value));

        mSovokPreferences.saveAppSettings();
    }

    @Nullable
    @Override
    public Pair<String, String> obtain() {

        // Reads the in-memory settings only; nothing is written here.
        return mSovokPreferences.getAppSettings().getCookie();
    }

    @Override
    public void clear() {

        mSovokPreferences.getAppSettings().setCookie(null);

        mSovokPreferences.saveAppSettings();
    }
}
