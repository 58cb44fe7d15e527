/*
 * Checks HomeActivity's three tabs. A bottom navigation bar, a ViewPager and a title must stay in
 * step. The Latest and Popular lists page through the API with an ad slot after every six videos,
 * and a failed or offline load offers a retry. A tap opens the video, and the My Downloads tab is
 * read from Download/ArmyStatus. The Latest list and the tap counters live in AppSettings, shared
 * across screens, and each tab's fragment is reached through its BottomTab entry. Paging is driven
 * by laying a list out, scrolling it far down, and waiting for the loaded rows to grow.
 */
package com.calvolia.samrajya.armystatus

import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvolia.samrajya.armystatus.activity.DetailActivity
import com.calvolia.samrajya.armystatus.activity.HomeActivity
import com.calvolia.samrajya.armystatus.activity.SearchActivity
import com.calvolia.samrajya.armystatus.activity.VideoViewActivity
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import com.calvolia.samrajya.armystatus.utilsfile.BottomTab
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class VideoTabsTest : AppCase() {
    /**
     * Asks the API for page 1 of the Army videos. extra appends further query parameters, such as
     * &most_download=1 for the Popular order.
     */
    private fun page(extra: String) =
        api("api/videos", "category_name=Army&pagination=yes&page_no=1$extra&secure_token_key=$token").getJSONArray("data")

    /**
     * Finds a view inside the fragment a tab holds. requireView throws if that fragment has no
     * view yet.
     */
    private fun tabView(tab: BottomTab, id: Int) = tab.fragment.requireView().findViewById<View>(id)

    @Test
    fun theTabsThePagerAndTheTitleStayInStep() {
        val home = start(HomeActivity::class.java)
        val title = home.findViewById<TextView>(R.id.title)
        val pager = home.findViewById<ViewPager>(R.id.view_pager)
        val nav = home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        assertEquals("Latest Status", title.text)
        // Selecting a tab must move the pager, and moving the pager must select the tab. Both must
        // also change the title.
        nav.selectedItemId = R.id.bottom_navigation_item_progress
        assertEquals(1, pager.currentItem)
        assertEquals("Popular Status", title.text)
        pager.currentItem = 2
        assertEquals(R.id.bottom_navigation_item_profile, nav.selectedItemId)
        assertEquals("My Downloads", title.text)
        click(home, "Search")
        assertEquals(SearchActivity::class.java.name, next(home)!!.component!!.className)
        // The menu button finishes the home screen. A home screen started again afterwards must
        // open on Latest.
        home.findViewById<View>(R.id.btnMenu).performClick()
        assertTrue(home.isFinishing)
        runFor(1000)
        close(home)
        assertEquals("Latest Status", start(HomeActivity::class.java).findViewById<TextView>(R.id.title).text)
    }

    @Test
    fun latestListsNewestFirstWithAnAdSlotAfterEverySixAndPagesOnScroll() {
        val home = start(HomeActivity::class.java)
        // 14 rows are the 12 videos of page 1 plus ad slots at 6 and 13. viewType 1 is a video and
        // 2 an ad slot.
        runUntil { AppSettings.getVideoList().size == 14 }
        val videos = AppSettings.getVideoList()
        val expected = page("")
        assertEquals((0 until 12).map { expected.getJSONObject(it).getString("video_disp_name") },
            videos.filter { it.viewType == 1 }.map { it.displayName })
        assertEquals(listOf(6, 13), videos.indices.filter { videos[it].viewType == 2 })
        val list = home.findViewById<RecyclerView>(R.id.listLatest)
        val spans = (list.layoutManager as GridLayoutManager).spanSizeLookup
        // A video row takes one span and an ad slot two, so an ad is twice as wide as a video in
        // the grid.
        assertEquals(listOf(1, 2, 1, 2), listOf(5, 6, 7, 13).map { spans.getSpanSize(it) })
        // Back from another screen, the list it shows is told of the next page
        controllerOf(home).pause().resume()
        var told = false
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { told = true }
        })
        // Without a layout the list has no rows on screen, and scrolling could not reach the end
        // that asks for the next page.
        layout(list)
        list.scrollBy(0, 100000)
        // Each full page adds 14 rows, giving 28 after page 2. Page 3 brings the last 6 videos
        // plus one slot, giving 35.
        runUntil { videos.size == 28 }
        assertTrue(told)
        list.scrollBy(0, 100000)
        runUntil { videos.size == 35 }
        // pageNumber is already 4, the page after the last one loaded.
        assertEquals(4, (BottomTab.LOGS.fragment as app.latest.LatestFragment).pageNumber)
        // The screen made anew (as on turning the phone) goes on from page 4, which is empty
        val again = controllerOf(home).recreate().get().findViewById<RecyclerView>(R.id.listLatest)
        layout(again)
        again.scrollBy(0, 100000)
        runFor(1500)
        // Only video rows are kept here, so a page loaded twice would show up as repeated ids.
        val ids = videos.filter { it.viewType == 1 }.map { it.videoId }
        // All 30 of the stand-in's Army videos, each once
        assertEquals(listOf(30, 30), listOf(ids.size, ids.distinct().size))
    }

    /** Scrolls [list] to its end while the server refuses the page, then again once it answers. */
    private fun scrollPastAFailedPage(list: RecyclerView) {
        // The server refuses this token, so the page request made by the scroll fails.
        AppSettings.setToken("refused")
        layout(list)
        list.scrollBy(0, 100000)
        runFor(1500)
        AppSettings.setToken(token)
        // Scrolling up a little and back down makes the list reach its end again, so the failed
        // page is asked for once more.
        list.scrollBy(0, -100)
        list.scrollBy(0, 100000)
    }

    @Test
    fun aFailedPageShowsTheRetryOrIsAskedForAgainOnTheNextScroll() {
        // With the token refused from the start, both lists fail and each tab must show its own
        // retry layout.
        AppSettings.setToken("refused")
        val home = start(HomeActivity::class.java)
        runFor(1000)
        assertEquals(View.VISIBLE, tabView(BottomTab.LOGS, R.id.layoutConnection).visibility)
        assertEquals(View.VISIBLE, tabView(BottomTab.PROGRESS, R.id.layoutConnection).visibility)
        AppSettings.setToken(token)
        tabView(BottomTab.LOGS, R.id.txtRetry).performClick()
        runUntil { AppSettings.getVideoList().size == 14 }
        scrollPastAFailedPage(home.findViewById(R.id.listLatest))
        runUntil { AppSettings.getVideoList().size == 28 }
        // The same on the Popular tab
        tabView(BottomTab.PROGRESS, R.id.txtRetry).performClick()
        val popular = home.findViewById<RecyclerView>(R.id.listPopular)
        // Popular keeps its rows outside AppSettings, so its progress is read from the adapter's
        // count.
        runUntil { popular.adapter?.itemCount == 14 }
        scrollPastAFailedPage(popular)
        runUntil { popular.adapter?.itemCount == 28 }
    }

    @Test
    fun offlineShowsTheRetryLayoutAndRetryLoads() {
        offline()
        start(HomeActivity::class.java)
        assertEquals(View.VISIBLE, tabView(BottomTab.LOGS, R.id.layoutConnection).visibility)
        assertEquals(View.VISIBLE, tabView(BottomTab.PROGRESS, R.id.layoutConnection).visibility)
        online()
        tabView(BottomTab.LOGS, R.id.txtRetry).performClick()
        runUntil { AppSettings.getVideoList().size == 14 }
        // A successful retry must hide the connection layout again.
        assertEquals(View.GONE, tabView(BottomTab.LOGS, R.id.layoutConnection).visibility)
    }

    @Test
    fun aTapOpensTheVideoAndEverySecondTapIsAnAdTurn() {
        val home = start(HomeActivity::class.java)
        runUntil { AppSettings.getVideoList().size == 14 }
        runFor(1000)
        val list = home.findViewById<RecyclerView>(R.id.listLatest)
        tap(list, 0)
        val first = AppSettings.getVideoList()[0]
        val intent = next(home)!!
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        assertEquals(first.videoName, intent.getStringExtra("VideoLink"))
        assertEquals(first.displayName, intent.getStringExtra("VideoName"))
        assertEquals(first.userView, intent.getStringExtra("view"))
        assertEquals(first.download, intent.getStringExtra("download"))
        assertEquals(first.videoId, intent.getStringExtra("videoId"))
        // The click count alternates: it reads 2 after the first tap and 1 after the second.
        assertEquals(2, AppSettings.getClickCount())
        tap(list, 1)
        assertEquals(1, AppSettings.getClickCount())
        assertEquals(AppSettings.getVideoList()[1].displayName, next(home)!!.getStringExtra("VideoName"))
    }

    @Test
    fun popularListsMostDownloadedFirstInItsOwnList() {
        val home = start(HomeActivity::class.java)
        runUntil { AppSettings.getVideoList().size == 14 }
        val list = home.findViewById<RecyclerView>(R.id.listPopular)
        runUntil { list.adapter?.itemCount == 14 }
        // Popular must not add its videos to the shared Latest list, which stays at 14 rows.
        assertEquals(14, AppSettings.getVideoList().size)
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.bottom_navigation_item_progress
        runFor(1000)
        // most_download=1 makes the server return the most downloaded videos first, which is the
        // order the Popular list must show.
        val expected = page("&most_download=1").getJSONObject(0)
        tap(list, 0)
        val intent = next(home)!!
        assertEquals(expected.getString("video_disp_name"), intent.getStringExtra("VideoName"))
        assertEquals(expected.getString("video_name"), intent.getStringExtra("VideoLink"))
        assertEquals(expected.getString("video_id"), intent.getStringExtra("videoId"))
        assertEquals(2, AppSettings.adCounter)
    }

    @Test
    fun myDownloadsListsTheSavedVideosAndOpensOne() {
        val folder = File(Environment.getExternalStorageDirectory(), "Download/ArmyStatus")
        val home = start(HomeActivity::class.java)
        home.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        // With no saved videos, the Downloads tab shows its connection layout as its empty state.
        assertEquals(View.VISIBLE, tabView(BottomTab.PROFILE, R.id.layoutConnection).visibility)
        runFor(1000)
        close(home)
        folder.mkdirs()
        (1..7).forEach { File(folder, "video$it.mp4").writeText("video $it") }
        val again = start(HomeActivity::class.java)
        again.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        val list = again.findViewById<RecyclerView>(R.id.listDownload)
        assertEquals(8, list.adapter!!.itemCount)
        assertEquals(View.GONE, tabView(BottomTab.PROFILE, R.id.layoutConnection).visibility)
        tap(list, 0)
        val intent = next(again)!!
        assertEquals(VideoViewActivity::class.java.name, intent.component!!.className)
        val name = intent.getStringExtra("name")!!
        // The player gets the full path in "url" and the bare file name in "name".
        assertEquals(File(folder, name).path, intent.getStringExtra("url"))
        // Back from the video, the list is read again with its ad slot after the sixth file
        controllerOf(again).pause().resume()
        val adapter = list.adapter!!
        // In this adapter view type 1 is the ad slot, unlike the Latest list. It must sit at index
        // 6, after the sixth file.
        assertEquals(listOf(6), (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == 1 })
    }
}
