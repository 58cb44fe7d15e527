/*
 * Walks the exit screen and the privacy policy screen. exit() reaches ExitActivity the way the app
 * does, through the main menu's back press, after the more-apps list has loaded. The tests then
 * check the list rows, the store links for rating and for a listed app, the buttons that return to
 * the menu, exit, and the policy page's loaded URL and back button.
 */
package com.calvolia.samrajya.armystatus

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvolia.samrajya.armystatus.activity.ExitActivity
import com.calvolia.samrajya.armystatus.activity.MainHomeActivity
import com.calvolia.samrajya.armystatus.activity.PrivacyPolicyActivity
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ExitAndPrivacyTest : AppCase() {
    private fun exit(): ExitActivity {
        val menu = start(MainHomeActivity::class.java)
        // The wait ensures the exit screen's list has all six entries when it builds.
        runUntil { AppSettings.appList().size == 6 }
        menu.onBackPressed()
        // Starting from the menu's own intent keeps whatever extras the menu put on it.
        return start(ExitActivity::class.java, next(menu))
    }

    @Test
    fun listsTheMoreAppsAndOpensOneInTheStore() {
        val screen = exit()
        val list = screen.findViewById<RecyclerView>(R.id.listAdv)
        // findViewHolderForAdapterPosition only finds holders that have been laid out, so the list
        // is laid out first.
        layout(list)
        assertEquals(6, list.adapter!!.itemCount)
        // Position 1 is the second entry of appList.
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Air Force Status", row.findViewById<TextView>(R.id.lblName).text.toString())
        row.performClick()
        // The store link carries the row's package from its store_link field.
        assertEquals("market://details?id=com.calvolia.samrajya.airforcestatus", next(screen)!!.data.toString())
    }

    @Test
    fun rateExitCancelAndBack() {
        val screen = exit()
        screen.findViewById<View>(R.id.lblRate).performClick()
        assertEquals("market://details?id=com.calvolia.samrajya.armystatus", next(screen)!!.data.toString())
        // Without a store app, rating says so
        shadowOf(screen.application).checkActivities(true)
        screen.findViewById<View>(R.id.lblRate).performClick()
        assertEquals("Play Store Not Installed", ShadowToast.getTextOfLatestToast())
        // Activity checks are turned off again so the screens opened next can start the menu.
        shadowOf(screen.application).checkActivities(false)
        for (id in listOf(R.id.lblCancel, R.id.btnBack)) {
            // Each button gets a fresh exit screen because each of them finishes the one it is on.
            val again = exit()
            again.findViewById<View>(id).performClick()
            assertEquals(MainHomeActivity::class.java.name, next(again)!!.component!!.className)
            assertTrue(again.isFinishing)
        }
        // The first screen is still open, since rating does not finish it.
        screen.findViewById<View>(R.id.lblExit).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun showsThePrivacyPolicyAndGoesBack() {
        val screen = start(PrivacyPolicyActivity::class.java)
        // lastLoadedUrl is the last URL the screen passed to the WebView.
        assertEquals("http://admin.privacy-site.example/privacy/godvs/index.php",
            shadowOf(screen.findViewById<WebView>(R.id.webview1)).lastLoadedUrl)
        screen.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(screen.isFinishing)
    }
}
