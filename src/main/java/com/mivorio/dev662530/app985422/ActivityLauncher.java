package com.mivorio.dev662530.app985422;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens that a screen opens.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
