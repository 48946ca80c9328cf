/*
 * Tests the file asset provider through the app's content resolver, using one packaged photo and
 * one path with no asset behind it. Queries, plain and typed opens, and the write calls are each
 * checked. The expected bytes are read straight from the asset manager with
 * GalleryIndexTest.readAll.
 */
package com.mivorio.dev662530.app985422;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The provider as the manifest declares it, reached through the content resolver. */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    private static final String ASSET = "Gallery204507/gallery_985422_662530_204507/photo_2.jpg";
    /**
     * The test relies on the URI path after the authority being exactly the asset path, so this
     * URI must resolve to ASSET.
     */
    private static final Uri PHOTO = Uri.parse("content://com.mivorio.dev662530.app985422.provider.FileAssetProvider/" + ASSET);
    /**
     * This names a file that is not packaged and drives every not-found branch.
     */
    private static final Uri MISSING = Uri.parse("content://com.mivorio.dev662530.app985422.provider.FileAssetProvider/Gallery204507/missing.jpg");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Reads the reference bytes directly from the assets, without the provider, so each check
     * compares the provider's output against the real file.
     */
    private static byte[] asset() throws Exception {
        return GalleryIndexTest.readAll(RuntimeEnvironment.getApplication().getAssets().open(ASSET));
    }

    @Test
    public void queryDescribesThePhotoAndLeavesOutTheSizeItCannotRead() throws Exception {
        Cursor cursor = resolver.query(PHOTO, null, null, null, null);
        // For a readable asset the cursor has these four columns in this order, and _size is the
        // asset's byte length.
        assertArrayEquals(new String[]{"_display_name", "_size", "mime_type", "_data"}, cursor.getColumnNames());
        cursor.moveToFirst();
        assertEquals("photo_2.jpg", cursor.getString(0));
        assertEquals(asset().length, cursor.getLong(1));
        assertEquals("image/jpeg", cursor.getString(2));
        // _data holds only the file name, the same value as _display_name.
        assertEquals("photo_2.jpg", cursor.getString(3));

        cursor = resolver.query(MISSING, null, null, null, null);
        // When the asset can't be read, the _size column is dropped entirely rather than set to
        // zero or null. The cursor then has three columns and mime_type moves to index 1.
        assertArrayEquals(new String[]{"_display_name", "mime_type", "_data"}, cursor.getColumnNames());
        cursor.moveToFirst();
        assertEquals("missing.jpg", cursor.getString(0));
    }

    @Test
    public void opensThePhotosBytesAndNamesAMissingOne() throws Exception {
        assertEquals("image/jpeg", resolver.getType(PHOTO));
        assertArrayEquals(asset(), GalleryIndexTest.readAll(
                resolver.openAssetFileDescriptor(PHOTO, "r").createInputStream()));
        assertArrayEquals(asset(), GalleryIndexTest.readAll(
                resolver.openTypedAssetFileDescriptor(PHOTO, "image/*", null).createInputStream()));

        // Both failing opens must throw FileNotFoundException with this message, which names the
        // full missing URI.
        String message = "Unable to open file: " + MISSING;
        try {
            resolver.openAssetFileDescriptor(MISSING, "r");
            // Reached only if the open did not throw.
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }
        try {
            resolver.openTypedAssetFileDescriptor(MISSING, "image/*", null);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void writesChangeNothing() throws Exception {
        ContentValues values = new ContentValues();
        values.put("_display_name", "other.jpg");
        // insert returns null and update and delete report zero rows. The query that follows
        // proves the display name kept its value.
        assertNull(resolver.insert(PHOTO, values));
        assertEquals(0, resolver.update(PHOTO, values, null, null));
        assertEquals(0, resolver.delete(PHOTO, null, null));
        Cursor cursor = resolver.query(PHOTO, null, null, null, null);
        cursor.moveToFirst();
        assertEquals("photo_2.jpg", cursor.getString(0));
    }
}
