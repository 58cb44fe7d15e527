package android.app.wallpaper;

/**
 * Test-only shim: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its
 * methods, so on SDK 35 the shadow can't load without it. The app never uses it.
 */
public final class WallpaperDescription {
}
