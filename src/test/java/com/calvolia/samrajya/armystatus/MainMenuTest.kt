/*
 * Covers the main menu. The disclaimer shows until Ok stores 1 under "disclaimer", and the rate
 * prompt repeats on a cycle of launches until RATE NOW is tapped. The more-apps list is fetched
 * once and only with the right token, and each button opens its screen. Preferences are read
 * straight from app_prefs, the file PrefsManager loads.
 */
package com.calvolia.samrajya.armystatus

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.calvolia.samrajya.armystatus.activity.ExitActivity
import com.calvolia.samrajya.armystatus.activity.HomeActivity
import com.calvolia.samrajya.armystatus.activity.MainHomeActivity
import com.calvolia.samrajya.armystatus.activity.TextActivity
import com.calvolia.samrajya.armystatus.activity.WallpaperActivity
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class MainMenuTest : AppCase() {
    private val prefs get() = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    /**
     * The title is read from appcompat's alertTitle view in the dialog.
     */
    private fun title(dialog: Dialog) = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString()

    @Test
    fun showsTheDisclaimerUntilOkIsTapped() {
        start(MainHomeActivity::class.java)
        val disclaimer = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Disclaimer", title(disclaimer))
        assertTrue(disclaimer.findViewById<TextView>(android.R.id.message)!!.text.contains("entertainment purpose only"))
        disclaimer.getButton(Dialog.BUTTON_POSITIVE).performClick()
        runFor(100)
        assertEquals(1, prefs.getInt("disclaimer", 0))
        // If the next launch showed no new dialog, the shown count stays the same.
        val shown = ShadowDialog.getShownDialogs().size
        start(MainHomeActivity::class.java)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun asksForARatingEverySixthLaunchUntilRateNow() {
        // commit() writes synchronously, so the first launch already sees the disclaimer as
        // accepted and only the rate prompt can appear.
        prefs.edit().putInt("disclaimer", 1).commit()
        // Trace: launches 1 to 5 show nothing, and launch 6 shows the prompt. Launches 7 to 11
        // leave the count at 1, and launch 12 shows a second prompt, so it recurs on every sixth
        // launch.
        repeat(5) { start(MainHomeActivity::class.java) }
        assertEquals(0, ShadowDialog.getShownDialogs().size)
        val sixth = start(MainHomeActivity::class.java)
        val rate = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Rate this app", title(rate))
        repeat(5) { start(MainHomeActivity::class.java) }
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        start(MainHomeActivity::class.java)
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        rate.getButton(Dialog.BUTTON_POSITIVE).performClick()
        runFor(100)
        // The store intent is read from the sixth launch's activity, which owns the first prompt.
        assertEquals("market://details?id=com.calvolia.samrajya.armystatus", next(sixth)!!.data.toString())
        // These twelve launches, 13 to 24, pass two more sixth-launch points, 18 and 24, yet no
        // prompt appears.
        repeat(12) { start(MainHomeActivity::class.java) }
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun fetchesTheMoreAppsListOnceWithTheDaysToken() {
        start(MainHomeActivity::class.java)
        runUntil { AppSettings.appList().size == 6 }
        assertEquals("Navy Status", AppSettings.appList()[0]["name"])
        assertEquals("com.calvolia.samrajya.navystatus", AppSettings.appList()[0]["store_link"])
        assertTrue(AppSettings.appList()[0]["icon"]!!.endsWith("/files/icon-1.png"))
        // A second launch must not fetch again. The list stays at 6 rather than growing to 12.
        start(MainHomeActivity::class.java)
        runFor(1000)
        assertEquals(6, AppSettings.appList().size)
    }

    @Test
    fun aWrongTokenIsRefused() {
        AppSettings.setToken("not-the-token")
        start(MainHomeActivity::class.java)
        // After 1.5 s the list is still empty, so nothing from a refused reply was added.
        runFor(1500)
        assertEquals(0, AppSettings.appList().size)
    }

    @Test
    fun eachButtonOpensItsScreen() {
        // With the disclaimer accepted, no dialog opens over the buttons.
        prefs.edit().putInt("disclaimer", 1).commit()
        val menu = start(MainHomeActivity::class.java)
        click(menu, "Video Status")
        assertEquals(HomeActivity::class.java.name, next(menu)!!.component!!.className)
        click(menu, "Wallpapers")
        assertEquals(WallpaperActivity::class.java.name, next(menu)!!.component!!.className)
        click(menu, "Text Status")
        assertEquals(TextActivity::class.java.name, next(menu)!!.component!!.className)
        click(menu, "Rate Us")
        assertEquals("market://details?id=com.calvolia.samrajya.armystatus", next(menu)!!.data.toString())
        click(menu, "Share App")
        // Share App starts a chooser, and the share intent itself sits in its EXTRA_INTENT.
        val share = next(menu)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Download Army Status App"))
        click(menu, "More Apps")
        assertEquals(Intent.ACTION_VIEW, next(menu)!!.action)
        // Back on the menu opens ExitActivity.
        menu.onBackPressed()
        assertEquals(ExitActivity::class.java.name, next(menu)!!.component!!.className)
    }
}
