/*
 * Routes errors into two replaying streams. handleError logs each error, then sends a
 * SessionException to the auth stream and anything else to the general stream. release resets both
 * streams to the placeholder, so new subscribers receive no stale error.
 */
package com.symevio.api.center.impl;

import com.symevio.api.center.ErrorCenter;
import com.symevio.base.App;
import com.symevio.base.ErrorHandle;
import com.symevio.base.warnings.BaseException;
import com.symevio.base.warnings.SessionException;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class SimpleErrorCenter implements ErrorCenter {

    // Code -105 marks the "no error" placeholder, filtered out for subscribers
    private final BehaviorSubject<BaseException> mNotSpecifiedError = BehaviorSubject.create(new BaseException(-105));
    private final BehaviorSubject<BaseException> mAuthError = BehaviorSubject.create(new BaseException(-105));

    @Override
    public Observable<BaseException> unspecifiedError() {
        // Filtering at the returned Observable rather than in the subject lets the placeholder
        // reset the stored value while staying hidden from subscribers.
        return mNotSpecifiedError.filter(error -> -105 != error.getCode());
    }

    @Override
    public void handleError(String message, Throwable e) {
        ErrorHandle.handle(message, e);
        // Tested before the BaseException branch because SessionException is a BaseException
        // subtype and would otherwise go to the general stream.
        if (e instanceof SessionException) {
            mAuthError.onNext((SessionException) e);
        } else if (e instanceof BaseException) {
            mNotSpecifiedError.onNext((BaseException) e);
        } else {
            // Other throwables are wrapped with their message under code -105.
            mNotSpecifiedError.onNext(new BaseException(-105, e.getMessage()));
        }
    }

    @Override
    public void release() {
        App.logD("SimpleErrorCenter.release()");
        mAuthError.onNext(new BaseException(-105));
        mNotSpecifiedError.onNext(new BaseException(-105));
    }

    @Override
    public Observable<BaseException> authError() {
        return mAuthError.filter(error -> error.getCode() != -105);
    }
}
