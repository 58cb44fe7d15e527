/*
 * Shows a two-column grid of wallpapers fetched from a server and wraps taps on them with
 * interstitial ads. onResume either reuses the list already held in AppSettings.wallpapers or
 * calls loadWallpapers, which posts a WallpaperListRequest and appends parsed items, with an ad
 * entry after every six, before attaching a WallpaperAdapter. onCreate starts the ad SDKs and
 * loads an AdMob banner and interstitial; failures fall through to Unity and then MoPub.
 * showAdThenOpenDetail decides on each tap whether an interstitial is shown before
 * openWallpaperDetail starts the detail screen with the chosen position.
 */
package com.calvolia.samrajya.armystatus.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.WallpaperAdapter
import com.android.volley.Request
import com.android.volley.Response
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.calvolia.samrajya.armystatus.R
import com.calvolia.samrajya.armystatus.utilsfile.ApiRequest
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import com.calvolia.samrajya.armystatus.utilsfile.ImageItem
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

class WallpaperActivity : AppCompatActivity() {
    private val tag = "WallpaperActivity"
    /**
     * Counts wallpapers since the last ad entry; as a field it carries over between loads, so a
     * retry continues the count where the last response stopped.
     */
    var adCounter = 0
    var appContext: Context? = null
    var interstitialAd: InterstitialAd? = null
    var progressDialog: ProgressDialog? = null
    private var adContainer: LinearLayout? = null
    private var connectionLayout: RelativeLayout? = null
    private var mopubBanner: MoPubView? = null
    private var mopubInterstitial: MoPubInterstitial? = null
    var recyclerView: RecyclerView? = null
    private var retryText: TextView? = null
    /**
     * Position of the tapped item, kept between showAdThenOpenDetail and a later
     * openWallpaperDetail call that may come from a MoPub dismissal.
     */
    private var selectedPosition = 0
    private var unityBanner: BannerView? = null

    private fun loadWallpapers() {
        // When offline nothing is requested and only the connection layout, which holds the retry
        // text, is shown.
        if (AppSettings.isNetworkAvailable(appContext!!)) {
            connectionLayout?.visibility = View.GONE
            progressDialog?.show()
            val reqURL = AppSettings.getBaseUrl() + AppSettings.getWallpaperPath()
            val param: HashMap<String, String> = HashMap()
            param.put("category_name", AppSettings.categoryName)
            param.put("secure_token_key", AppSettings.secureTokenKey)
            // Sends the category name and token as POST parameters; both callbacks dismiss the
            // progress dialog shown above.
            val jsonObjectRequest: WallpaperListRequest = WallpaperListRequest(
                reqURL, param,
                Response.Listener<JSONObject> {
                    try {
                        val jsonArray = it.getJSONArray("data")
                        var i = 0
                        val len = jsonArray.length()
                        // The guard is needed because the do-while body would otherwise run once
                        // on an empty array and fail at index 0.
                        if (len > 0) {
                            do {
                                // Takes the current index and then advances i, so the loop reads
                                // indexes 0 to len - 1.
                                val pos = i++
                                val wallpaper: JSONObject = jsonArray.getJSONObject(pos)
                                val imageItem = ImageItem()
                                imageItem.setImage(wallpaper.getString("image"))

                                // Type 1 marks a wallpaper and type 2 an ad slot; the ad items
                                // carry no image.
                                imageItem.setType(1)
                                AppSettings.wallpapers.add(imageItem)
                                // Example: 14 wallpapers give an ad after the 6th and the 12th, 16
                                // items in all, with the counter left at 2 for the next load.
                                adCounter++
                                // An ad item follows every six wallpapers.
                                if (adCounter == 6) {
                                    val adItem = ImageItem()
                                    adItem.setType(2)
                                    AppSettings.wallpapers.add(adItem)
                                    adCounter = 0
                                }
                            } while (i < len)
                        }
                        // The adapter is rebuilt over the shared list, so the grid shows every
                        // item appended so far, including those from earlier loads.
                        if (recyclerView != null) {
                            recyclerView!!.adapter = WallpaperAdapter(appContext!!, AppSettings.wallpapers)
                        }
                        progressDialog?.dismiss()
                    } catch (e: JSONException) {
                        progressDialog?.dismiss()
                    }
                },
                Response.ErrorListener {
                    progressDialog?.dismiss()
                    // A network or server error brings up the retry layout, whose text calls
                    // loadWallpapers again.
                    connectionLayout?.visibility = View.VISIBLE
                })
            // Turning caching off makes every load ask the server again.
            jsonObjectRequest.setShouldCache(false)
            AppSettings.requestQueue(appContext!!).add(jsonObjectRequest)
        } else {
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * The MoPub interstitial is requested only from this callback, once MoPub reports its SDK
     * initialised.
     */
    private fun createSdkInitListener(): SdkInitializationListener =
        SdkInitializationListener { loadMoPubInterstitial() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper)
        appContext = this
        // Resets the stored scroll position so a fresh visit starts at the top.
        AppSettings.setSelectedPosition(0)
        connectionLayout = findViewById<View>(R.id.layoutConnection) as RelativeLayout
        recyclerView = findViewById<View>(R.id.listLatest) as RecyclerView
        retryText = findViewById<View>(R.id.txtRetry) as TextView
        adContainer = findViewById<LinearLayout>(R.id.layoutAdv)
        val gridLayoutManager = GridLayoutManager(appContext, 2, GridLayoutManager.VERTICAL, false)
        // Every seventh cell is an ad item and spans both columns.
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Matches the ad every six wallpapers: positions 6, 13 and 20 are ads and take
                // both columns, the rest take one.
                return if ((position + 1) % 7 == 0) 2 else 1
            }
        })
        recyclerView?.layoutManager = gridLayoutManager
        recyclerView?.itemAnimator = DefaultItemAnimator()
        progressDialog = ProgressDialog(appContext)
        progressDialog?.setMessage("Loading Data")
        progressDialog?.setCancelable(false)
        // Retry just calls loadWallpapers again.
        retryText?.setOnClickListener { loadWallpapers() }
        // The first load is left to onResume, which follows at once; loading here too fetched the
        // list twice and showed every wallpaper two times.
        initAds()
        loadAdmobBanner()
        loadAdmobInterstitial()
    }

    override fun onDestroy() {
        mopubBanner?.destroy()
        unityBanner?.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // A list that already holds more than one item from an earlier load is shown again without
        // a request, scrolled to the last tapped position.
        if (AppSettings.wallpapers.size > 1) {
            recyclerView?.adapter = WallpaperAdapter(appContext!!, AppSettings.wallpapers)
            recyclerView?.layoutManager?.scrollToPosition(AppSettings.getSelectedPosition())
            return
        }
        loadWallpapers()
    }

    /**
     * Takes a View so it can serve as a click handler; it only goes back.
     */
    fun openSearch(view: View) {
        onBackPressed()
    }

    /**
     * The banner id is passed as the MoPub SDK configuration's ad unit.
     */
    fun initAds() {
        MoPub.initializeSdk(
            this,
            SdkConfiguration.Builder(AppSettings.MOPUB_BANNER_ID).build(),
            createSdkInitListener()
        )
        UnityAds.initialize(this, AppSettings.getUnityGameId(), AppSettings.isUnityTestMode())
    }

    fun loadAdmobInterstitial() {
        // Loading runs asynchronously; on success the field holds the ad, and on failure Unity is
        // set up as the next interstitial source.
        InterstitialAd.load(
            this,
            AppSettings.admobInterstitialId,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(
                        tag,
                        adError.message
                    )
                    interstitialAd = null
                    // Registers a Unity listener whose error callback starts a MoPub interstitial
                    // load, then initialises Unity again.
                    initUnityAdsListener()
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d(tag, "Ad was loaded.")
                    this@WallpaperActivity.interstitialAd = interstitialAd
                }
            })
        // This runs right after load is requested, so it is set on whatever ad the field holds at
        // that moment, not on the ad this load later returns.
        interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.d(tag, "Ad was dismissed.")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d(tag, "Ad failed to show.")
            }

            override fun onAdShowedFullScreenContent() {
                Log.d(tag, "Ad showed fullscreen content.")
                // Clearing the field once shown stops the same ad from being shown twice; a new
                // one is requested from showAdThenOpenDetail.
                interstitialAd = null
            }
        })
    }

    // Banner fallback order: AdMob, then Unity, then MoPub.
    fun loadAdmobBanner() {
        // Each banner step clears the container first, so only the latest attempt's view is ever
        // in it.
        adContainer?.removeAllViews()
        val adView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(AppSettings.admobBannerId())
        adContainer?.addView(adView)
        adView.setAdListener(object : AdListener() {

                override fun onAdClosed() {}

                override fun onAdOpened() {}

                // A failed AdMob banner hands over to Unity.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    loadUnityBanner()
                }

                override fun onAdLoaded() {}

                override fun onAdClicked() {}
            })
        adView.loadAd(AdRequest.Builder().build())
    }

    private fun loadUnityBanner() {
        adContainer?.removeAllViews()
        // Requests a 320 by 50 Unity banner.
        unityBanner = BannerView(this, AppSettings.UNITY_BANNER_ID, UnityBannerSize(320, 50))
        unityBanner!!.setListener(object : com.unity3d.services.banners.BannerView.IListener {

            override fun onBannerLoaded(bannerView: BannerView) {
            }

            override fun onBannerClick(bannerView: BannerView) {
            }

            // A failed Unity banner hands over to MoPub, the last source; MoPub failures are not
            // handled further.
            override fun onBannerFailedToLoad(bannerView: BannerView, bannerErrorInfo: BannerErrorInfo) {
                loadMoPubBanner()
            }

            override fun onBannerLeftApplication(bannerView: BannerView) {
            }
        })
        unityBanner?.load()
        adContainer?.addView(unityBanner)
    }

    private fun loadMoPubBanner() {
        adContainer?.removeAllViews()
        mopubBanner = MoPubView(this)
        mopubBanner!!.setAdUnitId(AppSettings.MOPUB_BANNER_ID)
        mopubBanner!!.loadAd()
        adContainer?.addView(mopubBanner)
    }

    private fun loadMoPubInterstitial() {
        mopubInterstitial =
            MoPubInterstitial(this, AppSettings.getMopubInterstitialId())
        mopubInterstitial!!.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {

            override fun onInterstitialLoaded(moPubInterstitial: MoPubInterstitial) {}

            override fun onInterstitialFailed(
                moPubInterstitial: MoPubInterstitial,
                moPubErrorCode: MoPubErrorCode
            ) {
            }

            override fun onInterstitialShown(moPubInterstitial: MoPubInterstitial) {}

            override fun onInterstitialClicked(moPubInterstitial: MoPubInterstitial) {}

            // The detail screen is opened here, after the ad closes, and another MoPub
            // interstitial is loaded for the next time.
            override fun onInterstitialDismissed(moPubInterstitial: MoPubInterstitial) {
                loadMoPubInterstitial()
                openWallpaperDetail()
            }
        })
        mopubInterstitial!!.load()
    }

    fun initUnityAdsListener() {
        UnityAds.addListener(object : IUnityAdsListener {
            override fun onUnityAdsReady(placementId: String) {}

            override fun onUnityAdsStart(placementId: String) {}

            override fun onUnityAdsFinish(placementId: String, result: UnityAds.FinishState) {}

            // Any Unity Ads error starts a MoPub interstitial load as the next fallback.
            override fun onUnityAdsError(error: UnityAds.UnityAdsError, message: String) {
                loadMoPubInterstitial()
            }
        })
        UnityAds.initialize(this, AppSettings.getUnityGameId(), AppSettings.isUnityTestMode())
    }

    // Every other tap shows an interstitial, trying AdMob, then Unity, then MoPub.
    fun showAdThenOpenDetail(position: Int) {
        // Kept in a field because with MoPub the detail screen is opened later, from the dismiss
        // callback.
        selectedPosition = position
        // Example: with the count at 1, a tap raises it to 2 and opens directly; the next tap
        // finds 2, resets it to 1 and tries an ad.
        if (AppSettings.getClickCount() == 2) {
            AppSettings.setClickCount(1)
            if (interstitialAd != null) {
                // For AdMob and Unity the detail screen is started first and the ad is shown on
                // top of it, so closing the ad leaves the user on the detail screen.
                openWallpaperDetail()
                interstitialAd?.show(this)
            } else if (UnityAds.isReady(AppSettings.getUnityPlacementId())) {
                openWallpaperDetail()
                UnityAds.show(this, AppSettings.getUnityPlacementId())
            } else if (mopubInterstitial?.isReady() == true) {
                // Only MoPub delays navigation until its dismiss callback.
                mopubInterstitial!!.show()
            } else {
                openWallpaperDetail()
            }
            // A new AdMob interstitial is requested after every ad turn, whichever source was
            // used.
            loadAdmobInterstitial()
            return
        }
        AppSettings.setClickCount(AppSettings.getClickCount() + 1)
        openWallpaperDetail()
    }

    private fun openWallpaperDetail() {
        // Stored in AppSettings so onResume can scroll back to this item when the user returns.
        AppSettings.setSelectedPosition(selectedPosition)
        val intent = Intent(this, WallpaperDetailActivity::class.java)
        intent.putExtra("pos", selectedPosition)
        startActivity(intent)
    }

    /**
     * Passes POST, the URL, the parameters and both listeners unchanged to ApiRequest.
     */
    private class WallpaperListRequest(
        reqURL: String,
        params: HashMap<String, String>,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) : ApiRequest(Request.Method.POST, reqURL, params, listener, errorListener)
}
