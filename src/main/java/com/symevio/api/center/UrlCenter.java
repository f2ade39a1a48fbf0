/*
 * init() takes stream info; streamInfoWithUrl() publishes stream info with a URL.
 */
package com.symevio.api.center;

import com.symevio.base.classes.StreamInfo;

import rx.Observable;

public interface UrlCenter {
    void init(StreamInfo info);

    Observable<StreamInfo> streamInfoWithUrl();
}
