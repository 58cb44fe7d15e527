/*
 * Lists the files in the app's download folder as a two-column grid, with an ad placeholder after
 * every six files, and opens a tapped file in VideoViewActivity, sometimes behind an interstitial.
 * onCreateView wires the grid and starts ad setup. onResume rebuilds the list through
 * loadLocalMedia each time the fragment resumes. Interstitials are tried in order AdMob, Unity,
 * then MoPub. MoPub is loaded only after its SDK reports initialization, and it is reloaded after
 * each dismissal. The click counter that decides when to try an ad is kept in AppSettings, not in
 * the fragment.
 */
package app.latest

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.NonNull
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.QuotesAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.calvolia.samrajya.armystatus.R
import com.calvolia.samrajya.armystatus.activity.VideoViewActivity
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import com.calvolia.samrajya.armystatus.utilsfile.WallpaperInfo
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import java.io.File

class DownloadFragment : Fragment() {
    private var activity: Activity? = null
    private val mediaItems: ArrayList<WallpaperInfo> = ArrayList()
    /**
     * Counts files added since the last ad placeholder and wraps back to 0 at 6.
     */
    private var itemCount = 0
    /**
     * Set before any ad is shown, so an openVideo deferred to the MoPub dismissal still opens the
     * clicked item.
     */
    private var selectedIndex = 0
    private var downloadList: RecyclerView? = null
    private var connectionLayout: RelativeLayout? = null
    private var context: Context? = null
    /**
     * Null when no AdMob ad is loaded or once the loaded one has been shown.
     */
    private var interstitialAd: InterstitialAd? = null
    private var mopubInterstitial: MoPubInterstitial? = null
    @SuppressLint("SdCardPath")
    private fun loadLocalMedia() {
        var path: String = Environment.getExternalStorageDirectory().path  + "/Download/" + AppSettings.getFolderName()
        val directory = File(path)
        // list() gives null when the folder is missing or unreadable; media.size then throws
        // inside the try, and the catch shows connectionLayout, as an empty folder does.
        val media = directory.list()
        try{
            if(media.size == 0)
                connectionLayout!!.visibility = View.VISIBLE
            else{
                connectionLayout!!.visibility = View.GONE
                for (fileName in media) {
                    val wallpaperInfo = WallpaperInfo()
                    wallpaperInfo.name = fileName
                    wallpaperInfo.category = "1"
                    wallpaperInfo.thumbUrl = ""
                    wallpaperInfo.url =
                        directory.path + "/" + fileName
                    wallpaperInfo.id = "1"
                    // Type 1 marks a real file; url holds the full path that openVideo passes on.
                    wallpaperInfo.type = 1
                    mediaItems.add(wallpaperInfo)

                    // After every six files an ad placeholder is inserted
                    if (++itemCount == 6) {
                        // With 13 files the list holds files at 0–5, an ad at 6, files at 7–12, an
                        // ad at 13 and the last file at 14, and SpanLookup widens exactly cells 6
                        // and 13.
                        val adItem = WallpaperInfo()
                        adItem.type = 2
                        mediaItems.add(adItem)
                        itemCount = 0
                    }
                }

                // A new adapter is set on every load instead of notifying the previous one.
                val mediaAdapter = QuotesAdapter(
                    requireActivity(),
                    mediaItems,
                    this@DownloadFragment
                )
                downloadList!!.adapter = mediaAdapter
            }
        }catch (e: Exception){
            connectionLayout!!.visibility = View.VISIBLE
        }
    }
    fun initAds(){
        //Mopub
        val sdkConfigBuilder = SdkConfiguration.Builder(AppSettings.MOPUB_BANNER_ID)
        // context!! requires onCreateView to have assigned context before this runs.
        MoPub.initializeSdk(context!!, sdkConfigBuilder.build(), mopubInitListener())

        //Unity
        UnityAds.initialize(context, AppSettings.getUnityGameId(), AppSettings.isUnityTestMode())
    }
    private fun mopubInitListener(): SdkInitializationListener {
        return SdkInitializationListener {
            // Fires once MoPub finishes initializing; no MoPub interstitial is loaded before that.
            onSdkInitialized(this)
        }
    }
    private fun loadMopubInterstitial(){
        mopubInterstitial = MoPubInterstitial(requireActivity(), AppSettings.getMopubInterstitialId())
        mopubInterstitial!!.interstitialAdListener = object :
            MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {}
            // A failed load leaves the interstitial not ready, so onVideoClicked falls through to
            // opening the video directly.
            override fun onInterstitialFailed(
                interstitial: MoPubInterstitial,
                errorCode: MoPubErrorCode
            ) {
            }

            override fun onInterstitialShown(interstitial: MoPubInterstitial) {}
            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {}
            // Reloads a fresh MoPub ad, then opens the video that onVideoClicked held back while
            // this ad was showing.
            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                onMopubAdDone(this@DownloadFragment)
                onAdFlowFinished(this@DownloadFragment)
            }

        }
        mopubInterstitial!!.load()
    }
    fun loadAdmobInterstitial(){
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(context,
            AppSettings.admobInterstitialId, adRequest, object : InterstitialAdLoadCallback() {
                // On failure the field is cleared and Unity is set up with its listener, so the
                // next ad click can try Unity.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    interstitialAd = null
                    initUnityAds()
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    setInterstitialAd(interstitialAd)
                }
            })

        // The load above returns before its callback fires, so this attaches to whatever ad the
        // field held at that moment.
        interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {}
            override fun onAdShowedFullScreenContent() {
                // Clearing the field after showing keeps onVideoClicked from reusing an ad that
                // was already shown.
                setInterstitialAd(null)
            }

            override fun onAdFailedToShowFullScreenContent(@NonNull adError: AdError) {}
        })
    }
    fun initUnityAds() {
        UnityAds.addListener(object : IUnityAdsListener {
            override fun onUnityAdsReady(s: String?) {}
            override fun onUnityAdsStart(s: String?) {}
            override fun onUnityAdsFinish(s: String?, finishState: UnityAds.FinishState?) {

            }

            // A Unity error triggers a MoPub reload, so a MoPub ad can stand in on the next ad
            // click.
            override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError?, s: String?) {
                onMopubAdDone(this@DownloadFragment)
            }
        })
        UnityAds.initialize(context, AppSettings.getUnityGameId(), AppSettings.isUnityTestMode())
    }
    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // loadLocalMedia only appends, so the old entries are cleared first to avoid duplicates.
        mediaItems.clear()
        // The ad slots of the new list count from its first file.
        itemCount = 0
        loadLocalMedia()
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_download, container, false)
        context = this.getActivity()
        activity = this.getActivity()
        downloadList = view.findViewById(R.id.listDownload)
        connectionLayout = view.findViewById(R.id.layoutConnection)
        // Two columns, scrolling vertically, not reversed.
        val gridLayoutManager = GridLayoutManager(
            requireContext(),
            2,
            RecyclerView.VERTICAL,
            false
        )
        gridLayoutManager.setSpanSizeLookup(SpanLookup())
        downloadList?.setLayoutManager(gridLayoutManager)
        downloadList!!.setItemAnimator(DefaultItemAnimator())
        // Ad SDK setup runs first, then the first AdMob interstitial load is started.
        initAds()
        loadAdmobInterstitial()
        return view
    }
    override fun onDestroy() {
        super.onDestroy()

    }
    /**
     * Used from the AdMob callbacks so the field can be set from inside the anonymous objects.
     */
    fun setInterstitialAd(interstitialAd: InterstitialAd?) {
        this.interstitialAd = interstitialAd
    }
    // Every seventh cell holds an ad and spans both columns
    class SpanLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Position 6 gives (6+1)%7 = 0, a two-column cell matching the ad inserted after six
            // files; position 5 gives 6%7 = 6, a single cell.
            return if ((position + 1) % 7 == 0) {
                2
            } else {
                1
            }
        }
    }

    // Every second click tries to show an interstitial before the video opens
    fun onVideoClicked(position: Int) {
        selectedIndex = position
        // If the count is 1, a click raises it to 2 and opens the video at once; the next click
        // sees 2, resets it to 1 and tries an ad.
        if (AppSettings.adClickCount == 2) {
            AppSettings.adClickCount = 1
            if (interstitialAd != null) {
                // For AdMob and Unity the video is started before the ad is shown; for MoPub the
                // video waits for the dismissal callback.
                openVideo()
                interstitialAd?.show(activity)
            } else if (UnityAds.isReady(AppSettings.getUnityPlacementId())) {
                openVideo()
                UnityAds.show(activity, AppSettings.getUnityPlacementId())
            } else {
                if (mopubInterstitial?.isReady == true) {
                    mopubInterstitial!!.show()
                } else {
                    openVideo()
                }
            }
            // A new AdMob load starts after every ad attempt, even when no network had an ad
            // ready.
            loadAdmobInterstitial()
        } else {
            AppSettings.adClickCount = AppSettings.adClickCount + 1
            openVideo()
        }
    }


    private fun openVideo() {
        // The selected position is also stored in AppSettings alongside the extras below.
        AppSettings.setVideoPosition(selectedIndex)
        val intent = Intent(context, VideoViewActivity::class.java)
        // The path and name go under the keys "url" and "name".
        intent.putExtra("url", mediaItems[selectedIndex].url)
        intent.putExtra("name", mediaItems[selectedIndex].name)
        context?.startActivity(intent)
    }
    companion object {

        /**
         * These helpers take the fragment explicitly, so the listener objects can call back into
         * it.
         */
        private fun onSdkInitialized(downloadFragment: DownloadFragment) {
            downloadFragment.loadMopubInterstitial()
        }

        fun onAdFlowFinished(downloadFragment: DownloadFragment) {
            downloadFragment.openVideo()
        }

        fun onMopubAdDone(downloadFragment: DownloadFragment) {
            downloadFragment.loadMopubInterstitial()
        }
    }


}
