/*
 * Shows the shared list AppSettings.contentItems as swipeable pages, starting at the "pos" intent
 * extra, and lets the user copy or share the text of the page in view. onPageSelected keeps
 * currentPosition in step with the pager, and every button branch in onClick reads
 * AppSettings.contentItems at that index. onCreate wires the views, starts the MoPub and Unity Ads
 * SDKs, then requests an AdMob banner. A failed banner hands the ad container to the next network
 * in the order AdMob, Unity, MoPub.
 */
package com.calvolia.samrajya.armystatus.activity

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import app.adapters.TextPagerAdapter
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

class TextDetailsActivity : androidx.appcompat.app.AppCompatActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {


    private lateinit var context: Context
    private var pager: ViewPager? = null
    private var adapter: TextPagerAdapter? = null
    /**
     * Index read from the "pos" extra, 0 when it is absent; it serves both as the first page shown
     * and as the first value of currentPosition.
     */
    private var startPosition: Int = 0
    /**
     * Index into AppSettings.contentItems of the page in view; set in onCreate and by
     * onPageSelected, and read by every share and copy action.
     */
    private var currentPosition: Int = 0
    private var adContainer: LinearLayout? = null
    private var buttonLayout: LinearLayout? = null
    private var copyButton: ImageView? = null
    private var whatsappButton: ImageView? = null
    private var instaButton: ImageView? = null
    private var fbButton: ImageView? = null
    private var moreButton: ImageView? = null

    /**
     * Kept so the banners made by the fallback chain are destroyed with the activity.
     */
    private var mopubBanner: MoPubView? = null
    private var unityBanner: BannerView? = null


    /**
     * First step of the banner chain: clears the container, adds an AdMob banner of AdSize.BANNER
     * and requests an ad. Only a load failure moves on, to loadUnityBanner; the other callbacks do
     * nothing, so a loaded ad simply stays in the container.
     */
    private fun loadAdMobBanner() {
        adContainer?.removeAllViews() // Remove any existing ad view
        val adView = AdView(this@TextDetailsActivity).apply {
            adSize = AdSize.BANNER
            adUnitId = AppSettings.admobBannerId()
        }
        adContainer?.addView(adView)
        // The listener is attached before loadAd, so a failure of this request reaches it.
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
     * Second step: replaces whatever the container holds with a 320 by 50 Unity banner, starts its
     * load, and on failure hands over to loadMoPubBanner. The view is kept in unityBanner so
     * onDestroy can destroy it.
     */
    private fun loadUnityBanner() {
        adContainer?.removeAllViews()
        unityBanner = BannerView(this@TextDetailsActivity, AppSettings.UNITY_BANNER_ID, UnityBannerSize(320, 50)).apply {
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
     * Last step of the chain: replaces the container's content with a MoPub banner and loads it;
     * no listener is set, so nothing follows a failure here.
     */
    private fun loadMoPubBanner() {
        adContainer?.removeAllViews()
        mopubBanner = MoPubView(this@TextDetailsActivity).apply {
            adUnitId = AppSettings.MOPUB_BANNER_ID
            loadAd()
        }
        adContainer?.addView(mopubBanner)
    }

    /**
     * Starts the MoPub SDK, configured with the banner ad unit id, and the Unity Ads SDK with the
     * game id and test-mode flag from AppSettings. MoPub reports completion to onSdkInitFinished,
     * which does nothing, so the banner chain does not wait for it.
     */
    fun initializeSdks() {
        // Initialize MoPub SDK
        val configuration = SdkConfiguration.Builder(AppSettings.MOPUB_BANNER_ID)
            .build()
        MoPub.initializeSdk(this, configuration, createSdkInitListener())

        // Initialize Unity Ads SDK
        UnityAds.initialize(this, AppSettings.getUnityGameId(), AppSettings.isUnityTestMode())
    }
    /**
     * Each branch acts on the text of AppSettings.contentItems at currentPosition. Copy puts it on
     * the clipboard under the label "text"; the three app buttons send it as plain text to one
     * fixed app package and toast if that app cannot take it; the more button lets the user pick
     * any app through a chooser.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnCopy ->{
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clip = ClipData.newPlainText("text", AppSettings.contentItems.get(currentPosition).text)
                clipboard?.setPrimaryClip(clip)
                Toast.makeText(this, "Text Copied", Toast.LENGTH_SHORT).show()
            }
            R.id.btnWhatsapp ->{
                val whatsappIntent = Intent()
                whatsappIntent.setAction(Intent.ACTION_SEND)
                // setPackage limits ACTION_SEND to this one app, so startActivity throws
                // ActivityNotFoundException when it is absent, and the catch below turns that into
                // a toast.
                whatsappIntent.setPackage("com.whatsapp")
                whatsappIntent.setType("text/plain")
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, AppSettings.contentItems.get(currentPosition).text)

                try {
                    startActivity(whatsappIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext,
                        "Whatsapp have not been installed.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            R.id.btnInsta ->{
                val instagramIntent = Intent()
                instagramIntent.setAction(Intent.ACTION_SEND)
                instagramIntent.setPackage("com.instagram.android")
                instagramIntent.putExtra(Intent.EXTRA_TEXT, AppSettings.contentItems.get(currentPosition).text)
                instagramIntent.setType("text/plain")
                instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                try {
                    startActivity(instagramIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext,
                        "Instagram Not Installed",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            R.id.btnFb ->{
                val facebookIntent = Intent()
                facebookIntent.setAction(Intent.ACTION_SEND)
                facebookIntent.setPackage("com.facebook.katana")

                facebookIntent.putExtra(Intent.EXTRA_TEXT, AppSettings.contentItems.get(currentPosition).text)
                facebookIntent.setType("text/plain")
                facebookIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                try {
                    startActivity(facebookIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext,
                        "Facebook Not Installed",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            R.id.btnMore ->{
                val sendIntent = Intent()
                sendIntent.setAction(Intent.ACTION_SEND)
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    AppSettings.contentItems.get(currentPosition).text
                )
                sendIntent.setType("text/plain")
                // No package is set here, so the chooser lists every app that accepts text/plain.
                startActivity(Intent.createChooser(sendIntent, "Share Text"))
            }
        }
    }

    /**
     * The View parameter matches the signature of a layout onClick handler; the call just closes
     * the screen through onBackPressed.
     */
    fun openSearch(v: View) {
        onBackPressed()
    }

    private fun createSdkInitListener() = SdkInitializationListener { onSdkInitFinished() }
    private fun onSdkInitFinished() {}

    /**
     * Closes the activity with finish rather than the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_details)

        context = this@TextDetailsActivity
        startPosition = intent.getIntExtra("pos", 0)
        currentPosition = startPosition
        copyButton = findViewById<ImageView>(R.id.btnCopy)
        whatsappButton = findViewById<ImageView>(R.id.btnWhatsapp)
        instaButton = findViewById<ImageView>(R.id.btnInsta)
        fbButton = findViewById<ImageView>(R.id.btnFb)
        moreButton = findViewById<ImageView>(R.id.btnMore)
        buttonLayout = findViewById<LinearLayout>(R.id.layoutButton)
        adContainer = findViewById<LinearLayout>(R.id.layoutAdv)
        pager = findViewById(R.id.pager) as ViewPager?
        adapter = TextPagerAdapter(context, AppSettings.contentItems)
        pager?.setAdapter(adapter)
        // The listener is added first, so a start page past the first is reported to it.
        pager?.addOnPageChangeListener(this@TextDetailsActivity)
        pager?.setCurrentItem(startPosition)
        copyButton?.setOnClickListener(this)
        whatsappButton?.setOnClickListener(this)
        instaButton?.setOnClickListener(this)
        fbButton?.setOnClickListener(this)
        moreButton?.setOnClickListener(this)
        // SDK start-up is requested before the first banner; loadAdMobBanner then begins the
        // AdMob, Unity, MoPub chain.
        initializeSdks()
        loadAdMobBanner()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Updates currentPosition and shows or hides the button row by the item's type. Example:
     * swiping to index 3 whose item has type 2 sets currentPosition to 3 and hides layoutButton,
     * so no share action can be tapped for that item.
     */
    override fun onPageSelected(position: Int) {
        currentPosition = position
        // Hide the share buttons for items of type 2
        if (AppSettings.contentItems.get(currentPosition).type == 2) {
            buttonLayout?.visibility=View.GONE
        }
        else{
            buttonLayout?.visibility=View.VISIBLE
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * The Unity and MoPub banners are destroyed before super.onDestroy.
     */
    override fun onDestroy() {
        mopubBanner?.destroy()
        unityBanner?.destroy()
        super.onDestroy()
    }
}
