/*
 * Keeps one SharedPreferences file, app_prefs, behind a single instance per application context.
 * getInstance creates the instance, and load() must run before any read or write. Until load()
 * runs, prefs is null, so reads return null and writes do nothing. The companion's readers go
 * through the same instance and fall back to 0 or true when there is none.
 */
package com.calvolia.samrajya.armystatus.utilsfile

import android.content.Context
import android.content.SharedPreferences

/** The app's SharedPreferences: the day's token and date, the disclaimer and the rate prompt. */
class PrefsManager private constructor(private val context: Context) {
    private var prefs: SharedPreferences? = null

    fun load() {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    }

    fun getString(key: String, defValue: String): String? = prefs?.getString(key, defValue)

    fun setString(key: String, value: String) {
        prefs?.edit()?.putString(key, value)?.apply()
    }

    fun putInt(key: String, value: Int) {
        prefs?.edit()?.putInt(key, value)?.apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        prefs?.edit()?.putBoolean(key, value)?.apply()
    }

    companion object {
        private var instance: PrefsManager? = null

        fun getInstance(context: Context): PrefsManager {
            val app = context.applicationContext
            // The instance is compared by identity, so a different application context, such as a
            // new Application in each test, gets a fresh instance. That fresh instance has no
            // prefs until load() runs again.
            if (instance?.context !== app) {
                instance = PrefsManager(app)
            }
            return instance!!
        }

        fun dateKey() = "date"
        fun tokenKey() = "token"
        fun disclaimerKey() = "disclaimer"
        fun rateShownKey() = "rate_shown"
        fun rateCounterKey() = "rate_counter"

        /** 1 once the disclaimer's Ok was tapped, else 0. */
        fun disclaimerStatus() = instance?.prefs?.getInt(disclaimerKey(), 0) ?: 0

        /** The rate prompt keeps coming until RATE NOW is tapped. */
        fun shouldShowRate() = instance?.prefs?.getBoolean(rateShownKey(), false) != true

        /**
         * Returns 0 until a count has been stored under rate_counter.
         */
        fun rateShowCount() = instance?.prefs?.getInt(rateCounterKey(), 0) ?: 0
    }
}
