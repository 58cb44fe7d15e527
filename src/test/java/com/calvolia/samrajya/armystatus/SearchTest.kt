/*
 * Drives SearchActivity against the API. A submitted query replaces earlier results, once each,
 * with an ad slot after every six videos, and a tapped row opens DetailActivity with its extras.
 * Typing searches only past three characters. No match shows the no-record layout with an empty
 * list, and offline shows the connection layout.
 */
package com.calvolia.samrajya.armystatus

import android.view.View
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.calvolia.samrajya.armystatus.activity.DetailActivity
import com.calvolia.samrajya.armystatus.activity.SearchActivity
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Test

class SearchTest : AppCase() {
    /**
     * Keeps video rows only, leaving out ad slots of viewType 2.
     */
    private fun names(search: SearchActivity) = search.videos.filter { it.viewType == 1 }.map { it.displayName }

    @Test
    fun searchesOnSubmitShowingTheLatestResultsOnceAndOpensOne() {
        val search = start(SearchActivity::class.java)
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.searchVideo).visibility)
        val field = search.findViewById<SearchView>(R.id.searchView)
        // Passing true submits the query.
        field.setQuery("brave", true)
        runUntil { search.videos.size == 2 }
        // The extra second gives any second reply time to arrive, so a doubled list would show up
        // here.
        runFor(1000)
        assertEquals(listOf("Brave Hearts Status", "Bravery Award Status"), names(search).sorted())
        // The searchVideo view hides once results are shown.
        assertEquals(View.GONE, search.findViewById<View>(R.id.searchVideo).visibility)
        field.setQuery("status", true)
        // 35 rows are 30 videos plus 5 ad slots.
        runUntil { search.videos.size == 35 }
        runFor(1000)
        // 30 distinct names mean none of the earlier "brave" rows stayed in the list.
        assertEquals(30, names(search).toSet().size)
        // Ads sit at indices 6, 13, 20, 27 and 34. Each follows six videos: 0 to 5 are videos,
        // then 6 is an ad, 7 to 12 are videos, then 13 is an ad, and so on.
        assertEquals(listOf(6, 13, 20, 27, 34), search.videos.indices.filter { search.videos[it].viewType == 2 })
        val list = search.findViewById<RecyclerView>(R.id.listLatest)
        tap(list, 0)
        val intent = next(search)!!
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        assertEquals(search.videos[0].displayName, intent.getStringExtra("VideoName"))
        assertEquals(search.videos[0].videoName, intent.getStringExtra("VideoLink"))
        assertEquals(search.videos[0].videoId, intent.getStringExtra("videoId"))
        tap(list, 1)
        // After two taps the shared adClickCount reads 1, the value AppCase resets it to.
        assertEquals(1, AppSettings.adClickCount)
        assertEquals(search.videos[1].displayName, next(search)!!.getStringExtra("VideoName"))
    }

    @Test
    fun searchesAsTheUserTypesPastThreeCharacters() {
        val search = start(SearchActivity::class.java)
        val field = search.findViewById<SearchView>(R.id.searchView)
        // Passing false only types the text. Three characters start no search, so after a second
        // the list is still empty.
        field.setQuery("tre", false)
        runFor(1000)
        assertEquals(0, search.videos.size)
        // A fourth character starts a search without submitting.
        field.setQuery("trek", false)
        runUntil { search.videos.size == 1 }
        assertEquals(listOf("Jungle Trek Status"), names(search))
    }

    @Test
    fun noMatchShowsTheNoRecordLayoutAndClearsEarlierResults() {
        val search = start(SearchActivity::class.java)
        val field = search.findViewById<SearchView>(R.id.searchView)
        field.setQuery("trek", true)
        runUntil { search.videos.size == 1 }
        field.setQuery("zzz", true)
        runUntil { search.findViewById<View>(R.id.layoutNorecord).visibility == View.VISIBLE }
        // The earlier "trek" row is gone: the adapter holds nothing.
        assertEquals(0, search.findViewById<RecyclerView>(R.id.listLatest).adapter!!.itemCount)
    }

    @Test
    fun offlineShowsTheConnectionLayout() {
        // Connectivity is cut before the screen starts, so the first query already sees no
        // network.
        offline()
        val search = start(SearchActivity::class.java)
        search.findViewById<SearchView>(R.id.searchView).setQuery("day", true)
        // Checked with no looper time passed, so the layout must show as soon as the query is
        // submitted.
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.layoutConnection).visibility)
    }
}
