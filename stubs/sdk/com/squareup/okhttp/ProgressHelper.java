// Stand-in for the app's patched OkHttp 2.7.5 (com.squareup.okhttp.ProgressHelper): gives a client whose
// responses report download progress.
package com.squareup.okhttp;

import java.io.IOException;

public final class ProgressHelper {

    private ProgressHelper() {
    }

    /**
     * Returns a copy of {@code client} (same cache, timeouts and interceptors) whose response bodies report
     * their read progress to {@code listener}. The given client is left unchanged.
     */
    public static OkHttpClient addProgressResponseListener(OkHttpClient client, final ProgressResponseListener listener) {
        OkHttpClient progressClient = client.clone();
        progressClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return ProgressResponseBody.wrap(chain.proceed(chain.request()), listener);
            }
        });
        return progressClient;
    }
}
