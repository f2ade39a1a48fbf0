/*
 * Persists a login and password; obtain() returns them as a pair, or null.
 */
package com.symevio.api;

import android.support.annotation.Nullable;
import android.util.Pair;

public interface UserStorage {

    @Nullable
    Pair<String, String> obtain();

    void save(String login, String password);

    void clear();
}
