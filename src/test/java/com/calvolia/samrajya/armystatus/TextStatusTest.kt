/*
 * Checks the text-status screens against the API's data. The list screen loads 14 entries into the
 * shared AppSettings.contentItems, with ad slots marked as type 2, and passes a tapped row's
 * position to TextDetailsActivity in the "pos" extra. The details screen reads the same shared
 * list by that position, so each details test first calls loaded() to fill it. The tests cover
 * loading again on a second visit, the offline retry layout, copying and sharing the page on
 * screen, and hiding the buttons on an ad page.
 */
package com.calvolia.samrajya.armystatus

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvolia.samrajya.armystatus.activity.TextActivity
import com.calvolia.samrajya.armystatus.activity.TextDetailsActivity
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class TextStatusTest : AppCase() {
    /**
     * Starts the list screen, waits until all 14 entries are in, then runs the main looper for
     * another 1000 ms so the rows are ready before a caller taps them.
     */
    private fun loaded(): TextActivity {
        val screen = start(TextActivity::class.java)
        runUntil { AppSettings.contentItems.size == 14 }
        runFor(1000)
        return screen
    }

    @Test
    fun listsTheTextsOnceOnEachVisitWithAnAdSlotAfterEverySixAndOpensOne() {
        val screen = loaded()
        val items = AppSettings.contentItems
        assertEquals("Proud to serve, ready to sacrifice.", items[0].text)
        // Type 2 marks an ad slot. With one slot after every six texts, the 14 entries are 12
        // texts plus slots at indices 6 and 13.
        assertEquals(listOf(6, 13), items.indices.filter { items[it].type == 2 })
        val list = screen.findViewById<RecyclerView>(R.id.listLatest)
        tap(list, 2)
        val intent = next(screen)!!
        assertEquals(TextDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getIntExtra("pos", -1))
        // After this second tap adShowCount() must read 1, yet the details screen still opens, at
        // position 3.
        tap(list, 3)
        assertEquals(1, AppSettings.adShowCount())
        assertEquals(3, next(screen)!!.getIntExtra("pos", -1))
        val texts = items.map { it.text }
        close(screen)
        val again = start(TextActivity::class.java)
        // The wait here is for the progress dialog to close, not for a size. The second visit must
        // bring back the same texts in the same order, not add them to the list a second time.
        runUntil { !again.progressDialog!!.isShowing }
        assertEquals(texts, AppSettings.contentItems.map { it.text })
    }

    @Test
    fun offlineShowsTheRetryLayoutAndRetryLoads() {
        offline()
        val screen = start(TextActivity::class.java)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layoutConnection).visibility)
        online()
        screen.findViewById<View>(R.id.txtRetry).performClick()
        runUntil { AppSettings.contentItems.size == 14 }
    }

    @Test
    fun copiesAndSharesTheTextOnScreen() {
        loaded()
        // The pager opens at position 1 and is then moved to 2, so copy and share must use the
        // page on screen, not the "pos" extra.
        val screen = start(TextDetailsActivity::class.java, Intent(app, TextDetailsActivity::class.java).putExtra("pos", 1))
        screen.findViewById<ViewPager>(R.id.pager).currentItem = 2
        val text = AppSettings.contentItems[2].text
        screen.findViewById<View>(R.id.btnCopy).performClick()
        assertEquals(text, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("Text Copied", ShadowToast.getTextOfLatestToast())
        // Each share button must aim its intent at one app package and carry the page's text in
        // EXTRA_TEXT.
        for ((id, target) in listOf(R.id.btnWhatsapp to "com.whatsapp", R.id.btnInsta to "com.instagram.android", R.id.btnFb to "com.facebook.katana")) {
            screen.findViewById<View>(id).performClick()
            val share = next(screen)!!
            assertEquals(target, share.`package`)
            assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT))
        }
        screen.findViewById<View>(R.id.btnMore).performClick()
        // The "more" button wraps the share in another intent, so the text is read from the inner
        // intent in EXTRA_INTENT.
        assertEquals(text, next(screen)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun anAdPageHidesTheButtons() {
        loaded()
        // Position 6 is an ad slot, so the button bar starts hidden. It comes back only on a text
        // page such as 7, and hides again on a return to 6.
        val screen = start(TextDetailsActivity::class.java, Intent(app, TextDetailsActivity::class.java).putExtra("pos", 6))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layoutButton).visibility)
        screen.findViewById<ViewPager>(R.id.pager).currentItem = 7
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layoutButton).visibility)
        screen.findViewById<ViewPager>(R.id.pager).currentItem = 6
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layoutButton).visibility)
    }
}
