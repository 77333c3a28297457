// Stand-in for the app's patched OkHttp 2.7.5 (com.squareup.okhttp.ProgressResponseListener): receives download
// progress of a response body.
package com.squareup.okhttp;

public interface ProgressResponseListener {
    void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
