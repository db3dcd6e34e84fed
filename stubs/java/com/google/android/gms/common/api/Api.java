// Stand-in for Google Play services' Api (not served here): names an API that
// GoogleApiClient.Builder.addApi takes (only Plus.API here).
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
