package com.calvolia.samrajya.armystatus.utilsfile

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

import java.util.Date

/**
 * Shows an AdMob app-open ad whenever the process returns to the foreground, tracking the current
 * activity to host it.
 */
class AppOpenManager(private val application: MyApplication) : LifecycleObserver,
    Application.ActivityLifecycleCallbacks {
    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    private var currentActivity: Activity? = null
    /**
     * Set on each successful load but never read here, so a loaded ad counts as available however
     * old it is.
     */
    private var loadTime: Long = 0

    /** Keep track of the application lifecycle.  */
    init {
        application.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    private fun createAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /**
     * At most one ad is held; a new request starts only when none is waiting.
     */
    fun loadAd() {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable()) {
            return
        }
        loadCallback =
            object : AppOpenAd.AppOpenAdLoadCallback() {
                /**
                 * Called when an app open ad has loaded.
                 *
                 * @param ad the loaded app open ad.
                 */
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    loadTime = Date().getTime()
                }

                /**
                 * Called when an app open ad has failed to load.
                 *
                 * @param loadAdError the error.
                 */
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {}
            }
        val request = createAdRequest()
        // If loading fails, appOpenAd stays null and the next foreground event asks again.
        AppOpenAd.load(application, AppSettings.admobAppOpenId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback)
    }

    /**
     * Check if ad exists and can be shown.
     */
    fun isAdAvailable(): Boolean {
        return appOpenAd != null
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        showAdIfAvailable()
        Log.d(LOG_TAG, "onStart")
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    fun showAdIfAvailable() {
          // isShowingAd lives in the companion, so the guard holds even if more than one manager
          // exists.
          if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.")
            val fullScreenContentCallback: FullScreenContentCallback =
                object : FullScreenContentCallback() {
                    /**
                     * Called when fullscreen content is dismissed.
                     */
                    override fun onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null
                        isShowingAd = false
                        loadAd()
                    }

                    /**
                     * Called when fullscreen content failed to show.
                     */
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // The ad that failed is let go, so a new one is loaded.
                        appOpenAd = null
                        loadAd()
                    }

                    /**
                     * Called when fullscreen content is shown.
                     */
                    override fun onAdShowedFullScreenContent() {
                        isShowingAd = true
                    }
                }
            appOpenAd!!.setFullScreenContentCallback(fullScreenContentCallback)
            // currentActivity is null after the last activity is destroyed, so the ad may be asked
            // to show without a host.
            appOpenAd!!.show(currentActivity)
        } else {
            Log.d(LOG_TAG, "Can not show ad.")
            loadAd()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        // Both start and resume update the host so the ad uses the activity in front at that
        // moment.
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        currentActivity = null
    }

    companion object {
        private const val LOG_TAG = "AppOpenManager"
        private var isShowingAd: Boolean = false
    }
}
