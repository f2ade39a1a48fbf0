/*
 * Attaches the stored session cookie to every outgoing request before the request proceeds down
 * the OkHttp chain.
 */
package com.symevio.api.network.additions;

import android.util.Pair;

import com.symevio.api.SessionStorage;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AddCookiesInterceptor implements Interceptor {

    private SessionStorage sessionStorage;

    public AddCookiesInterceptor(SessionStorage sessionStorage) {
        this.sessionStorage = sessionStorage;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request.Builder builder = chain.request().newBuilder();

        if (sessionStorage != null) {
            Pair<String, String> dataPair = sessionStorage.obtain();
            if (dataPair != null) {
                // The pair's first and second become the name and value, so a pair (A, B) yields
                // "Cookie: A=B". addHeader appends rather than replacing any Cookie header already
                // present.
                builder.addHeader("Cookie", dataPair.first + "=" + dataPair.second);
            }
        }

        return chain.proceed(builder.build());
    }

}
