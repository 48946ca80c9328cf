package com.mivorio.dev662530.app985422;

import android.app.Activity;
import android.content.Intent;

/**
 * What the screens rely on to set a wallpaper besides the "set as" chooser.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /**
     * Whether an app takes the "set as" action for an image. Releases before Gingerbread use
     * the chooser only then.
     */
    public static boolean isSetAsSupported() {
        return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * Whether a wallpaper picker can take over when no app takes the "set as" chooser.
     */
    public static boolean hasFallbackHandler() {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void openFallbackHandler(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean isHandled(Intent intent) {
        return !MivorioApplication.getInstance().getPackageManager()
                .queryIntentActivities(intent, 0).isEmpty();
    }
}
