package com.mivorio.dev662530.app985422;

import android.app.Application;

/**
 * The app's application, reachable from code that has no context of its own.
 */
public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
