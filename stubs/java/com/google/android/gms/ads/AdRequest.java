// Stand-in for the Google Mobile Ads AdRequest (not served here): a request AdView ignores.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
