/* Stand-in for the StartApp SDK (not served here): there is never an ad to show, so showAd reports
 * adNotDisplayed, posted to the main thread. */
package com.startapp.android.publish.adsCommon;

public class Ad {
}
