/* Stand-in for Unity Ads 3.x (not served here): the SDK starts but never has an ad, so isReady is
 * false, showing reports an error and a banner load reports its failure, posted to the main thread. */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class UnityAds {
    public enum UnityAdsError { SHOW_ERROR }

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    private static final Set<IUnityAdsListener> listeners = new LinkedHashSet<>();

    /**
     * Starts nothing here, so no listener ever gets onUnityAdsReady.
     */
    public static void initialize(Context context, String gameId, boolean testMode) {
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IUnityAdsListener listener : listeners.toArray(new IUnityAdsListener[0])) {
                listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
            }
        });
    }
}
