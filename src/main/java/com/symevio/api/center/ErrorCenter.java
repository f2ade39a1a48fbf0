/*
 * Receives tagged failures through handleError() and offers two streams of BaseException to
 * observers.
 */
package com.symevio.api.center;

import com.symevio.base.warnings.BaseException;

import rx.Observable;

public interface ErrorCenter {
    Observable<BaseException> authError();
    Observable<BaseException> unspecifiedError();
    void handleError(String tag, Throwable err);
    void release();
}
