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
    private fun names(search: SearchActivity) = search.videos.filter { it.viewType == 1 }.map { it.displayName }

    @Test
    fun searchesOnSubmitAndOpensAResult() {
        val search = start(SearchActivity::class.java)
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.searchVideo).visibility)
        search.findViewById<SearchView>(R.id.searchView).setQuery("day", true)
        runUntil { search.videos.size == 3 }
        assertEquals(listOf("Army Day Status", "Parade Day Status", "Victory Day Status"), names(search).sorted())
        assertEquals(View.GONE, search.findViewById<View>(R.id.searchVideo).visibility)
        runFor(1000)
        val list = search.findViewById<RecyclerView>(R.id.listLatest)
        tap(list, 0)
        val intent = next(search)!!
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        assertEquals(search.videos[0].displayName, intent.getStringExtra("VideoName"))
        assertEquals(search.videos[0].videoName, intent.getStringExtra("VideoLink"))
        assertEquals(search.videos[0].videoId, intent.getStringExtra("videoId"))
        tap(list, 1)
        assertEquals(1, AppSettings.adClickCount)
        assertEquals(search.videos[1].displayName, next(search)!!.getStringExtra("VideoName"))
    }

    @Test
    fun searchesAsTheUserTypesPastThreeCharacters() {
        val search = start(SearchActivity::class.java)
        val field = search.findViewById<SearchView>(R.id.searchView)
        field.setQuery("tre", false)
        runFor(1000)
        assertEquals(0, search.videos.size)
        field.setQuery("trek", false)
        runUntil { search.videos.size == 1 }
        assertEquals(listOf("Jungle Trek Status"), names(search))
    }

    @Test
    fun noMatchShowsTheNoRecordLayout() {
        val search = start(SearchActivity::class.java)
        search.findViewById<SearchView>(R.id.searchView).setQuery("zzz", true)
        runUntil { search.findViewById<View>(R.id.layoutNorecord).visibility == View.VISIBLE }
    }

    @Test
    fun offlineShowsTheConnectionLayout() {
        offline()
        val search = start(SearchActivity::class.java)
        search.findViewById<SearchView>(R.id.searchView).setQuery("day", true)
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.layoutConnection).visibility)
    }
}
