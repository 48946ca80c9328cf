package com.mivorio.dev662530.app985422;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * Checks on what this device allows.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * Whether this device can't set a wallpaper: it has none, or the user may not change it.
     */
    public static boolean isWallpaperUnsupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
    }
}
