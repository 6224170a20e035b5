// Stand-in for the Google Mobile Ads SDK's AdError (the ad SDK is not used here): the error a
// full-screen ad reports when it cannot show. The stand-in never shows one, so it carries nothing.
package com.google.android.gms.ads;

public class AdError {
}
