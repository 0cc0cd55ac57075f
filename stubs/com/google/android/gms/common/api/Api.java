// Stand-in for Google Play services' API token (com.google.android.gms.common.api.Api), which
// names a service added to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
