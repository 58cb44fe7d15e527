/*
 * Searches a video catalogue with text typed into a SearchView and shows the videos found in a
 * two-column grid, with full-width ad slots placed between them. The query goes from the listener
 * to searchVideos, which posts it to the server; parseResponse turns the reply into VideoItem rows
 * and a fresh adapter, and a failed request shows the connection layout. A tap on a video goes to
 * onVideoClick, which, when the shared AppSettings click counter is at 2, tries an AdMob, then a
 * Unity Ads, then a MoPub interstitial before DetailActivity opens. The ad loaders fall back in a
 * chain: an AdMob load failure starts Unity Ads, and a Unity Ads error loads a MoPub interstitial.
 * selectedPosition is shared between the click handler and openDetailActivity, and
 * openDetailActivity may run later from the MoPub dismiss callback.
 */
package com.calvolia.samrajya.armystatus.activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapters.QuotesAdapter2

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.facebook.ads.InterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd as AdMobInterstitial
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.calvolia.samrajya.armystatus.R
import com.calvolia.samrajya.armystatus.utilsfile.ApiRequest
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import com.calvolia.samrajya.armystatus.utilsfile.VideoItem
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds

import org.json.JSONException
import org.json.JSONObject

class SearchActivity : AppCompatActivity() {
    private var facebookAd: InterstitialAd? = null
    /**
     * Holds the loaded AdMob interstitial. It is null until onAdLoaded runs, and it is set back to
     * null when a load fails or once the ad has been shown.
     */
    var adMobAd: AdMobInterstitial? = null
    private var moPubAd: MoPubInterstitial? = null

    private var connectionLayout: RelativeLayout? = null
    var noRecordLayout: RelativeLayout? = null
    private var searchLayout: RelativeLayout? = null
    private var searchView: SearchView? = null
    private var retryText: TextView? = null
    var progressDialog: ProgressDialog? = null

    var resultList: RecyclerView? = null
    /**
     * Backs the grid and mixes video rows (viewType 1) with ad slots (viewType 2), so indexes here
     * are adapter positions, not video counts.
     */
    var videos = ArrayList<VideoItem>()
    /**
     * Set by onVideoClick and read by openDetailActivity, which may run only after a MoPub ad has
     * been dismissed.
     */
    private var selectedPosition = 0
    private val tag = SearchActivity::class.java.simpleName
    /**
     * Counts the videos added since the last ad slot and starts again from 0 for each reply.
     */
    var pageCount = 0

    /**
     * Hides the result layouts first. If the device is offline, only the connection layout is
     * shown. Otherwise the dialog is shown and the POST is queued; the reply goes to parseResponse
     * and a failure goes to onSearchError, and both of them close the dialog.
     */
    private fun searchVideos(query: String) {
        noRecordLayout?.visibility = View.GONE
        searchLayout?.visibility = View.GONE
        if (AppSettings.isNetworkAvailable(this)) {
            connectionLayout?.visibility = View.GONE
            progressDialog?.show()

            val url = AppSettings.getBaseUrl() + AppSettings.apiPath
            val postParams =
                HashMap<String, String>()
            postParams["category_name"] = AppSettings.categoryName
            postParams["search_name"] = query
            postParams["secure_token_key"] = AppSettings.secureTokenKey

            val apiRequest = SearchRequest(url, postParams, Response.Listener<JSONObject> { response -> parseResponse(response) }, Response.ErrorListener { error -> onSearchError(error) })
            // Keeps Volley from caching the reply, so a repeated query asks the server again.
            apiRequest.setShouldCache(false)
            AppSettings.requestQueue(this).add(apiRequest)
        } else {
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Fixes the method to POST; the URL, form fields and listeners go to ApiRequest as they are.
     */
    class SearchRequest(private val requestUrl: String, private val postParams: HashMap<String, String>, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) : ApiRequest(Request.Method.POST, requestUrl, postParams, listener, errorListener)

    private fun parseResponse(response: JSONObject) {
        try {
            val dataArray = response.getJSONArray("data")
            // A missing "data" array throws JSONException, which only dismisses the dialog. A bad
            // item partway through leaves the items before it already added.
            // Each reply replaces the results of the one before it.
            videos.clear()
            pageCount = 0
            if (dataArray.length() > 0) {
                for (i in 0 until dataArray.length()) {
                    val dataObj = dataArray.getJSONObject(i)
                    val videoItem = VideoItem()
                    videoItem.videoId = dataObj.getString("video_id")
                    videoItem.displayName = dataObj.getString("video_disp_name")
                    videoItem.thumbnail = dataObj.getString("video_thumbnail")
                    videoItem.videoName = dataObj.getString("video_name")
                    videoItem.userView = dataObj.getString("user_view")
                    videoItem.download = dataObj.getString("user_download")
                    videoItem.viewType = 1
                    videos.add(videoItem)

                    // Every sixth video is followed by an ad slot
                    pageCount++
                    if (pageCount == 6) {
                        val adItem = VideoItem()
                        adItem.viewType = 2
                        videos.add(adItem)
                        pageCount = 0
                    }
                }
            }

            // The grid is rebuilt even for empty results, so no earlier results stay on it.
            if (resultList != null) {
                val videoListAdapter = QuotesAdapter2(this@SearchActivity, videos)
                resultList!!.adapter = videoListAdapter
            }
            // searchVideos hid this layout before the request, so it shows only when this reply
            // gave no items.
            if (videos.size == 0) {
                noRecordLayout?.visibility = View.VISIBLE
            }
            progressDialog?.dismiss()
        } catch (e: JSONException) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Every Volley failure, a server error as well as a lost network, is shown the same way as
     * having no connection.
     */
    private fun onSearchError(error: VolleyError) {
        progressDialog?.dismiss()
        connectionLayout?.visibility = View.VISIBLE
    }

    /**
     * Runs once MoPub has finished initialising and loads the first MoPub interstitial.
     */
    private fun createSdkListener(): SdkInitializationListener {
        return SdkInitializationListener { loadMoPubInterstitial() }
    }

    /**
     * Each call replaces moPubAd with a new interstitial. It is shown only from onVideoClick when
     * isReady is true, and only the dismiss callback does anything.
     */
    private fun loadMoPubInterstitial() {
        moPubAd = MoPubInterstitial(this@SearchActivity, AppSettings.getMopubInterstitialId())
        moPubAd!!.interstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
            }

            override fun onInterstitialShown(interstitial: MoPubInterstitial) {
            }

            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
            }

            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                // Preload the next interstitial, then open the selected video.
                loadMoPubInterstitial()
                openDetailActivity()
            }

            override fun onInterstitialFailed(
                interstitial: MoPubInterstitial,
                errorCode: MoPubErrorCode
            ) {
            }
        }
        moPubAd!!.load()
    }

    /**
     * Reads videos at selectedPosition, so that entry must still be in the list when this runs.
     * The position is also stored in AppSettings for the details screen.
     */
    private fun openDetailActivity() {
        AppSettings.setSelectedPosition(selectedPosition)

        //Send data to details screen
        val intent = Intent(this@SearchActivity, DetailActivity::class.java)
        intent.putExtra("VideoLink", videos[selectedPosition].videoName)
        intent.putExtra("VideoName", videos[selectedPosition].displayName)
        intent.putExtra("view", videos[selectedPosition].userView)
        intent.putExtra("download", videos[selectedPosition].download)
        intent.putExtra("videoId", videos[selectedPosition].videoId)
        startActivity(intent)
    }

    /**
     * Has the signature Android needs for a layout onClick handler and just closes the screen.
     */
    fun backClick(v: View) {
        finish()
    }

    /**
     * Starts the MoPub SDK, whose listener then loads an interstitial, and initialises Unity Ads
     * with the game id and test-mode flag.
     */
    fun initAds() {
        val sdkConfiguration =
            SdkConfiguration.Builder(AppSettings.MOPUB_BANNER_ID).build()
        MoPub.initializeSdk(this, sdkConfiguration, createSdkListener())
        UnityAds.initialize(this, AppSettings.getUnityGameId(), AppSettings.isUnityTestMode())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        connectionLayout = findViewById(R.id.layoutConnection)
        noRecordLayout = findViewById(R.id.layoutNorecord)
        searchLayout = findViewById(R.id.searchVideo)
        resultList = findViewById(R.id.listLatest)
        retryText = findViewById(R.id.txtRetry)
        // The dialog cannot be cancelled, so only parseResponse or onSearchError closes it.
        progressDialog = ProgressDialog(this)
        progressDialog!!.setMessage(resources.getString(R.string.loading_data))
        progressDialog!!.setCancelable(false)

        // Two columns; SpanLookup lets the ad slots take both of them.
        val mLayoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        mLayoutManager.spanSizeLookup = SpanLookup()
        resultList?.layoutManager = mLayoutManager
        resultList?.itemAnimator = DefaultItemAnimator()

        searchView = findViewById(R.id.searchView)
        // Opens the search field already expanded when the screen starts.
        searchView?.onActionViewExpanded()

        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Queries of four or more characters search on every keystroke. Each search sends
                // a new request; the last reply to arrive is shown.
                if (newText.length > 3) {
                    searchVideos(newText)
                }
                // Returning false leaves SearchView's default handling in place.
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                searchVideos(query)
                return false
            }


        })
        // The MoPub and Unity SDKs start before the first AdMob interstitial is requested.
        initAds()
        loadAdmobInterstitial()
    }

    override fun onDestroy() {
        if (facebookAd != null) {
            facebookAd!!.destroy()
        }
        super.onDestroy()
    }

    // Every seventh cell spans the full row
    private class SpanLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Position 6, then every 7th cell (13, 20, ...), spans both columns. This lines up
            // with parseResponse, which starts the ad slots afresh for each reply.
            return if ((position + 1) % 7 == 0) 2 else 1
        }
    }

    /**
     * AdMob reports the load later through the callback, and the block below acts on adMobAd as it
     * stands at the moment load is called.
     */
    fun loadAdmobInterstitial() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        AdMobInterstitial.load(
            this,
            AppSettings.admobInterstitialId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(tag, adError.message)
                    adMobAd = null

                    // Fall back to Unity Ads
                    initUnityAds()
                }

                override fun onAdLoaded(interstitialAd: AdMobInterstitial) {
                    Log.d(tag, "Ad was loaded.")
                    adMobAd = interstitialAd
                }
            })

        if (adMobAd != null) {
            adMobAd!!.setFullScreenContentCallback(object: FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d(tag, "Ad was dismissed.")

                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    Log.d(tag, "Ad failed to show.")
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d(tag, "Ad showed fullscreen content.")
                    // Cleared after showing so that onVideoClick cannot show the same ad twice;
                    // onVideoClick then requests a new one.
                    adMobAd = null
                }

            })
        }
    }

    /**
     * Registers a listener whose error callback loads a MoPub interstitial, then initialises Unity
     * Ads again with the same settings as initAds.
     */
    fun initUnityAds(){
        UnityAds.addListener(object: IUnityAdsListener{
            override fun onUnityAdsReady(s: String) {
            }

            override fun onUnityAdsStart(s: String) {
            }

            override fun onUnityAdsFinish(s: String, finishState: UnityAds.FinishState) {
            }

            override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, s: String) {
                loadMoPubInterstitial()
            }

        })
        UnityAds.initialize(this, AppSettings.getUnityGameId(), AppSettings.isUnityTestMode())
    }

    /**
     * If the counter is 1, it becomes 2 and the detail screen opens with no ad. If it is 2, it is
     * reset to 1 and an ad is tried. This alternates between tapping without an ad and tapping
     * with one.
     */
    fun onVideoClick(position: Int) {
        selectedPosition = position
        if (AppSettings.adClickCount == 2) {
            AppSettings.adClickCount = 1
            if (adMobAd != null){
                // For AdMob and Unity, the detail screen is started first and the ad is then shown
                // over it.
                openDetailActivity()
                if (adMobAd != null){
                    adMobAd!!.show(this)
                }
            } else if (UnityAds.isReady(AppSettings.getUnityPlacementId())) {
                openDetailActivity()
                UnityAds.show(this@SearchActivity, AppSettings.getUnityPlacementId())
            } else if (moPubAd?.isReady == true) {
                // Here the detail screen opens only from onInterstitialDismissed, after the ad
                // closes.
                moPubAd!!.show()
            } else {
                openDetailActivity()
            }
            // A new AdMob interstitial is requested after every ad attempt, whichever network
            // served it.
            loadAdmobInterstitial()
        } else {
            AppSettings.adClickCount = AppSettings.adClickCount + 1
            openDetailActivity()
        }
    }
}
