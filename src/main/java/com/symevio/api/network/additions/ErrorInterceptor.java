/*
 * Checks each response after it arrives and turns failures reported by the server into exceptions.
 * An empty body raises HostCorruptedException. A positive error_code header raises
 * SessionException for the three login-related codes and BaseException for any other code. All
 * other responses pass through.
 */
package com.symevio.api.network.additions;

import com.google.gson.Gson;
import com.symevio.base.App;
import com.symevio.base.warnings.BaseException;
import com.symevio.base.warnings.HostCorruptedException;
import com.symevio.base.warnings.SessionException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ErrorInterceptor implements Interceptor {

    private Gson mGson;

    public ErrorInterceptor(Gson gson) {
        this.mGson = gson;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        Response originalResponse = chain.proceed(builder.build());

        if (App.mockError) {

        }

        // A missing header defaults to "0", which means no error. A non-numeric value makes
        // parseInt throw NumberFormatException.
        String codeString = originalResponse.header("error_code", "0");
        int errCode = Integer.parseInt(codeString);

        long contentLength = originalResponse.body().contentLength();
        // An unknown length is -1, so only a body that is known to be empty fails here. This check
        // runs before the code check, so an empty body carrying an error code still raises
        // HostCorruptedException.
        if (0 == contentLength) {
            originalResponse.body().close();
            throw new HostCorruptedException();
        }

        if (errCode > 0) {
            // The body is closed because this response is never handed back to the caller.
            originalResponse.body().close();
            switch (errCode) {
                case BaseException.CODE_LOGIN_INCORRECT:
                case BaseException.CODE_ANOTHER_CLIENT_LOGGED:
                case BaseException.CODE_YOU_ARE_NOT_LOGGED:
                    throw new SessionException();
            }
            throw new BaseException(errCode);
        }

        return originalResponse;
    }
}
