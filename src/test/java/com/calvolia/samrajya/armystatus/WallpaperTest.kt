/*
 * Checks the wallpaper screens. The list loads 16 entries into the shared AppSettings.wallpapers,
 * with ad slots of type 2 at 6 and 13. A tap opens WallpaperDetailActivity at the tapped position
 * and stores that position as the selected one. detail() loads the list first, because the detail
 * pager pages through the same shared entries. The tests cover the offline retry, hiding the
 * actions on an ad page, saving the image on screen as a JPEG, and setting it as the system
 * wallpaper.
 */
package com.calvolia.samrajya.armystatus

import android.app.WallpaperManager
import android.content.Intent
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvolia.samrajya.armystatus.activity.WallpaperActivity
import com.calvolia.samrajya.armystatus.activity.WallpaperDetailActivity
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class WallpaperTest : AppCase() {
    private fun loaded(): WallpaperActivity {
        val list = start(WallpaperActivity::class.java)
        // 16 entries are 14 wallpapers plus ad slots at 6 and 13. The extra 500 ms lets the rows
        // settle before taps.
        runUntil { AppSettings.wallpapers.size == 16 }
        runFor(500)
        return list
    }

    @Test
    fun listsTheWallpapersWithAnAdSlotAfterEverySixAndOpensOne() {
        val screen = loaded()
        val wallpapers = AppSettings.wallpapers
        assertEquals(16, wallpapers.size)
        assertEquals(listOf(6, 13), wallpapers.indices.filter { wallpapers[it].type == 2 })
        // Only the last path segment is compared, so the host part of the image URL does not
        // matter.
        assertEquals("wallpaper-Army-1.png", wallpapers[0].image.substringAfterLast('/'))
        val list = screen.findViewById<RecyclerView>(R.id.listLatest)
        // As on the video list, an ad slot takes two spans and a wallpaper one.
        assertEquals(listOf(1, 2), listOf(5, 6).map { (list.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(it) })
        tap(list, 1)
        val intent = next(screen)!!
        assertEquals(WallpaperDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(1, intent.getIntExtra("pos", -1))
        assertEquals(1, AppSettings.getSelectedPosition())
    }

    @Test
    fun offlineShowsTheRetryLayoutAndRetryLoads() {
        offline()
        val screen = start(WallpaperActivity::class.java)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layoutConnection).visibility)
        online()
        screen.findViewById<View>(R.id.txtRetry).performClick()
        runUntil { AppSettings.wallpapers.size == 16 }
    }

    private fun detail(position: Int): WallpaperDetailActivity {
        loaded()
        return start(WallpaperDetailActivity::class.java, Intent(app, WallpaperDetailActivity::class.java).putExtra("pos", position))
    }

    @Test
    fun thePagerHidesTheActionsOnAnAdPage() {
        val screen = detail(6)
        val pager = screen.findViewById<ViewPager>(R.id.pager)
        assertEquals(6, pager.currentItem)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.menu_red).visibility)
        pager.currentItem = 7
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.menu_red).visibility)
        pager.currentItem = 6
        assertEquals(View.GONE, screen.findViewById<View>(R.id.menu_red).visibility)
    }

    @Test
    fun savesTheWallpaperOnScreenAsAJpeg() {
        val screen = detail(2)
        val folder = File(Environment.getExternalStorageDirectory(), "Download/MahadevWallpaper")
        // A file where the folder goes: nothing can be saved, and the user is told so
        folder.parentFile!!.mkdirs()
        // An empty file sitting where the folder should be makes creating the folder fail, so the
        // save must report failure.
        folder.writeText("")
        screen.findViewById<View>(R.id.lblDownload).performClick()
        runUntil { ShadowToast.getTextOfLatestToast() == "Image not saved" }
        folder.delete()
        screen.findViewById<View>(R.id.lblDownload).performClick()
        // Once that file is gone, the save must create the folder and put exactly one file in it.
        runUntil { folder.listFiles()?.size == 1 }
        val saved = folder.listFiles()!![0]
        assertEquals(true, saved.name.startsWith("GodWallpaper") && saved.name.endsWith(".jpg"))
        // The bytes 0xFF 0xD8 open every JPEG, so the image must be written as JPEG whatever
        // format it was loaded from.
        assertEquals(listOf(0xFF, 0xD8), saved.readBytes().take(2).map { it.toInt() and 0xFF })
        assertEquals("Image saved successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun setsTheWallpaperOnScreenAsTheSystemWallpaper() {
        val screen = detail(3)
        screen.findViewById<View>(R.id.lblSet).performClick()
        runUntil { ShadowToast.getTextOfLatestToast() == "Wallpaper Set." }
        // The shadow WallpaperManager keeps the bitmap set for FLAG_SYSTEM, so a non-null bitmap
        // shows that the set call reached it.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM))
    }
}
