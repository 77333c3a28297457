// Stand-in for Google Play services app indexing (com.google.android.gms.appindexing.AppIndex): the App Indexing
// API handle for GoogleApiClient.Builder.addApi.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api<Void> API = new Api<>("AppIndex.API");

    private AppIndex() {
    }
}
