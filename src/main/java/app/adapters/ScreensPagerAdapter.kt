package app.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.calvolia.samrajya.armystatus.utilsfile.BottomTab

/**
 * This adapter displays one fragment for each screen.
 * @param fm The FragmentManager responsible for managing fragments.
 */
class ScreensPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    /**
     * Order here is the page order; index n is the fragment shown at page n.
     */
    val screens = ArrayList<BottomTab>()

    // Number of screens.
    override fun getCount(): Int = screens.size

    /**
     * Retrieves the fragment at the specified position.
     *
     * @param position The position of the fragment in the list.
     */
    override fun getItem(position: Int): Fragment = screens[position].fragment

    /**
     * Sets the list of screens to be displayed in the ViewPager.
     * This method clears any existing screens and adds the new ones.
     */
    fun setScreens(screens: List<BottomTab>) {
        // Cleared first so calling this twice replaces the pages instead of appending a second
        // copy.
        this.screens.clear()
        this.screens.addAll(screens)
        // Tells the pager the set changed; without it the old page count stays in use.
        notifyDataSetChanged()
    }
}
