/*
 * Returns the BottomTab whose itemId matches, or null if none.
 */
package com.calvolia.samrajya.armystatus.utilsfile

import androidx.annotation.IdRes

object BottomTabFinder {
    fun findTab(@IdRes itemId: Int): BottomTab? {
        return BottomTab.values().firstOrNull { tab -> tab.itemId == itemId }
    }
}
