package com.calvolia.samrajya.armystatus

import android.os.Looper
import androidx.startup.InitializationProvider
import com.calvolia.samrajya.armystatus.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun splash() {
        ApiStandIn.start()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.calvolia.samrajya.armystatus.androidx-startup")
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_NETWORK_STATE", "android.permission.GET_TASKS")
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        val next = shadowOf(a).nextStartedActivity
        assertEquals("com.calvolia.samrajya.armystatus.activity.MainHomeActivity", next?.component?.className)
    }
}
