// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient): a client for the APIs
// added to its Builder. There are no Play services to reach, so connecting and disconnecting change nothing.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final List<Api<?>> apis;

    private GoogleApiClient(List<Api<?>> apis) {
        this.apis = apis;
    }

    /**
     * Unlike Play services, no connection callback ever follows here.
     */
    public void connect() {
    }

    public void disconnect() {
    }

    @Override
    public String toString() {
        return "GoogleApiClient" + apis;
    }

    public static final class Builder {
        private final List<Api<?>> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new ArrayList<>(apis));
        }
    }
}
