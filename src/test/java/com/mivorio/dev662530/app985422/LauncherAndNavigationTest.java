/*
 * Tests the launcher list and the action bar of every gallery screen. The first test reads the
 * list Activity000 sets as its content and checks that tapping the second row starts the second
 * gallery. The second test walks each screen TestSupport.allScreens() returns. It checks the
 * title, the hidden ad layout, the detail style on non-index screens, and the up button leading
 * back to the launcher.
 */
package com.mivorio.dev662530.app985422;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherAndNavigationTest {

    @Test
    public void launcherListsBothGalleriesAndOpensTheChosenOne() {
        Activity000 launcher = Robolectric.buildActivity(Activity000.class).setup().get();
        // The ListView was set directly as the content view, so it is the only child of
        // android.R.id.content.
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getCount());
        assertEquals("Wallpaper Gallery 1", list.getItemAtPosition(0));
        assertEquals("Wallpaper Gallery 2", list.getItemAtPosition(1));

        // Position 1 must map to Gallery204507 through Activity000's class array.
        shadowOf(list).performItemClick(1);
        assertEquals(Gallery204507.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyScreenHasItsTitleNoAdAndUpToTheLauncher() {
        for (MivorioActivity screen : TestSupport.allScreens()) {
            // The expected title adds one to the zero-based gallery index from
            // TestSupport.gallery.
            assertEquals("Wallpaper Gallery " + (TestSupport.gallery(screen) + 1), screen.getSupportActionBar().getTitle());
            // The ad stand-in was handed the screen's ad layout and shows no ad.
            assertEquals(ViewGroup.GONE, screen.findViewById(R.id.contentAdLayout).getVisibility());

            // The index screens are skipped, because only the other screens are checked for the
            // detail style.
            if (!(screen instanceof Gallery204505 || screen instanceof Gallery204507)) {
                // Detail screens run with the pinned style: the bar stays above their content.
                TypedValue overlay = new TypedValue();
                screen.getTheme().resolveAttribute(R.attr.windowActionBarOverlay, overlay, true);
                assertEquals(R.style.DetailOverrides_PinnedNoImage, screen.getDetailOverridesResId());
                // A data value of 0 means windowActionBarOverlay resolved to false under the
                // applied style.
                assertEquals(0, overlay.data);
            }

            assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            // The home item must be handled. MivorioActivity then starts parentIntent() with
            // FLAG_ACTIVITY_CLEAR_TOP and finishes, so the first parent class name must be the
            // launcher.
            assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            Intent up = shadowOf(screen).getNextStartedActivity();
            assertEquals(Activity000.class.getName(), up.getComponent().getClassName());
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(screen.isFinishing());
        }
    }
}
