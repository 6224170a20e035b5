// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (the ad SDK is not used
// here): told when a full-screen ad is dismissed or fails to show.
package com.google.android.gms.ads;

public class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
