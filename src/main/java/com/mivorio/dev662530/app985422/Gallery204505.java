/*
 * Shows a grid of photo thumbnails packaged as assets and lets the user open a photo, share it or
 * use it as wallpaper. onCreate sizes the thumbnails from the display width, builds the grid and
 * gives PhotoIndexAdapter that size. A tap on a tile calls openPhotoContent. A long-press menu
 * stores the adapter position as the item id and the action as the group id. onContextItemSelected
 * routes those items: sharing builds a content URI for FileAssetProvider, while wallpaper first
 * checks the storage write permission and keeps the position in pendingPosition until
 * onRequestPermissionsResult. applyWallpaper sets wallpaperPending so WallpaperReceiver can
 * confirm the change with a toast.
 */
package com.mivorio.dev662530.app985422;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity showing an index of photo thumbnails with the ability to
 * launch another activity to show the full photo content.
 */
public class Gallery204505 extends MivorioActivity implements PhotoClickListener {

    /**
     * Static, so it is computed once and shared by every instance. It decides whether the
     * wallpaper menu item is added and whether wallpaper requests are acted on.
     */
    private static boolean canSetWallpaper = !DeviceUtils.isWallpaperUnsupported();
    private static boolean canShare = true;

    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    PhotoIndexAdapter adapter;


    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * -1 means unset; onCreate asks ThemeHelper only in that case.
     */
    int themeId = -1;

    // Request code used when the permission is requested from the rationale dialog
    int permissionRequestCode;


    /**
     * Both are set in onCreate from the display size and stay 0 until then.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Chooses the layout manager in onCreate: 0 gives a list and 1 gives a grid with spacing. Any
     * other value falls back to the list.
     */
    private int layoutType = 1;

    /**
     * Position waiting on the permission answer; onRequestPermissionsResult applies it.
     */
    private int pendingPosition;

    private int selectedIndex = -1;
    /**
     * True from the moment a wallpaper stream is written until the next wallpaper-changed
     * broadcast, which shows the success toast and clears it.
     */
    private boolean wallpaperPending = false;

    /**
     * Adapter supplying the photo thumbnails for the index
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter {

        /**
         * Holder for one tile. The listeners it installs turn taps and long-presses into calls
         * back to the activity.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener , View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            private PhotoClickListener itemListener;

            public PhotoViewHolder(View itemView, int thumbSize,
                                   PhotoClickListener clickListener) {
                super(itemView);

                itemListener = clickListener;

                itemView.setOnClickListener(this);

                // Only create the context menu if it is needed
                if (canSetWallpaper || canShare) {
                    // The long-press menu is wired only when it would have at least one entry.
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail into a square of the computed size, so every tile has
                    // the same size whatever the layout file says.
                    thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public void onClick(View v) {
                if (itemListener != null) {

                    // The position is read at click time, so it follows the item the holder
                    // currently shows.
                    final int position = getAdapterPosition();

                    // Show the content activity
                    itemListener.openPhotoContent(position);
                }

            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item id and the group id names the action
                // (1 wallpaper, 3 share). onContextItemSelected can then recover both from the
                // MenuItem alone.
                final int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (canSetWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        private final LayoutInflater inflater;
        private PhotoClickListener itemListener;
        Resources resources;
        String[] photoFiles;
        /**
         * Thumbnail names come from this array, while photoAssetPath reads a separate full-size
         * array with the same position. The two must list photos in the same order for a position
         * to mean the same photo.
         */
        int photoArrayRes = R.array.Gallery204505_photo_index_files;
        private int thumbSize;

        // Cache of bitmaps for this index
        private BitmapCache imageCache = null;

        /**
         * Loads the file list once, so getItemCount and onBindViewHolder work from one fixed list
         * for the adapter's life.
         */
        public PhotoIndexAdapter(Context context, int thumbSize, PhotoClickListener clickListener) {
            super();

            inflater = LayoutInflater.from(context);
            imageCache = BitmapCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayRes);

            this.thumbSize = thumbSize;
            this.itemListener = clickListener;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(v, thumbSize, itemListener);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            // The tag is set to the requested file before the cache is asked and cleared when the
            // cache answers at once. A non-null tag therefore marks a view still waiting on
            // bitmapCallback.
            if ((photoHolder != null) && (photoHolder.thumbnail != null)) {

                // Build the asset path of the thumbnail
                String photoFile = "Gallery204505/gallery_985422_662530_204505/" + photoFiles[position];

                // Callback for the image view and file, used when the thumbnail isn't
                // available immediately.
                ThumbnailLoadCallback bitmapCallback = new ThumbnailLoadCallback(photoHolder.thumbnail, photoFile);

                // Set the image view to point to the new file name.
                photoHolder.thumbnail.setTag(photoFile);

                // Request the thumbnail from the cache, passing the callback in case it
                // isn't available immediately.
                BitmapDrawable thumbnail = imageCache.getDrawable(photoFile, bitmapCallback);

                // Leave the ImageView as it is if no thumbnail is immediately found,
                // else paint the found thumbnail.
                if (thumbnail == null) {

                    // No image loaded yet - leave the image view blank.
                } else {
                    // Set the thumbnail in the view.
                    photoHolder.thumbnail.setImageDrawable(thumbnail);

                    // Clear the image view tag since the drawable has been loaded.
                    photoHolder.thumbnail.setTag(null);
                }

            }

        }

        @Override
        public int getItemCount() {
            // The count follows the thumbnail array.
            return photoFiles.length;
        }
    }
    private Uri copyPhotoToStorage(int position, boolean isWallpaper ) {
        String photoFile = photoAssetPath(position);
        if(photoFile != "") {
            Uri data = Uri.parse(photoFile);
            if (data != null) {
                AssetManager mgr = getResources().getAssets();
                File dir;
                String filename = data.getLastPathSegment();
                // The extension keeps its dot: "a.jpg" gives ".jpg".
                String extension = filename.substring(filename.lastIndexOf("."));
                if (isWallpaper) {
                    if ("".equals(filename) || filename == null) {
                        extension = ".jpg";
                        filename = "wallpaper";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {
                    if ("".equals(filename) || filename == null) {
                        extension = ".jpg";
                        filename = "image";
                    }
                }
                // FROYO and later use the public Pictures directory API. Older releases build the
                // same location by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            , File.separator + "Jungkook Wallpaper");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Jungkook Wallpaper");
                }
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String destDirectoryStr = dir.getAbsolutePath();
                // uniqueFileUri picks a name not yet taken, so a repeated save gets a new name
                // instead of overwriting the earlier copy.
                String destUriString = destDirectoryStr != null ? uniqueFileUri(destDirectoryStr, filename, extension) : null;
                File destFile = null;
                Uri destUri = null;
                if (destUriString != null) {
                    destUri = Uri.parse(destUriString);
                    if (destUri != null) {
                        destFile = new File(destUri.getPath());
                    }
                }
                if (destFile != null) {
                    try {
                        AssetFileDescriptor fd = mgr.openFd(photoFile);
                        copyStream(fd, destFile);

                        // Tickle the system so this photo can show up in the
                        // gallery
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
                        // The scan broadcast lets the media store index the new file, which
                        // applyWallpaper then queries by its DATA path.
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        // Unable to save the photo: drop the partial copy and report no URI
                        e.printStackTrace();
                        destFile.delete();
                        destUri = null;
                    }
                }
                return destUri;
            }
        }
        return null;
    }

    private static String uniqueFileUri(String destDir, String filename, String format) {
        String unique_filename = filename + format;
        File destFile = new File (destDir, unique_filename);
        int i = 0;
        while(destFile.exists()) {
            i+=1;
            unique_filename = filename + i + format;
            destFile = new File(destDir, unique_filename);
        }
        return "file://" + destDir + File.separator + unique_filename;
    }

    /**
     * Copies the asset through buffered streams in 8 KB reads until read returns -1. Both streams
     * are closed in finally. An error while copying or closing is printed and rethrown, so the
     * caller sees the IOException.
     */
    private static void copyStream(AssetFileDescriptor fd, File destFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(fd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destFile));

            for (int nread; (nread = is.read(buffer)) != -1; ) {
                os.write(buffer, 0, nread);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Maps a grid position to the full-size asset path under the gallery folder. An empty array
     * entry yields "", which callers treat as no photo.
     */
    private String photoAssetPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery204505_photo_files);
        String photoAsset =  "Gallery204505/gallery_985422_662530_204505/";
        String photo = photoFiles[position];
        if (!"".equals(photo)) {
            return photoAsset + photo;
        }else
        {
            return "";
        }
    }

    /**
     * Takes one of two routes. Before GINGERBREAD, and without helper support, the asset is
     * streamed straight into WallpaperManager. Otherwise the photo is copied to storage, found in
     * or inserted into the media store, and offered to other apps through an ATTACH_DATA chooser.
     */
    private void applyWallpaper(int position) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isSetAsSupported()) {
            if (canSetWallpaper) {

                String assetPath = photoAssetPath(position);
                if (assetPath != "") {

                    try (InputStream assetStream = getResources().getAssets().open(assetPath)) {
                        // Set before the stream is written so the later wallpaper-changed
                        // broadcast finds it true; the catch resets it.
                        wallpaperPending = true;

                        WallpaperManager wallpaperManager =
                                WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(assetStream);

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Clear the wallpaper pending flag so the user doesn't see the "wallpaper set"
                        // message.
                        wallpaperPending = false;

                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            if (canSetWallpaper) {
                String photoFile = photoAssetPath(position);
                if (photoFile != "") {
                    // canSetWallpaper is true here, so the copy is named "wallpaper" plus the
                    // asset's extension.
                    Uri data = copyPhotoToStorage(position, canSetWallpaper);
                    if (data == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    final String filePath = new File(data.getPath()).getAbsolutePath();
                    final ContentResolver resolver = this.getContentResolver();
                    // Looks for an existing media-store row whose DATA column equals the copied
                    // file's absolute path.
                    Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // Cursor on the DB holding the MediaStore provider
                            new String[]{ MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                        new String[]{filePath}, null);
                    Uri uri;
                    if (cursor != null && cursor.moveToFirst()) {
                        // The row id is appended to the images collection URI to address the
                        // image, e.g. id 42 gives .../images/media/42.
                        int imageId = cursor.getInt(
                                cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        uri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    } else if (new File(filePath).exists()) {
                        // With no matching row, the file is inserted directly so that a content
                        // URI exists to hand out.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        uri = null;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (uri != null) {
                        // ATTACH_DATA with an image type asks the user to pick an app that accepts
                        // the image. The grant flags let that app use the media-store URI.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        }
                        catch (android.content.ActivityNotFoundException ex){
                            // With no app to take the chooser, the helper's fallback is tried
                            // first. Otherwise the asset is streamed into WallpaperManager with
                            // the same pending-flag handling as the older route.
                            if(WallpaperHelper.hasFallbackHandler()){
                                WallpaperHelper.openFallbackHandler(this);
                            }else{
                                try {
                                    String assetPath = photoAssetPath(position);
                                    if (assetPath != "") {
                                        try (InputStream assetStream = getResources().getAssets().open(assetPath)) {
                                            wallpaperPending = true;
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            wallpaperManager.setStream(assetStream);
                                            getActivityTitleForAnalytics();
                                        }catch (IOException ex1 ) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ex2)
                                {

                                }
                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * Reports success only when this activity set wallpaperPending. Wallpaper changes from
     * elsewhere show no toast because the flag is false.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

                // Clear the pending flag
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent is reachable when the material feature is enabled.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery204505_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here keeps the receiver active for the whole life of the activity, until
        // onDestroy.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery204505_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {

            // Size the thumbnails so that the columns fill the width of the screen.
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Example: a 1000x1800 display gives min(333, 600) = 333, then 1000/333 = 3 columns.
            // Since 3 < 3.003 the count rounds up to 4, and the size becomes 1000/4 = 250. At
            // 1080x1920 the size stays 360 with 3 columns.
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount++;
            }
            // Recomputing the size from the rounded-up count makes the columns fill the width, up
            // to integer division.
            thumbnailSize = display.getWidth() / columnCount;


            // Every tile is the same fixed square, so item size never depends on content.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    // The LinearLayoutManager is used for a vertical list.
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    /*
                     *  GridLayoutManager lays out each item in a uniform grid, similar
                     *  to that used by GridView.
                     */
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoIndexAdapter(this, thumbnailSize, this);

            // Add a space between columns for Grid view
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            // The RecyclerView.Adapter handles the item views, displaying items from the data set as needed.
            recyclerView.setAdapter(adapter);

        }

        // Load the content ad
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The ad is requested whether or not the list was built; onDelayedAdLoad repeats the same
        // request.
        AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    /**
     * Handle activity menu item selection.
     *
     * @param item activity menu item
     * @return true if handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handle activity menu creation.
     * @param menu - activity menu
     * @return  true if menu created
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void openPhotoContent(int photoIndex) {

        Class clz = null;
        try {
            // The content activity is looked up by name at run time. If the class is absent, the
            // tap does nothing.
            clz = Class.forName("com.mivorio.dev662530.app985422.Gallery204505_Content");
            Intent contentIntent = new Intent(this, clz);
            // Finish any activity instances above the target in the stack
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The content activity receives the tapped position under "index_position".
            contentIntent.putExtra("index_position", photoIndex);

            // Launch the content activity
            ActivityLauncher.launch(this, contentIntent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Load the content ad
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        final int position = item.getItemId();
        // NO_POSITION is the id recorded when the holder had no position. Such items go to the
        // superclass.
        if (position == RecyclerView.NO_POSITION) {
            // Item selected not in grid
            return super.onContextItemSelected(item);
        } else {
            boolean handled = false;
            // The group id selects the action set up in onCreateContextMenu.
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        // Set the wallpaper
                        permissionRequestCode = 2;

                        // Saved so onRequestPermissionsResult can finish the job once the user
                        // answers the permission prompt.
                        pendingPosition = position;

                        // Verify access to external storage before continuing
                        int permissionCheck =
                                ContextCompat.checkSelfPermission(this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // With write permission the photo is applied now. Otherwise the rationale
                        // dialog comes first when the system advises it, or the permission is
                        // requested directly; both use request code 2.
                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            applyWallpaper(position);
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                String alertText = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery204505.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(alertText)
                                        .setPositiveButton(android.R.string.ok, dialogListener)
                                        .setNegativeButton(android.R.string.cancel, dialogListener)
                                        .create().show();

                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        }

                    }
                    // All group 1 items handled
                    handled = true;
                    break;

                case 2:
                    // All group 2 items handled
                    handled = true;
                    break;

                case 3:
                    // Share the image
                    Intent intent = null;
                    if (canShare) {
                        // Returns null when the photo entry is empty, and then nothing is started.
                        intent = sharePhotoImpl(position);

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    // All group 3 items handled
                    handled = true;
                    break;
            }

            if (handled) {
                return true;
            } else {
                return super.onContextItemSelected(item);
            }
        }
    }

    /**
     * Builds a share chooser whose stream URI is the provider authority followed by the asset
     * path. FileAssetProvider reads that path, minus the leading slash, as the asset name. An
     * empty entry or a false canShare gives null.
     */
    private Intent sharePhotoImpl(int position) {
        Intent intent = null;
        if (canShare) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String assetPath = photoAssetPath(position);
            if (assetPath != ""){
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse(
                                "content://com.mivorio.dev662530.app985422.provider.FileAssetProvider/" + assetPath));

                intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return intent;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

	/*
	  Handle request permission result for dynamic permissions (API level >= 23)
	 */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 2, used by both permission paths in onContextItemSelected, is handled
        // here; other codes go to the superclass.
        switch (requestCode) {
            // Permission corresponding to this request code has been granted
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The switch has only a default branch, so any stored position is applied.
                    switch (pendingPosition) {
                        default:
                            applyWallpaper(pendingPosition);
                            break;
                    }
                }

                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
