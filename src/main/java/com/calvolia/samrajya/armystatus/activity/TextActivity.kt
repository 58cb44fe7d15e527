/*
 * Fetches a list of text items with a POST request, inserts an ad slot after every six of them,
 * and opens a details screen when an item is selected, sometimes behind a full-screen ad. onCreate
 * wires the views, starts the list load, then starts the ad SDKs, the AdMob banner and the AdMob
 * interstitial. Banners fall back from AdMob to Unity to MoPub when a load fails. For
 * interstitials, an AdMob failure initializes Unity Ads, and a Unity error loads a MoPub
 * interstitial. Items live in AppSettings.contentItems, which the adapter is given, and the
 * selected position is stored in AppSettings and passed in the intent.
 */
package com.calvolia.samrajya.armystatus.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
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
import com.calvolia.samrajya.armystatus.utilsfile.ContentItem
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
import app.adapters.TextQuotesAdapter
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class TextActivity : AppCompatActivity() {


    /**
     * Null until onCreate finds it; parseItems only sets an adapter when it is non-null.
     */
    var recyclerView: RecyclerView? = null
    private var adContainer: RelativeLayout? = null
    private var connectionLayout: RelativeLayout? = null

    /**
     * Counts text items added since the last ad slot; parseItems resets it on every parse.
     */
    var adCounter = 0
    private var retryText: TextView? = null
    /**
     * Set by onItemSelected and read by openDetails, including when the MoPub dismiss callback
     * opens details later.
     */
    private var selectedPosition = 0

    var progressDialog: ProgressDialog? = null

    /**
     * Assigned in onCreate; loadItems and parseItems dereference it with !!, so they must run
     * after that assignment.
     */
    var context: Context? = null
    private val tag = "TextActivity"

    /**
     * Filled asynchronously by the AdMob load callback and cleared when an ad fails to load or has
     * been shown.
     */
    var interstitialAd: InterstitialAd? = null

    private var bannerView: BannerView? = null
    private var moPubView: MoPubView? = null
    /**
     * Created by loadInterstitial once MoPub reports it is initialized, or after a Unity Ads
     * error.
     */
    private var moPubInterstitial: MoPubInterstitial? = null

    /**
     * Without a network connection it only shows the connection layout and sends no request.
     * Otherwise it POSTs category_name and secure_token_key to the list endpoint. A response goes
     * to parseItems and a failure goes to onLoadError.
     */
    private fun loadItems() {
        if (AppSettings.isNetworkAvailable(context!!)) {
            connectionLayout?.visibility = View.GONE
            // Dismissed again by parseItems (success or JSON error) or by onLoadError.
            progressDialog?.show()
            val url = AppSettings.getBaseUrl() + AppSettings.listEndpoint()
            val params = HashMap<String, String>()
            params["category_name"] = AppSettings.categoryName
            params["secure_token_key"] = AppSettings.secureTokenKey
            val request = TextListRequest(url, params,
                    Response.Listener { response: JSONObject ->
                        parseItems(
                                response)
                    },
                    Response.ErrorListener { error: VolleyError ->
                        onLoadError(
                                error)
                    })
            // With caching off, Volley neither stores nor serves a cached response for this
            // request.
            request.setShouldCache(false)
            AppSettings.requestQueue(context!!).add(request)
        } else {
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Each element of the "data" array becomes a type 1 item holding its "text_message". For
     * example, 14 elements give 6 texts, an ad slot, 6 texts, an ad slot and 2 texts, which is 16
     * entries. An ad slot comes last only when the count is a multiple of six, so 12 elements give
     * 14 entries.
     */
    private fun parseItems(response: JSONObject) {
        var items: JSONObject
        try {
            val jsonArray = response.getJSONArray("data")
            // Each load or retry replaces the list held by AppSettings, ad slots included.
            AppSettings.contentItems.clear()
            adCounter = 0
            val iCount = jsonArray.length()
            var i = 0
            // The guard keeps the do-while from reading index 0 of an empty array. An empty array
            // still sets an adapter over the now-empty list.
            if (iCount > 0) {
                do {
                    items = jsonArray.getJSONObject(i)
                    val item = ContentItem()
                    item.text = items.getString("text_message")
                    item.type = 1
                    AppSettings.contentItems.add(item)
                    adCounter++
                    // An ad slot follows every six text items
                    if (adCounter == 6) {
                        val adItem = ContentItem()
                        adItem.type = 2
                        AppSettings.contentItems.add(adItem)
                        adCounter = 0
                    }
                    i++
                } while (i < iCount)
            }
            // A new adapter is built each time, over the same shared list instance.
            if (recyclerView != null) {
                val quotesAdapter = TextQuotesAdapter(context!!, AppSettings.contentItems)
                recyclerView!!.adapter = quotesAdapter
            }
            progressDialog?.dismiss()
        } catch (e: JSONException) {
            // A missing "data" or "text_message" key only closes the dialog. Because the list was
            // cleared first, it may be left partly filled and no new adapter is set.
            progressDialog?.dismiss()
        }
    }

    private fun onLoadError(error: VolleyError) {
        // The connection layout's retry text loads the list again.
        progressDialog?.dismiss()
        connectionLayout?.visibility = View.VISIBLE
    }

    /**
     * The MoPub interstitial is therefore created only after MoPub.initializeSdk reports
     * completion.
     */
    private fun createSdkInitListener(): SdkInitializationListener {
        return SdkInitializationListener { onSdkInitialized() }
    }

    private fun onSdkInitialized() {
        loadInterstitial()
    }

    /**
     * Each call builds a fresh MoPubInterstitial. On dismissal it loads the next one and then
     * opens details. That is how the MoPub branch of onItemSelected, which does not call
     * openDetails itself, reaches the details screen.
     */
    private fun loadInterstitial() {
        moPubInterstitial = MoPubInterstitial(this, AppSettings.getMopubInterstitialId())
        moPubInterstitial!!.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {}
            override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {}
            override fun onInterstitialShown(interstitial: MoPubInterstitial) {}
            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {}
            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                loadInterstitial()
                openDetails()
            }
        })
        moPubInterstitial!!.load()
    }

    /**
     * Reached when the AdMob banner fails. It replaces the container's content with a 320x50 Unity
     * banner, and if that fails it falls back to MoPub.
     */
    private fun loadUnityBanner() {
        adContainer?.removeAllViews()
        bannerView = BannerView(this, AppSettings.UNITY_BANNER_ID,
                UnityBannerSize(320, 50))
        bannerView!!.setListener(object : BannerView.IListener {
            override fun onBannerLoaded(bannerAdView: BannerView) {}
            override fun onBannerClick(bannerAdView: BannerView) {}
            override fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo) {
                loadMoPubBanner()
            }

            override fun onBannerLeftApplication(bannerView: BannerView) {}
        })
        bannerView?.load()
        adContainer?.addView(bannerView)
    }

    /**
     * Last banner fallback. No listener is set, so a failure here ends the chain with this view
     * left in the container.
     */
    private fun loadMoPubBanner() {
        adContainer?.removeAllViews()
        moPubView = MoPubView(this)
        moPubView!!.adUnitId = AppSettings.MOPUB_BANNER_ID
        moPubView!!.loadAd()
        adContainer?.addView(moPubView)
    }

    private fun onRetryClicked(view: View?) {
        loadItems()
    }

    /**
     * The position is stored in AppSettings and also sent as the "pos" extra.
     */
    private fun openDetails() {
        AppSettings.setSelectedPosition(selectedPosition)
        val intent = Intent(this@TextActivity, TextDetailsActivity::class.java)
        intent.putExtra("pos", selectedPosition)
        startActivity(intent)
    }

    /**
     * Fixes the method to POST; everything else is handled by ApiRequest.
     */
    class TextListRequest(url: String, params: HashMap<String, String>,
                          listener: Response.Listener<JSONObject>,
                          errorListener: Response.ErrorListener) : ApiRequest(Request.Method.POST, url, params, listener, errorListener)


    /**
     * The MoPub configuration is built with the banner unit ID. Unity Ads is initialized here and
     * again in loadUnityAds.
     */
    fun initSdks() {
        MoPub.initializeSdk(this, SdkConfiguration.Builder(AppSettings.MOPUB_BANNER_ID).build(),
                createSdkInitListener())
        UnityAds.initialize(this, AppSettings.getUnityGameId(), AppSettings.isUnityTestMode())
    }

    /**
     * The dialog and views are set up before loadItems, which needs context and progressDialog.
     * Ads are started after the list request has been queued.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text)
        context = this
        adContainer = findViewById(R.id.layoutAdv)
        connectionLayout = findViewById(R.id.layoutConnection)
        recyclerView = findViewById(R.id.listLatest)
        retryText = findViewById(R.id.txtRetry)
        // A grid with a span count of 1 lays the items out in a single column.
        val mLayoutManager = GridLayoutManager(context, 1)
        recyclerView?.setLayoutManager(mLayoutManager)
        recyclerView?.setItemAnimator(DefaultItemAnimator())
        progressDialog = ProgressDialog(context)
        progressDialog?.setMessage(getString(R.string.loading_data))
        progressDialog?.setCancelable(false)
        retryText?.setOnClickListener(View.OnClickListener { view: View -> onRetryClicked(view) })
        loadItems()
        initSdks()
        loadAdmobBanner()
        loadAdmobInterstitial()
    }

    /**
     * Only the MoPub and Unity banners are kept in fields, so only they are destroyed here.
     */
    override fun onDestroy() {
        moPubView?.destroy()
        bannerView?.destroy()
        super.onDestroy()
    }

    /**
     * Takes a View, as a click handler does, and just goes back as the back button would.
     */
    fun openSearch(v: View) {
        onBackPressed()
    }

    /**
     * Loading is asynchronous. A failure logs, clears the field and starts Unity Ads as the
     * fallback, while success stores the ad for onItemSelected.
     */
    fun loadAdmobInterstitial() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, AppSettings.admobInterstitialId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(tag, adError.message)
                interstitialAd = null
                loadUnityAds()
            }

            override fun onAdLoaded(ad: InterstitialAd) {
                Log.d(tag, "Ad was loaded.")
                interstitialAd = ad
            }
        })
        // This runs right after the load starts, so it attaches to whatever ad the field holds at
        // that moment.
        if (interstitialAd != null) {
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.d(tag, "Ad was dismissed.")
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.d(tag, "Ad failed to show.")
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d(tag, "Ad showed fullscreen content.")
                    // Clearing the field keeps onItemSelected from trying to show the same ad
                    // twice.
                    interstitialAd = null
                }
            }
        }
    }

    /**
     * First step of the banner chain; a failure to load passes to loadUnityBanner.
     */
    fun loadAdmobBanner() {
        adContainer?.removeAllViews()
        val mAdView = AdView(this)
        mAdView.setAdSize(AdSize.BANNER)
        mAdView.setAdUnitId(AppSettings.admobBannerId())
        adContainer?.addView(mAdView)
        mAdView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {}
            override fun onAdFailedToLoad(error: LoadAdError) {
                loadUnityBanner()
            }

            override fun onAdOpened() {}
            override fun onAdClosed() {}
            override fun onAdClicked() {}
        })
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
    }

    /**
     * Only an error event acts: it starts loading a MoPub interstitial.
     */
    fun loadUnityAds() {
        val listener: IUnityAdsListener = object : IUnityAdsListener {
            override fun onUnityAdsReady(s: String) {}
            override fun onUnityAdsStart(s: String) {}
            override fun onUnityAdsFinish(s: String, finishState: UnityAds.FinishState) {}
            override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, s: String) {
                loadInterstitial()
            }
        }
        UnityAds.addListener(listener)
        UnityAds.initialize(this, AppSettings.getUnityGameId(), AppSettings.isUnityTestMode())
    }

    /**
     * Trace: if the count is 1, it becomes 2 and details open directly; on the next selection the
     * count is 2, so it is reset to 1 and an ad is offered. The providers are tried in order:
     * AdMob, then Unity, then MoPub. For AdMob and Unity, details open before the ad is shown; for
     * MoPub, details open when the ad is dismissed.
     */
    fun onItemSelected(position: Int) {
        selectedPosition = position
        // An interstitial is offered on every second selection
        if (AppSettings.adShowCount() == 2) {
            AppSettings.setAdShowCount(1)
            if (interstitialAd != null) {
                openDetails()
                interstitialAd?.show(this)
            } else if (UnityAds.isReady(AppSettings.getUnityPlacementId())) {
                openDetails()
                UnityAds.show(this, AppSettings.getUnityPlacementId())
            } else if (moPubInterstitial?.isReady == true) {
                moPubInterstitial!!.show()
            } else {
                openDetails()
            }
            // A new AdMob interstitial is requested after every offer, whichever provider was used
            // or if none was.
            loadAdmobInterstitial()
        } else {
            AppSettings.setAdShowCount(AppSettings.adShowCount() + 1)
            openDetails()
        }
    }
}
