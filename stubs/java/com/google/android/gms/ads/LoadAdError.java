/* Stand-in for Google Mobile Ads (the served versions lack this API): no ad is ever had here, so
 * each load reports its failure to the caller's listener, posted to the main thread. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }

    /** What every load here ends in. */
    public static LoadAdError noFill() {
        return new LoadAdError("No fill.");
    }
}
