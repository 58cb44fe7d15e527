package com.calvolia.samrajya.armystatus.utilsfile

import android.content.Context
import android.net.ConnectivityManager
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

import java.util.HashMap

/**
 * App-wide values: the API's address and paths, the category, the day's token, ad unit ids, the
 * ad-turn counters, the selected position and the lists the screens share.
 */
object AppSettings {
    // The base URL points the app at the API; here that is the stand-in on this machine
    // (stubs/api_server.py, run on this port).
    fun getBaseUrl() = "http://127.0.0.1:8383/"

    const val apiPath = "api/videos"
    fun getStatusEndpoint() = "api/status"
    fun getReportEndpoint() = "api/report"
    fun getWallpaperPath() = "api/wallpapers"
    fun listEndpoint() = "api/texts"
    // The path of the "more apps" list.
    fun moreAppsPath() = "api/apps"
    fun applicationId() = "com.calvolia.samrajya.armystatus"

    const val categoryName = "Army"
    fun getFolderName() = "ArmyStatus"

    /** The day's token, taken from Firebase by the splash and sent as secure_token_key. */
    var secureTokenKey = ""
        /**
         * Read from anywhere but written only through setToken.
         */
        private set
    private var nativeKey: String? = null

    fun setToken(token: String) {
        secureTokenKey = token
    }

    fun setNativeKey(key: String?) {
        nativeKey = key
    }

    // Ad unit ids
    const val admobAppOpenId = "ca-app-pub-3940256099942544/3419835294"
    fun admobBannerId() = "ca-app-pub-3940256099942544/6300978111"
    const val admobInterstitialId = "ca-app-pub-3940256099942544/1033173712"
    fun nativeAdUnitId() = "ca-app-pub-3940256099942544/2247696110"
    const val MOPUB_BANNER_ID = "b195f8dd8ded45fe847ad89ed1d016da"
    fun getMopubInterstitialId() = "24534e1901884e398f1253216226017e"
    fun getUnityGameId() = "3456789"
    fun isUnityTestMode() = false
    const val UNITY_BANNER_ID = "banner"
    fun getUnityPlacementId() = "video"

    // Ad-turn counters; each starts at 1 and the screens cycle it.
    private var clickCount = 1
    var adCounter = 1
    var adClickCount = 1
    private var adShowCount = 1
    private var downloadCount = 1

    fun getClickCount() = clickCount
    fun setClickCount(count: Int) {
        clickCount = count
    }
    fun adShowCount() = adShowCount
    fun setAdShowCount(count: Int) {
        adShowCount = count
    }
    fun getDownloadCount() = downloadCount
    fun setDownloadCount(count: Int) {
        downloadCount = count
    }

    private var selectedPosition = 0
    private var videoPosition = 0

    fun getSelectedPosition() = selectedPosition
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }
    fun setVideoPosition(position: Int) {
        videoPosition = position
    }

    /**
     * These lists live as long as the process and are handed out by reference. A clear or add by
     * one screen changes the list for every screen.
     */
    private val videoList = ArrayList<VideoItem>()
    val wallpapers = ArrayList<ImageItem>()
    val contentItems = ArrayList<ContentItem>()
    private val appList = ArrayList<HashMap<String, String>>()

    fun getVideoList() = videoList
    fun appList() = appList

    /**
     * Null until requestQueue is first called.
     */
    private var requestQueue: RequestQueue? = null

    /** The one queue that every API request goes through, made on first use. */
    fun requestQueue(context: Context) =
        requestQueue ?: Volley.newRequestQueue(context.applicationContext).also { requestQueue = it }

    /**
     * activeNetworkInfo is deprecated, and this keeps the build quiet about it.
     */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null, which counts as offline. A network that exists but is not
        // connected also counts as offline.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
