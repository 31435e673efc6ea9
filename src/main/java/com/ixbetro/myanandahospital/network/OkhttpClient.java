/*
 * Builds one shared OkHttpClient with 60-second connect, read and write timeouts, retry on
 * connection failure, and an interceptor that copies a replaceable header map onto each outgoing
 * request. The Companion creates the object on the first getInstance call, keeps it in
 * ourInstance, and hands back that same object until setInstance replaces it. Because the
 * interceptor reads the headers field at request time, calling setHeaders later changes the
 * headers of subsequent requests without rebuilding the client.
 */
package com.ixbetro.myanandahospital.network;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class OkhttpClient {

    public static final OkhttpClient.Companion Companion = new OkhttpClient.Companion();
    private static OkhttpClient instance;
    private static OkhttpClient ourInstance;
    private OkHttpClient okHttpClient;
    private ConcurrentHashMap<String, String> headers;

    private OkhttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60L, TimeUnit.SECONDS);
        builder.readTimeout(60L, TimeUnit.SECONDS);
        builder.writeTimeout(60L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        // Building the interceptor here also gives headers its first, empty map before the client
        // exists.
        builder.addInterceptor(this.getInterceptor());
        this.okHttpClient = builder.build();
    }

    // Adds every stored header that has a non-null value to each outgoing request.
    private final Interceptor getInterceptor() {
        // Starting empty means requests sent before setHeaders go out with no added headers.
        this.headers = new ConcurrentHashMap<>();
        return new Interceptor() {
            @Override
            public final Response intercept(Interceptor.Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                // Read on each request, so the map current at call time is used, not the one
                // present when the client was built.
                ConcurrentHashMap<String, String> currentHeaders = OkhttpClient.this.headers;
                if (currentHeaders != null) {
                    // Keys are collected first, skipping any whose value is null at scan time,
                    // then applied in a second pass.
                    List<String> keys = new ArrayList<>();
                    for (String key : currentHeaders.keySet()) {
                        if (OkhttpClient.this.headers.get(key) != null) {
                            keys.add(key);
                        }
                    }

                    for (String key : keys) {
                        try {
                            // header() replaces any same-named header already on the request; an
                            // exception for one entry, such as OkHttp rejecting invalid
                            // characters, is ignored and that header is simply left off.
                            requestBuilder.header(key, OkhttpClient.this.headers.get(key));
                        } catch (Exception ignored) {
                        }
                    }
                }

                return chain.proceed(requestBuilder.build());
            }
        };
    }

    private final void setOkHttpClient(OkHttpClient client) {
        this.okHttpClient = client;
    }

    public final OkHttpClient getOkHttpClient() {
        return this.okHttpClient;
    }

    /**
     * Replaces the whole map rather than merging into it; a null argument is rejected by the
     * Kotlin parameter check.
     */
    public final void setHeaders(ConcurrentHashMap<String, String> headers) {
        Intrinsics.checkParameterIsNotNull(headers, "headers");
        this.headers = headers;
    }

    public static final class Companion {
        private Companion() {
        }

        public final OkhttpClient getInstance() {
            // Creates the client on the first call; later calls return the stored object.
            if(getOurInstance() == null) {
                setOurInstance(new OkhttpClient());
            }

            OkhttpClient current = getOurInstance();
            if(current == null) {
                throw sneakyThrow(new Exception());
            }

            return current;
        }

        /**
         * Clients already built from the previous instance's OkHttpClient, such as those in api,
         * keep using it.
         */
        public final void setInstance(OkhttpClient client) {
            setOurInstance(client);
        }

        private final OkhttpClient getOurInstance() {
            return OkhttpClient.ourInstance;
        }

        private final void setOurInstance(OkhttpClient client) {
            OkhttpClient.ourInstance = client;
        }

        // Throws a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
