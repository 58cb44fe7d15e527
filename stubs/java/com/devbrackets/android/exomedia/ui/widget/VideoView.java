/* Stand-in for ExoMedia's VideoView (the served 5.0.0 needs media3 and a newer androidx.core than
 * can be built here): hands the work on to the platform's VideoView. */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {
    public void release() {
        stopPlayback();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
