/*
 * Shows a two-column grid of videos fetched page by page over POST, with an ad placeholder row
 * after every six videos, and opens a detail screen when an item is tapped, sometimes behind an
 * interstitial ad. onResume either reuses videoList or calls loadVideos, whose handler builds the
 * adapter over that list. After that, the scroll listener calls loadMoreVideos when the end is
 * reached, and its handler appends to the same list and notifies the adapter. pageNumber,
 * canLoadMore and itemsSinceAd are shared by both load paths. For ads, onCreateView starts MoPub,
 * Unity and an AdMob load; showInterstitialThenDetail tries AdMob, then Unity, then MoPub, and
 * every path ends in openDetail reading selectedIndex.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DefaultItemAnimator

import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.calvolia.samrajya.armystatus.R
import com.calvolia.samrajya.armystatus.activity.DetailActivity
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import com.calvolia.samrajya.armystatus.utilsfile.VideoItem
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds

import com.android.volley.Response
import com.android.volley.VolleyError
import app.adapters.QuoteFragmentAdapter

import org.json.JSONException
import org.json.JSONObject

class PopularFragment : Fragment() {
    var popularList: RecyclerView? = null
    private var context: Context? = null
    var progressDialog: ProgressDialog? = null
    private var connectionLayout: RelativeLayout? = null
    private var retryText: TextView? = null
    /**
     * Counts videos added since the last ad row. It is never reset between pages, so the spacing
     * carries on across page boundaries: after a page leaves it at 4, the next page puts its ad
     * row after its second video.
     */
    var itemsSinceAd = 0
    /**
     * Index into videoList read by openDetail. It is set before any ad shows, so ad callbacks that
     * open the detail screen later use the tapped item.
     */
    private var selectedIndex = 0
    private var firstVisibleItem = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    /**
     * Sent as page_no. Both success handlers increment it after parsing; errors leave it
     * unchanged, so the same page is asked for again.
     */
    var pageNumber = 1
    /**
     * Gate for the scroll listener. It is cleared before each paged fetch and set again by the
     * success handlers and onMoreVideosError.
     */
    var canLoadMore = true
    // This tab's videos, kept apart from the Latest tab's list.
    private val videoList = ArrayList<VideoItem>()
    var adapter: QuoteFragmentAdapter? = null
    /**
     * Holds a loaded AdMob ad, or null when none has loaded, a load failed or the ad has been
     * shown.
     */
    var admobInterstitial: InterstitialAd? = null
    /**
     * Set only by loadInterstitial, which runs after MoPub initialization or after a Unity error.
     */
    private var mopubInterstitial: MoPubInterstitial? = null
    private var activity: Activity? = null
    /**
     * Fetches the next page into this tab's list; the scroll listener clears canLoadMore first so
     * only one fetch runs at a time.
     */
    private fun loadMoreVideos() {
        // context is assigned in onCreateView, so this call and the other context!! uses need
        // onCreateView to have run first.
        if (AppSettings.isNetworkAvailable(context!!)) {
            connectionLayout?.visibility = View.GONE
            progressDialog?.show()
            val url = AppSettings.getBaseUrl() + AppSettings.apiPath
            val params = HashMap<String, String>()
            params["category_name"] = AppSettings.categoryName
            params["most_download"] = "1"
            params["secure_token_key"] = AppSettings.secureTokenKey
            params["pagination"] = "yes"
            params["page_no"] = pageNumber.toString()
            val listener = Response.Listener<JSONObject> { response -> onMoreVideosLoaded(response) }
            val errorListener = Response.ErrorListener { error -> onMoreVideosError(error) }
            val moreVideosRequest = PagedVideosRequest(url, params, listener, errorListener)
            // Volley neither stores nor serves this response from its cache, so each page comes
            // from the network.
            moreVideosRequest.setShouldCache(false)
            AppSettings.requestQueue(context!!).add(moreVideosRequest)
        } else {
            // canLoadMore, cleared by the scroll listener, stays false on this path; only the load
            // handlers set it back to true.
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Appends to videoList and only notifies the existing adapter, so item positions
     * already on screen stay valid.
     */
    private fun onMoreVideosLoaded(response: JSONObject) {
        try {
            // A missing "data" array or any missing key below throws JSONException. Items appended
            // before the throw stay in videoList, but the notify and counter updates are skipped.
            val videos = response.getJSONArray("data")
            val videoCount = videos.length()
            if (videoCount > 0) {
                for (i in 0 until videoCount) {
                    val video = videos.getJSONObject(i)
                    val videoItem = VideoItem()
                    videoItem.videoId = video.getString("video_id")
                    videoItem.displayName = video.getString("video_disp_name")
                    videoItem.thumbnail = video.getString("video_thumbnail")
                    videoItem.videoName = video.getString("video_name")
                    videoItem.userView = video.getString("user_view")
                    videoItem.download = video.getString("user_download")
                    // viewType 1 marks a video row; 2 marks the empty ad placeholder.
                    videoItem.viewType = 1
                    videoList.add(videoItem)
                    itemsSinceAd++
                    // an ad row (type 2) follows every six videos
                    if (itemsSinceAd == 6) {
                        val videoAdItem = VideoItem()
                        videoAdItem.viewType = 2
                        videoList.add(videoAdItem)
                        itemsSinceAd = 0
                    }
                }
            }
            // An empty page still reaches this point, so pageNumber advances past it.
            adapter?.notifyDataSetChanged()
            pageNumber++
            canLoadMore = true
            progressDialog?.dismiss()
        } catch (e: JSONException) {
            // The exception path leaves canLoadMore false, so scrolling no longer requests pages.
            progressDialog?.dismiss()
        }
    }

    /**
     * canLoadMore is set again, so after a failed page the next scroll asks for it once more.
     */
    private fun onMoreVideosError(error: VolleyError) {
        progressDialog?.dismiss()
        canLoadMore = true
    }

    /**
     * Initial load, used when this tab's list has at most one entry and from the retry text; it
     * sends the same parameters as the paged request.
     */
    private fun loadVideos() {
        if (AppSettings.isNetworkAvailable(context!!)) {
            connectionLayout?.visibility = View.GONE
            progressDialog?.show()
            val url = AppSettings.getBaseUrl() + AppSettings.apiPath
            val params = HashMap<String, String>()
            params["category_name"] = AppSettings.categoryName
            params["most_download"] = "1"
            params["secure_token_key"] = AppSettings.secureTokenKey
            params["pagination"] = "yes"
            params["page_no"] = pageNumber.toString()
            val listener = Response.Listener<JSONObject> { response -> onVideosLoaded(response) }
            val errorListener = Response.ErrorListener { error -> onVideosError(error) }
            // Built exactly like the paged request; only the handlers differ.
            val videosRequest = InitialVideosRequest(url, params, listener, errorListener)
            videosRequest.setShouldCache(false)
            AppSettings.requestQueue(context!!).add(videosRequest)
        } else {
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    private fun onVideosLoaded(response: JSONObject) {
        try {
            val videos = response.getJSONArray("data")
            val videoCount = videos.length()
            if (videoCount > 0) {
                for (i in 0 until videoCount) {
                    val video = videos.getJSONObject(i)
                    val videoItem = VideoItem()
                    videoItem.videoId = video.getString("video_id")
                    videoItem.displayName = video.getString("video_disp_name")
                    videoItem.thumbnail = video.getString("video_thumbnail")
                    videoItem.videoName = video.getString("video_name")
                    videoItem.userView = video.getString("user_view")
                    videoItem.download = video.getString("user_download")
                    videoItem.viewType = 1
                    videoList.add(videoItem)
                    itemsSinceAd++
                    // an ad row (type 2) follows every six videos
                    if (itemsSinceAd == 6) {
                        val videoAdItem = VideoItem()
                        videoAdItem.viewType = 2
                        videoList.add(videoAdItem)
                        itemsSinceAd = 0
                    }
                }
            }
            // A new adapter is built over the same videoList each time this handler runs,
            // replacing any earlier one.
            adapter = QuoteFragmentAdapter(context!!, videoList, this)
            if (popularList != null) {
                popularList!!.adapter = adapter
            }
            pageNumber++
            canLoadMore = true
            progressDialog?.dismiss()
        } catch (e: JSONException) {
            progressDialog?.dismiss()
        }
    }

    /**
     * canLoadMore is left as it was, so paging state is unchanged by a failed first load.
     */
    private fun onVideosError(error: VolleyError) {
        progressDialog?.dismiss()
        // The retry text in this layout asks for the page again.
        connectionLayout?.visibility = View.VISIBLE
    }

    /**
     * Wraps onSdkInitialized so MoPub calls it once initialization completes; it is passed to
     * initializeSdk in initAds.
     */
    private fun createSdkInitListener(): SdkInitializationListener {
        return SdkInitializationListener { onSdkInitialized() }
    }

    private fun onSdkInitialized() {
        loadInterstitial()
    }

    /**
     * A new MoPubInterstitial is created on each call. Dismissing it opens the detail screen and
     * loads a replacement, so one can be ready for the next ad tap.
     */
    private fun loadInterstitial() {
        mopubInterstitial = MoPubInterstitial(requireActivity(), AppSettings.getMopubInterstitialId())
        mopubInterstitial!!.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {}
            override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {}
            override fun onInterstitialShown(interstitial: MoPubInterstitial) {}
            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {}
            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                openDetail()
                loadInterstitial()
            }
        })
        mopubInterstitial!!.load()
    }

    /**
     * Starts MoPub, whose completion triggers loadInterstitial, and initializes Unity Ads.
     */
    fun initAds() {
        val sdkConfiguration = SdkConfiguration.Builder(AppSettings.MOPUB_BANNER_ID)
        MoPub.initializeSdk(context!!, sdkConfiguration.build(), createSdkInitListener())
        UnityAds.initialize(context, AppSettings.getUnityGameId(), AppSettings.isUnityTestMode())
    }

    /**
     * Called from onCreateView and after every ad attempt in showInterstitialThenDetail. A failed
     * load falls through to loadUnityAds.
     */
    fun loadAdMobInterstitial() {
        val adRequest: AdRequest =
            AdRequest.Builder()
                .build()
        InterstitialAd.load(
            context,
            AppSettings.admobInterstitialId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    admobInterstitial = null
                    loadUnityAds()
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    admobInterstitial = interstitialAd
                }
            }
        )
        // This runs right after load is started, before either callback, so it acts on whatever ad
        // the field held before this call.
        if (admobInterstitial != null) {
            admobInterstitial!!
                .setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdShowedFullScreenContent() {
                        // Clearing the field after showing keeps the next ad tap from reusing the
                        // same ad.
                        admobInterstitial = null
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError?) {}
                    override fun onAdDismissedFullScreenContent() {}
                })
        }
    }

    /**
     * Each call adds a further Unity listener; none is removed here. A finished ad opens the
     * detail screen, and an error moves on to loading a MoPub interstitial.
     */
    fun loadUnityAds() {
        UnityAds.addListener(object : IUnityAdsListener {
            override fun onUnityAdsStart(s: String) {}
            override fun onUnityAdsReady(s: String) {}
            override fun onUnityAdsFinish(s: String, finishState: UnityAds.FinishState) {
                openDetail()
            }

            override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, s: String) {
                loadInterstitial()
            }
        })
        UnityAds.initialize(
            context,
            AppSettings.getUnityGameId(),
            AppSettings.isUnityTestMode()
        )
    }

    /**
     * AppSettings' saved position is reset to 0 when the view is created. Returning from
     * DetailActivity runs only onResume, which scrolls back to the tapped item.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(R.layout.fragment_popular, container, false)
        context = getActivity()
        activity = getActivity()
        AppSettings.setSelectedPosition(0)
        connectionLayout = layout.findViewById<View>(R.id.layoutConnection) as RelativeLayout?
        popularList = layout.findViewById<View>(R.id.listPopular) as RecyclerView?
        retryText = layout.findViewById<View>(R.id.txtRetry) as TextView?
        val gridLayoutManager = GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false)
        // Positions where (i + 1) % 7 == 0 (6, 13, 20, …) span both columns. Because the list
        // grows strictly as six videos plus one ad row, these are exactly the ad rows.
        gridLayoutManager.setSpanSizeLookup(VideoSpanLookup())
        if (popularList != null) {
            popularList!!.setLayoutManager(gridLayoutManager)
        }
        if (popularList != null) {
            popularList!!.setItemAnimator(DefaultItemAnimator())
        }
        if (popularList != null) {
            popularList!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Only downward scrolls are checked.
                    if (dy > 0) {
                        visibleItemCount = gridLayoutManager.childCount
                        totalItemCount = gridLayoutManager.itemCount
                        firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition()
                        if (canLoadMore) {
                            // Example: with 14 items, the first visible at 10 and 4 visible, 4 +
                            // 10 >= 14 triggers the next page.
                            if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                                // Cleared before the request so scroll events during the fetch
                                // don't start a second one.
                                canLoadMore = false
                                loadMoreVideos()
                            }
                        }
                    }
                }
            })
        }
        progressDialog = ProgressDialog(context)
        progressDialog?.setMessage(getResources().getString(R.string.loading_data))
        // Non-cancelable, so the user waits until a handler dismisses it.
        progressDialog?.setCancelable(false)
        if (retryText != null) {
            retryText!!.setOnClickListener { v -> onRetryClick(v) }
        }
        initAds()
        loadAdMobInterstitial()
        return layout
    }

    private fun onRetryClick(view: View) {
        loadVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The adapter is given this fragment. Starting from 1, taps alternate: the first raises the
     * counter to 2 and opens the item directly; the second resets it to 1 and tries an ad.
     */
    fun showInterstitialThenDetail(index: Int) {
        selectedIndex = index
        // an interstitial is shown once the tap counter reaches 2
        if (AppSettings.adCounter == 2) {
            AppSettings.adCounter = 1
            // Ad networks are tried in order: AdMob, then Unity, then MoPub, and otherwise no ad.
            if (admobInterstitial != null) {
                openDetail()
                // The detail activity is started first and the ad is shown over it.
                admobInterstitial?.show(activity)
            } else {
                if (UnityAds.isReady(AppSettings.getUnityPlacementId())) {
                    openDetail()
                    UnityAds.show(
                        activity,
                        AppSettings.getUnityPlacementId()
                    )
                } else {
                    // mopubInterstitial is set only after MoPub finishes initializing; until then
                    // the detail screen opens without an ad.
                    if (mopubInterstitial?.isReady == true) {
                        // On this path the detail screen opens from onInterstitialDismissed, not
                        // here.
                        mopubInterstitial!!.show()
                    } else {
                        openDetail()
                    }
                }
            }
            // Runs after every ad attempt, whichever network was used.
            loadAdMobInterstitial()
        } else {
            AppSettings.adCounter++
            openDetail()
        }
    }

    /**
     * selectedIndex must lie within videoList. The index is also stored in AppSettings so onResume
     * can scroll back to it.
     */
    private fun openDetail() {
        AppSettings.setSelectedPosition(selectedIndex)
        val detailActivity = Intent(context, DetailActivity::class.java)
        detailActivity.putExtra("VideoLink", videoList[selectedIndex].videoName)
        detailActivity.putExtra("VideoName", videoList[selectedIndex].displayName)
        detailActivity.putExtra("view", videoList[selectedIndex].userView)
        detailActivity.putExtra("download", videoList[selectedIndex].download)
        detailActivity.putExtra("videoId", videoList[selectedIndex].videoId)
        // The intent is built before this check, but it is only started with a non-null context.
        if (context != null) {
            context!!.startActivity(detailActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        // If this tab's list already holds more than one entry, it is reused and the saved scroll
        // position is restored instead of fetching again.
        if (videoList.size > 1) {
            if (popularList != null) {
                // The adapter is rebuilt on every resume over the same list, so no fetch happens.
                adapter = QuoteFragmentAdapter(context!!, videoList, this)
                popularList!!.adapter = adapter
            }
            if (popularList != null) {
                val layoutManager = popularList!!.layoutManager
                if (layoutManager != null) {
                    // Uses the position stored by openDetail, or 0 after onCreateView reset it.
                    layoutManager.scrollToPosition(AppSettings.getSelectedPosition())
                }
            }
        } else {
            loadVideos()
        }
    }
}
