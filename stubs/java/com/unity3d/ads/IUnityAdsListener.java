/* Stand-in for Unity Ads 3.x (not served here): the SDK starts but never has an ad, so isReady is
 * false, showing reports an error and a banner load reports its failure, posted to the main thread. */
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
