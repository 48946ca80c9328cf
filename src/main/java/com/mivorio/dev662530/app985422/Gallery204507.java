/*
 * Shows the bundled photo assets as a grid of thumbnails and lets the user open one, set it as
 * wallpaper or share it from a long-press context menu. ThumbnailAdapter creates a view holder per
 * photo. Taps go back to the activity through openPhotoContent, and context menu items carry the
 * adapter position as item id and the action as group id, which onContextItemSelected dispatches.
 * Setting a wallpaper needs the write-storage permission, so the position waits in
 * selectedPosition until onRequestPermissionsResult resumes. A receiver registered in onCreate and
 * unregistered in onDestroy shows a toast for wallpaper changes this activity started.
 */
package com.mivorio.dev662530.app985422;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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

public class Gallery204507 extends MivorioActivity implements PhotoClickListener {

    /**
     * Request code the rationale dialog passes to requestPermissions; it is set to 2 before use so
     * it matches the case handled in onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * -1 means no theme resolved yet; onCreate asks ThemeHelper only while it still holds -1.
     */
    int themeId=-1;
    /**
     * Adapter position remembered while a permission request is outstanding, so setAsWallpaper can
     * be resumed with the same photo.
     */
    private int selectedPosition;
    private int pendingIndex=-1;
    /**
     * Set just before a direct WallpaperManager call, so WallpaperReceiver only reports changes
     * this activity started; reset on failure or after the toast.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Both stay 0 until onCreate derives them from the display size; the adapter receives the
     * final thumbnailSize.
     */
    private int thumbnailSize = 0, spanCount = 0;

    /**
     * Evaluated once when the class loads; it gates both the context menu entry and every
     * wallpaper code path.
     */
    private static boolean canSetWallpaper = !DeviceUtils.isWallpaperUnsupported();

    /**
     * Constant true, so the share entry is always added to the context menu.
     */
    private static final boolean canShare = true;

    protected RecyclerView.LayoutManager layoutManager;

    protected RecyclerView recyclerView;

    /**
     * 1 selects a grid with spacing decoration; 0 or any other value falls to a plain vertical
     * list in onCreate.
     */
    private int layoutType = 1;

    ThumbnailAdapter adapter;

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static parentChecker, passing this activity and a fixed key.
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED; any app's wallpaper change arrives here, hence the
     * pending-flag check.
     */
    private final  class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing the flag after the toast keeps later, unrelated wallpaper changes silent.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Copies a photo asset into the public pictures directory.
     * @return File URI of the copy or <code>null</code> if failed
     */
    private Uri copyPhotoToStorage(int index, final boolean wallpaper) {
        // An empty asset path means the index has no file, and the method then returns null
        // without touching storage.
        String assetPath = photoAssetPath(index);

        File output = null;
        Uri retval = null;

        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);

            if (assetUri != null) {
                String filename = assetUri.getLastPathSegment();
                // The extension keeps its leading dot, for example "photo12.jpg" gives ".jpg",
                // which uniqueFilePath appends after the base name.
                String ext = filename.substring(filename.lastIndexOf("."));

                // In wallpaper mode the base name is replaced by "wallpaper" while the original
                // extension is kept, giving copies like wallpaper.jpg, wallpaper1.jpg.
                if (wallpaper) {
                    if (filename != null && ! "".equals(filename)) {
                        ext = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                    
                    else {
                        filename = "wallpaper";
                        ext = ".jpg";
                    }
                }
                
                else if (filename == null || "".equals(filename)) {
                    filename = "image";
                    ext = ".jpg";
                }

                // From FROYO on the public Pictures directory is asked for; earlier versions build
                // the same location by hand from the external storage root, each with a fixed
                // subfolder.
                File baseDirectory;
                
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    baseDirectory =  new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Jungkook Wallpaper");

                else
                    baseDirectory =  new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Jungkook Wallpaper");

                // Missing parent directories are created so that the FileOutputStream in
                // copyStream can open the target.
                if (! baseDirectory.exists())
                    baseDirectory.mkdirs();
                
                String filePath = baseDirectory.getAbsolutePath();

                if (filePath != null)
                    filePath = uniqueFilePath(filePath, filename, ext);

                if (filePath != null) {
                    retval = Uri.parse(filePath);
                    if (retval != null)
                        output = new File(retval.getPath());
                }

                if (output != null) {

                    try {
                        AssetManager manager = getResources().getAssets();
                        // AssetManager.openFd throws an IOException for assets stored compressed
                        // in the package, which ends in the catch below.
                        AssetFileDescriptor fd = manager.openFd(assetPath);

                        copyStream(fd, output);
                        // The media scanner broadcast makes the new file visible to the media
                        // store and gallery apps.
                        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, retval);
                        sendBroadcast(i);
                    }
                    
                    catch (IOException e) {
                        // On any copy failure the partial file is deleted and null is returned, so
                        // callers only ever get a URI for a complete copy.
                        e.printStackTrace();
                        output.delete();
                        retval = null;
                    }
                }
            }
        }

        return retval;
    }

    /**
     * Helper method to get a non-existing file path.
     * @param basePath Parent path to put the file in
     * @param baseName Base for the filename, an already existing name will be incremented with a number
     * @param suffix Filename suffix including the leading dot
     * @return The full qualified file path including the file name
     */
    private static String uniqueFilePath(String basePath, String baseName, String suffix) {
        String name = baseName + suffix;
        File file = new File(basePath, name);

        // The counter is appended straight to the base name: if image.jpg and image1.jpg exist,
        // the loop tries image1, then image2, and returns .../image2.jpg.
        int i = 0;

        while (file.exists()) {
            i++;
            name = baseName + i + suffix;
            file = new File(basePath, name);
        }

        return "file://" + basePath + File.separator + name;
    }

    /**
     * Copies the asset bytes to the file in 8 KB chunks; IO errors are logged and rethrown so
     * copyPhotoToStorage can clean up, and both streams are closed in finally.
     */
    private static void copyStream(AssetFileDescriptor fd, File output) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buf = new byte[8192];

            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(output));

            int len;

            // read returns -1 only at end of stream; writing just len bytes keeps a short final
            // chunk from being padded with stale buffer data.
            while ((len = in.read(buf)) != -1)
                out.write(buf, 0, len);
        }

        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        finally {
            try {
                if (in != null)
                    in.close();
                
                if (out != null)
                    out.close();
            }
            
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Joins the fixed asset folder with the entry at index; an index outside the resource array
     * throws. The adapter lists a different array resource, so a grid position maps to this
     * array's entry at the same index, and the folder prefix here must match the one in
     * onBindViewHolder.
     */
    private String photoAssetPath(int index) {
        Resources resources = getResources();
        String[] assetFiles = resources.getStringArray(R.array.Gallery204507_photo_files);
        String mainAssetFile = assetFiles[index];
        String retval;

        if (mainAssetFile != "") {
            retval = "Gallery204507/gallery_985422_662530_204507/" + mainAssetFile;
        }

        else {
            retval = "";
        }

        return retval;
    }

    // Sets the photo at the given index as wallpaper, either directly or through the system's "set as" chooser.
    private void setAsWallpaper(int index) {
        // Does nothing at all when wallpapers are unsupported.
        if (canSetWallpaper) {
            Intent intent;

            // Before Gingerbread, unless the system chooser is preferred, set the wallpaper directly:
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isSetAsSupported()) {
                String assetFile = photoAssetPath(index);

                if (assetFile != "") {
                    try (InputStream assetStream = getResources().getAssets().open(assetFile)) {
                        // The flag is raised before setStream so the broadcast it triggers finds
                        // it set.
                        wallpaperSetPending = true;
                        WallpaperManager.getInstance(this).setStream(assetStream);
                        getActivityTitleForAnalytics();
                    }

                    catch (IOException e) {
                        // Resetting the flag on failure keeps a later unrelated wallpaper change
                        // from producing a success toast.
                        wallpaperSetPending = false;

                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Use the system's "set as" chooser:
            else {
                if (canSetWallpaper) {
                    String assetPath = photoAssetPath(index);

                    if (assetPath != "") {
                        // Other apps cannot read this app's assets, so the photo is first copied
                        // to shared storage; canSetWallpaper is true inside this branch, so the
                        // copy is named after "wallpaper".
                        Uri copyUri = copyPhotoToStorage(index, canSetWallpaper);
                        if (copyUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }

                        File copyFile = new File(copyUri.getPath());
                        String path = copyFile.getAbsolutePath();
                        // Looks up the media store row whose DATA column equals the copy's
                        // absolute path, which needs the plain path rather than the file URI.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.
                                                                   _ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
                        Uri contentUri = null;

                        // A found row yields a content URI from its _ID, for example id 42 gives
                        // the images media URI ending in /42.
                        if (cursor != null && cursor.moveToFirst()) {
                            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                        }

                        // Not yet in the media store, so add it:
                        else if (copyFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, path);
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }

                        if (cursor != null)
                            cursor.close();

                        if (contentUri != null) {
                            // ACTION_ATTACH_DATA with an image type is what the system's "set as"
                            // chooser offers; the grant flags let the picked app open the content
                            // URI.
                            intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start as its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooserIntent);
                            }

                            // There is no registered handler on the device:
                            catch (ActivityNotFoundException ex) {
                                
                                // WallpaperHelper may offer its own handler; without one the code
                                // falls back to the same direct setStream path used before
                                // Gingerbread.
                                if (WallpaperHelper.hasFallbackHandler()) {
                                    WallpaperHelper.openFallbackHandler(this);
                                }

                                // Otherwise set the wallpaper directly:
                                else {
                                    String assetFile = photoAssetPath(index);

                                    try {
                                        if (assetFile != "") {
                                            try (InputStream assetStream = getResources().getAssets().open(assetFile)) {
                                                wallpaperSetPending = true;
                                                WallpaperManager.getInstance(this).setStream(assetStream);
                                                getActivityTitleForAnalytics();
                                            }

                                            catch (IOException e) {
                                                wallpaperSetPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }

                                    catch (NullPointerException e) {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean isDetailActivity() {
        // This is the index screen, not a photo detail screen.
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id holds the adapter position and the group id the action, both set in
        // ThumbnailViewHolder.onCreateContextMenu: 1 is wallpaper, 3 is share, 2 is consumed with
        // no action.
        int index = item.getItemId();

        if (index != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1: // setAsWallpaper
                    if (canSetWallpaper) {
                        permissionRequestCode = 2;
                        selectedPosition = index;
                        // If granted, the wallpaper is set at once. Otherwise a rationale dialog
                        // or a direct request asks with code 2, and onRequestPermissionsResult
                        // resumes with selectedPosition.
                        int perm = android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        if (perm == PackageManager.PERMISSION_GRANTED) {
                            setAsWallpaper(index);
                        }
                        
                        else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Reads permissionRequestCode when the button is
                                                // pressed, which still holds the 2 set above.
                                                ActivityCompat.requestPermissions(Gallery204507.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create()
                                    .show();
                            }

                            else {
                                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        }
                    }

                    return true;

                case 2:
                    return true;

                case 3: // shareImage
                    if (canShare) {
                        Intent intent = null;

                        if (canShare) {
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");

                            String assetFile = photoAssetPath(index);

                            if (assetFile != "") {
                                // Points receivers at the asset through a content provider of this
                                // package with the asset path appended, so sharing needs no copy
                                // in shared storage.
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev662530.app985422.provider.FileAssetProvider/" + assetFile));
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            }

                            else {
                                intent = null;
                            }
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so the receiver is live for the whole activity lifetime; onDestroy
        // unregisters the same instance.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery204507_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            // Thumbnails are at most a third of the shorter side, and the span count is rounded up
            // so they exactly fill the width. For 1080x1920: min(360, 640)=360, span 3, size 360.
            // For 1920x1080: size 360, span 1920/360=5, raised to 6 because 5 < 5.33, final size
            // 1920/6=320.
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbnailSize;

            if (spanCount < ((double) display.getWidth()) / thumbnailSize)
                spanCount++;

            thumbnailSize = display.getWidth() / spanCount;
            recyclerView.setHasFixedSize(true);

            // default falls through to case 0, so any layoutType other than 1 gives a linear list.
            switch (layoutType) {
                default:
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // The activity itself is the PhotoClickListener that view holders call on taps.
            adapter = new ThumbnailAdapter(this, thumbnailSize, this);

            if (layoutType == 1) {
                // Spacing only makes sense between grid cells, so the list layout gets none.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        // The ad goes into the contentAdLayout container; onDelayedAdLoad repeats the same load.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout, AdConfig.Placement.CONTENT);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void openPhotoContent(int index) {
        try {
            // The detail activity is looked up by name at runtime; when that class is absent the
            // tap is silently ignored.
            String activityClassName = "com.mivorio.dev662530.app985422.Gallery204507_Content";
            Class activityClass = Class.forName(activityClassName);
            Intent intent = new Intent(this, activityClass);
            // CLEAR_TOP brings back an existing instance of the detail activity in the stack
            // instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
            // No content activity to open
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

            case 2: // setAsWallpaper
                // Only an explicit grant of the first permission resumes the wallpaper action; a
                // denial or an empty result does nothing.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsWallpaper(selectedPosition);
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver must not outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * One checker shared by all instances of this activity, used by isParentReachable.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public String[] getParentClassNamesArray() {
        Resources resources = getResources();
        // Parent activity class names come from a string array resource, not from code.
        return resources.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // setAsWallpaper calls this on success paths without using the returned title.
        return getString(R.string.Gallery204507_activity_title);
    }

    /**
     * Static, so it holds no reference to the activity; it keeps the inflater, resources and
     * shared bitmap cache taken from the context.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private PhotoClickListener clickListener;
        private BitmapCache imageCache = null;

        public ThumbnailAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = BitmapCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayRes);
            this.thumbnailSize = thumbnailSize;
            clickListener = listener;
        }

        /**
         * Field initializers run before the constructor body, so photoArrayRes is already set when
         * the constructor reads it.
         */
        int photoArrayRes = R.array.Gallery204507_photo_index_files;

        String[] photoFiles;
        Resources resources;

        @Override
        public int getItemCount() {
            // One grid cell for each entry of the photo index array.
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder) viewHolder;

            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // This folder prefix must stay the same as the one in photoAssetPath so thumbnails
                // and actions refer to the same files.
                String photoAssetPath = "Gallery204507/gallery_985422_662530_204507/" + photoFiles[position];
                ThumbnailLoadCallback callback = new ThumbnailLoadCallback(thumbnailHolder.thumbnail, photoAssetPath);
                thumbnailHolder.thumbnail.setTag(photoAssetPath);
                // The tag records which path the view is waiting for while the callback may load
                // the image later; a drawable already in the cache is shown at once and the tag is
                // cleared.
                BitmapDrawable drawable = imageCache.getDrawable(photoAssetPath, callback);

                if (drawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(drawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Each holder gets the square size and the activity's click listener.
            return new ThumbnailViewHolder(itemView, thumbnailSize, clickListener);
        }

        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            private PhotoClickListener clickListener;

            public ThumbnailViewHolder(View itemView, int thumbnailSize, PhotoClickListener listener) {
                super(itemView);
                clickListener = listener;
                itemView.setOnClickListener(this);

                // A context menu is only attached when at least one action can be offered.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Fixes the thumbnail to a thumbnailSize square so grid cells line up.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    final int position = getAdapterPosition();
                    clickListener.openPhotoContent(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The group id encodes the action and the item id carries the position, which
                // onContextItemSelected reads back; the share entry switches the group to 3.
                int group = 1;
                final int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (canSetWallpaper) {
                    menu.add(group, index, 0, R.string.photo_context_menu_wallpaper);
                }

                if (canShare) {
                    group = 3;
                    menu.add(group, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
