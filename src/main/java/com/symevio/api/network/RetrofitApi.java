/*
 * Builds the client for the remote JSON API: a Gson instance with custom deserializers for the
 * response element types, an OkHttp client with an interceptor chain and timeouts, and a Retrofit
 * instance that turns the SovokApi interface into calls returning Rx Observables. The constructor
 * must run fully before getSovokApi or retryPolicy is used, because both rely on mSovokApi.
 * retryPolicy takes a stream of errors and maps each one to a new login, a translated error or the
 * same error, so callers can decide whether to repeat a failed request. The two storages are
 * shared with the cookie interceptors and with retryPolicy.
 */
package com.symevio.api.network;

import android.util.Pair;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.symevio.api.SessionStorage;
import com.symevio.api.UserStorage;
import com.symevio.api.network.additions.AddCookiesInterceptor;
import com.symevio.api.network.additions.ErrorInterceptor;
import com.symevio.api.network.additions.ReceivedCookiesInterceptor;
import com.symevio.api.network.additions.UserAgentInterceptor;
import com.symevio.base.App;
import com.symevio.base.network.Net;
import com.symevio.base.parse.BaseElement;
import com.symevio.base.parse.deserializers.AccountElementDeserializer;
import com.symevio.base.parse.deserializers.AuthElementDeserializer;
import com.symevio.base.parse.deserializers.BaseElementDeserializer;
import com.symevio.base.parse.deserializers.ChannelElementDeserializer;
import com.symevio.base.parse.deserializers.LiveDateDeserializer;
import com.symevio.base.parse.deserializers.ProgramElementDeserializer;
import com.symevio.base.parse.deserializers.ServiceElementDeserializer;
import com.symevio.base.parse.deserializers.TrialPeriodDeserializer;
import com.symevio.base.parse.elements.AccountElement;
import com.symevio.base.parse.elements.AuthElement;
import com.symevio.base.parse.elements.ChannelElement;
import com.symevio.base.parse.elements.LiveDateResponse;
import com.symevio.base.parse.elements.ProgramElement;
import com.symevio.base.parse.elements.ServiceElement;
import com.symevio.base.parse.elements.TrialPeriodElement;
import com.symevio.base.warnings.BaseException;
import com.symevio.base.warnings.HostCorruptedException;
import com.symevio.base.warnings.SessionException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.GsonConverterFactory;
import retrofit2.Retrofit;
import retrofit2.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.exceptions.MissingBackpressureException;
import rx.functions.Func1;

import timber.log.Timber;

/**
 * Имплементация запросов API, через Retrofit
 */
public class RetrofitApi {

    /**
     * Default base URL, used only when the system property "symevio.api.url" is not set at
     * construction time.
     */
    private static final String API_URL = "https://api.sovok.tv";

    /**
     * Given to both cookie interceptors as is; retryPolicy checks it for null before clearing it.
     */
    private final SessionStorage sessionStorage;
    /**
     * Source of the saved login and password for automatic re-login; may be null, in which case a
     * SessionException is passed on unchanged.
     */
    private final UserStorage userStorage;
    private SovokApi mSovokApi;
    /**
     * The same instance is given to ErrorInterceptor and to the Retrofit converter, so error
     * bodies and normal responses use the same deserializers.
     */
    private Gson gson;

    public RetrofitApi(SessionStorage sessionStorage, UserStorage userStorage) {
        this.sessionStorage = sessionStorage;
        this.userStorage = userStorage;
        // Объект десериализации JSON ответов
        gson = new GsonBuilder()
                .registerTypeAdapter(TrialPeriodElement.class, new TrialPeriodDeserializer())
                .registerTypeAdapter(BaseElement.class, new BaseElementDeserializer())
                .registerTypeAdapter(AuthElement.class, new AuthElementDeserializer())
                .registerTypeAdapter(AccountElement.class, new AccountElementDeserializer())
                .registerTypeAdapter(ServiceElement.class, new ServiceElementDeserializer())
                .registerTypeAdapter(ChannelElement.class, new ChannelElementDeserializer())
                .registerTypeAdapter(ProgramElement.class, new ProgramElementDeserializer())
                .registerTypeAdapter(LiveDateResponse.class, new LiveDateDeserializer())
                .create();

        // Логирование
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC logs only the request and response lines, not headers or bodies. This interceptor
        // is added last, so it sees the request after the user agent and cookies have been added.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Http клиент
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new UserAgentInterceptor(App.getUserAgent()))
                .addInterceptor(new ErrorInterceptor(gson))
                .addInterceptor(new AddCookiesInterceptor(this.sessionStorage))
                .addInterceptor(new ReceivedCookiesInterceptor(this.sessionStorage))
                .addInterceptor(logging)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS).build();

        // Retrofit адаптер
        Retrofit restAdapter = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(System.getProperty("symevio.api.url", API_URL))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // Api запросов
        mSovokApi = restAdapter.create(SovokApi.class);
    }

    /**
     * Each error becomes one of three things. A SessionException with stored credentials becomes a
     * new login request whose result is emitted. An unknown host or socket timeout becomes a
     * HostCorruptedException. Any other error is emitted again as is.
     */
    public Observable<?> retryPolicy(Observable<? extends Throwable> observable) {
        return observable.flatMap((Func1<Throwable, Observable<?>>) throwable -> {
            if (throwable instanceof SessionException) {
                // Логинимся повторно
                if (userStorage != null) {
                    // The pair holds the login in first and the password in second; null means
                    // nothing is saved, so the code falls through to re-emit the error.
                    Pair<String, String> loginParams = userStorage.obtain();
                    if (loginParams != null) {
                        return mSovokApi.getLogin(
                                loginParams.first,
                                loginParams.second,
                                Net.getUUID(),
                                "YOUR_API_KEY"
                        ).map(val -> {
                            // Счетчик автоматических входов
                            Answers.getInstance().logLogin(
                                    new LoginEvent()
                                            .putSuccess(true)
                                            .putCustomAttribute("Type", "auto")
                            );
                            // The login response is passed on unchanged; the analytics call only
                            // counts the automatic login.
                            return val;
                        });
                    }
                }
            } else if (throwable instanceof BaseException) {
                // The error is still re-emitted below after this check, so the caller sees it even
                // when the session is cleared.
                final int code = ((BaseException) throwable).getCode();
                // Код 18: сессия больше не действительна
                if (18 == code && sessionStorage != null) {
                    // With code 18, clearing the session stops AddCookiesInterceptor from sending
                    // the stale session again on later requests.
                    sessionStorage.clear();
                }
            } else if (throwable instanceof UnknownHostException) {
                // DNS failures and timeouts are both reported as the same HostCorruptedException,
                // so callers handle a single type for an unreachable host.
                return Observable.error(new HostCorruptedException());
            } else if (throwable instanceof SocketTimeoutException) {
                return Observable.error(new HostCorruptedException());
            }
            // Also reached for a SessionException with no storage or no saved credentials, and
            // after the code 18 clear.
            return Observable.error(throwable);
        }).doOnError(throwable -> {
            // Checks both the error itself and its direct cause, because a
            // MissingBackpressureException may arrive wrapped in another exception; this only logs
            // it and does not change the error.
            if (throwable instanceof MissingBackpressureException
                    || throwable.getCause() instanceof MissingBackpressureException) {
                Timber.e("RETRY_POLICY: %s", throwable.getMessage());
            }
        });
    }

    public SovokApi getSovokApi() {
        return mSovokApi;
    }

    /**
     * Exposes the same configured Gson, so other code can parse API JSON with the registered
     * deserializers.
     */
    public Gson getGson() {
        return gson;
    }
}
