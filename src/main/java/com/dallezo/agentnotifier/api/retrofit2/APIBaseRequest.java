/*
 * Shares one Retrofit-built APIService across every request subclass, built lazily and rebuilt
 * only when the base url setting changes. The OkHttp client behind it runs CookieInterceptor on
 * each call, which sends and refreshes the login cookie kept by AgentCookieManager.
 */
package com.dallezo.agentnotifier.api.retrofit2;

import com.dallezo.agentnotifier.api.APIConstants;
import com.dallezo.agentnotifier.api.AgentCookieManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;

/**
 * Base of the api requests: each one loads its data through the {@link APIService}
 */
public abstract class APIBaseRequest<T> {
    /**
     * Setting (system property) with the backend base url; {@link APIConstants#BASE_URL} when unset
     */
    public static final String BASE_URL_SETTING = "agentnotifier.base_url";

    /**
     * Shared by all subclasses and read or written only under the class lock, together with
     * sBaseUrl, the url the service was built for.
     */
    private static APIService sService;
    private static String sBaseUrl;

    public abstract Observable<T> loadDataFromNetwork();

    protected APIService getService() {
        String baseUrl = System.getProperty(BASE_URL_SETTING, APIConstants.BASE_URL);
        synchronized (APIBaseRequest.class) {
            if (sService == null || !baseUrl.equals(sBaseUrl)) {
                // Retrofit rejects a base url whose path lacks a trailing slash, so one is
                // appended when missing: .../api becomes .../api/.
                sService = new Retrofit.Builder()
                        .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                        .client(new OkHttpClient.Builder().addInterceptor(new CookieInterceptor()).build())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .build()
                        .create(APIService.class);
                sBaseUrl = baseUrl;
            }
            return sService;
        }
    }

    /**
     * Sends the session cookie of {@link AgentCookieManager} with every request and keeps the one
     * the sign-in sets
     */
    private static class CookieInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder request = chain.request().newBuilder();
            String cookie = AgentCookieManager.getInstance().getLoginCookie();
            if (cookie != null) {
                request.header("Cookie", cookie);
            }
            Response response = chain.proceed(request.build());
            String setCookie = response.header("Set-Cookie");
            if (setCookie != null) {
                // Keeps only the name=value part before the first semicolon, so "sid=abc; Path=/;
                // HttpOnly" is stored as "sid=abc". Any response that sets a cookie replaces the
                // stored one, and with several Set-Cookie headers OkHttp's header() returns the
                // last.
                AgentCookieManager.getInstance().setLoginCookie(setCookie.split(";")[0]);
            }
            return response;
        }
    }
}
