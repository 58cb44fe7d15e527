/* Stand-in for the StartApp SDK (not served here): there is never an ad to show, so showAd reports
 * adNotDisplayed, posted to the main thread. */
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

public interface AdDisplayListener {
    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);

    void adNotDisplayed(Ad ad);
}
