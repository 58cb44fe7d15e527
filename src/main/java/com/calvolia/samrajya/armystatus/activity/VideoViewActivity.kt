/*
 * Plays one video given by the "name" and "url" intent extras and offers delete and share actions
 * on it, with the same AdMob, Unity, MoPub banner chain as the text screen. onCreate reads the
 * extras, routes the back, delete and four floating share buttons to onClick, and starts playback
 * once the player reports it is prepared. Every share branch turns videoUrl into a Uri with
 * Uri.parse and sends it as EXTRA_STREAM, while deleting uses the same string as a file path.
 * onDestroy releases the player and the two banner views held in fields.
 */
package com.calvolia.samrajya.armystatus.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.github.clans.fab.FloatingActionButton
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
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
import java.io.File

class VideoViewActivity : androidx.appcompat.app.AppCompatActivity(), View.OnClickListener {

    // Ads Vars
    private lateinit var context: Context
    /**
     * Held so onDestroy can destroy the fallback banners; each load of that network replaces the
     * previous reference.
     */
    private var mopubBanner: MoPubView? = null
    private var unityBanner: BannerView? = null
    private var adContainer: LinearLayout? = null

    // UI
    private var videoName: String? = null
    /**
     * String from the "url" extra, null if absent; used as the player source, as the shared stream
     * Uri and as the path to delete.
     */
    private var videoUrl: String? = null
    private var videoView: VideoView? = null
    private var nameText: TextView? = null
    private var backButton: RelativeLayout? = null
    private var deleteButton: RelativeLayout? = null

    private var whatsappFab: FloatingActionButton? = null
    private var facebookFab: FloatingActionButton? = null
    private var instagramFab: FloatingActionButton? = null
    private var shareFab: FloatingActionButton? = null

    companion object {
        /**
         * Target of the MoPub initialization listener; it does nothing, so no step waits for MoPub
         * to finish starting.
         */
        private fun onSdkInitFinished() {}
    }

    /**
     * Starts the banner chain with an AdMob banner: a load failure moves on to loadUnityBanner,
     * and a Unity failure to loadMoPubBanner. Each step first empties adContainer, so only one
     * banner view is shown at a time.
     */
    private fun loadAdMobBanner() {
        adContainer?.removeAllViews() // Remove any existing ad view
        val adView = AdView(this@VideoViewActivity).apply {
            adSize = AdSize.BANNER
            adUnitId = AppSettings.admobBannerId()
        }
        adContainer?.addView(adView)
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                loadUnityBanner() // Load Unity if AdMob fails
            }

            override fun onAdClicked() {}
            override fun onAdClosed() {}
            override fun onAdLoaded() {}
            override fun onAdOpened() {}
        }
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Builds a 320 by 50 Unity banner, starts its load, then adds it to the emptied container;
     * kept in unityBanner for onDestroy.
     */
    private fun loadUnityBanner() {
        adContainer?.removeAllViews()
        unityBanner = BannerView(this@VideoViewActivity, AppSettings.UNITY_BANNER_ID, UnityBannerSize(320, 50)).apply {
            listener = object : BannerView.IListener {
                override fun onBannerLoaded(bannerView: BannerView) {}
                override fun onBannerFailedToLoad(bannerView: BannerView, bannerErrorInfo: BannerErrorInfo) {
                    loadMoPubBanner() // Load MoPub if Unity fails
                }
                override fun onBannerClick(bannerView: BannerView) {}
                override fun onBannerLeftApplication(bannerView: BannerView) {}
            }
            load()
        }
        adContainer?.addView(unityBanner)
    }

    /**
     * Final fallback: a MoPub banner with no listener, so nothing follows if it fails.
     */
    private fun loadMoPubBanner() {
        adContainer?.removeAllViews()
        mopubBanner = MoPubView(this@VideoViewActivity).apply {
            adUnitId = AppSettings.MOPUB_BANNER_ID
            loadAd()
        }
        adContainer?.addView(mopubBanner)
    }

    /**
     * Requested from onCreate before the first banner; MoPub is configured with the banner ad unit
     * id and Unity Ads with the game id and test-mode flag from AppSettings.
     */
    fun initializeSdks() {
        // Initialize MoPub SDK
        val configuration = SdkConfiguration.Builder(AppSettings.MOPUB_BANNER_ID)
            .build()
        MoPub.initializeSdk(this, configuration, createSdkInitListener())

        // Initialize Unity Ads SDK
        UnityAds.initialize(this, AppSettings.getUnityGameId(), AppSettings.isUnityTestMode())
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_view)
        this.context = this
        // A missing "name" extra gives null, which nameText shows as empty text.
        videoName = intent.getStringExtra("name")
        videoUrl = intent.getStringExtra("url")

        // UI
        nameText = findViewById(R.id.txtName)
        adContainer = findViewById<LinearLayout>(R.id.layoutAdv)
        videoView = findViewById<VideoView>(R.id.VideoView)
        // The back and delete controls are RelativeLayouts used as buttons; both route to onClick.
        backButton = findViewById<View>(R.id.btnBack) as RelativeLayout?
        deleteButton = findViewById<View>(R.id.btnDelet) as RelativeLayout?
        backButton?.setOnClickListener(this)
        deleteButton?.setOnClickListener(this)

        // fab1 to fab4 map, in that order, to the three fixed-app shares and the open share
        // handled in onClick.
        whatsappFab = findViewById<View>(R.id.fab1) as FloatingActionButton?
        facebookFab = findViewById<View>(R.id.fab2) as FloatingActionButton?
        instagramFab = findViewById<View>(R.id.fab3) as FloatingActionButton?
        shareFab = findViewById<View>(R.id.fab4) as FloatingActionButton?
        whatsappFab?.setOnClickListener(this)
        facebookFab?.setOnClickListener(this)
        instagramFab?.setOnClickListener(this)
        shareFab?.setOnClickListener(this)


            nameText?.text = videoName

            try {
                videoView?.setVideoURI(Uri.parse(videoUrl))
            } catch (e: java.lang.Exception) {
            }
            // Playback is deferred to the prepared callback, so start runs only after the player
            // has readied the source.
            videoView?.setOnPreparedListener { videoView?.start() }

        initializeSdks()
        loadAdMobBanner()
    }

    /**
     * Dispatches the back, delete and four share controls by view id.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                onBackPressed()
            }
            // Deleting treats videoUrl as a file system path. The activity closes once the file is
            // gone; a failed delete is told and the video stays.
            R.id.btnDelet -> try {
                // Only the dialog's Ok button deletes; Cancel just closes the dialog.
                val ad = AlertDialog.Builder(this@VideoViewActivity)
                ad.setMessage("Are you sure you want to delete this video ?")
                    .setTitle(getResources().getString(R.string.app_name))
                    .setIcon(R.drawable.appicon)
                    .setPositiveButton("Ok") { dialogInterface: DialogInterface?, i: Int ->
                        if (File(videoUrl).delete()) finish()
                        else Toast.makeText(applicationContext, "Video not deleted.", Toast.LENGTH_SHORT).show()
                    }
                    .setNegativeButton("Cancel") { _, _ -> }
                    .show()
            } catch (e: java.lang.Exception) {
            }
            // Shares the video as video/mp4 to one fixed app package; if that app is missing,
            // ActivityNotFoundException is caught and a toast is shown.
            R.id.fab1 -> {
                val uri = Uri.parse(videoUrl)
                val sendIntent = Intent()
                sendIntent.setAction(Intent.ACTION_SEND)
                sendIntent.setPackage("com.whatsapp")
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
                sendIntent.setType("video/mp4")
                // The flag lets the receiving app read the stream Uri when it is a content Uri
                // this app can grant.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                try {
                    startActivity(sendIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext,
                        "Whatsapp have not been installed.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            R.id.fab2 -> {
                val uri = Uri.parse(videoUrl)
                val sendIntent = Intent()
                sendIntent.setAction(Intent.ACTION_SEND)
                sendIntent.setPackage("com.facebook.katana")

                // An empty EXTRA_TEXT goes along with the stream, so the receiver gets no caption
                // text.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "")
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
                sendIntent.setType("video/mp4")
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                try {
                    startActivity(sendIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext,
                        "Facebook Not Installed",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            R.id.fab3 -> {
                val uri = Uri.parse(videoUrl)
                val sendIntent = Intent()
                sendIntent.setAction(Intent.ACTION_SEND)
                sendIntent.setPackage("com.instagram.android")

                sendIntent.putExtra(Intent.EXTRA_TEXT, "")
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
                sendIntent.setType("video/mp4")
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                try {
                    startActivity(sendIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext,
                        "Instagram Not Installed",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            R.id.fab4 -> {
                val uri = Uri.parse(videoUrl)
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "video/*"
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)

                try {
                    startActivity(shareIntent)
                } catch (ex: ActivityNotFoundException) {
                }
            }
        }
    }

    private fun createSdkInitListener() = SdkInitializationListener { onSdkInitFinished() }

    /**
     * The player is released first, then the banners, and super.onDestroy runs last.
     */
    override fun onDestroy() {
        videoView?.release()
        mopubBanner?.destroy()
        unityBanner?.destroy()
        super.onDestroy()
    }
}
