package com.calvolia.samrajya.armystatus

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Drives the app's screens as a user does under Robolectric; used by the start and by the tests.

/** Lets ms of app time pass on the main thread while replies from the API arrive. */
fun runFor(ms: Long) {
    repeat((ms / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}

fun views(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

/** Lays the screen out at the display's size, as a frame would. */
fun layout(view: View) {
    val (width, height) = view.resources.displayMetrics.let { it.widthPixels to it.heightPixels }
    view.rootView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    view.rootView.layout(0, 0, width, height)
}

/** Clicks the shown view that bears [label], or the control holding it. */
fun click(activity: Activity, label: String) {
    layout(activity.window.decorView)
    val view = views(activity.window.decorView).first { it is TextView && it.text.toString() == label && it.isShown }
    (if (view.hasOnClickListeners() || view is Button) view else view.parent as View).performClick()
}

/** Taps the picture (or text) of row [position] of a list, laying it out first. */
fun tap(list: RecyclerView, position: Int) {
    list.scrollToPosition(position)
    layout(list)
    val row = list.findViewHolderForAdapterPosition(position)!!.itemView
    (row.findViewById<View>(R.id.image) ?: row.findViewById(R.id.textview)).performClick()
}
