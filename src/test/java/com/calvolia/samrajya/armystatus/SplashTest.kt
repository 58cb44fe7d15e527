/*
 * Checks how the splash screen gets the day's token and when it moves on. It can take a fresh
 * token from Firebase and store it with today's date, reuse a token stored on the same day, or
 * fetch again when the stored date differs. It keeps the old token and date when the users node is
 * missing. It also asks for permissions and continues even if they are denied. The screens are
 * built directly with Robolectric and timed with idle(), so delays are measured exactly.
 */
package com.calvolia.samrajya.armystatus

import android.content.Context
import android.os.Looper
import com.calvolia.samrajya.armystatus.activity.MainActivity
import com.calvolia.samrajya.armystatus.activity.MainHomeActivity
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

class SplashTest : AppCase() {
    private val prefs get() = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    /**
     * The same dd/MM/yyyy form the splash stores under "date".
     */
    private val today = SimpleDateFormat("dd/MM/yyyy").format(Date())

    /**
     * Advances the main looper's clock by ms, running every task due within that time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun takesTheDaysTokenFromFirebaseThenOpensTheMainMenuAfterTheDelay() {
        // Emptying the token first means a matching value can only come from the fetch.
        AppSettings.setToken("")
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1400)
        assertEquals(token, AppSettings.secureTokenKey)
        assertEquals(token, prefs.getString("token", null))
        assertEquals(today, prefs.getString("date", null))
        // At 1400 ms the token is stored, but nothing has been opened yet.
        assertNull(next(splash))
        // By 1600 ms the main menu has been started, so the delay ends between these two points.
        idle(200)
        assertEquals(MainHomeActivity::class.java.name, next(splash)!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aStartOnTheSameDayUsesTheStoredToken() {
        // The stored date is today's, so the stored token must be used without fetching.
        prefs.edit().putString("date", today).putString("token", "stored-token").commit()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(100)
        assertEquals("stored-token", AppSettings.secureTokenKey)
    }

    @Test
    fun aNewDayFetchesTheTokenAgain() {
        // A stored date that is not today makes the splash fetch again and overwrite the token.
        prefs.edit().putString("date", "01/01/2001").putString("token", "old-token").commit()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(100)
        assertEquals(token, AppSettings.secureTokenKey)
        assertEquals(token, prefs.getString("token", null))
    }

    @Test
    fun withoutAUsersNodeItSaysSoAndGoesOnWithTheStoredToken() {
        prefs.edit().putString("date", "01/01/2001").putString("token", "old-token").commit()
        // The private root JSONObject holds the data the database instance serves. Removing
        // "users" from it leaves the lookup with no node.
        val tree = FirebaseDatabase::class.java.getDeclaredField("root").apply { isAccessible = true }
            .get(FirebaseDatabase.getInstance()) as JSONObject
        val users = tree.remove("users")
        try {
            val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            idle(1600)
            assertEquals("Could not get today's token.", ShadowToast.getTextOfLatestToast())
            assertEquals("old-token", AppSettings.secureTokenKey)
            // The date stays the old one, so the next start tries to fetch again.
            assertEquals("01/01/2001", prefs.getString("date", null))
            assertEquals(MainHomeActivity::class.java.name, next(splash)!!.component!!.className)
        } finally {
            // The node is put back so later tests in the same process see it.
            tree.put("users", users)
        }
    }

    @Test
    fun asksForPermissionsAndGoesOnWhateverTheAnswer() {
        // AppCase granted GET_TASKS; denying it here forces the request.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.GET_TASKS)
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(100)
        val asked = shadowOf(splash).lastRequestedPermission!!
        assertTrue(asked.requestedPermissions.contains(android.Manifest.permission.GET_TASKS))
        // Robolectric shows a permission request as a started intent with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(splash)!!.action)
        idle(2000)
        // While the answer is pending, even two seconds bring no navigation.
        assertNull(next(splash))
        // Every permission is answered with -1, PERMISSION_DENIED, and the splash still opens the
        // main menu 1600 ms later.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        idle(1600)
        assertEquals(MainHomeActivity::class.java.name, next(splash)!!.component!!.className)
    }
}
