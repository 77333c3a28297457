// Stand-in for the app's patched Glide OkHttp integration (com.bumptech.glide.integration.okhttp.OkHttpGlideHeader):
// request headers for a GlideUrl plus a cache policy, and per-URL download progress for Glide loads.
package com.bumptech.glide.integration.okhttp;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.ProgressResponseBody;
import com.squareup.okhttp.ProgressResponseListener;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class OkHttpGlideHeader implements Headers {

    /** How the OkHttp cache is used for the request. */
    public enum RequestType {
        FORCE_NETWORK, FORCE_CACHE, NONE
    }

    /** Marks a request whose progress is wanted; removed again before the request leaves the client. */
    private static final String PROGRESS_HEADER = "X-Glide-Progress-Id";
    private static final AtomicLong nextProgressId = new AtomicLong();
    private static final Map<String, ProgressResponseListener> progressListeners = new ConcurrentHashMap<>();
    private static final Interceptor PROGRESS_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String id = request.header(PROGRESS_HEADER);
            if (id == null) {
                return chain.proceed(request);
            }
            ProgressResponseListener listener = progressListeners.remove(id);
            Response response = chain.proceed(request.newBuilder().removeHeader(PROGRESS_HEADER).build());
            return ProgressResponseBody.wrap(response, listener);
        }
    };

    private final Map<String, String> headers;

    /**
     * OkHttpStreamFetcher copies these headers into the OkHttp request, so the cache policy is expressed as a
     * Cache-Control request header, which OkHttp's cache obeys.
     */
    public OkHttpGlideHeader(Map<String, String> headers, RequestType type) {
        this.headers = new HashMap<>(headers);
        if (type == RequestType.FORCE_NETWORK) {
            this.headers.put("Cache-Control", CacheControl.FORCE_NETWORK.toString());
        } else if (type == RequestType.FORCE_CACHE) {
            this.headers.put("Cache-Control", CacheControl.FORCE_CACHE.toString());
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Makes the next fetch of {@code url} through {@code client} (the client Glide's OkHttpUrlLoader uses) report
     * its download progress to {@code listener}. {@code url} must have been built with an OkHttpGlideHeader.
     */
    public static void setProgressResponseListener(OkHttpClient client, GlideUrl url, ProgressResponseListener listener) {
        synchronized (client) {
            if (!client.interceptors().contains(PROGRESS_INTERCEPTOR)) {
                client.interceptors().add(PROGRESS_INTERCEPTOR);
            }
        }
        String id = String.valueOf(nextProgressId.incrementAndGet());
        progressListeners.put(id, listener);
        url.getHeaders().put(PROGRESS_HEADER, id);
    }
}
