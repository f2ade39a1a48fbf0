/*
 * Keeps the login credentials inside the shared settings object of SovokPreferences. save and
 * clear replace the auth element and then persist the whole settings, while obtain reads it back
 * as a username/password pair.
 */
package com.symevio.api.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.symevio.api.UserStorage;
import com.symevio.base.classes.AuthIOElement;

public class AppUserStorage implements UserStorage {

    private final SovokPreferences mSovokPreferences;

    public AppUserStorage(SovokPreferences sovokPreferences) {

        this.mSovokPreferences = sovokPreferences;
    }

    @Override
    public void save(String username, String password) {

        mSovokPreferences.getAppSettings().setAuth(new AuthIOElement(username, password));

        mSovokPreferences.saveAppSettings();
    }

    @Nullable
    @Override
    public Pair<String, String> obtain() {

        final AuthIOElement auth = mSovokPreferences.getAppSettings().getAuth();

        if(auth != null) {

            // A stored element whose username or password is null or empty counts as no
            // credentials, so callers get null instead of a partial pair.
            if(!TextUtils.isEmpty(auth.getUsername()) && !TextUtils.isEmpty(auth.getPassword())) {

                return new Pair<>(auth.getUsername(), auth.getPassword());
            }
        }

        return null;
    }

    @Override
    public void clear() {

        mSovokPreferences.getAppSettings().setAuth(null);

        mSovokPreferences.saveAppSettings();
    }
}
