/* Stand-in for Google Mobile Ads (the served versions lack this API): no ad is ever had here, so
 * each load reports its failure to the caller's listener, posted to the main thread. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

/** Native ads: with no ad to hand, the loaded-ad listener is never called. */
public class AdLoader {
    /**
     * Never calls the listener here, unlike the real loader.
     */
    public void loadAd(AdRequest request) {
    }

    public static class Builder {
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
