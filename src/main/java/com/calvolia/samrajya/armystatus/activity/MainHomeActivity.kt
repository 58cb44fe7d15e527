/*
 * Serves as the home screen: it shows a banner, keeps an interstitial ready, and sends each menu
 * tap or back press through an ad before opening the chosen screen. Banners fall back from AdMob
 * to Unity to MoPub, and each failure listener loads the next banner into the shared adContainer.
 * Interstitials follow the same order: an AdMob load failure starts Unity Ads, a Unity error loads
 * MoPub, and showAdForAction picks the first one that is ready. pendingAction carries the chosen
 * screen from the tap handlers to openNextScreen, which also reloads the AdMob interstitial.
 * onCreate also fetches the promoted-app list when it is nearly empty, and shows the disclaimer
 * and rate prompts based on stored preferences.
 */
package com.calvolia.samrajya.armystatus.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.calvolia.samrajya.armystatus.R
import com.calvolia.samrajya.armystatus.utilsfile.ApiRequest
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import com.calvolia.samrajya.armystatus.utilsfile.PrefsManager
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class MainHomeActivity : AppCompatActivity(), IUnityAdsListener {
    /**
     * Screen code set by the tap handlers and read by openNextScreen: 1 opens HomeActivity, 2
     * WallpaperActivity, 3 TextActivity and 4 ExitActivity; any other value opens nothing.
     */
    private var pendingAction = 0
    private var adContainer: LinearLayout? = null
    private  var context: Context? = null
    private var prefs: PrefsManager? = null
    /**
     * Holds a loaded AdMob interstitial; null means none is ready, so showAdForAction moves on to
     * the next network.
     */
    private var admobInterstitial: InterstitialAd? = null
    private var mopubInterstitial: MoPubInterstitial? = null
    private var mopubBanner: MoPubView? = null
    private var unityBanner: BannerView? = null
    private var admobAdRequest: AdRequest? = null
    private val TAG = "MainHomeActivity"

    private fun onRateLaterClick(dialog: DialogInterface, which: Int) {

    }

    private fun onDisclaimerOk(dialog: DialogInterface, which: Int) {
        // Storing 1 marks the disclaimer as accepted; onCreate shows the dialog only while the
        // stored status is 0.
        prefs?.putInt(PrefsManager.disclaimerKey(), 1)
    }

    private fun onRateNowClick(dialog: DialogInterface, which: Int) {
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse("market://details?id=$packageName")
        // The market: scheme needs a store app; without one startActivity throws
        // ActivityNotFoundException and a toast is shown instead.
        try {
            startActivity(i)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(applicationContext, "Play Store Not Installed", Toast.LENGTH_SHORT).show()
        }
        // This runs after the try/catch, so the prompt counts as shown even when no store app
        // opened.
        prefs?.putBoolean(PrefsManager.rateShownKey(), true)
    }

    fun getPrefs(): PrefsManager? {
        return prefs
    }

    fun initAds() {
        // MoPub's init listener loads the MoPub interstitial once the SDK is ready; Unity is
        // initialized here without a listener, which initUnityAds adds later.
        MoPub.initializeSdk(this, SdkConfiguration.Builder(AppSettings.MOPUB_BANNER_ID).build(), createInitListener())
        UnityAds.initialize(this, AppSettings.getUnityGameId(), AppSettings.isUnityTestMode())
    }

    fun moreApp(v: View) {
        startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=Example+Apps")))
    }

    fun loadAdmobInterstitial() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        // Loading is asynchronous: success stores the ad for showAdForAction, and failure clears
        // it and starts Unity Ads as the next interstitial source.
        InterstitialAd.load(this, AppSettings.admobInterstitialId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                setAdmobInterstitial(interstitialAd)
                Log.d(TAG, "Ad was loaded.")
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.d(TAG, loadAdError.message)
                setAdmobInterstitial(null)
                initUnityAds()
            }
        })

        admobInterstitial?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                // Clearing the field on show means the same ad is never shown twice;
                // openNextScreen loads a replacement.
                setAdmobInterstitial(null)
                Log.d(TAG, "Ad showed fullscreen content.")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                Log.d(TAG, "Ad failed to show.")
            }

            override fun onAdDismissedFullScreenContent() {
                Log.d(TAG, "Ad was dismissed.")
            }
        })
    }

    override fun onBackPressed() {
        // The back press also goes through the ad flow and ends at ExitActivity rather than
        // finishing this screen directly.
        pendingAction = 4
        showAdForAction(pendingAction)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_home)
        context = this
        prefs = PrefsManager.getInstance(this)
        prefs?.load()
        admobAdRequest = AdRequest.Builder().build()
        adContainer = findViewById(R.id.layoutAdv)
        // The banner and interstitial loads started here run in the background while the list and
        // dialog logic below continues.
        initAds()
        loadAdmobBanner()
        loadAdmobInterstitial()

        // The list is requested only when it holds at most one entry, so once filled it is not
        // requested again while it stays in memory.
        if (AppSettings.appList().size <= 1) {
            fetchAppList()
        }

        if (PrefsManager.disclaimerStatus() == 0) {
            AlertDialog.Builder(this)
                    .setTitle("Disclaimer")
                    .setMessage("All videos/images are for entertainment purpose only. All videos/images are downloaded from internet and from social media, if you have any issue with any video/image then please contact us with video/image details. We will remove that video/image from this. Enjoy Watching Video/image. We will add more videos/images daily.")
                    .setPositiveButton("Ok") { dialog, which -> onDisclaimerOk(dialog, which) }.show()
        }
        val shouldShowRate = PrefsManager.shouldShowRate()
        if (shouldShowRate) {
            // The stored counter cycles from 0 to 5: a stored 3 is saved as 4, and a stored 5
            // shows the prompt and saves 0. Starting from 0, the prompt therefore appears on every
            // sixth creation of this screen while shouldShowRate holds.
            val showCnt = PrefsManager.rateShowCount()
            var finalShowCnt = showCnt
            if (showCnt == 5) {
                finalShowCnt = 0
                AlertDialog.Builder(this)
                        .setTitle("Rate this app")
                        .setMessage("If you are enjoying God Video Status, Please take a moment to rate it.Thanks !")
                        .setPositiveButton("RATE NOW") { dialog, which -> onRateNowClick(dialog, which) }
                        .setNegativeButton("LATER") { dialog, which -> onRateLaterClick(dialog, which) }.show()
            } else {
                ++finalShowCnt
            }
            prefs?.putInt(PrefsManager.rateCounterKey(), finalShowCnt)
        }
    }

    override fun onDestroy() {
        mopubBanner?.destroy()
        unityBanner?.destroy()
        // Removes the listener added by initUnityAds so Unity callbacks stop reaching this
        // destroyed activity.
        UnityAds.removeListener(this)
        super.onDestroy()
    }

    override fun onUnityAdsStart(s: String?) {}
    override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError?, s: String?) {
        // A Unity error moves the interstitial chain on to MoPub.
        loadMopubInterstitial()
    }

    override fun onUnityAdsFinish(placementId: String?, finishState: UnityAds.FinishState?) {
    }

    override fun onUnityAdsReady(placementId: String?) {}
    fun openCamera(v: View) {
        pendingAction = 1
        showAdForAction(pendingAction)
    }

    fun openTextStatus(v: View) {
        pendingAction = 3
        showAdForAction(pendingAction)
    }

    fun openWallpaper(v: View) {
        pendingAction = 2
        showAdForAction(pendingAction)
    }

    fun loadAdmobBanner() {
        // Clearing first keeps a single banner in the container, because each fallback replaces
        // the previous one.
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
        adContainer?.removeAllViews()
        // 320 by 50 matches the standard banner size the AdMob banner uses.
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

    private fun loadMopubBanner() {
        adContainer?.removeAllViews()
        // This is the last link of the banner chain: no listener is set, so a failure here
        // triggers no further fallback.
        mopubBanner = MoPubView(this)
        mopubBanner!!.adUnitId = AppSettings.MOPUB_BANNER_ID
        mopubBanner!!.loadAd()
        adContainer?.addView(mopubBanner)
    }

    fun setAdmobInterstitial(interstitialAd: InterstitialAd?) {
        admobInterstitial = interstitialAd
    }

    fun rateUs(v: View) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context?.getPackageName())))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(applicationContext, "Play Store Not Installed", Toast.LENGTH_SHORT).show()
        }
    }

    private fun loadMopubInterstitial() {
        // Each call creates a new instance that replaces the earlier one; this runs after SDK
        // init, after a Unity error and after each dismissal.
        mopubInterstitial = MoPubInterstitial(this, AppSettings.getMopubInterstitialId())
        mopubInterstitial!!.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(moPubInterstitial: MoPubInterstitial) {}
            override fun onInterstitialFailed(moPubInterstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {
                Log.e("Mopub", errorCode.name + "")
            }

            override fun onInterstitialShown(moPubInterstitial: MoPubInterstitial) {}
            override fun onInterstitialClicked(moPubInterstitial: MoPubInterstitial) {}
            // Reloads first so a fresh ad is ready for the next tap, then opens the requested
            // screen, since the MoPub path holds back navigation until the ad closes.
            override fun onInterstitialDismissed(moPubInterstitial: MoPubInterstitial) {
                loadMopubInterstitial()
                openNextScreen()
            }
        })
        mopubInterstitial!!.load()
    }

    private fun onSdkInitialized() {
        loadMopubInterstitial()
    }

    private fun createInitListener(): SdkInitializationListener {
        return object : SdkInitializationListener {
            override fun onInitializationFinished() {
                onSdkInitialized()
            }
        }
    }

    fun initUnityAds() {
        // Registering the activity as listener is what lets a Unity error fall through to MoPub;
        // onDestroy removes it again.
        UnityAds.addListener(this)
        UnityAds.initialize(this, AppSettings.getUnityGameId(), AppSettings.isUnityTestMode())
    }

    fun shareApp(v: View) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val shareBody = context?.getResources()?.getString(R.string.app_name)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody)
        val shareMessage = """
            
            Download ${context?.getResources()?.getString(R.string.app_name)} App for Lattest Video Status
            
            
            """.trimIndent()
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                shareMessage + "https://play.google.com/store/apps/details?id=com.example.godstatus \n" + "\n")
        startActivity(Intent.createChooser(shareIntent, "choose one"))
    }

    /**
     * Passes the given URL, params and listeners to ApiRequest with the method fixed to POST.
     */
    class AppListRequest(url: String, params: HashMap<String, String>, listener: Response.Listener<JSONObject>,
                         errorListener: Response.ErrorListener
    ) : ApiRequest(Request.Method.POST, url, params, listener, errorListener)


    private fun onVolleyError(error: VolleyError) {}

    private fun fetchAppList() {
        // Without a network no request is made and the list stays as it was.
        if (AppSettings.isNetworkAvailable(context!!)) {
            val url = AppSettings.getBaseUrl() + AppSettings.moreAppsPath()
            val params = HashMap<String, String>()
            params["application_id"] = AppSettings.applicationId()
            params["secure_token_key"] = AppSettings.secureTokenKey
            val request: Request<*> = AppListRequest(url, params, Response.Listener<JSONObject> { response ->
                parseAppList(response)
            }, Response.ErrorListener { error -> onVolleyError(error) })
            // Caching is off, so each fetch asks the server again.
            request.setShouldCache(false)
            AppSettings.requestQueue(context!!).add(request)
        }
    }

    /**
     * Appends one map per entry of the response's data array, holding that entry's name,
     * store_link and icon strings. An empty array adds nothing. A missing key or a wrong type
     * throws JSONException, which ends parsing silently and keeps the entries already added.
     */
    private fun parseAppList(response: JSONObject) {
        try {
            val dataItems = response.getJSONArray("data")
            val cnt = dataItems.length()
            if (cnt > 0) {
                for (i in 0 until cnt) {
                    val obj = dataItems.getJSONObject(i)
                    val appItem: MutableMap<String, String> = HashMap()
                    appItem["name"] = obj.getString("name")
                    appItem["store_link"] = obj.getString("store_link")
                    appItem["icon"] = obj.getString("icon")
                    AppSettings.appList().add(appItem as HashMap<String, String>)
                }
            }
        } catch (ignored: JSONException) {
        }
    }

    fun openNextScreen() {
        when (pendingAction) {
            1 -> startActivity(Intent(this, HomeActivity::class.java))
            2 -> startActivity(Intent(this, WallpaperActivity::class.java))
            3 -> startActivity(Intent(this, TextActivity::class.java))
            4 -> startActivity(Intent(this.context, ExitActivity::class.java))
        }
        // Each navigation reloads the AdMob interstitial to replace the one just shown or cleared.
        loadAdmobInterstitial()
    }

    // Tries AdMob, then Unity, then MoPub; with no ad ready it just moves on
    private fun showAdForAction(action: Int) {
        // The AdMob and Unity paths open the next screen first and show the ad over it; the MoPub
        // path shows only the ad and navigates from its dismissal callback.
        if (admobInterstitial != null) {
            openNextScreen()
            admobInterstitial?.show(this)
            return
        }

        val isReady = UnityAds.isReady(AppSettings.getUnityPlacementId())
        if (isReady) {
            openNextScreen()
            UnityAds.show(this, AppSettings.getUnityPlacementId())
            return
        }

        if (mopubInterstitial != null) {
            // A MoPub instance exists once loading has started but may not have finished, so only
            // a ready one is shown.
            if (mopubInterstitial!!.isReady) {
                mopubInterstitial!!.show()
                return
            }
        }

        // No network has an ad ready, so navigation happens without one.
        openNextScreen()
    }
}
