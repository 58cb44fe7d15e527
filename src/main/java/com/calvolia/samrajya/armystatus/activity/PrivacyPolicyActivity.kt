/*
 * Shows the privacy policy page in a WebView under a banner ad, with a back button that behaves
 * like the system back key. The banner follows the same fallback chain as the home screen: an
 * AdMob failure loads a Unity banner, and a Unity failure loads a MoPub banner, each replacing the
 * last one in adContainer. Both ad SDKs are initialized in onCreate before the banner loads, and
 * onDestroy frees whichever Unity or MoPub banner was created.
 */
package com.calvolia.samrajya.armystatus.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.LoadAdError
import com.calvolia.samrajya.armystatus.R
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubView
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

class PrivacyPolicyActivity : AppCompatActivity(), View.OnClickListener {
    private var backButton: RelativeLayout? = null
    private var adContainer: RelativeLayout? = null
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    private var context: Context? = null
    private var mopubBanner: MoPubView? = null
    private var unityBanner: BannerView? = null

    /**
     * Starts the chain: the AdView is added before loading so it takes the container's place at
     * once, and a failed load hands over to loadUnityBanner.
     */
    fun loadAdmobBanner() {
        adContainer?.removeAllViews()
        val adView: BaseAdView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(AppSettings.admobBannerId())
        adContainer?.addView(adView)
        adView.setAdListener(object : AdListener() {
            override fun onAdClosed() {
            }

            override fun onAdLoaded() {}
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Fall back to a Unity banner
                loadUnityBanner()
            }

            override fun onAdOpened() {
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }
        })

        // Start loading the ad in the background.
        adView.loadAd(AdRequest.Builder().build())
    }

    private fun loadUnityBanner() {
        // Removing the AdMob view first keeps only one banner in the container.
        adContainer?.removeAllViews()
        unityBanner = BannerView(this, AppSettings.UNITY_BANNER_ID, UnityBannerSize(320, 50))
        unityBanner!!.setListener(object : BannerView.IListener {
            override fun onBannerLoaded(bannerAdView: BannerView) {}
            override fun onBannerClick(bannerView: BannerView) {}
            override fun onBannerFailedToLoad(
                    bannerAdView: BannerView,
                    errorInfo: BannerErrorInfo
            ) {
                // Fall back to a MoPub banner
                loadMopubBanner()
            }

            override fun onBannerLeftApplication(bannerView: BannerView) {}
        })
        unityBanner?.load()
        adContainer?.addView(unityBanner)
    }

    /**
     * Ends the chain: no listener is attached, so a MoPub failure triggers no further fallback.
     */
    private fun loadMopubBanner() {
        adContainer?.removeAllViews()
        mopubBanner = MoPubView(this)
        mopubBanner!!.adUnitId = AppSettings.MOPUB_BANNER_ID
        mopubBanner!!.loadAd()
        adContainer?.addView(mopubBanner)
    }

    fun initAds() {
        // The MoPub listener here only calls an empty onSdkInitialized, since this screen loads no
        // interstitial.
        MoPub.initializeSdk(this, SdkConfiguration.Builder(AppSettings.MOPUB_BANNER_ID).build(), createInitListener())
        UnityAds.initialize(this, AppSettings.getUnityGameId(), AppSettings.isUnityTestMode())
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Only the back button is registered with this listener; it reuses the normal back
            // handling, which finishes the activity.
            R.id.btnBack -> onBackPressed()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        context = this
        backButton = findViewById<View>(R.id.btnBack) as RelativeLayout?
        adContainer = findViewById(R.id.layoutAdv)
        webView = findViewById<View>(R.id.webview1) as WebView?
        progressBar = findViewById(R.id.progressSocial)
        // Colour 0 is fully transparent, so the layout background shows behind the page.
        webView?.setBackgroundColor(0)
        webView?.loadUrl("http://admin.privacy-site.example/privacy/godvs/index.php")
        initAds()
        loadAdmobBanner()

        backButton?.setOnClickListener(this)
    }

    override fun onDestroy() {
        // Either field stays null if that fallback step never ran, which is why the calls use the
        // safe-call operator.
        mopubBanner?.destroy()
        unityBanner?.destroy()
        super.onDestroy()
    }

    private fun onSdkInitialized() {}
    private fun createInitListener(): SdkInitializationListener {
        return object : SdkInitializationListener {
            override fun onInitializationFinished() {
                onSdkInitialized()
            }
        }
    }
}
