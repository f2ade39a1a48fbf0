/*
 * Covers the account side of the service: login and logout, profile, trial access and trial days,
 * favorite toggling and the selected channel. Most action methods have an observable for their
 * result. selectedChannel() returns the current choice synchronously, or null.
 */
package com.symevio.api.center;

import android.support.annotation.Nullable;

import com.symevio.base.parse.elements.AccessElement;
import com.symevio.base.parse.elements.AuthElement;
import com.symevio.base.parse.elements.ChannelElement;
import com.symevio.base.parse.elements.ChannelFavoriteElement;

import rx.Observable;

public interface SovokCenter {

    Observable<ChannelFavoriteElement> changeFavoriteChannelResult();

    void login(String userName, String password);

    Observable<AuthElement> loginResult();

    void releaseLoginResult();

    void logout();

    Observable<Boolean> logoutResult();

    void obtainProfile();

    Observable<AuthElement> profile();

    void toggleFavorite(int id);

    void selectChannel(ChannelElement channel);

    void obtainTrialAccess();

    Observable<AccessElement> trialAccess();

    void obtainTrialDays();

    Observable<Long> trialDays();

    @Nullable
    ChannelElement selectedChannel();
}
