/*
 * Starts multidex and the ad SDKs when the process starts. attachBaseContext stores the instance
 * in the companion. onCreate starts Audience Network and Mobile Ads, then creates AppOpenManager
 * before super.onCreate, and AppOpenManager registers itself for activity and process lifecycle
 * events.
 */
package com.calvolia.samrajya.armystatus.utilsfile

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds

class MyApplication : Application() {

    private lateinit var appOpenManager: AppOpenManager

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

        MultiDex.install(this)
        instance = this
    }


    override fun onCreate() {

        MultiDex.install(this)

        AudienceNetworkAds.initialize(this)

         MobileAds.initialize(
           this
        ) { initializationStatus -> }

        // The field keeps the manager referenced for the whole life of the application.
        appOpenManager = AppOpenManager(this)

        super.onCreate()
    }

    companion object {

        private var instance: MyApplication? = null
    }
}
