// Stand-in for com.google.android.gms.common.api.Api (Google Play services). The real library
// needs the Play services app; here an Api is only a named token that GoogleApiClient.Builder
// accepts (LocationServices.API).
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
            private NoOptions() {
            }
        }
    }

    private final String name;

    /** Made by the API's entry class (e.g. LocationServices.API). */
    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
