/*
 * Shows AppSettings.wallpapers in a full-screen pager, starting at the "pos" intent extra. It lets
 * the user save the current image as a JPEG under the Download folder or set it as the device
 * wallpaper. Each button shows a progress dialog, loads the current item's image as a Bitmap
 * through Glide, stores it with setBitmap, then calls saveWallpaper or setAsWallpaper, and those
 * dismiss the dialog. The position field, kept current by onPageSelected, picks the item the
 * buttons act on. A banner chain fills advLayout: AdMob first, Unity on its failure, then MoPub,
 * and each step clears the layout before adding its own view.
 */
package com.calvolia.samrajya.armystatus.activity

import android.app.ProgressDialog
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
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

import app.adapters.ImagePagerAdapter

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class WallpaperDetailActivity: AppCompatActivity(), View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Set to the activity itself in onCreate; the Glide calls and the progress dialog use it.
     */
    private var context: Context? = null
    private var startPosition = 0
    private var bitmap: Bitmap? = null
    private var progressDialog: ProgressDialog? = null
    private var bannerView: BannerView? = null
    private var mopubView: MoPubView? = null
    private var viewPager: ViewPager? = null
    private var adapter: ImagePagerAdapter? = null
    private var downloadButton: FloatingActionButton? = null
    private var setButton: FloatingActionButton? = null
    private var menu: FloatingActionMenu? = null
    private var backLayout: RelativeLayout? = null
    private var headerLayout: RelativeLayout? = null
    private var advLayout: LinearLayout? = null
    /**
     * Index of the page now shown; onClick reads it, so both buttons act on the visible wallpaper
     * rather than on startPosition.
     */
    private var position = 0

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {

        this.position = position

        // Type 2 items hide the action menu
        if (AppSettings.wallpapers[position].type == 2) {
            menu?.visibility = View.GONE
        } else {
            menu?.visibility = View.VISIBLE
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Expects the bitmap field to be filled by setBitmap first; it is compressed in memory at JPEG
     * quality 100 and only then written to disk.
     */
    fun saveWallpaper() {
        val bytes = ByteArrayOutputStream()
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bytes)

        val file = File(Environment.getExternalStorageDirectory().path + "/Download/MahadevWallpaper")

        if (!file.exists()) {

            // mkdirs also creates any missing parent folders along the path.
            file.mkdirs()
        }

        val path = file.absolutePath

        // The name comes from the millisecond clock, so a clock value of 1234 gives
        // GodWallpaper1234.jpg.
        val fileName = "GodWallpaper" + System.currentTimeMillis() + ".jpg"

        val removeSpace = " ".toRegex()

        val fileNameWithoutSpaces = fileName.replace(removeSpace, "")

        val wallpaperFile = File(path, fileNameWithoutSpaces)

        // A failure to create or write the file is told, and the success toast is not shown.
        try {

            wallpaperFile.createNewFile()

            // use closes the stream even when write throws, so a failed write leaves no open
            // handle.
            FileOutputStream(wallpaperFile).use { it.write(bytes.toByteArray()) }

        } catch (e: Exception) {
            Toast.makeText(applicationContext, "Image not saved", Toast.LENGTH_LONG).show()
            progressDialog?.dismiss()
            return
        }

        Toast.makeText(applicationContext, "Image saved successfully", Toast.LENGTH_LONG).show()

        // The dialog is dismissed only if it is still shown.
        if (progressDialog?.isShowing!!) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Starts the MoPub and Unity SDKs, which are needed only if the AdMob banner fails and the
     * chain falls back to them.
     */
    fun initAds() {

        val sdkConfiguration = SdkConfiguration.Builder(AppSettings.MOPUB_BANNER_ID).build()
        MoPub.initializeSdk(this, sdkConfiguration, createSdkListener())

        UnityAds.initialize(this, AppSettings.getUnityGameId(), AppSettings.isUnityTestMode())

    }

    /**
     * Second step of the banner chain, reached from the AdMob failure callback; it replaces the
     * AdMob view with a 320x50 Unity banner.
     */
    private fun loadBannerAd() {

        advLayout?.removeAllViews()

        bannerView = BannerView(this, AppSettings.UNITY_BANNER_ID, UnityBannerSize(320, 50))
        bannerView!!.listener = object : BannerView.IListener {

            override fun onBannerLoaded(bannerView: BannerView) {

            }

            override fun onBannerFailedToLoad(bannerView: BannerView, errorInfo: BannerErrorInfo) {

                // A Unity failure falls through to MoPub, the last step.
                loadMopubAd()
            }

            override fun onBannerClick(bannerView: BannerView) {

            }

            override fun onBannerLeftApplication(bannerView: BannerView) {

            }
        }

        // The banner view is added right after load is requested, so it holds the slot while
        // loading.
        bannerView?.load()

        advLayout?.addView(bannerView)
    }

    /**
     * Last step of the chain; no listener is attached, so a MoPub failure leaves the slot as it
     * is.
     */
    private fun loadMopubAd() {

        advLayout?.removeAllViews()

        mopubView = MoPubView(this)
        mopubView!!.adUnitId = AppSettings.MOPUB_BANNER_ID
        mopubView!!.loadAd()

        advLayout?.addView(mopubView)
    }

    private fun createSdkListener(): SdkInitializationListener {
        return SdkInitializationListener {  }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.lblDownload -> {

                // The dialog is shown before the asynchronous Glide load and is dismissed by
                // saveWallpaper or setAsWallpaper.
                progressDialog?.show()
                Glide.with(context!!)
                    .asBitmap()
                    .load(AppSettings.wallpapers[position].image)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap,
                                       transition: Transition<in Bitmap>?) {

                            // The bitmap is stored before saving because saveWallpaper reads the
                            // field, not a parameter.
                            this@WallpaperDetailActivity.setBitmap(resource)
                            saveWallpaper()
                        }
                    })
            }

            R.id.lblSet -> {

                progressDialog?.show()
                Glide.with(context!!)
                    .asBitmap()
                    .load(AppSettings.wallpapers[position].image)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap,
                                       transition: Transition<in Bitmap>?) {

                            // Same hand-off as the download branch; setAsWallpaper reads the
                            // stored field.
                            this@WallpaperDetailActivity.setBitmap(resource)
                            setAsWallpaper()
                        }
                    })
            }

            R.id.layoutBack -> onBackPressed()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_wallpaper_detail)
        context = this
        // A missing extra starts the pager at the first item.
        startPosition = intent.getIntExtra("pos", 0)
        position = startPosition

        viewPager = findViewById(R.id.pager)
        downloadButton = findViewById(R.id.lblDownload)
        setButton = findViewById(R.id.lblSet)
        backLayout = findViewById(R.id.layoutBack)
        advLayout = findViewById(R.id.layoutAdv)
        headerLayout = findViewById(R.id.layoutHeader)
        menu = findViewById(R.id.menu_red)

        // Not cancelable, so the user cannot dismiss it while a load or write is still running.
        progressDialog = ProgressDialog(context)
        progressDialog?.setMessage("Please Wait..")
        progressDialog?.setCancelable(false)

        val images = AppSettings.wallpapers

        adapter = ImagePagerAdapter(context!!, images)
        viewPager?.adapter = adapter
        // The listener is added first, so a start page past the first is reported to it.
        viewPager?.addOnPageChangeListener(this)
        viewPager?.currentItem = startPosition

        downloadButton?.setOnClickListener(this)
        setButton?.setOnClickListener(this)
        backLayout?.setOnClickListener(this)

        // The fallback SDKs are started before the first banner request, so they are already set
        // up if AdMob fails.
        initAds()
        loadAdmobBanner()

    }


    /**
     * First step of the banner chain; the AdMob view is never kept in a field, so onDestroy does
     * not destroy it.
     */
    fun loadAdmobBanner() {

        advLayout?.removeAllViews()

        val mAdView = AdView(this)
        mAdView.adSize = AdSize.BANNER
        mAdView.adUnitId = AppSettings.admobBannerId()
        advLayout?.addView(mAdView)

        mAdView.adListener=object : AdListener() {
            override fun onAdOpened() {
            }


            override fun onAdClosed() {

            }

            override fun onAdLoaded() {

            }

            // Any AdMob load error hands the slot to the Unity banner.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                loadBannerAd()
            }

            override fun onAdClicked() {

            }
        }

        val adRequest = AdRequest.Builder().build()

        mAdView.loadAd(adRequest)

    }

    fun setBitmap(bitmap: Bitmap) {

        this.bitmap = bitmap
    }

    /**
     * Hands the stored bitmap to WallpaperManager; on IOException the dialog closes with no toast.
     */
    fun setAsWallpaper() {
        val wm = WallpaperManager.getInstance(applicationContext)

        try {
            wm.setBitmap(bitmap)
            progressDialog?.dismiss()
            Toast.makeText(context, "Wallpaper Set.", Toast.LENGTH_SHORT).show()
        } catch (ex: IOException) {
            progressDialog?.dismiss()

        }

    }

    /**
     * Releases the Unity and MoPub banner views before the activity goes.
     */
    override fun onDestroy() {
        mopubView?.destroy()
        bannerView?.destroy()
        super.onDestroy()

    }
}
