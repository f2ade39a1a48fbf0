/*
 * Reads every Set-Cookie header of a response, extracts the MWARE_SSID value with a regex and
 * saves it to SessionStorage under that name. The response itself is returned unchanged.
 */
package com.symevio.api.network.additions;

import com.symevio.api.SessionStorage;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ReceivedCookiesInterceptor implements Interceptor {

    private SessionStorage mSessionStorage;
    /**
     * The lazy group stops at the first semicolon, so "MWARE_SSID=abc; Path=/" yields "abc". A
     * header that has no semicolon after the value does not match and is skipped.
     */
    private static final String regex = ".*?MWARE_SSID=(.*?);.*?";
    private final Pattern pattern = Pattern.compile(regex);

    public ReceivedCookiesInterceptor(SessionStorage sessionStorage) {
        this.mSessionStorage = sessionStorage;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Response originalResponse = chain.proceed(chain.request());

        if (!originalResponse.headers("Set-Cookie").isEmpty()) {
            for (String cookieHeader : originalResponse.headers("Set-Cookie")) {
                Matcher matcher = pattern.matcher(cookieHeader);
                if (matcher.find() && matcher.groupCount() > 0) {
                    String sessionId = matcher.group(1);
                    // Without a storage the match is discarded, but the response still goes
                    // through.
                    if (mSessionStorage != null) {
                        mSessionStorage.save("MWARE_SSID", sessionId);
                    }
                }
            }
        }

        return originalResponse;
    }
}
