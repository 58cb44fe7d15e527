/* Stand-in for Google's native ad templates (never published as a package): an empty frame
 * that would show the native ad handed to it; here none ever is. */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
    }

    /**
     * Shows nothing here, unlike the real template, which fills its views from the ad.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
