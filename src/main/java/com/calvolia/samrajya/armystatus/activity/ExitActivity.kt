/*
 * Shows an exit screen with a three-column grid of store entries, rate, exit and cancel actions,
 * and a banner ad that falls back through several providers. onCreate binds the views, routes all
 * clicks to this activity, starts the MoPub and Unity SDKs, then requests an AdMob banner. A
 * failed AdMob load starts a Unity banner, and a failed Unity load starts a MoPub banner. Each
 * step first clears the shared ad container. The Unity and MoPub views are kept in fields so
 * onDestroy can release them.
 */
package com.calvolia.samrajya.armystatus.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.calvolia.samrajya.armystatus.R
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import com.calvolia.samrajya.armystatus.utilsfile.PrefsManager
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubView
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import app.adapters.StoreAdapter

class ExitActivity : AppCompatActivity(), View.OnClickListener {
    
    private var backButton: RelativeLayout? = null
    private var adContainer: RelativeLayout? = null
    private var rateLabel: TextView? = null
    private var exitLabel: TextView? = null
    private var cancelLabel: TextView? = null
    private var advList: RecyclerView? = null
    /**
     * Holds this activity. The !! when the adapter is built relies on it being assigned earlier in
     * onCreate.
     */
    private var context: Context? = null
    private var prefs: PrefsManager? = null
    
    /**
     * Stays null unless the AdMob banner fails, and is reassigned on each Unity attempt. onDestroy
     * destroys it only if it was created.
     */
    private var unityBanner: BannerView? = null
    /**
     * Stays null unless the Unity fallback also fails.
     */
    private var mopubBanner: MoPubView? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit)
        this.context = this
        
        // Kept for its load side effect.
        this.prefs = PrefsManager.getInstance(this).also { it.load() }
        
        backButton = findViewById(R.id.btnBack)
        adContainer = findViewById(R.id.layoutAdv)
        rateLabel = findViewById(R.id.lblRate)
        exitLabel = findViewById(R.id.lblExit)
        cancelLabel = findViewById(R.id.lblCancel)
        advList = findViewById(R.id.listAdv)
        
        // With 3 spans, a list of 7 apps fills 3 rows: 3, 3 and 1.
        val layoutManager = GridLayoutManager(context, 3)
        advList?.setLayoutManager(layoutManager)
        advList?.setItemAnimator(DefaultItemAnimator())
        
        advList?.setAdapter(StoreAdapter(context!!, AppSettings.appList()))
        
        backButton?.setOnClickListener(this)
        rateLabel?.setOnClickListener(this)
        exitLabel?.setOnClickListener(this)
        cancelLabel?.setOnClickListener(this)
        
        // Runs before the AdMob request, so both fallback SDKs have already been asked to
        // initialize when a failure callback reaches them.
        initAdSdks()
        loadAdMobBanner()
    }
    
    fun initAdSdks() {
        MoPub.initializeSdk(this, SdkConfiguration.Builder(AppSettings.MOPUB_BANNER_ID).build(), createSdkInitListener())
        UnityAds.initialize(this, AppSettings.getUnityGameId(), AppSettings.isUnityTestMode())
    }
    
    override fun onDestroy() {
        mopubBanner?.destroy()
        unityBanner?.destroy()
        super.onDestroy()
    }
    
    override fun onClick(v: View?) {
        when (v?.id) {
            // Opens the app's own store listing through the market scheme. If no activity can
            // handle the intent, a toast is shown instead of letting the exception escape.
            R.id.lblRate -> try {
                startActivity(Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=${context?.packageName}")))
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(applicationContext, "Play Store Not Installed", Toast.LENGTH_SHORT).show()
            }
            // Finishes this activity and every activity below it in the same task.
            R.id.lblExit -> finishAffinity()
            // Cancel and back both relaunch the home screen and then finish, so this screen does
            // not stay in the back stack.
            R.id.lblCancel, R.id.btnBack -> {
                startActivity(Intent(context, MainHomeActivity::class.java))
                finish()
            }
        }
    }

    /* admob banner ad start */
    fun loadAdMobBanner() {
        // Clearing first leaves at most one banner in the container if this runs again.
        adContainer?.removeAllViews()
        
        AdView(this).also {
            it.setAdSize(AdSize.BANNER)
            it.setAdUnitId(AppSettings.admobBannerId())
            adContainer?.addView(it)
            
            it.setAdListener(object : com.google.android.gms.ads.AdListener() {
                override fun onAdClicked() {
                }
                
                override fun onAdClosed() {
                }
                
                // Only failure is acted on, and it starts the provider fallback chain.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    loadUnityBanner()
                }
                
                override fun onAdLoaded() {
                }
                
                override fun onAdOpened() {
                }
            })
            
            val request = com.google.android.gms.ads.AdRequest.Builder()
                .build()
                
            it.loadAd(request)
        }
    }
    /* admob banner ad end */

    /* unity banner ad start */
    private fun loadUnityBanner() {
        adContainer?.removeAllViews()
        
        // Uses a fixed 320 by 50 size, the same dimensions as the AdMob BANNER size.
        unityBanner = BannerView(this, AppSettings.UNITY_BANNER_ID, UnityBannerSize(320, 50)).also {
            it.setListener(object : BannerView.IListener {
                override fun onBannerLeftApplication(bannerView: BannerView) {
                }
                
                override fun onBannerClick(bannerView: BannerView) {
                }
                
                override fun onBannerFailedToLoad(bannerView: BannerView, bannerErrorInfo: BannerErrorInfo) {
                    loadMoPubBanner()
                }
                
                override fun onBannerLoaded(bannerView: BannerView) {
                }
            })
        }
        
        // The view is added even before loading finishes. If loading fails, loadMoPubBanner clears
        // the container again.
        unityBanner?.load()
        adContainer?.addView(unityBanner)
    }
    /* unity banner ad end */

    /* mopub banner ad start */
    private fun loadMoPubBanner() {
        adContainer?.removeAllViews()
        
        mopubBanner = MoPubView(this).also {
            it.setAdUnitId(AppSettings.MOPUB_BANNER_ID)
        }
        // Assigned on the line above, so it is non-null here. No listener is set, so MoPub is the
        // last provider tried.
        mopubBanner!!.loadAd()
        adContainer?.addView(mopubBanner)
    }
    /* mopub banner ad end */
    
    /* mopub sdk init start */
    private fun createSdkInitListener(): SdkInitializationListener {
        // The callback is empty, so nothing waits for MoPub initialization to complete before a
        // MoPub banner is requested.
        return SdkInitializationListener {
            // mopub : SDK Initialized
        }
    }
    /* mopub sdk init end */
}
