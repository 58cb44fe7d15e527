/*
 * Drives the app under Robolectric at a fixed phone configuration. Every step clicks or taps
 * something on the current screen, and follow() then builds whichever activity that step started.
 * Each screen must therefore start exactly the activity the next step expects, or follow() stops
 * the walk with an error. show() numbers its pictures through shot, so the files sort in the order
 * the walk reaches the screens. Screens opened from the menu are finished before the next menu
 * click, so that click lands on the menu again.
 */
package com.calvolia.samrajya.armystatus

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.widget.SearchView
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.calvolia.samrajya.armystatus.activity.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app as Android does (the application, the startup provider, then the launcher
 * activity), answers the permission request as a user who allows it, and walks through the
 * screens a user reaches, following each activity the app starts. For each screen it prints the
 * visible texts and saves a PNG under target/screens/. Run with `mvn -Pstart test`; not a test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Counts the pictures saved so far. Incremented before use, the first file is numbered 01.
     */
    private var shot = 0

    @Test
    fun start() {
        ApiStandIn.start()
        // The provider runs the androidx.startup initializers, which Android does before the first
        // activity starts.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.calvolia.samrajya.armystatus.androidx-startup")
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        show("splash", splash)
        runFor(500)
        // This is null when the splash screen asked for no permission, and the walk then goes on
        // without an answer.
        val asked = shadowOf(splash).lastRequestedPermission
        if (asked != null) {
            println("Permission request: ${asked.requestedPermissions.joinToString()} -> allowed")
            shadowOf(splash.application).grantPermissions(*asked.requestedPermissions)
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size))
        }
        runFor(2000)
        val menu = follow(splash)
        show("main-menu", menu)
        ShadowDialog.getLatestDialog()?.let { dialog ->
            show("main-menu-disclaimer", menu, dialog)
            (dialog as androidx.appcompat.app.AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        }

        click(menu, "Video Status")
        val home = follow(menu)
        runFor(1500)
        show("video-latest", home)
        tap(home.findViewById(R.id.listLatest), 0)
        val detail = follow(home)
        show("video-detail", detail)
        // Finishing the detail screen leaves the home screen in front for the remaining tabs.
        detail.finish()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.bottom_navigation_item_progress
        runFor(1500)
        show("video-popular", home)
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.bottom_navigation_item_profile
        runFor(500)
        show("video-downloads", home)
        click(home, "Search")
        val search = follow(home)
        // Passing true submits the query, as pressing the search key would.
        search.findViewById<SearchView>(R.id.searchView).setQuery("parade", true)
        runFor(1500)
        show("video-search", search)
        search.finish()
        home.finish()

        click(menu, "Wallpapers")
        val wallpapers = follow(menu)
        runFor(1500)
        show("wallpapers", wallpapers)
        tap(wallpapers.findViewById(R.id.listLatest), 0)
        val wallpaper = follow(wallpapers)
        runFor(1500)
        show("wallpaper-detail", wallpaper)
        wallpaper.finish()
        wallpapers.finish()

        click(menu, "Text Status")
        val texts = follow(menu)
        runFor(1500)
        show("text-status", texts)
        tap(texts.findViewById(R.id.listLatest), 0)
        val text = follow(texts)
        show("text-detail", text)
        text.finish()
        texts.finish()

        // Back on the menu must start one more activity, the exit screen, which follow builds and
        // shows.
        menu.onBackPressed()
        show("exit", follow(menu))
    }

    /** Builds and shows the activity that from last started, as Android would. */
    private fun follow(from: Activity): Activity {
        runFor(200)
        // The walk stops at once when a step started nothing, naming the screen that was expected
        // to start something.
        val intent: Intent = shadowOf(from).nextStartedActivity ?: error("${from.localClassName} started nothing")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup takes the activity through create, start and resume, so it is drawn and able to
        // start the next screen.
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        runFor(300)
        return activity
    }

    /** Prints the screen's visible texts and saves its picture, with the dialog on top if given. */
    private fun show(name: String, activity: Activity, dialog: Dialog? = null) {
        val root = activity.window.decorView
        layout(root)
        // 1080 by 1920 pixels is the 360 by 640 dp of @Config at xxhdpi's 3 pixels per dp.
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialog?.window?.decorView?.let {
            // The dialog is measured at most 1000 by 1800 and drawn centred. A dialog 900 pixels
            // wide, for example, starts at x = (1080 - 900) / 2 = 90.
            it.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST))
            it.layout(0, 0, it.measuredWidth, it.measuredHeight)
            canvas.translate((1080 - it.measuredWidth) / 2f, (1920 - it.measuredHeight) / 2f)
            canvas.drawARGB(0, 0, 0, 0)
            it.draw(canvas)
        }
        // Read after drawing, which finishes a pager's scroll to the page on screen.
        val texts = views(dialog?.window?.decorView ?: root)
            .filter { it is TextView && it.isShown && it.text.isNotBlank() && it.getGlobalVisibleRect(Rect()) }.map { (it as TextView).text }
        println("== ${activity.localClassName} ($name): ${texts.joinToString(" | ")}")
        // With shot at 3 and name "video-latest", the file is target/screens/03-video-latest.png.
        val file = File("target/screens/%02d-%s.png".format(++shot, name))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
