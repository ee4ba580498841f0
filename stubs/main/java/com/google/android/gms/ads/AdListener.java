/* Stand-in for the Google Mobile Ads SDK (an ad service no registry here serves): callbacks that do nothing. */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClicked() {}
    public void onAdClosed() {}
    public void onAdFailedToLoad(LoadAdError error) {}
    public void onAdImpression() {}
    public void onAdLoaded() {}
    public void onAdOpened() {}
}
