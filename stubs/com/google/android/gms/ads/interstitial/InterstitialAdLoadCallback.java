// Stand-in for the Google Mobile Ads SDK's InterstitialAdLoadCallback (the ad SDK is not used
// here): told of the loaded ad.
package com.google.android.gms.ads.interstitial;

public class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}
