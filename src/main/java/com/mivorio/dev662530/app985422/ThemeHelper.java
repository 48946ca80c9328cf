package com.mivorio.dev662530.app985422;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Finds the theme a screen runs with.
 */
public final class ThemeHelper {

    private ThemeHelper() {
    }

    /**
     * The theme the manifest gives the activity, else the application's theme.
     */
    public static int getThemeId(Context context) {
        if (context instanceof Activity) {
            try {
                return context.getPackageManager()
                        .getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
            } catch (PackageManager.NameNotFoundException e) {
                // Not a declared activity: the application's theme applies.
            }
        }
        return context.getApplicationInfo().theme;
    }
}
