// Stand-in for the Facebook Audience Network class com.facebook.ads.InterstitialAdListener; loads always end in no fill.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
