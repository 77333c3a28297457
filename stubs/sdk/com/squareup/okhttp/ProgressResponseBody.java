// Stand-in for the app's patched OkHttp 2.7.5 progress support: a response body that tells a
// ProgressResponseListener how many bytes have been read so far (used by ProgressHelper and OkHttpGlideHeader).
package com.squareup.okhttp;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody body;
    private final ProgressResponseListener listener;
    private BufferedSource source;

    public ProgressResponseBody(ResponseBody body, ProgressResponseListener listener) {
        this.body = body;
        this.listener = listener;
    }

    /** Returns {@code response} with its body reporting read progress to {@code listener}. */
    public static Response wrap(Response response, ProgressResponseListener listener) {
        if (response.body() == null || listener == null) {
            return response;
        }
        return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() throws IOException {
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                private long bytesRead;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    if (read != -1) {
                        bytesRead += read;
                    }
                    listener.onResponseProgress(bytesRead, contentLength(), read == -1);
                    return read;
                }
            });
        }
        return source;
    }
}
