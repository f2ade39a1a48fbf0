package com.symevio.api.center.impl;

import com.symevio.api.SessionStorage;
import com.symevio.api.UserStorage;
import com.symevio.api.center.ErrorCenter;
import com.symevio.api.center.SovokCenter;
import com.symevio.api.network.RetrofitApi;
import com.symevio.base.ErrorHandle;
import com.symevio.base.network.Net;
import com.symevio.base.parse.elements.AccessElement;
import com.symevio.base.parse.elements.AuthElement;
import com.symevio.base.parse.elements.ChannelElement;
import com.symevio.base.parse.elements.ChannelFavoriteElement;
import com.symevio.base.parse.elements.LogoutResponse;
import com.symevio.base.parse.elements.TrialPeriodElement;
import com.symevio.base.warnings.BaseException;

import java.io.IOException;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Login, logout, profile, favourites and trial access. Each subject except trialDays starts with a
 * value (null or false) that subscribers skip or filter out.
 */
public class SimpleSovokCenter implements SovokCenter {

    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * Stands in for the trial request key the same way API_KEY stands in for the api key.
     */
    private static final String TRIAL_KEY = "YOUR_TRIAL_KEY";

    private final RetrofitApi retrofitApi;
    private final ErrorCenter errorCenter;
    private final SessionStorage sessionStorage;
    private final UserStorage userStorage;

    private final BehaviorSubject<AuthElement> mLoginResult = BehaviorSubject.create((AuthElement) null);
    private final BehaviorSubject<AuthElement> mProfile = BehaviorSubject.create((AuthElement) null);
    private final BehaviorSubject<Boolean> mLogoutResult = BehaviorSubject.create(false);
    private final BehaviorSubject<ChannelFavoriteElement> mFavoriteResult = BehaviorSubject.create((ChannelFavoriteElement) null);
    private final BehaviorSubject<AccessElement> mTrialAccess = BehaviorSubject.create((AccessElement) null);
    /**
     * No first value: the first emission is the trial length itself.
     */
    private final BehaviorSubject<Long> mTrialDays = BehaviorSubject.create();

    private ChannelElement mSelectedChannel;

    public SimpleSovokCenter(RetrofitApi retrofitApi, ErrorCenter errorCenter,
                             SessionStorage sessionStorage, UserStorage userStorage) {
        this.retrofitApi = retrofitApi;
        this.errorCenter = errorCenter;
        this.sessionStorage = sessionStorage;
        this.userStorage = userStorage;
    }

    @Override
    public Observable<ChannelFavoriteElement> changeFavoriteChannelResult() {
        return mFavoriteResult;
    }

    /**
     * No retryPolicy here: a refused login is a session error, and retrying would log in again
     * with the stored credentials and resend these ones. A failure reaches loginResult as an
     * element carrying the error, not the ErrorCenter, so the login screens stay open to show it.
     */
    @Override
    public void login(String userName, String password) {
        retrofitApi.getSovokApi()
                .getLogin(userName, password, Net.getUUID(), API_KEY)
                .subscribeOn(Schedulers.io())
                .subscribe(auth -> {
                    sessionStorage.save(auth.getCookieKey(), auth.getCookieValue());
                    userStorage.save(userName, password);
                    mLoginResult.onNext(auth);
                }, e -> {
                    ErrorHandle.handle("SimpleSovokCenter.login", e);
                    AuthElement failed = new AuthElement();
                    if (e instanceof BaseException) {
                        failed.setError((BaseException) e);
                    } else {
                        // An unreachable server counts as no network; anything else is unknown.
                        failed.setError(new BaseException(e instanceof IOException
                                ? BaseException.CODE_NETWORK : BaseException.CODE_UNKNOWN, e.getMessage()));
                    }
                    mLoginResult.onNext(failed);
                });
    }

    @Override
    public Observable<AuthElement> loginResult() {
        return mLoginResult;
    }

    @Override
    public void releaseLoginResult() {
        mLoginResult.onNext(null);
    }

    @Override
    public void logout() {
        retrofitApi.getSovokApi()
                .getLogout()
                .retryWhen(retrofitApi::retryPolicy)
                .map(LogoutResponse::isSuccessLogout)
                .subscribeOn(Schedulers.io())
                .subscribe(mLogoutResult::onNext, e -> errorCenter.handleError("SimpleSovokCenter.logout", e));
    }

    @Override
    public Observable<Boolean> logoutResult() {
        return mLogoutResult;
    }

    @Override
    public void obtainProfile() {
        retrofitApi.getSovokApi()
                .getProfile()
                .retryWhen(retrofitApi::retryPolicy)
                .subscribeOn(Schedulers.io())
                .subscribe(mProfile::onNext, e -> errorCenter.handleError("SimpleSovokCenter.obtainProfile", e));
    }

    @Override
    public Observable<AuthElement> profile() {
        return mProfile;
    }

    @Override
    public void toggleFavorite(int id) {
        retrofitApi.getSovokApi()
                .getFavoriteSetter(id)
                .retryWhen(retrofitApi::retryPolicy)
                .subscribeOn(Schedulers.io())
                .subscribe(mFavoriteResult::onNext, e -> errorCenter.handleError("SimpleSovokCenter.toggleFavorite", e));
    }

    @Override
    public void selectChannel(ChannelElement channel) {
        mSelectedChannel = channel;
    }

    /**
     * A refusal arrives as an element whose error is set (isPass() false), not as a failure.
     */
    @Override
    public void obtainTrialAccess() {
        retrofitApi.getSovokApi()
                .getTrialAccess(API_KEY, TRIAL_KEY, String.valueOf(System.currentTimeMillis() / 1000L), Net.getUUID())
                .retryWhen(retrofitApi::retryPolicy)
                .subscribeOn(Schedulers.io())
                .subscribe(mTrialAccess::onNext, e -> errorCenter.handleError("SimpleSovokCenter.obtainTrialAccess", e));
    }

    @Override
    public Observable<AccessElement> trialAccess() {
        return mTrialAccess;
    }

    @Override
    public void obtainTrialDays() {
        retrofitApi.getSovokApi()
                .getTrialPeriod(API_KEY)
                .retryWhen(retrofitApi::retryPolicy)
                .map(TrialPeriodElement::getTrialPeriod)
                .subscribeOn(Schedulers.io())
                .subscribe(mTrialDays::onNext, e -> errorCenter.handleError("SimpleSovokCenter.obtainTrialDays", e));
    }

    /**
     * The trial length in seconds, as the server sends it.
     */
    @Override
    public Observable<Long> trialDays() {
        return mTrialDays;
    }

    @Override
    public ChannelElement selectedChannel() {
        return mSelectedChannel;
    }
}
