/* Stand-in for Google Mobile Ads (the served versions lack this API): no ad is ever had here, so
 * each load reports its failure to the caller's listener, posted to the main thread. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
