/*
 * Hosts a three-page ViewPager kept in step with a BottomNavigationView, the action bar title and
 * a custom title TextView. A nav tap goes through onNavigationItemSelected to showTab, which moves
 * the pager. A swipe goes through onPageSelected, which moves the nav selection through
 * selectNavItem. Both paths set the title text from the page position, so the order of screens
 * given to the adapter decides which text each tab shows.
 */
package com.calvolia.samrajya.armystatus.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener
import app.adapters.ScreensPagerAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.BottomNavigationView.OnNavigationItemSelectedListener
import com.calvolia.samrajya.armystatus.R
import com.calvolia.samrajya.armystatus.utilsfile.BottomTab
import com.calvolia.samrajya.armystatus.utilsfile.BottomTabFinder
import com.calvolia.samrajya.armystatus.utilsfile.PrefsManager

class HomeActivity : AppCompatActivity(), View.OnClickListener, OnNavigationItemSelectedListener {


    private var context: Context? = null
    private lateinit var viewPager: ViewPager
    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var mainPagerAdapter: ScreensPagerAdapter
    private var menuButton: RelativeLayout? = null
    private var title: TextView? = null
    private var sessionStore: PrefsManager? = null
    /**
     * Finds the tab's index in the adapter's list and moves the pager only if that index differs
     * from the current item. In onCreate, LOGS is at index 0 while the pager is still at 0, so no
     * setCurrentItem call is made before the adapter is attached. A tab missing from the list
     * gives -1 and falls into the else text. For example, PROGRESS is at index 1, so the title
     * reads Popular Status.
     */
    private fun showTab(tab: BottomTab) {
        val targetPosition: Int = mainPagerAdapter.screens.indexOf(tab)
        if (targetPosition != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(targetPosition)
        }
        when (targetPosition) {
            0 -> title?.setText("Latest Status")
            1 -> title?.setText("Popular Status")
            else -> title?.setText("My Downloads")
        }
    }

    /**
     * Removes the listener while the selection changes, so setSelectedItemId does not call
     * onNavigationItemSelected and move the pager again. The listener must be put back afterwards
     * or nav taps stop working.
     */
    private fun selectNavItem(@IdRes itemId: Int) {
        bottomNavigationView.setOnNavigationItemSelectedListener(null)
        bottomNavigationView.setSelectedItemId(itemId)
        bottomNavigationView.setOnNavigationItemSelectedListener(this)
    }

    fun getTitleView(): TextView? = title

    // OnNavigationItemSelectedListener implementation
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // An item id with no matching tab returns false, which leaves the nav selection as it was.
        val tab: BottomTab = BottomTabFinder.findTab(menuItem.getItemId()) ?: return false
        showTab(tab)
        val actionBar: ActionBar? = getSupportActionBar()
        actionBar?.setTitle(tab.titleRes)
        return true
    }

    override fun onClick(v: View?) {
        // Only the btnMenu view reacts, and it acts like the back button.
        if (v?.getId() == R.id.btnMenu) {
            onBackPressed()
        }
    }

    @SuppressLint("WrongViewCast")
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        context = this
        sessionStore = PrefsManager.getInstance(this)
        sessionStore?.load()
        // Get the ViewPager
        viewPager = findViewById<View>(R.id.view_pager) as ViewPager
        bottomNavigationView = findViewById<View>(R.id.bottom_navigation_view) as BottomNavigationView
        // Create an adapter with the fragments we show on the ViewPager
        mainPagerAdapter = ScreensPagerAdapter(getSupportFragmentManager())
        menuButton = findViewById<View?>(R.id.btnMenu) as RelativeLayout?
        title = findViewById<View?>(R.id.title) as TextView?
        title?.setText("Latest Status")
        // Must run before showTab, which looks tabs up in this list; the list order fixes the
        // positions as LOGS 0, PROGRESS 1 and PROFILE 2.
        mainPagerAdapter.setScreens(listOf(BottomTab.LOGS, BottomTab.PROGRESS, BottomTab.PROFILE))
        showTab(BottomTab.LOGS)
        selectNavItem(BottomTab.LOGS.itemId)
        val actionBar: ActionBar? = getSupportActionBar()
        actionBar?.setTitle(BottomTab.LOGS.titleRes)
        bottomNavigationView.setOnNavigationItemSelectedListener(this)
        viewPager.setAdapter(mainPagerAdapter)
        viewPager.addOnPageChangeListener(object  : SimpleOnPageChangeListener() {
            // A swipe lands here. The nav item is set through selectNavItem so that the nav
            // listener does not call back into showTab.
            override fun onPageSelected(position: Int) {
                val tab: BottomTab = mainPagerAdapter.screens.get(position)
                selectNavItem(tab.itemId)
                val actionBar: ActionBar? = getSupportActionBar()
                actionBar?.setTitle(tab.titleRes)
                when (position) {
                    0 -> getTitleView()?.setText("Latest Status")
                    1 -> getTitleView()?.setText("Popular Status")
                    else -> getTitleView()?.setText("My Downloads")
                }
            }
        })
        menuButton?.setOnClickListener(this)
    }

    /**
     * Starts SearchActivity over this screen; the View argument is not read.
     */
    public fun openSearch(v: View) {
        val i: Intent = Intent(this, SearchActivity::class.java)
        startActivity(i)
    }
}
