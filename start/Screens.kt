package com.calvolia.samrajya.armystatus

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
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
    // Steps of 100 ms, rounded down: 250 gives 2 steps, and under 100 gives none. The real 20 ms
    // sleep lets replies from other threads be posted to the looper.
    repeat((ms / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}

/**
 * Depth first, each parent before its children.
 */
fun views(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

/** Lays the screen out at the display's size, as a frame would. */
fun layout(view: View) {
    val (width, height) = view.resources.displayMetrics.let { it.widthPixels to it.heightPixels }
    view.rootView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    // The root is measured and laid out, so every view on screen gets a position.
    view.rootView.layout(0, 0, width, height)
}

/** The shown view that bears [label], with the screen laid out. */
fun shown(activity: Activity, label: String): View {
    layout(activity.window.decorView)
    // Throws NoSuchElementException when no shown TextView bears the label.
    return views(activity.window.decorView).first { it is TextView && it.text.toString() == label && it.isShown }
}

/** Clicks the shown view that bears [label], or the control holding it. */
fun click(activity: Activity, label: String) {
    val view = shown(activity, label)
    (if (view.hasOnClickListeners() || view is Button) view else view.parent as View).performClick()
}

/** Puts a finger down and up on the shown word [label], as a user taps it, and checks it has a size there. */
fun touch(activity: Activity, label: String) {
    val area = Rect()
    // Throws IllegalStateException when the label is off screen or has no size.
    check(shown(activity, label).getGlobalVisibleRect(area) && area.width() > 0 && area.height() > 0)
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        // Down then up at the label's centre in window coordinates; event times are 0.
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, area.exactCenterX(), area.exactCenterY(), 0))
    }
    runFor(100)
}

/** Taps the picture (or text) of row [position] of a list, laying it out first. */
fun tap(list: RecyclerView, position: Int) {
    // Scrolling and layout bind the row. Without them findViewHolderForAdapterPosition returns
    // null and the !! throws.
    list.scrollToPosition(position)
    layout(list)
    val row = list.findViewHolderForAdapterPosition(position)!!.itemView
    (row.findViewById<View>(R.id.image) ?: row.findViewById(R.id.textview)).performClick()
}
