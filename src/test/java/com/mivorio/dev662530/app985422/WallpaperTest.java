/*
 * Checks the set-as-wallpaper action on the four gallery screens, always for the third photo,
 * under Robolectric. Each test builds the screens through TestSupport.allScreens, fires the action
 * with setAsWallpaper, then checks one outcome: an attach-data chooser backed by a copied file and
 * a MediaStore row, a storage permission request with code 2, or the WallpaperManager and picker
 * fallback. setUp resets the image loader and registers a provider for MediaStore.AUTHORITY that
 * records the copied paths. clearCopies runs before each screen so copy names and row ids start
 * fresh.
 */
package com.mivorio.dev662530.app985422;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Set as wallpaper, from each of the four screens, always for the third photo: pressed on the
 * index, the page the content screen opens at.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /**
     * The one permission the screens request here; tests grant or deny it on the application
     * shadow.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Application app;
    /**
     * JUnit makes a new test object for each test method, so each test starts with its own empty
     * provider.
     */
    private final MediaStoreProvider mediaStore = new MediaStoreProvider();

    /** The host's MediaStore: it knows the paths inserted or put in it, numbered from 1. */
    static final class MediaStoreProvider extends ContentProvider {
        /**
         * The path at index i is the row with id i + 1; duplicates are kept, and query answers
         * with the first match.
         */
        final List<String> paths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores projection and selection and takes the path from args[0]. For example, with
         * paths ["a", "b"] and args ["b"] it returns one row with id 2; an unknown path gives an
         * empty cursor.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The id is the new list size: after one pre-seeded path, the first insert returns id
            // 2.
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before any screen is built, so the screens load images through a fresh cache and
        // Glide.
        TestSupport.resetImageLoader();
        app = RuntimeEnvironment.getApplication();
        // Queries and inserts that the screens make under MediaStore.AUTHORITY reach mediaStore
        // and its path list.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
    }

    private static String photo(MivorioActivity screen) {
        // Index position 2 is the third photo, which is why the file is photo_3.jpg.
        return GalleryIndexTest.FOLDERS[TestSupport.gallery(screen)] + "photo_3.jpg";
    }

    /** The index's context menu on its third thumbnail, or the content screen's options item. */
    private static void setAsWallpaper(MivorioActivity screen) {
        // Only the index screens have a recycler, so a null result selects the options-item path.
        RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler);
        if (recycler != null) {
            ContextMenuBuilder menu = new ContextMenuBuilder(screen);
            // Child 2 is the third thumbnail; the test takes item 0 of its context menu as the
            // set-as-wallpaper entry.
            recycler.getChildAt(2).createContextMenu(menu);
            screen.onContextItemSelected(menu.getItem(0));
        } else {
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        }
    }

    private static File copyDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Jungkook Wallpaper");
    }

    private void clearCopies() {
        // listFiles returns null while the folder does not exist, and the loop then deletes
        // nothing.
        File[] copies = copyDirectory().listFiles();
        for (int i = 0; copies != null && i < copies.length; i++) {
            copies[i].delete();
        }
        // Emptying the paths as well makes the next insert get id 1.
        mediaStore.paths.clear();
    }

    /** Checks the "set as" chooser for the given MediaStore row and the copy behind it. */
    private void assertSetAsChooser(MivorioActivity screen, String copyName, long mediaId) throws Exception {
        // getNextStartedActivity consumes the intent it returns, so each check reads the next
        // started one.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId),
                attach.getData());
        assertEquals("image/*", attach.getType());
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        File copy = new File(copyDirectory(), copyName);
        // mediaId is 1-based, so row 2 is paths.get(1).
        assertEquals(copy.getAbsolutePath(), mediaStore.paths.get((int) mediaId - 1));
        assertArrayEquals(GalleryIndexTest.readAll(screen.getAssets().open(photo(screen))),
                GalleryIndexTest.readAll(new FileInputStream(copy)));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The scan request must be the last broadcast sent.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + copy.getAbsolutePath(), scan.getData().toString());
    }

    @Test
    public void grantedCopiesUnderTheNextFreeNameAndOffersSetAs() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        for (MivorioActivity screen : TestSupport.allScreens()) {
            clearCopies();
            // The first copy is already in the MediaStore, as a finished scan leaves it.
            mediaStore.paths.add(new File(copyDirectory(), "wallpaper.jpg").getAbsolutePath());

            setAsWallpaper(screen);
            assertSetAsChooser(screen, "wallpaper.jpg", 1);
            setAsWallpaper(screen);
            assertSetAsChooser(screen, "wallpaper1.jpg", 2);
        }
    }

    @Test
    public void deniedAsksWithCode2AndResumesWithTheSamePhotoOnceGranted() throws Exception {
        // Both branches run: asking directly, and asking only after the rationale dialog.
        for (boolean rationale : new boolean[]{false, true}) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, rationale);
            for (MivorioActivity screen : TestSupport.allScreens()) {
                clearCopies();
                setAsWallpaper(screen);
                if (rationale) {
                    // Only the dialog's positive button asks.
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                    ShadowLooper.idleMainLooper();
                    assertNull(shadowOf(screen).getNextStartedActivity());
                    setAsWallpaper(screen);
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    ShadowLooper.idleMainLooper();
                }
                assertAskedOnlyForThePermission(screen);

                shadowOf(app).grantPermissions(WRITE);
                // Delivers the grant under request code 2; the screen must set the same third
                // photo, and the cleared provider gives row 1.
                screen.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
                assertSetAsChooser(screen, "wallpaper.jpg", 1);
                // Denying again makes the next screen start without the permission.
                shadowOf(app).denyPermissions(WRITE);
            }
        }
    }

    private static void assertAskedOnlyForThePermission(MivorioActivity screen) {
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals(WRITE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The request itself appears as the started activity, and the null check below proves
        // nothing else was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void withNoSetAsAppTheFallbackOrWallpaperManagerSetsIt() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // With activity checking on, starting an intent that no activity resolves fails, so the
        // screens take their fallback path.
        shadowOf(app).checkActivities(true);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(app);
        for (MivorioActivity screen : TestSupport.allScreens()) {
            // No fallback handler: the photo goes to WallpaperManager, and only the change the
            // screen started is toasted.
            wallpaperManager.clear();
            // The wallpaper was cleared just before, so a bitmap here must come from this screen.
            setAsWallpaper(screen);
            assertNotNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
            int toasts = ShadowToast.shownToastCount();
            // The first change broadcast after the screen set the wallpaper adds exactly one
            // toast; the second at 338 adds none.
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            ShadowLooper.idleMainLooper();
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            ShadowLooper.idleMainLooper();
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        }

        // A wallpaper picker takes over where there is one.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = "picker";
        picker.activityInfo.name = "picker.Pick";
        // Once ACTION_SET_WALLPAPER resolves to this picker, each screen must start it instead of
        // writing the bitmap itself.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        for (MivorioActivity screen : TestSupport.allScreens()) {
            setAsWallpaper(screen);
            assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(screen).getNextStartedActivity().getAction());
        }
    }
}
