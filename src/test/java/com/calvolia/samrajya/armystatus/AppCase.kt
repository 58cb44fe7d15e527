/*
 * Base for the app's Robolectric tests. Before each test it brings up ApiStandIn, runs the
 * androidx startup provider, grants permissions and resets the app's process-wide lists, counters
 * and tab fragments. Helpers then start activities and track their controllers so closeAll can
 * tear them down. They also poll the looper until a condition holds, read the next started intent,
 * and switch connectivity off and on. api() lets a test post a form to the same base URL the app
 * uses.
 */
package com.calvolia.samrajya.armystatus

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.startup.InitializationProvider
import app.latest.LatestFragment
import app.latest.PopularFragment
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import com.calvolia.samrajya.armystatus.utilsfile.BottomTab
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Runs each test on a freshly started app against the API stand-in, with the day's token. */
@RunWith(RobolectricTestRunner::class)
abstract class AppCase {
    /**
     * The Application Robolectric created for the current test.
     */
    val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * The token the app is expected to obtain, read from users.token in the test resource
     * firebase-database.json. The resource must be on the test classpath, or the !! fails.
     */
    val token: String = JSONObject(javaClass.getResource("/firebase-database.json")!!.readText())
        .getJSONObject("users").getString("token")

    @Before
    fun startApp() {
        // Started before any activity, since screens send requests to getBaseUrl() as soon as they
        // start.
        ApiStandIn.start()
        // Runs the androidx startup initializers, which ProcessLifecycleOwner relies on. AdsTest
        // checks that process lifecycle.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.calvolia.samrajya.armystatus.androidx-startup")
        // GET_TASKS is granted here; SplashTest denies it again to reach the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.GET_TASKS)
        // The app's lists, counters and tab fragments live as long as its process; each test is one.
        AppSettings.setToken(token)
        // Without this, appList would still hold the six entries of an earlier test, and a
        // fetch-once check could pass on stale data.
        listOf(AppSettings.getVideoList(), AppSettings.wallpapers, AppSettings.contentItems, AppSettings.appList()).forEach { it.clear() }
        // Counters go back to 1, the starting value AppSettings declares.
        AppSettings.setClickCount(1)
        AppSettings.adCounter = 1
        AppSettings.adClickCount = 1
        AppSettings.setAdShowCount(1)
        AppSettings.setDownloadCount(1)
        (BottomTab.LOGS.fragment as LatestFragment).apply { pageNumber = 1; canLoadMore = true; itemsSinceAd = 0 }
        (BottomTab.PROGRESS.fragment as PopularFragment).apply { pageNumber = 1; canLoadMore = true; itemsSinceAd = 0 }
        // The list is private in PopularFragment, so it is reached by reflection and emptied.
        PopularFragment::class.java.getDeclaredField("videoList").apply { isAccessible = true }
            .let { (it.get(BottomTab.PROGRESS.fragment) as MutableList<*>).clear() }
    }

    /**
     * Polls up to 100 times, advancing 100 ms between checks, which is about ten seconds of looper
     * time before it fails.
     */
    fun runUntil(condition: () -> Boolean) {
        repeat(100) {
            if (condition()) return
            runFor(100)
        }
        throw AssertionError("timed out")
    }

    /**
     * Every controller made by start(), in start order, so close() and closeAll() can find it
     * again.
     */
    private val started = mutableListOf<ActivityController<out Activity>>()

    /**
     * The intent may be null, in which case Robolectric builds a default one. setup() drives the
     * activity to resumed and visible, and the extra 200 ms lets work posted during startup run.
     */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { started.add(it) }.setup().get().also { runFor(200) }

    /** The controller of a started activity, to pause, resume or recreate it as Android does. */
    fun controllerOf(activity: Activity) = started.first { it.get() === activity }

    /** Closes the activity as Android does once it has finished. */
    fun close(activity: Activity) {
        // Every controller for this activity goes through pause, stop and destroy, as the system
        // would.
        started.filter { it.get() === activity }.forEach { it.pause().stop().destroy() }
        started.removeAll { it.get() === activity }
    }

    /**
     * reversed() returns a copy, so close() can remove from started while the loop runs.
     * runCatching keeps one failing teardown from skipping the rest.
     */
    @After
    fun closeAll() = started.reversed().forEach { runCatching { close(it.get()) } }

    /**
     * Robolectric removes the intent it returns, so two calls give successive intents, then null.
     */
    fun next(from: Activity): Intent? = shadowOf(from).nextStartedActivity

    private val connectivity get() = app.getSystemService(ConnectivityManager::class.java)
    private var network: NetworkInfo? = null

    /**
     * The current NetworkInfo is saved first so online() can put it back. While it is null,
     * AppSettings.isNetworkAvailable() returns false.
     */
    fun offline() {
        network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
    }

    /**
     * If offline() was never called, this restores null, which leaves the app offline.
     */
    fun online() = shadowOf(connectivity).setActiveNetworkInfo(network)

    /** Asks the API stand-in directly, as the app would, for the videos of the given params. */
    fun api(path: String, form: String): JSONObject {
        val connection = URL(AppSettings.getBaseUrl() + path).openConnection() as HttpURLConnection
        // Setting doOutput makes HttpURLConnection send the body as a POST.
        connection.doOutput = true
        connection.outputStream.use { it.write(form.toByteArray()) }
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }
}
