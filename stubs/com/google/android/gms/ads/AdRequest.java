// Stand-in for the Google Mobile Ads SDK's AdRequest (the ad SDK is not used here): the request an
// ad is loaded with. It carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
