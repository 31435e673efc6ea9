package com.ixbetro.myanandahospital.network;

import b.c.b.b_2;
import b.c.b.d_2;

import c.aa;
import c.ac;
import c.u;
import c.x;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Holds a single client that is built once. Its headers map can be swapped at any time without
 * rebuilding the client.
 */
public final class OkhttpClient {

    public static final OkhttpClient.Companion Companion = new OkhttpClient.Companion();
    private static OkhttpClient instance;
    private static OkhttpClient ourInstance;
    private x okHttpClient;
    private ConcurrentHashMap<String, String> headers;

    private OkhttpClient() {
        x.a_2 okHttpClient = new x.a_2();
        okHttpClient.a(60L, TimeUnit.SECONDS);
        okHttpClient.b(60L, TimeUnit.SECONDS);
        okHttpClient.c(60L, TimeUnit.SECONDS);
        okHttpClient.a(true);
        // getInterceptor also creates the initial headers map, so it must run before the client is
        // built and used.
        okHttpClient.a(this.getInterceptor());
        this.okHttpClient = okHttpClient.a();
    }

    public OkhttpClient(b_2 constructorMarker) {
        this();
    }

    // Adds every stored header that has a non-null value to each outgoing request.
    private final u getInterceptor() {
        // The map starts empty, so requests carry no extra headers until setHeaders is called.
        this.headers = new ConcurrentHashMap<>();
        return (u)(new u() {
            @Override
            public final ac intercept(u.a_2 chain) throws IOException {
                aa.a_2 requestBuilder = chain.a().e();
                // The field is read on every request, so a map passed to setHeaders later applies
                // to all following requests.
                ConcurrentHashMap<String, String> currentHeaders = OkhttpClient.this.headers;
                if (currentHeaders != null) {
                    // ConcurrentHashMap rejects null values, so get returns null only for a key
                    // removed after the key set was read.
                    List<String> keys = new ArrayList<>();
                    for (String key : currentHeaders.keySet()) {
                        if (OkhttpClient.this.headers.get(key) != null) {
                            keys.add(key);
                        }
                    }

                    for (String key : keys) {
                        // A header that fails to apply is skipped, and the request is still sent.
                        try {
                            requestBuilder.b(key, OkhttpClient.this.headers.get(key));
                        } catch (Exception ignored) {
                        }
                    }
                }

                return chain.a(requestBuilder.a());
            }
        });
    }

    private final void setOkHttpClient(x client) {
        this.okHttpClient = client;
    }

    public final x getOkHttpClient() {
        return this.okHttpClient;
    }

    /**
     * The client stores this map by reference, so later edits to it show up on subsequent
     * requests.
     */
    public final void setHeaders(ConcurrentHashMap<String, String> headers) {
        d_2.b(headers, "headers");
        this.headers = headers;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The client is created on the first call, and later calls return that same object.
         */
        public final OkhttpClient getInstance() {
            if(getOurInstance() == null) {
                setOurInstance(new OkhttpClient((b_2)null));
            }

            OkhttpClient current = getOurInstance();
            if(current == null) {
                throw sneakyThrow(new Exception());
            }

            return current;
        }

        public final void setInstance(OkhttpClient client) {
            OkhttpClient.instance = client;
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
