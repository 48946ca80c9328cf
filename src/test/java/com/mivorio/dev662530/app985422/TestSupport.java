package com.mivorio.dev662530.app985422;

import android.content.Intent;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps static fields from one test to the next while each test gets a new
 * application: the app's image cache and Glide, with Glide's application RequestManager, are
 * dropped before each test.
 */
final class TestSupport {

    private TestSupport() {
    }

    static void resetImageLoader() throws Exception {
        Field instance = BitmapCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // Glide.with keeps its application RequestManager, and with it the old Glide, whose
        // engine waits forever on a load whose result message the test's reset dropped.
        Field applicationManager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        applicationManager.setAccessible(true);
        applicationManager.set(RequestManagerRetriever.get(), null);
    }

    /** Runs the main looper until the condition holds: image loads finish on Glide's threads. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not met in time");
    }

    /** The four gallery screens, started; the content screens open at the third photo. */
    static List<MivorioActivity> allScreens() {
        List<MivorioActivity> screens = new ArrayList<MivorioActivity>();
        for (int g = 0; g < 2; g++) {
            screens.add(Robolectric.buildActivity(GalleryIndexTest.INDEXES[g]).setup().get());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryIndexTest.CONTENTS[g])
                    .putExtra("index_position", 2);
            screens.add(Robolectric.buildActivity(GalleryIndexTest.CONTENTS[g], intent).setup().get());
        }
        return screens;
    }

    /** 0 for a screen of gallery 204505, 1 for one of gallery 204507. */
    static int gallery(MivorioActivity screen) {
        return screen instanceof Gallery204505 || screen instanceof Gallery204505_Content ? 0 : 1;
    }
}
