/*
 * Maps each bottom-navigation menu item id to its icon, title string and the fragment shown for
 * it. Each constant creates its fragment once when the enum is first used, so every lookup of a
 * tab returns that same fragment instance.
 */
package com.calvolia.samrajya.armystatus.utilsfile

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.calvolia.samrajya.armystatus.R

import app.latest.DownloadFragment
import app.latest.LatestFragment
import app.latest.PopularFragment

enum class BottomTab(val itemId: Int, @DrawableRes private val iconRes: Int, @StringRes val titleRes: Int, val  fragment: Fragment) {
    LOGS(R.id.bottom_navigation_item_logs, R.drawable.ic_home_black_24dp, R.string.latest, LatestFragment()),
    PROGRESS(R.id.bottom_navigation_item_progress, R.drawable.fire, R.string.popupar, PopularFragment()),
    PROFILE(R.id.bottom_navigation_item_profile, R.drawable.ic_file_download_black_24dp, R.string.my_download, DownloadFragment())
}
