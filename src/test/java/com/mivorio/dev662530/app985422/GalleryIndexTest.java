/*
 * Robolectric tests for the two gallery index screens, each a grid of three thumbnails, and for
 * the image loading behind them. They check that thumbnails arrive after an asynchronous load and
 * that a late image skips a view already rebound to another asset. They also check that column
 * count and thumbnail size follow the display, that a tap opens the gallery's content screen at
 * that position, and the long-press share menu. FOLDERS, INDEXES and CONTENTS are parallel arrays
 * indexed by gallery, and assertShareChooser and readAll are shared with the other test classes.
 */
package com.mivorio.dev662530.app985422;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryIndexTest {

    /**
     * Each folder ends in a slash so a photo file name can be appended directly. Gallery g's
     * folder belongs with INDEXES[g] and CONTENTS[g].
     */
    static final String[] FOLDERS = {"Gallery204505/gallery_985422_662530_204505/",
            "Gallery204507/gallery_985422_662530_204507/"};

    @SuppressWarnings("unchecked")
    static final Class<? extends MivorioActivity>[] INDEXES = new Class[]{Gallery204505.class, Gallery204507.class};

    @SuppressWarnings("unchecked")
    static final Class<? extends MivorioActivity>[] CONTENTS =
            new Class[]{Gallery204505_Content.class, Gallery204507_Content.class};

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the later checks that a first getDrawable call returns null
        // don't depend on what another test loaded.
        TestSupport.resetImageLoader();
    }

    private static RecyclerView recycler(MivorioActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler);
    }

    @Test
    public void indexShowsThumbnailsThatArriveLaterDecodedArgb8888() throws Exception {
        for (Class<? extends MivorioActivity> index : INDEXES) {
            // setup() drives the screen through create, start and resume, so the recycler has laid
            // out its children before they are read.
            ActivityController<? extends MivorioActivity> controller = Robolectric.buildActivity(index).setup();
            RecyclerView recycler = recycler(controller.get());
            assertTrue(recycler instanceof DetachingRecyclerView);
            assertEquals(3, recycler.getAdapter().getItemCount());

            // The drawable is set by an asynchronous load, so the test idles the main looper until
            // it appears. A null tag afterwards shows ThumbnailLoadCallback matched the asset and
            // painted it.
            final ImageView thumbnail = (ImageView) recycler.getChildAt(1).findViewById(R.id.thumbnail);
            TestSupport.idleUntil(() -> thumbnail.getDrawable() != null);
            assertNull(thumbnail.getTag());
            Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            // The decoded bitmap must come out 80 pixels wide and in ARGB_8888.
            assertEquals(80, bitmap.getWidth());
            assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());

            // Spacing of 4dp between cells: half of it on each side of a cell.
            Rect offsets = new Rect();
            recycler.getItemDecorationAt(0).getItemOffsets(offsets, thumbnail, recycler, new RecyclerView.State());
            // At the default density of 1, Math.round(4 / 2) gives 2 pixels on every side.
            assertEquals(new Rect(2, 2, 2, 2), offsets);

            // Leaving the screen drops the adapter.
            controller.pause().stop().destroy();
            // recycler is the test's own reference, so it can still be read after destroy to
            // confirm the adapter was set to null.
            assertNull(recycler.getAdapter());
        }
    }

    @Test
    public void aThumbnailArrivingForARecycledViewIsNotPainted() throws Exception {
        // Uses the cache directly, with no screen, and a view whose tag no longer names the
        // requested asset.
        final BitmapCache cache = BitmapCache.getInstance(RuntimeEnvironment.getApplication());
        final String asset = FOLDERS[1] + "photo_1.jpg";
        ImageView thumbnail = new ImageView(RuntimeEnvironment.getApplication());
        // Bound to another photo meanwhile, as a recycled view is.
        thumbnail.setTag("another photo");
        // Null means the asset was not cached yet, so a load started and the callback will be told
        // later.
        assertNull(cache.getDrawable(asset, new ThumbnailLoadCallback(thumbnail, asset)));
        // In BitmapCache, the cache put and the first callback's call happen in the same
        // onResourceReady. A second callback on a throwaway view lets the loop poll until the
        // cache holds the asset, and by then the first callback has already run.
        final ThumbnailLoadCallback unused = new ThumbnailLoadCallback(new ImageView(RuntimeEnvironment.getApplication()), asset);
        TestSupport.idleUntil(() -> cache.getDrawable(asset, unused) != null);
        // The tag did not match, so the callback neither painted the view nor cleared its tag.
        assertNull(thumbnail.getDrawable());
        assertEquals("another photo", thumbnail.getTag());
    }

    @Test
    public void columnsAndThumbnailSizeFollowTheDisplay() {
        // Tall: a third of the width divides it exactly.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-mdpi");
        // At mdpi, 360dp is 360 pixels, which gives 3 columns of 120 pixels each.
        RecyclerView tall = recycler(Robolectric.buildActivity(Gallery204505.class).setup().get());
        assertEquals(3, ((GridLayoutManager) tall.getLayoutManager()).getSpanCount());
        assertEquals(120, tall.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);

        // Wide: 640 / 120 leaves a remainder, so a column is added and the size shrinks to fit.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-mdpi");
        RecyclerView wide = recycler(Robolectric.buildActivity(Gallery204507.class).setup().get());
        // 640 / 120 is 5 with 40 pixels left over, so there are 6 columns, and 640 / 6 truncates
        // to 106 pixels.
        assertEquals(6, ((GridLayoutManager) wide.getLayoutManager()).getSpanCount());
        assertEquals(106, wide.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().height);
    }

    @Test
    public void tapOpensTheSameGallerysContentAtThatPhoto() {
        for (int g = 0; g < INDEXES.length; g++) {
            MivorioActivity activity = Robolectric.buildActivity(INDEXES[g]).setup().get();
            // Child 2 is the third photo, so the content screen must receive index_position 2.
            recycler(activity).getChildAt(2).performClick();

            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(CONTENTS[g].getName(), started.getComponent().getClassName());
            // The -1 default makes a missing extra fail the check.
            assertEquals(2, started.getIntExtra("index_position", -1));
        }
    }

    @Test
    public void longPressMenuSharesThePressedPhotoThroughTheProvider() throws Exception {
        for (int g = 0; g < INDEXES.length; g++) {
            MivorioActivity activity = Robolectric.buildActivity(INDEXES[g]).setup().get();
            ContextMenuBuilder menu = new ContextMenuBuilder(activity);
            // Builds the context menu the cell registered, as a long press would.
            recycler(activity).getChildAt(2).createContextMenu(menu);

            assertEquals("Photo", menu.getHeaderTitle().toString());
            assertEquals(2, menu.size());
            assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
            MenuItem share = menu.getItem(1);
            assertEquals("Share", share.getTitle().toString());
            // Share must be handled and must start the chooser for the third cell's photo,
            // photo_3.jpg, since positions count from 0 and file numbers from 1.
            assertTrue(activity.onContextItemSelected(share));

            assertShareChooser(activity, FOLDERS[g] + "photo_3.jpg");
        }
    }

    /**
     * Checks that the screen started the share chooser for the asset, and that the stream it
     * names reads back the asset's bytes through FileAssetProvider.
     */
    static Uri assertShareChooser(MivorioActivity activity, String assetPath) throws Exception {
        // getNextStartedActivity pops started intents in order, so each share action needs its own
        // call to this method.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.mivorio.dev662530.app985422.provider.FileAssetProvider/" + assetPath,
                stream.toString());
        // Proves the provider URI reads back the same bytes as the packaged asset.
        assertArrayEquals(readAll(activity.getAssets().open(assetPath)),
                readAll(activity.getContentResolver().openInputStream(stream)));
        return stream;
    }

    static byte[] readAll(InputStream in) throws Exception {
        // Reads into a single 65536-byte buffer, so the stream must fit in it. The loop stops when
        // read returns -1 at the end of the stream, or 0 once the buffer is full.
        byte[] buffer = new byte[65536];
        int length = 0;
        for (int n; (n = in.read(buffer, length, buffer.length - length)) > 0; ) {
            length += n;
        }
        in.close();
        // Trims the buffer to the bytes actually read.
        return Arrays.copyOf(buffer, length);
    }
}
