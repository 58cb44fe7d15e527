/* Stand-in for Google's native ad templates (never published as a package): an empty frame
 * that would show the native ad handed to it; here none ever is. */
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {
    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
