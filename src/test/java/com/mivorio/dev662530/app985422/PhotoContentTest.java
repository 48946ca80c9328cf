/*
 * Tests the content screens, which page through a gallery's photos in a PhotoViewPager of
 * PhotoViewerFragment pages. Each screen is opened at a chosen position through the index_position
 * extra. The fragment manager holds several live pages at once, so pages are found by their title
 * text. The tests cover the starting page, the photo load, paging, the caption toggle surviving a
 * recreate, and sharing from the options and long-press menus.
 */
package com.mivorio.dev662530.app985422;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PhotoContentTest {

    /**
     * Page titles per gallery in pager order. The expected captions are derived from them.
     */
    private static final String[][] TITLES = {{"Red", "Green", "Blue"}, {"Orange", "Purple", "Teal"}};

    @Before
    public void setUp() throws Exception {
        TestSupport.resetImageLoader();
    }

    /**
     * Sends the same index_position extra the index screen sends on a tap, and brings the screen
     * up to resumed.
     */
    private static ActivityController<? extends MivorioActivity> open(int gallery, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryIndexTest.CONTENTS[gallery])
                .putExtra("index_position", position);
        return Robolectric.buildActivity(GalleryIndexTest.CONTENTS[gallery], intent).setup();
    }

    /** The live page whose title is the given one, or null. */
    private static View page(MivorioActivity screen, String title) {
        // Scans every fragment the manager holds, skipping any that has no view yet.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            View view = fragment.getView();
            if (view != null && title.equals(((TextView) view.findViewById(R.id.title)).getText().toString())) {
                return view;
            }
        }
        // Returns null when no live page has that title, such as a page the pager has not created.
        return null;
    }

    private static View caption(MivorioActivity screen, int gallery, int position) {
        // Throws NullPointerException when the page is not live. Opened at position 1, all three
        // pages are live.
        return page(screen, TITLES[gallery][position]).findViewById(R.id.caption);
    }

    @Test
    public void pagerOpensAtTheIntentsPhotoAndPagingFiresItsCallbacks() throws Exception {
        for (int g = 0; g < 2; g++) {
            MivorioActivity screen = open(g, 2).get();
            PhotoViewPager pager = (PhotoViewPager) screen.findViewById(R.id.pager);
            assertEquals(2, pager.getCurrentItem());
            View page = page(screen, TITLES[g][2]);
            // The caption is built from the title, so for gallery 0 at position 2, Blue gives "A
            // plain blue placeholder photo."
            assertEquals("A plain " + TITLES[g][2].toLowerCase() + " placeholder photo.",
                    ((TextView) page.findViewById(R.id.caption)).getText().toString());
            assertEquals(View.VISIBLE, page.findViewById(R.id.caption).getVisibility());
            final ImageView photo = (ImageView) page.findViewById(R.id.photo);
            // The photo loads asynchronously, so the main looper is idled until a drawable is set.
            TestSupport.idleUntil(() -> photo.getDrawable() != null);
            assertEquals(240, photo.getDrawable().getIntrinsicWidth());

            // The pending selection is set by hand, and moving the pager must clear it back to
            // null.
            pager.pendingSelection = 2;
            pager.setCurrentItem(0);
            // Runs posted main-thread work so the page change and its callbacks finish before the
            // checks.
            ShadowLooper.idleMainLooper();
            assertEquals(0, pager.getCurrentItem());
            assertNull(pager.pendingSelection);
            // Page 0 must be live once the pager has moved there.
            assertNotNull(page(screen, TITLES[g][0]));
        }
    }

    @Test
    public void captionsToggleOnEveryLivePageAndSurviveARecreate() {
        for (int g = 0; g < 2; g++) {
            ActivityController<? extends MivorioActivity> controller = open(g, 1);
            MivorioActivity screen = controller.get();
            // Captions start visible, so this first toggle hides them.
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
            for (int position = 0; position < 3; position++) {
                View caption = caption(screen, g, position);
                assertEquals(View.GONE, caption.getVisibility());
                // Only the current page fades.
                assertEquals(position == 1, caption.getAnimation() != null);
            }

            // recreate() rebuilds the screen and restores its pages. setCaptionVisible stored the
            // choice in each page's arguments, so every restored page still hides its caption.
            screen = controller.recreate().get();
            for (int position = 0; position < 3; position++) {
                assertEquals(View.GONE, caption(screen, g, position).getVisibility());
            }
            // A second toggle shows the captions again, checked here on page 0.
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
            assertEquals(View.VISIBLE, caption(screen, g, 0).getVisibility());
        }
    }

    @Test
    public void optionsAndLongPressMenusShareTheCurrentPhoto() throws Exception {
        for (int g = 0; g < 2; g++) {
            MivorioActivity screen = open(g, 1).get();
            RoboMenu options = new RoboMenu(screen);
            // Inflates the screen's options menu into a RoboMenu so its items can be found by id.
            screen.onCreateOptionsMenu(options);
            assertNotNull(options.findItem(R.id.captions));
            assertNotNull(options.findItem(R.id.set_as_wallpaper));
            assertNotNull(options.findItem(R.id.share).getIcon());
            // Opened at position 1, the current photo is photo_2.jpg.
            screen.onOptionsItemSelected(options.findItem(R.id.share));
            GalleryIndexTest.assertShareChooser(screen, GalleryIndexTest.FOLDERS[g] + "photo_2.jpg");

            // The page registers its photo for the screen's context menu.
            ContextMenuBuilder menu = new ContextMenuBuilder(screen);
            page(screen, TITLES[g][1]).findViewById(R.id.photo).createContextMenu(menu);
            assertEquals("Photo", menu.getHeaderTitle().toString());
            assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
            assertEquals("Share", menu.getItem(1).getTitle().toString());
            // This starts a second chooser for the same photo. The earlier assertShareChooser call
            // already popped the first intent, so this check reads the new one.
            screen.onContextItemSelected(menu.getItem(1));
            GalleryIndexTest.assertShareChooser(screen, GalleryIndexTest.FOLDERS[g] + "photo_2.jpg");
        }
    }
}
