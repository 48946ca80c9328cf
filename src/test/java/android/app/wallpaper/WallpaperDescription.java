package android.app.wallpaper;

/**
 * HOST STAND-IN, for tests only: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36
 * type, which the SDK 35 framework it runs on lacks, so WallpaperManager can't load without it.
 * Nothing in the app or the tests uses it.
 */
public final class WallpaperDescription {
}
