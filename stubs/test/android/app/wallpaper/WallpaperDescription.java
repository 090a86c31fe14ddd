// Stand-in, on the test class path only, for an Android 16 class that Robolectric 4.18.1's
// WallpaperManager shadow names and android-all 15 lacks.
package android.app.wallpaper;

public final class WallpaperDescription {
}
