/*
 * Plays one video passed in through the launch intent and shows its name, view count and download
 * count. It also lets the user download the video, rate the app, open the privacy page or report
 * the video. Clicks on all seven wired views go through onClick, which dispatches on view id.
 * Banners and interstitials load through fallback chains in which a failing network hands over to
 * the next one. A download passes a storage permission check and a click counter that decides
 * whether an interstitial comes first, and a completion receiver then offers the saved file for
 * sharing. View, download and report events are posted to the server as Volley requests.
 */
package com.calvolia.samrajya.armystatus.activity

import android.Manifest
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.android.volley.Response
import com.devbrackets.android.exomedia.ui.widget.VideoView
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
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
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

import java.io.File
import java.util.HashMap

import org.json.JSONObject

/**
 * The activity is the click listener for its own views, so every wired view shares the single
 * onClick dispatcher below.
 */
class DetailActivity: AppCompatActivity(),
        View.OnClickListener{

    private val logTag: String = "DetailActivity"
    /**
     * Set to this activity in onCreate; later calls dereference it with !!, so they must run after
     * that assignment.
     */
    var appContext: Context? = null
    var progressDialog: ProgressDialog? = null
    private  var menuLayout: RelativeLayout? = null
    private  var upperLayout: RelativeLayout? = null
    private  var backButton: RelativeLayout? = null
    private  var menuButton: RelativeLayout? = null
    private  var rateButton: LinearLayout? = null
    private  var privacyButton: LinearLayout? = null
    private  var reportButton: LinearLayout? = null
    private  var videoView: VideoView? = null
    private  var nameText: TextView? = null
    private  var viewsText: TextView? = null
    private  var downloadsText: TextView? = null
    private  var downloadButton: ImageView? = null
    var reportPopup: PopupWindow? = null
    private  var adRequest: AdRequest? = null
    private  var videoName: String? = null
    var videoLink: String? = null
    private  var viewsCount: String? = null
    private  var downloadsCount: String? = null
    private  var videoId: String? = null
    private  var reportCategory: String = ""
    var interstitialAd: InterstitialAd? = null
    private  var adContainer: RelativeLayout? = null
    /**
     * False only between an onPause that stopped a playing video and the next onResume, which
     * restarts playback and sets it back to true.
     */
    private  var resumePlayback: Boolean = true
    private  var moPubBanner: MoPubView? = null
    private  var moPubInterstitial: MoPubInterstitial? = null
    private  var unityBanner: BannerView? = null
    private var downloadReceiver: BroadcastReceiver? = null
    private  var downloadManager: DownloadManager? = null
    /**
     * Starts at 0 and is set to 1 by the download click; the completion receiver shares the file
     * when it is 1 and otherwise only shows a toast.
     */
    var downloadMode: Int = 0
    /**
     * Name of the most recently started download; the completion receiver rebuilds the file path
     * from it, and each new download overwrites it.
     */
    var downloadedFileName: String? = null
    /**
     * The same array is used for the check in hasStoragePermissions and for the permission request
     * with code 111.
     */
    private  var storagePermissions: Array<String>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail)
        appContext = this@DetailActivity
        // Extras are read under these keys; a missing extra gives null, and videoId and videoLink
        // are later dereferenced with !!.
        videoName = intent.getStringExtra("VideoName")
        videoLink = intent.getStringExtra("VideoLink")
        downloadsCount = intent.getStringExtra("download")
        viewsCount = intent.getStringExtra("view")
        videoId = intent.getStringExtra("videoId")

        progressDialog = ProgressDialog(appContext)
        progressDialog!!.setMessage("Please Wait.");
        progressDialog?.setCancelable(false);
        storagePermissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE
        )
        adRequest = AdRequest.Builder().build()
        // Runs after appContext and videoId are assigned, since sendActionStatus reads both with
        // !!.
        sendActionStatus("view")
        nameText = findViewById(R.id.txtName) as TextView
        viewsText = findViewById(R.id.txtView) as TextView
        downloadsText = findViewById(R.id.txtDownloads) as TextView
        videoView = findViewById(R.id.VideoView) as VideoView
        menuLayout = findViewById(R.id.layoutMenu) as RelativeLayout
        upperLayout = findViewById(R.id.layoutUpper) as RelativeLayout
        backButton = findViewById(R.id.btnBack) as RelativeLayout
        menuButton = findViewById(R.id.btnMenu) as RelativeLayout
        adContainer = findViewById(R.id.layoutAdv) as RelativeLayout
        privacyButton= findViewById(R.id.btnPrivacy) as LinearLayout
        rateButton= findViewById(R.id.btnRateus) as LinearLayout
        reportButton= findViewById(R.id.btnReport) as LinearLayout
        downloadButton= findViewById(R.id.imgDownload) as ImageView
        downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        // Any parse or player failure is swallowed, leaving the player without a source instead of
        // stopping the activity.
        try {
            val videoUri: Uri = Uri.parse(videoLink)
            videoView?.setVideoURI(videoUri)

        }catch (ex: Exception){}

        // Playback starts automatically as soon as the source is prepared.
        videoView?.setOnPreparedListener {
            videoView?.start()
        }

        nameText?.setText(videoName)
        viewsText?.setText(viewsCount)
        downloadsText?.setText(downloadsCount)


        backButton?.setOnClickListener(this)
        menuButton?.setOnClickListener(this)
        downloadButton?.setOnClickListener(this)
        upperLayout?.setOnClickListener(this)
        privacyButton?.setOnClickListener(this)
        rateButton?.setOnClickListener(this)
        reportButton?.setOnClickListener(this)
        // SDK initialization comes first, then the AdMob banner and interstitial, whose failure
        // handlers fall back to Unity and MoPub; the receiver registered last is removed in
        // onDestroy.
        initAds()
        loadAdMobBanner()
        loadAdMobInterstitial()
        registerDownloadReceiver()
    }

    /**
     * Starts both SDKs; MoPub's completion listener loads the MoPub interstitial, so that ad is
     * requested whether or not AdMob fails.
     */
    fun initAds() {
        MoPub.initializeSdk(this, SdkConfiguration.Builder(AppSettings.MOPUB_BANNER_ID).build(), createMoPubInitListener())
        UnityAds.initialize(this, AppSettings.getUnityGameId(), AppSettings.isUnityTestMode())
    }

    private fun createMoPubInitListener(): SdkInitializationListener {
        return SdkInitializationListener { loadMoPubInterstitial() }
    }

    /**
     * Loading is asynchronous: interstitialAd stays null until onAdLoaded, and the download click
     * checks that field to pick which ad to show. A load failure clears the field and hands over
     * to Unity through initUnityAds.
     */
    fun loadAdMobInterstitial(){

        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, AppSettings.admobInterstitialId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(logTag, adError.message)
                interstitialAd = null
                initUnityAds()
            }

            override fun onAdLoaded(fullScreenContentAd: InterstitialAd) {
                Log.d(logTag, "Ad was loaded.")
                interstitialAd = fullScreenContentAd
            }
        })

        interstitialAd?.setFullScreenContentCallback(object: FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.d(logTag, "Ad was dismissed.")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                Log.d(logTag, "Ad failed to show.")
            }

            override fun onAdShowedFullScreenContent() {
                Log.d(logTag, "Ad showed fullscreen content.")
                // Cleared once shown, so a later third download does not try to show the same ad
                // again.
                interstitialAd = null
            }

        })

    }

    /**
     * Creates a new interstitial on each call and replaces any earlier one; it can be reached from
     * both the MoPub init listener and a Unity error. With this network the download waits for the
     * ad: the dismiss callback starts it, so the download click's MoPub branch does not call
     * startDownload itself.
     */
    private fun loadMoPubInterstitial() {
        moPubInterstitial = MoPubInterstitial(this, AppSettings.getMopubInterstitialId())
        moPubInterstitial?.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {}
            override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {}
            override fun onInterstitialShown(interstitial: MoPubInterstitial) {}
            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {}
            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                Toast.makeText(applicationContext, "Download Started.", Toast.LENGTH_LONG).show()
                startDownload(videoLink!!)
            }
        })
        moPubInterstitial?.load()
    }

    /**
     * Second step of the banner chain, reached when the AdMob banner fails. The container is
     * cleared first so only one banner is shown, and a Unity failure moves on to MoPub.
     */
    private fun loadUnityBanner() {
        adContainer?.removeAllViews()

        unityBanner = BannerView(this, AppSettings.UNITY_BANNER_ID, UnityBannerSize(320, 50))
        unityBanner?.setListener(object : BannerView.IListener {
            override fun onBannerLoaded(bannerView: BannerView) {}

            override fun onBannerFailedToLoad(bannerView: BannerView, bannerErrorInfo: BannerErrorInfo) {
                loadMoPubBanner()
            }

            override fun onBannerClick(bannerView: BannerView) {}

            override fun onBannerLeftApplication(bannerView: BannerView) {}
        })
        unityBanner?.load()
        adContainer?.addView(unityBanner)
    }

    /**
     * Last step of the banner chain; no listener is attached, so nothing follows a failure here.
     */
    private fun loadMoPubBanner() {
        adContainer?.removeAllViews()

        moPubBanner = MoPubView(this)
        moPubBanner?.setAdUnitId(AppSettings.MOPUB_BANNER_ID)
        moPubBanner?.loadAd()
        adContainer?.addView(moPubBanner)
    }

    /**
     * Registers a Unity listener whose error callback loads the MoPub interstitial, then
     * initializes Unity. The download click later asks Unity whether the placement is ready.
     */
    fun initUnityAds() {
        UnityAds.addListener(object : IUnityAdsListener {
            override fun onUnityAdsError(error: UnityAds.UnityAdsError, message: String) {
                loadMoPubInterstitial()
            }

            override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {}

            override fun onUnityAdsReady(placementId: String) {}

            override fun onUnityAdsStart(placementId: String) {}
        })
        UnityAds.initialize(this, AppSettings.getUnityGameId(), AppSettings.isUnityTestMode())
    }

    /**
     * First step of the banner chain. The view is added to the container before loading, and only
     * onAdFailedToLoad acts, by moving on to the Unity banner.
     */
    fun loadAdMobBanner() {
        adContainer?.removeAllViews()
        val adView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(AppSettings.admobBannerId())
        adContainer?.addView(adView)

        adView.setAdListener(object : AdListener() {
            override fun onAdClosed() {
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                loadUnityBanner()
            }

            override fun onAdLoaded() {
            }

            override fun onAdClicked() {
            }

            override fun onAdOpened() {
            }
        })

        val adRequest = AdRequest.Builder().build()


        adView.loadAd(adRequest)

    }

    /**
     * Closes the activity directly; the back button in the layout also goes through here.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                onBackPressed()
            }

            R.id.btnMenu -> {
                // Toggles the menu: opening it pauses the video and closing it resumes playback.
                if(menuLayout?.visibility == View.VISIBLE){
                    menuLayout?.visibility = View.GONE
                    videoView?.start()
                }else{
                    menuLayout?.visibility = View.VISIBLE
                    videoView?.pause()
                }
            }

            // Tapping the upper area closes the menu and starts the video, even when the menu was
            // already hidden.
            R.id.layoutUpper -> {
                menuLayout?.visibility = View.GONE
                videoView?.start()
            }

            R.id.imgDownload -> {
                // Set before the permission check, so any completion broadcast after this click
                // takes the sharing branch in the receiver.
                downloadMode = 1
                try {
                    if (hasStoragePermissions()) {
                        // Every third download tries to show an interstitial first
                        if (AppSettings.getDownloadCount() == 3) {
                            // Together with the increment in the other branch this forms a cycle:
                            // a stored 1 becomes 2 on one click and 3 on the next, and on the
                            // third click the value 3 leads here and goes back to 1.
                            AppSettings.setDownloadCount(1)

                            // Networks are tried in the order AdMob, Unity, MoPub. In the AdMob,
                            // Unity and no-ad cases the download starts before any ad is shown.
                            if (interstitialAd != null) {
                                Toast.makeText(applicationContext, "Download Started.", Toast.LENGTH_LONG).show()
                                startDownload(videoLink!!)
                                if (interstitialAd != null) {
                                    interstitialAd!!.show(this@DetailActivity)
                                }

                            } else if (UnityAds.isReady(AppSettings.getUnityPlacementId())) {
                                Toast.makeText(applicationContext, "Download Started.", Toast.LENGTH_LONG).show()
                                startDownload(videoLink!!)
                                UnityAds.show(this@DetailActivity, AppSettings.getUnityPlacementId())
                            } else if (moPubInterstitial?.isReady == true) {
                                // No download starts here; it starts from the interstitial's
                                // dismiss callback in loadMoPubInterstitial.
                                moPubInterstitial!!.show()

                            } else {
                                Toast.makeText(applicationContext, "Download Started.", Toast.LENGTH_LONG).show()
                                startDownload(videoLink!!)
                            }


                        } else {
                            AppSettings.setDownloadCount(AppSettings.getDownloadCount() + 1)
                            Toast.makeText(applicationContext, "Download Started.", Toast.LENGTH_LONG).show()
                            startDownload(videoLink!!)
                        }
                    } else {
                        // The answer arrives in onRequestPermissionsResult under the same code
                        // 111, which starts the download after a grant.
                        ActivityCompat.requestPermissions(this, storagePermissions!!, 111)
                    }
                }catch (ex: Exception){}
                // Sent on every download click, including clicks that only asked for permission.
                sendActionStatus("download")
            }
            R.id.btnRateus -> {
                val rateIntent = Intent(Intent.ACTION_VIEW)
                // Opens the store listing for this app's package; when no app handles market
                // links, a toast is shown instead.
                rateIntent.data = Uri.parse("market://details?id=$packageName")
                try {
                    startActivity(rateIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(applicationContext, "Play Store Not Installed", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.btnPrivacy -> {
                startActivity(Intent(applicationContext, PrivacyPolicyActivity::class.java))
            }
            R.id.btnReport -> {
                val layoutInflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val customView = layoutInflater.inflate(R.layout.resultpop,null)
                customView.animation = AnimationUtils.loadAnimation(this, R.anim.popupanim);
                // The popup covers the whole window and takes focus. It stays open until Cancel is
                // pressed or a report request finishes.
                reportPopup = PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT,true)
                reportPopup?.isTouchable = true
                reportPopup?.isFocusable = true
                reportPopup?.showAtLocation(customView, Gravity.CENTER,0,0)
                reportPopup?.animationStyle = R.anim.popupanim
                val btnSubmit: TextView = customView.findViewById(R.id.btnSubmit)
                val btnCancel: TextView = customView.findViewById(R.id.btnCancel)
                val txtDesc: EditText = customView.findViewById(R.id.txtDesc)
                val rGroup: RadioGroup = customView.findViewById(R.id.rGroup)
                rGroup.setOnCheckedChangeListener { radioGroup, i ->
                    var cat = ""
                    when(i){
                        R.id.rButton1 -> { cat="Copyright"}
                        R.id.rButton2 -> { cat="Sexual"}
                        else -> cat="Other"
                    }

                    reportCategory = cat
                }

                btnSubmit.setOnClickListener(){

                    // Only a non-empty description is sent; whitespace alone still counts as text.
                    if(txtDesc.text.toString().length > 0){
                        sendReport(reportCategory, txtDesc.text.toString())
                    }else{
                        Toast.makeText(applicationContext, resources.getString(R.string.enter_desc),Toast.LENGTH_SHORT).show()
                    }

                }

                btnCancel.setOnClickListener {
                    reportPopup?.dismiss()
                }

            }
        }
    }



    /**
     * Unregisters the receiver registered in onCreate and destroys the two banner views created by
     * the fallback chain, before the superclass teardown.
     */
    override fun onDestroy() {
        unregisterReceiver(downloadReceiver)
        moPubBanner?.destroy()
        unityBanner?.destroy()
        super.onDestroy()
    }

    /**
     * Records that playback was interrupted, so onResume restarts only a video that was actually
     * playing.
     */
    override fun onPause() {
        if(videoView?.isPlaying()!!){
            videoView?.pause()
            resumePlayback = false
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if(!resumePlayback){
            videoView?.start()
            resumePlayback = true
        }
    }

    /**
     * Posts the report only when the network is available; otherwise nothing happens and the popup
     * stays open. Success and error both close the progress dialog and the popup, and neither
     * reads the response.
     */
    private fun sendReport(category: String, description: String){
        if(AppSettings.isNetworkAvailable(appContext!!)){
            val requestUrl = AppSettings.getBaseUrl() + AppSettings.getReportEndpoint()
            progressDialog?.show()
            val params = HashMap<String, String>()
            params.put("video_id", videoId!!)
            params.put("video_report", category)
            params.put("report_description", description)
            params.put("video_report_cat", AppSettings.categoryName)
            params.put("secure_token_key", AppSettings.secureTokenKey)


            val response = Response.Listener<JSONObject> { response ->
                progressDialog?.dismiss()
                reportPopup?.dismiss()
            }

            val errorListener = Response.ErrorListener { error ->
                progressDialog?.dismiss()
                reportPopup?.dismiss()
            }

            val jsonObjectRequest = ReportRequest(requestUrl, params, response, errorListener)
            jsonObjectRequest.setShouldCache(false)
            AppSettings.requestQueue(appContext!!).add(jsonObjectRequest)
        }
    }

    /**
     * Posts a view or download event without acting on the result: both callbacks are empty, and
     * nothing is sent when the network is unavailable.
     */
    private fun sendActionStatus(action: String){
        if(AppSettings.isNetworkAvailable(appContext!!)){
            val requestUrl = AppSettings.getBaseUrl() + AppSettings.getStatusEndpoint()
            val params = HashMap<String, String>()
            params.put("action_status", action)
            params.put("video_id", videoId!!)
            params.put("secure_token_key", AppSettings.secureTokenKey)

            val response = Response.Listener<JSONObject> { response ->
            }

            val errorListener = Response.ErrorListener { error ->

            }

            val jsonObjectRequest = StatusRequest(requestUrl, params, response, errorListener)
            jsonObjectRequest.setShouldCache(false)
            AppSettings.requestQueue(appContext!!).add(jsonObjectRequest)
        }

    }

    /**
     * Queues the video with the system DownloadManager. The file name is the current time in
     * milliseconds plus .mp4, so 12345 gives 12345.mp4, and repeated downloads of one video get
     * distinct names.
     */
    private fun startDownload(downloadLink: String) {
        var downloadURL = downloadLink
        // This path must match the destination set below and the path the completion receiver
        // rebuilds, or the receiver will not find the file.
        val directory = File(Environment.getExternalStorageDirectory().path + "/Download/" + AppSettings.getFolderName())

        if (!directory.exists()) {
            directory.mkdirs()
        }

        downloadedFileName = System.currentTimeMillis().toString() + ".mp4"
        downloadedFileName = downloadedFileName?.replace(" ", "")

        val uri = Uri.parse(downloadURL)
        val request = DownloadManager.Request(uri)


        // Wi-Fi or mobile data may be used but not roaming, and the system notification stays
        // visible after completion.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setAllowedOverRoaming(false)
        request.setTitle(videoName)
        request.setDescription(videoName)
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + AppSettings.getFolderName() + "/" + downloadedFileName)
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        downloadManager?.enqueue(request)
    }

    /**
     * Listens for DownloadManager completions without matching the broadcast to a download id, so
     * it acts on whichever file downloadedFileName currently names.
     */
    private fun registerDownloadReceiver() {

        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        downloadReceiver = object : BroadcastReceiver(){
            override fun onReceive(context: Context, intent: Intent) {
                // The receiver is registered for every ACTION_DOWNLOAD_COMPLETE broadcast while
                // the activity lives, and unregistered when it is destroyed.
                if(downloadMode == 1){
                    val downloadedFile = File(Environment.getExternalStorageDirectory().path+"/Download/"+ AppSettings.getFolderName()+"/"+downloadedFileName)
                    // When the file is not there, the receiver does nothing.
                    if (downloadedFile.exists()) {
                        val uri: Uri
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            uri = FileProvider.getUriForFile(appContext!!, getString(R.string.file_provider_authority), downloadedFile)
                        } else {
                            uri = Uri.parse(downloadedFile.toURI().toString())
                        }
                        val shareIntent =  Intent()
                        shareIntent.action = Intent.ACTION_SEND
                        // The share is aimed at one fixed package; if that app is absent, the
                        // catch below shows a toast.
                        shareIntent.setPackage("com.whatsapp")
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                        shareIntent.type = "video/mp4"
                        // Lets the receiving app read the content URI.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        try {
                            startActivity(shareIntent)
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(applicationContext, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show()
                        }

                    }
                }else{
                    Toast.makeText(applicationContext, "Download Completed.", Toast.LENGTH_LONG).show()
                }
            }
        }
        this.registerReceiver(downloadReceiver, intentFilter)


    }

    /**
     * True only if all three permissions are granted; for example, write and network granted but
     * read denied gives false.
     */
    private fun hasStoragePermissions(): Boolean {
        var hasPermissions = true
        for (permission: String in storagePermissions!!){
         if(ContextCompat.checkSelfPermission(appContext!!, permission)!= PackageManager.PERMISSION_GRANTED){
             hasPermissions = false
         }
        }
       return hasPermissions
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode == 111){
            // After a grant, the download starts directly without touching the ad counter. A
            // denial asks again only while Android still puts the question, so a lasting denial
            // ends here.
            if (hasStoragePermissions()) {
                Toast.makeText(applicationContext, "Download Started.", Toast.LENGTH_LONG).show()
                startDownload(videoLink!!)
            } else if (storagePermissions!!.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }) {
                ActivityCompat.requestPermissions(this,
                    storagePermissions!!, 111)
            }
        }
    }

}
