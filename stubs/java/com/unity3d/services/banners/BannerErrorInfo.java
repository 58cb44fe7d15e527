/* Stand-in for Unity Ads 3.x (not served here): the SDK starts but never has an ad, so isReady is
 * false, showing reports an error and a banner load reports its failure, posted to the main thread. */
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
