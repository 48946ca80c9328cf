/*
 * Shows a swipeable pager of photos whose file names, titles and captions come from three parallel
 * string-array resources. Each page is a viewer fragment that reads its image from the app's
 * assets through a shared bitmap cache. Page changes and the captions menu item push the current
 * caption flag into live fragments, and the flag survives recreation through the saved-state
 * bundle. The menus lead to sharing, which hands a content URI for the asset to a chooser, or to
 * setting a wallpaper, which first checks storage write permission and then streams the asset to
 * the wallpaper manager or exports it to public pictures storage for another app. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast only after this
 * activity started a wallpaper change.
 */
package com.mivorio.dev662530.app985422;

import android.Manifest;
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
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery204507_Content extends  MivorioActivity  implements ViewPager.OnPageChangeListener {

    /**
     * One checker is shared by every instance of this activity, and isParentReachable asks it
     * about the "material" parent.
     */
    private static MivorioActivity.ParentChecker parentChecker = new  MivorioActivity.ParentChecker();

    /**
     * Fires on every wallpaper-changed broadcast, but the pending flag limits the toast to changes
     * that setAsWallpaper started. Clearing the flag keeps later changes made by other apps
     * silent.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    /**
     * Counts pages from the files array and keeps a weak reference to the fragment last
     * instantiated at each position. The captions toggle uses these references to reach live
     * fragments without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. Entries are cleared but never removed, so a key can map to an
         * empty reference.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Clears the weak reference after the base class drops the fragment, so the captions loop
         * in onOptionsItemSelected skips that position.
         */
        @Override
        public final void destroyItem(ViewGroup viewGroup, int index, Object fragment) {
            super.destroyItem(viewGroup, index, fragment);
            WeakReference<Fragment> ref = fragmentRefs.get(index);
            if (ref != null) {
                ref.clear();
            }
        }

        /**
         * The page count is the length of the files array, so the titles and captions arrays must
         * be at least as long, because getItem indexes all three by the same position.
         */
        @Override
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery204507_photo_files).length;
        }

        /**
         * Builds the fragment for a position from the three arrays. For example, position 2 uses
         * files[2] with titles[2] and captions[2]. It prefixes the file with the asset folder, as
         * getPhotoPath does, and passes in the current caption flag and the shared cache. It
         * returns null when resources are unavailable.
         */
        @Override
        public final Fragment getItem(int index) {
            Fragment fragment = null;
            Resources r = getResources();
            if (r != null) {
                String files[] = r.getStringArray(R.array.Gallery204507_photo_files);
                String titles[] = r.getStringArray(R.array.Gallery204507_photo_titles);
                String captions[] = r.getStringArray(R.array.Gallery204507_photo_captions);
                if (files != null && titles != null && captions != null) {
                    fragment = PhotoViewerFragment.newInstance("Gallery204507/gallery_985422_662530_204507/" + files[index], titles[index], captions[index], captionsVisible, imageCache);
                }
            }
            return fragment;
        }

        /**
         * The base class reuses the fragment it already holds for the position and only otherwise
         * calls getItem. Either way, the stored weak reference is replaced with one to the
         * returned fragment.
         */
        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int index) {
            Object fragment = super.instantiateItem(viewGroup, index);
            if (fragment != null) {
                // getItem only ever creates PhotoViewerFragment instances, so the cast holds for
                // every page.
                PhotoViewerFragment viewerFragment = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> ref = fragmentRefs.get(index);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(index, new WeakReference<Fragment>(viewerFragment));
            }
            return fragment;
        }
    }



    /**
     * Obtained once in onCreate and handed to every fragment, so all pages share one cache.
     */
    private BitmapCache imageCache = null;
    /**
     * Sets the starting caption state when there is no saved state. When false, it also removes
     * the captions item from the options menu.
     */
    private boolean captionsEnabledByDefault = true;
    /**
     * Toggled by the captions menu item and stored under "CaptionState" across recreation.
     */
    private boolean captionsVisible = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Computed once when the activity is constructed. It gates the wallpaper menu entries and
     * setAsWallpaper itself.
     */
    private boolean wallpaperEnabled = !DeviceUtils.isWallpaperUnsupported();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    private boolean shareEnabled = true;


    /**
     * Ignores positions outside the adapter's range, so callers can pass position + 1 on the last
     * page. For example, with 5 pages onPageScrolled(4) skips position 5.
     */
    private void updateFragment(int position, boolean showCaption, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(showCaption, animate);
            }
        }
    }

    int selectedIndex = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean useIntentIndex = true;

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * While dragging, the page at the given position and the one to its right can both be on
     * screen. Both get the current caption state without animation.
     */
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    /**
     * Clears the pager's pendingSelection before applying the caption state to the newly selected
     * page.
     */
    @Override
    public final void onPageSelected(int position) {
        viewPager.pendingSelection = null;
        updateFragment(position, captionsVisible, false);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this,"material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Maps each unpinned detail style to its pinned counterpart and keeps the background-image
     * choice. Any other style passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the toolbar title
        setToolbarTitle(R.string.Gallery204507_activity_title);

        // A saved value wins, and it defaults to true if the key is missing. Without saved state,
        // the default flag is used.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabledByDefault;

        imageCache = BitmapCache.getInstance(this);

        // Must be paired with the unregisterReceiver call in onDestroy.
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current screen. At a density of 2.0 this gives a 32 px
        // gap between pages.
        viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        // The adapter is set before setCurrentItem below, because the pager can only move to a
        // page once it knows the page count.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            Intent launchingIntent = getIntent();
            int intentIndex = -1;
            Bundle intentExtras = launchingIntent.getExtras();
            if (intentExtras != null) {
                intentIndex = intentExtras.getInt("index_position", -1);
            }
            // -1 means the extra is absent. ViewPager clamps a value beyond the last page to the
            // last page.
            if (intentIndex != -1) {
                viewPager.setCurrentItem(intentIndex, false);
            }
        }

        // Loads the content ad into the layout's container. onDelayedAdLoad loads into the same
        // container again.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    /**
     * The group id carries the action: 1 for wallpaper and 3 for share. Every item id is 0, so
     * onContextItemSelected dispatches on the group alone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes the captions and wallpaper items when those features are off. When sharing is on, it
     * adds a share item that always shows as a toolbar icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Releases the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Share and wallpaper act on the page currently shown. The captions toggle animates the
     * current page and updates the other live fragments instantly through the adapter's weak
     * references.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem itemSelected) {
        switch (itemSelected.getItemId()) {
            case R.id.share:
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int currentItem = viewPager.getCurrentItem();
                updateFragment(currentItem, captionsVisible, true);
                // Positions whose fragment was destroyed or collected are skipped. They pick up
                // the new flag from getItem when they are recreated, or from updateFragment during
                // scrolling.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // Only fragments that are still alive get updated
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        cachedFragment = ref.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    if (!(i == currentItem || fragment == null)) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(itemSelected);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stores the caption flag under the key read back by onCreate and onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets the flag before the base class restores its state. The default of true matches the one
     * used in onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        if (inState != null) {
            captionsVisible = inState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(inState);
    }

    /**
     * Group 2 is consumed without any action. Groups other than 1 to 3 go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(currentItem);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
            return super.onContextItemSelected(item);
        } else {
            return super.onContextItemSelected(item);
        }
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
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery204507_activity_title);
    }

    /**
     * Supplies the layout that holds the pager and the ad container looked up in onCreate.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    private Uri exportPhoto(int index, boolean setAsWallpaper) {
        Uri fileUri = null;
        String originalPath = getPhotoPath(index);
        if (originalPath != "") {
            Uri assetUri = Uri.parse(originalPath);
            if (assetUri != null) {
                String lastSegment = assetUri.getLastPathSegment();
                String outputFilenameHint = lastSegment;
                // Keeps everything from the last dot onward, so "sunset.jpg" gives ".jpg".
                String extension = lastSegment.substring(lastSegment.lastIndexOf("."));
                // In wallpaper mode the base name is always "wallpaper". With the example above,
                // the file becomes "wallpaper.jpg", or "wallpaper1.jpg" if that name is taken.
                if (setAsWallpaper) {
                    if (lastSegment == null || "".equals(lastSegment)) {
                        extension = ".jpg";
                        outputFilenameHint = "wallpaper";
                    }
                    else {
                        extension = lastSegment.substring(lastSegment.lastIndexOf("."));
                        outputFilenameHint = "wallpaper";
                    }
                }
                else if (lastSegment == null || "".equals(lastSegment)) {
                    extension = ".jpg";
                    outputFilenameHint = "image";
                }

                // Before Froyo there is no public-directory API, so the path is built from the
                // storage root and a "Pictures" folder.
                File directory;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Jungkook Wallpaper");
                } 
                else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Jungkook Wallpaper");
                }
                // mkdirs also creates any missing parent folders.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String filePath = null;
                File outputFile = null;
                String directoryPath = directory.getAbsolutePath();
                if (directoryPath != null) {
                    filePath = uniqueFileUri(directoryPath, outputFilenameHint, extension);
                }
                if (filePath != null) {
                    fileUri = Uri.parse(filePath);
                    if (fileUri != null) {
                        outputFile = new File(fileUri.getPath());
                    }
                }
                if (outputFile != null) {
                    // The scan broadcast lets the media store index the new file, which
                    // setAsWallpaper then queries by path.
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(originalPath), outputFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));

                    } 
                    catch (IOException e) {
                        // A partial file is deleted and the URI reset, so callers see null and
                        // report failure.
                        e.printStackTrace();
                        outputFile.delete();
                        fileUri = null;
                    }
                }
            }
        }
        return fileUri;
    }

    // Returns a file:// URI in the directory for a name that is not taken yet
    private static String uniqueFileUri(String directory, String nameHint, String extension) {
        // Numbering starts at 1 after the plain name. For example, with "wallpaper.jpg" and
        // "wallpaper1.jpg" present, the loop settles on "wallpaper2.jpg".
        int numAttempts = 0;
        String filenameWithExt = nameHint + extension;
        File testFile = new File(directory, filenameWithExt);
        while (testFile.exists()) {
            numAttempts++;
            filenameWithExt = nameHint + numAttempts + extension;
            testFile = new File(directory, filenameWithExt);
        }
        return "file://" + directory + File.separator + filenameWithExt;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. The return inside try still runs the
     * finally block, so both streams are closed. Errors are logged and rethrown to exportPhoto.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File outputFile) throws IOException {
        InputStream is = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            is = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));
            while (true) {
                int c = is.read(buf);
                if (c != -1) {
                    out.write(buf, 0, c);
                } 
                else {
                    return;
                }
            }
        } 
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        } 
        finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (out != null) {
                    // Closing the buffered output also flushes it, so a write error here still
                    // surfaces as an IOException.
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns "" for an index outside the files array or an empty entry, which callers treat as no
     * photo. Otherwise it returns the asset path with the same folder prefix that getItem uses.
     */
    private String getPhotoPath(int index) {
        String path = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery204507_photo_files);
        if (index >= 0 && index < photoFiles.length) {
            path = photoFiles[index];
            if (path != "") {
                path = "Gallery204507/gallery_985422_662530_204507/" + path;
            }
        }
        return path;
    }

    /**
     * Below Gingerbread, when the helper reports no set-as support, the asset is streamed straight
     * into the wallpaper manager. Otherwise the photo is exported, resolved to a media store URI,
     * and offered through an attach-data chooser.
     */
    private void setAsWallpaper(int index) {
        if (!wallpaperEnabled) {
            return;
        }
        String filePath;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isSetAsSupported()) {
            filePath = getPhotoPath(index);
            if (filePath != "") {
                try (InputStream assetStream = getResources().getAssets().open(filePath)) {
                    // The flag is set before setStream so that the wallpaper-changed broadcast
                    // triggers the success toast.
                    wallpaperPending = true;
                    WallpaperManager.getInstance(this).setStream(assetStream);
                    getActivityTitleForAnalytics();
                } 
                catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } 
        else {
            filePath = getPhotoPath(index);
            if (filePath != "") {
                Uri wallpaperUri = exportPhoto(index, true);
                if (wallpaperUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                Uri imageUri = null;
                Cursor cursor = null;
                try {
                    File wallpaperFile = new File(wallpaperUri.getPath());
                    String absPath = wallpaperFile.getAbsolutePath();
                    // Look up the exported file in the media store, or register it there
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[]{absPath}, null);
                    // A row whose data column matches the exported path is reused. For example, id
                    // 42 gives the images content URI with "/42" appended. If no row matches and
                    // the file exists, a new row with that path is inserted instead.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } 
                    else if (wallpaperFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, absPath);
                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (imageUri != null) {
                        // Attach-data lets the user pick an app that can use the image, such as a
                        // wallpaper picker.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The receiving app may open the image URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // The chooser starts in a new task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // When no activity can handle the chooser, the helper's fallback
                            // handler is tried first, then a direct setStream from the asset.
                            if (WallpaperHelper.hasFallbackHandler()) {
                                WallpaperHelper.openFallbackHandler(this);
                            } else if (filePath != "") {
                                try (InputStream assetStream = getResources().getAssets().open(filePath)) {
                                    wallpaperPending = true;
                                    WallpaperManager.getInstance(this).setStream(assetStream);
                                    getActivityTitleForAnalytics();
                                } catch (IOException e2) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                } catch (NullPointerException e4) {
                                    // nothing left to fall back to
                                }
                            }
                        }
                    }
                } finally {
                    // Closes the cursor on every exit after the query, including when the chooser
                    // throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Returns a chooser around a send intent of type image/jpeg. Its stream extra is a content URI
     * made of the app's file asset provider authority followed by the asset path. It returns null
     * when sharing is off or the index has no path.
     */
    private Intent createShareIntent(int index) {
        if (shareEnabled) {
            Intent shareIntent = null;
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String filePath = getPhotoPath(index);
                if (filePath != "") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev662530.app985422.provider.FileAssetProvider/" + filePath));
                } 
                else {
                    shareIntent = null;
                }
            }
            if (shareIntent != null) {
                String actionTextTemplate = getString(R.string.share_using);
                return Intent.createChooser(shareIntent, actionTextTemplate);
            }
        }
        return null;
    }

    /**
     * Set just before a setStream call, and cleared either by the receiver after the broadcast or
     * when the stream fails.
     */
    private boolean wallpaperPending = false;

    /**
     * When write permission is already granted, it sets the wallpaper for the current page at
     * once. Otherwise it shows a rationale dialog or requests the permission directly. The result
     * arrives in onRequestPermissionsResult with request code 2.
     */
    private void ensureStoragePermission() {

        final int FileSavePermissionRequest = 2;
        // Kept in a field so the dialog's click listener can pass the same code when it requests
        // the permission later.
        permissionRequestCode = FileSavePermissionRequest;


        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {


            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {


                String dialogText = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener requestClickAction = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any button but the positive one closes the dialog without requesting
                        // the permission.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        ActivityCompat.requestPermissions(Gallery204507_Content.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                    }
                };
                // Both buttons share one listener. The negative button only dismisses the dialog.
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(dialogText).setPositiveButton(android.R.string.ok, requestClickAction).setNegativeButton(android.R.string.cancel, requestClickAction).create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        FileSavePermissionRequest);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    private int permissionRequestCode = 0;

    /**
     * For code 2, the wallpaper is set for whichever page is current when the result arrives. An
     * empty results array, as from an interrupted request, does nothing. Any other code goes to
     * the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        final int FileSavePermissionRequest = 2;
        switch (requestCode) {
            case FileSavePermissionRequest: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsWallpaper(viewPager.getCurrentItem());

                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }


}
