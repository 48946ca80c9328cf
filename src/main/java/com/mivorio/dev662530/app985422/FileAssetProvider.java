/*
 * Exposes files packaged in the app's assets to other apps through content URIs, with the URI path
 * minus its leading slash used as the asset path. openAssetFile and openTypedAssetFile return a
 * descriptor from AssetManager.openFd. query returns one row naming the file and giving its MIME
 * type, plus its length when that can be measured. Insert, update, delete and openFile do nothing.
 * assetManager is set in onCreate, and the open and query methods read it.
 */
package com.mivorio.dev662530.app985422;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A simple ContentProvider used to allow external components to access
 * the packaged bundle files.
 */
public class FileAssetProvider extends ContentProvider {

    private AssetManager assetManager;

    /**
     * Builds the FileNotFoundException text from a string resource with the URI filled in, using
     * the application singleton rather than this provider's context.
     */
    private static String fileNotFoundMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();

        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (assetPath != null) {
            try {
                return assetManager.openFd(assetPath);
            } catch (IOException e) {
                // An asset that cannot be opened and a missing path both surface as
                // FileNotFoundException, the only checked exception this method declares.
                throw new FileNotFoundException(fileNotFoundMessage(uri));
            }
        } else {
            throw new FileNotFoundException(fileNotFoundMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeType,
                                                  Bundle opts) throws FileNotFoundException {
        // Uses the same path rule and failure handling as openAssetFile; the requested MIME type
        // and options are not consulted.
        String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (assetPath != null) {
            try {
                return assetManager.openFd(assetPath);
            } catch (IOException e) {
                throw new FileNotFoundException(fileNotFoundMessage(uri));
            }
        } else {
            throw new FileNotFoundException(fileNotFoundMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        // Determine the size of the file so that it can be returned as part of the
        // query.  If for some reason the file size can't be determined, simply
        // leave it out of the response.
        long fileSize = 0;
        String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (assetPath != null) {
            try {
                AssetFileDescriptor assetDescriptor = assetManager.openFd(assetPath);
                if (assetDescriptor != null) {
                    fileSize = assetDescriptor.getLength();

                    try {
                        // The descriptor was opened only to read its length, so it is closed at
                        // once.
                        assetDescriptor.close();
                    } catch (IOException e) {
                        // Ignore file close errors
                    }
                }
            } catch (IOException e) {
                // Leave fileSize at it's default of 0.
            }
        }

        String[] cols;
        // A size of zero means the length was not found, so SIZE is dropped from both the column
        // list and the row. The values in each row must follow the same column order.
        if (fileSize == 0) {
            cols = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA };
        } else {
            cols = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        }

        MatrixCursor cursor = new MatrixCursor(cols);
        if (fileSize == 0) {
            // DATA carries only the last path segment, e.g. "a.jpg", not a filesystem path.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), getType(uri), uri.getLastPathSegment() });
        } else {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), fileSize, getType(uri), uri.getLastPathSegment() });
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

}
