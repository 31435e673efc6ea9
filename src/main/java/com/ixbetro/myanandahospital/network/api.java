/*
 * Builds two Retrofit instances once, in the static initializer, both sharing the OkHttpClient
 * from the OkhttpClient singleton, the RxJava2 call adapter and the same converters, and exposes
 * the service proxies made from them through INSTANCE. The backend and maps base URLs come from
 * the system properties api.url and maps.url, falling back to defaults. Because setup runs at
 * class load, those properties and any OkhttpClient.setInstance call only take effect if made
 * before api is first used; setHeaders still affects later requests since the interceptor reads
 * the map per call.
 */
package com.ixbetro.myanandahospital.network;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.ixbetro.myanandahospital.utils.NullOnEmptyConverterFactory;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public final class api {

    private static Retrofit anandaClient;
    private static Retrofit googleClient;
    private static final OkHttpClient okHttpClient;
    private static APIClient API_CLIENT;

    private static GoogleApis GOOGLE_API;

    public static api INSTANCE;

    static {
        INSTANCE = new api();
        OkhttpClient client = OkhttpClient.Companion.getInstance();
        okHttpClient = client != null ? client.getOkHttpClient() : null;
        Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("api.url", "https://api.clinic.example/"))
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create())
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .build();
        if (retrofit == null) {
            throw sneakyThrow(new Exception());
        }

        anandaClient = retrofit;

        // Same setup as the backend client except for the base URL, so maps requests also pass
        // through the shared header interceptor.
        retrofit = new Retrofit.Builder().baseUrl(System.getProperty("maps.url", "https://maps.googleapis.com/"))
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create())
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .build();
        if (retrofit == null) {
            throw sneakyThrow(new Exception());
        }

        googleClient = retrofit;

        // create() returns a proxy implementing each annotated APIClient method as a request
        // against anandaClient's base URL.
        Object apiClient = anandaClient.create(APIClient.class);
        Intrinsics.checkExpressionValueIsNotNull(apiClient, "anandaClient.create(APIClient::class.java)");
        API_CLIENT = (APIClient)apiClient;

        // GoogleApis requests go through googleClient, whose base URL only applies when
        // getDirection is given a relative URL.
        Object googleApis = googleClient.create(GoogleApis.class);
        Intrinsics.checkExpressionValueIsNotNull(googleApis, "googleClient.create(GoogleApis::class.java)");
        GOOGLE_API = (GoogleApis)googleApis;
    }

    private api() {
    }

    public final APIClient getAPI_CLIENT() {
        return API_CLIENT;
    }

    public final GoogleApis getGOOGLE_API() {
        return GOOGLE_API;
    }

    public final Retrofit getGoogleClient() {
        return googleClient;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
