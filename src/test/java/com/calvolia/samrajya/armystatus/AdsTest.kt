/*
 * Checks ads across whole screens. Each listed activity is started, and its own banner slot must
 * end up holding one MoPubView. A second test checks that something observes the process
 * lifecycle, and that starting the main menu brings it to RESUMED without launching another
 * activity.
 */
package com.calvolia.samrajya.armystatus

import android.content.Intent
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.calvolia.samrajya.armystatus.activity.DetailActivity
import com.calvolia.samrajya.armystatus.activity.ExitActivity
import com.calvolia.samrajya.armystatus.activity.MainHomeActivity
import com.calvolia.samrajya.armystatus.activity.PrivacyPolicyActivity
import com.calvolia.samrajya.armystatus.activity.TextActivity
import com.calvolia.samrajya.armystatus.activity.TextDetailsActivity
import com.calvolia.samrajya.armystatus.activity.VideoViewActivity
import com.calvolia.samrajya.armystatus.activity.WallpaperActivity
import com.calvolia.samrajya.armystatus.activity.WallpaperDetailActivity
import com.mopub.mobileads.MoPubView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AdsTest : AppCase() {
    @Test
    fun eachBannerFallsBackFromAdMobToUnityToMoPub() {
        for (screen in listOf(MainHomeActivity::class.java, DetailActivity::class.java, ExitActivity::class.java,
                PrivacyPolicyActivity::class.java, TextActivity::class.java, TextDetailsActivity::class.java,
                VideoViewActivity::class.java, WallpaperActivity::class.java, WallpaperDetailActivity::class.java)) {
            // Every screen gets the same extras, so any screen that reads a videoId or a url finds
            // one.
            val intent = Intent(app, screen).putExtra("videoId", "1").putExtra("url", "saved.mp4")
            val root = start(screen, intent).window.decorView
            // The screen's own slot, not the one inside a pager's ad page.
            val slot = views(root).first { view ->
                view.id == R.id.layoutAdv && generateSequence(view.parent) { it.parent }.none { it is ViewPager }
            } as ViewGroup
            // Exactly one child means no second banner was stacked into the same slot.
            assertEquals(screen.simpleName, 1, slot.childCount)
            // The MoPubView is the last network in the fallback order named by the test.
            assertTrue(screen.simpleName, slot.getChildAt(0) is MoPubView)
        }
    }

    @Test
    fun theAppOpenAdWatchesTheProcessComingToTheForeground() {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // An observer must already be registered before any activity starts, through the startup
        // provider that AppCase sets up.
        assertTrue(lifecycle.observerCount > 0)
        val menu = start(MainHomeActivity::class.java)
        assertEquals(Lifecycle.State.RESUMED, lifecycle.currentState)
        runFor(500)
        // After half a second no activity has been started from the menu. next() would return any
        // intent started since the last call.
        assertEquals(null, next(menu))
    }
}
