package app.latest

import androidx.recyclerview.widget.GridLayoutManager

// every seventh row (the ad row) spans both columns
class VideoSpanLookup : GridLayoutManager.SpanSizeLookup() {
    /**
     * Positions 6, 13, 20… match the ad row inserted after each six videos.
     */
    override fun getSpanSize(i: Int): Int {
        return if ((i + 1) % 7 == 0) 2 else 1
    }
}
