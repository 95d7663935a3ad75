/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.network.impl.RestAdapterInjector: only the members this app's code calls. */
package com.zendesk.sdk.network.impl;

import retrofit2.Retrofit;

class RestAdapterInjector {

    private static Retrofit restAdapter;

    static synchronized Retrofit injectCachedRestAdapter(ApplicationScope applicationScope) {
        if (restAdapter == null) {
            restAdapter = new Retrofit.Builder()
                    .baseUrl("http://localhost/")
                    .build();
        }
        return restAdapter;
    }
}
