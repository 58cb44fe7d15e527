/*
 * Runs a fullscreen start screen that sets up the ad SDKs, picks a token and then hands off to
 * MainHomeActivity. onCreate compares today's date with the date stored in PrefsManager. A match
 * reuses the stored token; otherwise loadUserToken reads the users node from Firebase and stores
 * the new token and date. Every path sets the token in AppSettings, then either calls launchHome
 * at once or asks for permissions and launches from onRequestPermissionsResult. launchHome waits
 * 1.5 seconds, shows a StartApp ad and opens the home screen once the ad is hidden or fails to
 * show.
 */
package com.calvolia.samrajya.armystatus.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.calvolia.samrajya.armystatus.R
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import com.calvolia.samrajya.armystatus.utilsfile.PrefsManager
import com.startapp.android.publish.adsCommon.Ad
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.StartAppSDK
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
import java.text.SimpleDateFormat
import java.util.Date

/**
 * MainActivity
 *
 * Responsible for:
 *  - StartApp SDK and Mobile Ads init
 *  - User token check/new-day refresh from Firebase
 *  - Runtime permissions request + result handling
 *  - Launch home after a 1.5s delay and a StartApp ad
 */
class MainActivity : AppCompatActivity() {
    //region Fields
    private var context: Context? = null
    private var requiredPermissions: Array<String>? = null
    private var todayDate: String? = null
    //endregion

    //region Firebase / prefs
    private var prefs: PrefsManager? = null
    private var usersRef: DatabaseReference? = null
    private var database: FirebaseDatabase? = null
    //endregion

    //region Permission request code
    private val permissionRequestCode = 111
    //endregion

    /* =========================
     * Lifecycle
     * ========================= */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fullscreen
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        context = this

        // StartApp init, before any ad call
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false)
        // Disable StartApp splash
        StartAppAd.disableSplash()

        setContentView(R.layout.activity_main)

        // Native key from JNI
        AppSettings.setNativeKey(stringFromJNI())

        // The callback goes to onAdsInitialized, which does nothing, so nothing here waits for ad
        // setup to finish.
        MobileAds.initialize(this) { status -> onAdsInitialized(status) }

        // Preferences + Firebase
        prefs = PrefsManager.getInstance(context!!)
        prefs?.load()
        database = FirebaseDatabase.getInstance()
        usersRef = database?.getReference("users")

        // Required permissions
        requiredPermissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.GET_TASKS
        )

        // Daily token logic
        todayDate = SimpleDateFormat("dd/MM/yyyy").format(Date())
        val storedDate = prefs?.getString(PrefsManager.dateKey(), "01/01/2000")
        if (storedDate?.equals(todayDate)!!) {
            goOnWithStoredToken()
        } else {
            loadUserToken()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code is checked, so home opens whether or not the permissions were
        // granted.
        if (requestCode == permissionRequestCode) {
            launchHome()
        }
    }

    /** Back press is ignored. */
    override fun onBackPressed() {
        // no-op
    }

    /* =========================
     * Internals
     * ========================= */
    private fun loadUserToken() {
        // The node is read once, so a later change under "users" does not run this again.
        usersRef?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Without a users node there is no token to take, as when the read fails.
                if (dataSnapshot.value == null) {
                    Toast.makeText(this@MainActivity, "Could not get today's token.", Toast.LENGTH_LONG).show()
                    goOnWithStoredToken()
                    return
                }
                // The token is the snapshot's text without its first seven characters and its last
                // one. For example, a 12-character text gives characters 7 to 10, four in all. The
                // text needs at least 8 characters for subSequence to accept the range.
                AppSettings.setToken(
                    dataSnapshot.value.toString().subSequence(
                        7,
                        dataSnapshot.value.toString().length - 1
                    ).toString()
                )
                getPrefs()?.setString(
                    PrefsManager.tokenKey(),
                    dataSnapshot.value.toString().subSequence(
                        7,
                        dataSnapshot.value.toString().length - 1
                    ).toString()
                )
                // Storing today's date with the token lets a later start on the same day skip this
                // read.
                getPrefs()?.setString(PrefsManager.dateKey(), getTodayDate()!!)
                // Same permission check and launch path as goOnWithStoredToken.
                if (hasAllPermissions()) {
                    launchHome()
                } else {
                    ActivityCompat.requestPermissions(
                        this@MainActivity,
                        requiredPermissions!!,
                        permissionRequestCode
                    )
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(this@MainActivity, "Could not get today's token.", Toast.LENGTH_LONG).show()
                goOnWithStoredToken()
            }
        })
    }

    /** Goes on with the token last stored: on a start the same day, or when today's can't be had. */
    private fun goOnWithStoredToken() {
        // A device that never stored a token falls back to this literal default.
        val token = prefs?.getString(PrefsManager.tokenKey(), "tokan")
        AppSettings.setToken(token!!)
        if (hasAllPermissions()) {
            launchHome()
        } else {
            ActivityCompat.requestPermissions(this, requiredPermissions!!, permissionRequestCode)
        }
    }

    private fun hasAllPermissions(): Boolean {
        // Returns false at the first permission not granted, so true means all four are granted.
        for (permission in requiredPermissions!!) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun launchHome() {
        // Handler() binds to the calling thread's looper, and the 1500 ms delay passes before the
        // ad is requested.
        Handler().postDelayed({ showAdThenHome(this) }, 1500)
    }

    /** Shows a StartApp ad, then opens the home screen. */
    private fun showAdThenHome(activity: MainActivity) {
        // Uses the context saved in onCreate.
        val startAppAd = StartAppAd(activity.getContext())
        startAppAd.showAd(object : AdDisplayListener {
            override fun adHidden(ad: Ad) {
                // Home opens only after the ad closes, and finish() keeps this start screen out of
                // the back stack.
                activity.startActivity(Intent(activity, MainHomeActivity::class.java))
                activity.finish()
            }
            override fun adDisplayed(ad: Ad) {}
            override fun adClicked(ad: Ad) {}
            override fun adNotDisplayed(ad: Ad) {
                // Fail-safe: navigate even if ad not displayed
                activity.startActivity(Intent(activity, MainHomeActivity::class.java))
                activity.finish()
            }
        })
    }

    private fun onAdsInitialized(status: InitializationStatus) {}

    fun getContext(): Context? = context

    /**
     * These accessors let the anonymous Firebase listener reach the activity's date and prefs.
     */
    fun getTodayDate(): String? = todayDate

    fun getPrefs(): PrefsManager? = prefs

    companion object {
        /**
         * Runs when the class is first initialized, before any MainActivity exists, so
         * stringFromJNI is available in onCreate.
         */
        init {
            System.loadLibrary("native-lib")
        }
    }

    /** Native key string. */
    private external fun stringFromJNI(): String?
}
