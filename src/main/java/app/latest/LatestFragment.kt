/*
 * Shows a two-column grid of videos fetched page by page into the list shared through AppSettings,
 * with an ad placeholder entry after every six videos, and opens DetailActivity for a tapped
 * entry, sometimes after an interstitial ad. onResume either rebinds the shared list or calls
 * loadFirstPage, and scrolling to the end calls loadNextPage; both parse the JSON "data" array the
 * same way. pageNumber, itemsSinceAd and canLoadMore carry the paging state between these calls.
 * Ad SDKs start in onCreateView: a failed AdMob load leads to Unity Ads, a Unity error leads to a
 * MoPub load, and onItemClicked picks whichever network is ready.
 */
package app.latest

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.QuoteFragmentAdapter
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.calvolia.samrajya.armystatus.R
import com.calvolia.samrajya.armystatus.activity.DetailActivity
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

class LatestFragment : Fragment() {

    /**
     * Snapshot of the grid taken on each downward scroll, used only for the end-of-list check in
     * the scroll listener.
     */
    private var firstVisibleItem: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Position in the shared list of the last tapped entry; openDetailActivity reads it, including
     * later from the MoPub dismissal callback.
     */
    private var selectedIndex: Int = 0
    var adapter: QuoteFragmentAdapter? = null
    private var facebookAd: com.facebook.ads.InterstitialAd? = null
    var admobInterstitial: InterstitialAd? = null
    private var mopubInterstitial: MoPubInterstitial? = null
    private var activity: Activity? = null

    /**
     * Videos added since the last ad entry, 0 to 5 between responses; it carries over from one
     * page to the next and is saved in the instance state.
     */
    var itemsSinceAd = 0
    /**
     * Page asked for by the next request, starting at 1; it goes up by one only after a response's
     * array has been parsed.
     */
    var pageNumber = 1
    var canLoadMore = true

    /**
     * POST request for the first page; its response builds a new adapter.
     */
    class InitialPageRequest(
        url: String,
        params: HashMap<String, String>,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) : ApiRequest(Request.Method.POST, url, params, listener, errorListener)

    /**
     * POST request for later pages, sent with the same parameters as the first page.
     */
    internal class NextPageRequest(
        url: String,
        params: HashMap<String, String>,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) : ApiRequest(Request.Method.POST, url, params, listener, errorListener)

    /**
     * With ads added after every sixth video into a list that starts empty, ad entries land at
     * positions 6, 13, 20 and so on, which are the positions this lookup widens: for i = 13, (13 +
     * 1) % 7 == 0 gives span 2.
     */
    private class FeaturedSpanLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(i: Int): Int {
            return if ((i + 1) % 7 == 0) 2 else 1
        }
    }

    var recyclerView: RecyclerView? = null
    private var retryText: TextView? = null
    private var connectionLayout: RelativeLayout? = null
    private var context: Context? = null
    var progressDialog: ProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_latest, container, false)
        context = getActivity()
        activity = getActivity()
        // A fragment made anew over the shared list goes on from the page the list has reached.
        if (savedInstanceState != null && AppSettings.getVideoList().size > 1) {
            pageNumber = savedInstanceState.getInt("pageNumber")
            itemsSinceAd = savedInstanceState.getInt("itemsSinceAd")
        }
        // onResume runs after this and scrolls the reused list to this position, so a new view
        // starts at the top until an entry is opened.
        AppSettings.setSelectedPosition(0)

        connectionLayout = rootView.findViewById(R.id.layoutConnection)
        recyclerView = rootView.findViewById(R.id.listLatest)
        retryText = rootView.findViewById(R.id.txtRetry)

        // Every seventh cell spans both columns of the grid
        val gridLayoutManager = GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false)
        gridLayoutManager.setSpanSizeLookup(FeaturedSpanLookup())

        recyclerView?.let {
            it.layoutManager = gridLayoutManager
            it.itemAnimator = DefaultItemAnimator()

            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                @Override
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Only downward scrolls can reach the end of the list, so upward ones skip the
                    // check.
                    if (dy > 0) {
                        // Example: with 20 items, the first visible at 14 and 6 laid out, 6 + 14
                        // >= 20 starts the next page.
                        visibleItemCount = gridLayoutManager.childCount
                        totalItemCount = gridLayoutManager.itemCount
                        firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition()

                        if (canLoadMore) {
                            // Loads the next page once the last laid-out item reaches the end of
                            // the list. Clearing canLoadMore before the request stops further
                            // scroll events from sending duplicate page requests. A parsed page or
                            // a failed request sets it back to true, so the next scroll asks again.
                            if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                                canLoadMore = false
                                loadNextPage()
                            }
                        }
                    }
                }
            })
        }

        // Not cancelable, so the user waits until a success, parse error or failure handler
        // dismisses it.
        progressDialog = ProgressDialog(context)
        progressDialog?.setMessage(getResources().getString(R.string.loading_data))
        progressDialog?.setCancelable(false)

        // Retries through loadFirstPage, which builds a new adapter for the shared list.
        retryText?.setOnClickListener { loadFirstPage() }

        // MoPub starts here and its init listener loads the MoPub interstitial; the AdMob load
        // runs in parallel.
        initAdSdks()
        loadAdmobInterstitial()

        return rootView
    }

    /**
     * Without a network only the connection layout is shown and nothing is sent; otherwise the
     * dialog is shown and the page is requested.
     */
    private fun loadFirstPage() {
        if (AppSettings.isNetworkAvailable(context!!)) {
            connectionLayout?.visibility = View.GONE
            progressDialog?.show()
            val url = AppSettings.getBaseUrl() + AppSettings.apiPath

            val params = HashMap<String, String>()
            params["category_name"] = AppSettings.categoryName
            params["secure_token_key"] = AppSettings.secureTokenKey
            params["pagination"] = "yes"
            // Uses the current pageNumber, so a retry asks again for the page that has not been
            // parsed yet.
            params["page_no"] = pageNumber.toString()

            val successListener = Response.Listener<JSONObject> { response -> onFirstPageLoaded(response) }

            val failureListener = Response.ErrorListener { error -> onFirstPageFailed(error) }

            val request = InitialPageRequest(url, params, successListener, failureListener)
            // Volley is told not to cache the response, so each page is fetched from the server.
            request.setShouldCache(false)
            AppSettings.requestQueue(context!!).add(request)
        } else {
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Example: with itemsSinceAd at 0 and 10 videos, an ad entry follows the sixth video and the
     * counter ends at 4, so the next page gets its ad after its second video.
     */
    private fun onFirstPageLoaded(response: JSONObject) {
        try {
            val quoteArray = response.getJSONArray("data")
            for (i in 0 until quoteArray.length()) {
                val obj = quoteArray.getJSONObject(i)
                val item = VideoItem()
                item.setVideoId(obj.getString("video_id"))
                item.setDisplayName(obj.getString("video_disp_name"))
                item.setThumbnail(obj.getString("video_thumbnail"))
                item.setVideoName(obj.getString("video_name"))
                item.setUserView(obj.getString("user_view"))
                item.setDownload(obj.getString("user_download"))
                item.setViewType(1)
                AppSettings.getVideoList().add(item)
                itemsSinceAd++
                if (itemsSinceAd == 6) {
                    val adItem = VideoItem()
                    adItem.setViewType(2)
                    AppSettings.getVideoList().add(adItem)
                    itemsSinceAd = 0
                }
            }

            // The adapter holds the shared list itself, so later pages only need a change
            // notification.
            adapter = QuoteFragmentAdapter(context!!, AppSettings.getVideoList(), this)
            recyclerView?.adapter = adapter
            // Advanced only after the whole array parsed; a JSONException skips this, so the same
            // page number is sent next time.
            pageNumber++
            canLoadMore = true
            progressDialog?.dismiss()
        } catch (e: JSONException) {
            progressDialog?.dismiss()
        }

    }

    /**
     * Shows the connection layout whatever the Volley error was, including server errors.
     */
    private fun onFirstPageFailed(error: VolleyError) {
        progressDialog?.dismiss()
        // The retry text in this layout asks for the page again.
        connectionLayout?.visibility = View.VISIBLE
    }

    /**
     * Same request as loadFirstPage but for a later page; its success handler appends to the list
     * the adapter already shows.
     */
    private fun loadNextPage() {
        if (AppSettings.isNetworkAvailable(context!!)) {
            connectionLayout?.visibility = View.GONE
            progressDialog?.show()
            val url = AppSettings.getBaseUrl() + AppSettings.apiPath

            val params = HashMap<String, String>()
            params["category_name"] = AppSettings.categoryName
            params["secure_token_key"] = AppSettings.secureTokenKey
            params["pagination"] = "yes"
            params["page_no"] = pageNumber.toString()

            val successListener = Response.Listener<JSONObject> { response -> onNextPageLoaded(response) }

            val failureListener = Response.ErrorListener { error -> onNextPageFailed(error) }

            val request = NextPageRequest(url, params, successListener, failureListener)
            request.setShouldCache(false)
            AppSettings.requestQueue(context!!).add(request)
        } else {
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Parses exactly as onFirstPageLoaded, including the ad entry after every sixth video, but
     * keeps the existing adapter.
     */
    private fun onNextPageLoaded(response: JSONObject) {
        try {
            val quoteArray = response.getJSONArray("data")
            for (i in 0 until quoteArray.length()) {
                val obj = quoteArray.getJSONObject(i)
                val item = VideoItem()
                item.setVideoId(obj.getString("video_id"))
                item.setDisplayName(obj.getString("video_disp_name"))
                item.setThumbnail(obj.getString("video_thumbnail"))
                item.setVideoName(obj.getString("video_name"))
                item.setUserView(obj.getString("user_view"))
                item.setDownload(obj.getString("user_download"))
                item.setViewType(1)
                AppSettings.getVideoList().add(item)
                itemsSinceAd++
                if (itemsSinceAd == 6) {
                    val adItem = VideoItem()
                    adItem.setViewType(2)
                    AppSettings.getVideoList().add(adItem)
                    itemsSinceAd = 0
                }
            }

            // The adapter wraps the shared list, so notifying it is enough to show the appended
            // entries.
            adapter?.notifyDataSetChanged()
            pageNumber++
            canLoadMore = true
            progressDialog?.dismiss()
        } catch (e: JSONException) {
            progressDialog?.dismiss()
        }

    }

    private fun onNextPageFailed(error: VolleyError) {
        progressDialog?.dismiss()
        // Lets the next downward scroll to the end try the same page again, since pageNumber was
        // not advanced.
        canLoadMore = true
    }

    /**
     * Called by MoPub once its SDK is ready, which is when the first MoPub interstitial is loaded.
     */
    private fun createSdkInitListener(): SdkInitializationListener {
        return SdkInitializationListener { loadMoPubInterstitial() }
    }

    /**
     * Replaces any earlier MoPub interstitial with a new one and starts loading it; onItemClicked
     * shows it only when it reports ready.
     */
    private fun loadMoPubInterstitial() {
        mopubInterstitial = MoPubInterstitial(requireActivity(), AppSettings.getMopubInterstitialId())
        mopubInterstitial?.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
            }

            override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {
            }

            override fun onInterstitialShown(interstitial: MoPubInterstitial) {

            }

            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
            }

            // A MoPub ad is shown without opening the detail first, so the detail opens here, and
            // a fresh ad is loaded for a later click.
            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                openDetailActivity()
                loadMoPubInterstitial()
            }
        })
        mopubInterstitial?.load()
    }

    /**
     * Sends the fields of the entry at selectedIndex to DetailActivity and stores the index so
     * onResume can scroll back to it.
     */
    private fun openDetailActivity() {
        AppSettings.setSelectedPosition(selectedIndex)
        val intent = Intent(context, DetailActivity::class.java)
        // selectedIndex comes from onItemClicked, so it must point at an entry that is still in
        // the shared list.
        intent.putExtra("VideoLink", AppSettings.getVideoList().get(selectedIndex).getVideoName())
        intent.putExtra("VideoName", AppSettings.getVideoList().get(selectedIndex).getDisplayName())
        intent.putExtra("view", AppSettings.getVideoList().get(selectedIndex).getUserView())
        intent.putExtra("download", AppSettings.getVideoList().get(selectedIndex).getDownload())
        intent.putExtra("videoId", AppSettings.getVideoList().get(selectedIndex).getVideoId())
        context?.startActivity(intent)
    }

    /**
     * A shared list with more than one entry is reused and the grid scrolls to the last opened
     * entry; otherwise the first page is requested.
     */
    @Override
    override fun onResume() {
        super.onResume()
        if (AppSettings.getVideoList().size > 1) {
            recyclerView?.let {
                // Kept in adapter too, so the pages loaded next are shown through it.
                adapter = QuoteFragmentAdapter(context!!, AppSettings.getVideoList(), this)
                it.adapter = adapter
                it.layoutManager?.scrollToPosition(AppSettings.getSelectedPosition())
            }
        } else {
            loadFirstPage()
        }
    }

    /**
     * Read back in onCreateView only when the shared list already holds more than one entry.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("pageNumber", pageNumber)
        outState.putInt("itemsSinceAd", itemsSinceAd)
    }

    /**
     * The MoPub init listener chains into loadMoPubInterstitial; Unity Ads is started with the
     * configured game id and test flag.
     */
    fun initAdSdks() {
        val sdkConfiguration = SdkConfiguration.Builder(AppSettings.MOPUB_BANNER_ID).build()
        MoPub.initializeSdk(context!!, sdkConfiguration, createSdkInitListener())
        UnityAds.initialize(context, AppSettings.getUnityGameId(), AppSettings.isUnityTestMode())
    }

    /**
     * Loading is asynchronous: admobInterstitial is set only when onAdLoaded fires, and a failed
     * load clears it and moves on to Unity Ads.
     */
    fun loadAdmobInterstitial() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(context, AppSettings.admobInterstitialId, adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    admobInterstitial = null
                    loadUnityAds()
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    admobInterstitial = interstitialAd
                }
            })

        admobInterstitial?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {

            }

            override fun onAdShowedFullScreenContent() {
                // Cleared once shown so the same ad is not shown twice; onItemClicked falls back
                // to other networks until a new load completes.
                admobInterstitial = null
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {

            }
        })
    }

    /**
     * Registers a listener whose error callback falls back to a MoPub load, then starts Unity Ads
     * with the same settings as initAdSdks.
     */
    fun loadUnityAds() {
        UnityAds.addListener(object : IUnityAdsListener {
            override fun onUnityAdsReady(placementId: String) {}

            override fun onUnityAdsStart(placementId: String) {}

            override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {}

            override fun onUnityAdsError(error: UnityAds.UnityAdsError, message: String) {

                loadMoPubInterstitial()

            }
        })
        UnityAds.initialize(
            context,
            AppSettings.getUnityGameId(),
            AppSettings.isUnityTestMode()
        )

    }

    @Override
    override fun onDestroy() {
        // Releases the Facebook interstitial if one is held before the fragment is destroyed.
        facebookAd?.destroy()
        super.onDestroy()
    }


    /**
     * The click count alternates: from 1 a click raises it to 2 and just opens the detail; from 2
     * it resets to 1 and tries an ad first, so every second click tries an ad.
     */
    fun onItemClicked(position: Int) {
        selectedIndex = position
        if (AppSettings.getClickCount() == 2) {
            AppSettings.setClickCount(1)
            // Networks are tried in order AdMob, Unity, MoPub; for AdMob and Unity the detail is
            // started first and the ad is shown over it.
            if (admobInterstitial != null) {
                openDetailActivity()
                admobInterstitial?.show(activity)
            } else {
                if (UnityAds.isReady(AppSettings.getUnityPlacementId())) {
                    openDetailActivity()
                    UnityAds.show(activity, AppSettings.getUnityPlacementId())
                } else {
                    if (mopubInterstitial?.isReady() == true) {
                        // Detail is opened from the MoPub dismissal callback instead of here.
                        mopubInterstitial!!.show()
                    } else {
                        openDetailActivity()
                    }
                }
            }
            // Requests a new AdMob ad after each ad-eligible click, whichever network was used.
            loadAdmobInterstitial()
        } else {
            AppSettings.setClickCount(AppSettings.getClickCount() + 1)
            openDetailActivity()
        }
    }
}
