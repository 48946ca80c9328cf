/*
 * Shows the gallery's bundled photo assets in a swipeable pager, with captions that can be
 * toggled, plus sharing and setting a photo as wallpaper. The asset names, titles and captions
 * come from parallel string-array resources. PhotoPagerAdapter builds one PhotoViewerFragment per
 * page and keeps weak references to them, so the caption toggle and the page-change callbacks can
 * push the shared captionState to pages that already exist. Setting a wallpaper first passes a
 * storage-permission check using request code 2, then applyWallpaper saves a copy through
 * saveWallpaperFile, registers it with MediaStore and offers a "Set as" chooser. WallpaperReceiver
 * is registered in onCreate and unregistered in onDestroy, and it toasts success only while
 * wallpaperPending is set.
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
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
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

public class Gallery204505_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    int lastIndex = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra
     * instead of page 0.
     */
    private boolean restoreIndexEnabled = true;
    /**
     * Computed once when the activity is constructed. It gates the wallpaper context-menu item,
     * the options-menu item and all of applyWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceUtils.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;
    /**
     * Created with the activity so that the same instance registered in onCreate can be passed to
     * unregisterReceiver in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call, and cleared on failure or
     * by WallpaperReceiver after it toasts. The chooser path never sets it, so that path shows no
     * success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Set to 2 by checkStoragePermissionAndSet and read by the rationale dialog's listener.
     * onRequestPermissionsResult matches the literal 2, so the two values must stay equal.
     */
    private int permissionRequestCode;
    /**
     * The caption visibility shared by every page. It is toggled from the options menu, saved
     * under "CaptionState", and passed to each new fragment by getItem.
     */
    private boolean captionState = captionsDefault;
    /**
     * Filled in onCreate before the adapter exists and handed to every fragment, so all pages
     * share one cache.
     */
    private BitmapCache imageCache = null;

    /**
     * Asset subfolder that getPhotoPath and getItem prepend, with "/", to each name from
     * Gallery204505_photo_files.
     */
    private static final String PHOTO_DIRECTORY = "Gallery204505/gallery_985422_662530_204505";
    /**
     * Subdirectory of the public Pictures directory where saveWallpaperFile writes its copies.
     */
    private static final String PHOTO_STORAGE_ROOT = "Jungkook Wallpaper";
    /**
     * Static, so every instance of this activity shares one checker; isParentReachable queries it
     * with "material".
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery204505_activity_title);

        // On re-creation, a missing key defaults to shown (true). This runs before the adapter is
        // built because getItem reads captionState when it creates pages.
        captionState = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
        imageCache = BitmapCache.getInstance(this);

        // Listens for system wallpaper changes so WallpaperReceiver can confirm a direct set. It
        // must be balanced by the unregisterReceiver call in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16dp of page gap to pixels. For example, a display density of 2.0 gives a 32px
        // margin.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        // With this listener, onPageScrolled and onPageSelected reapply captionState to pages as
        // they come into view.
        pager.setOnPageChangeListener(this);

        if (restoreIndexEnabled) {
            Bundle extras = getIntent().getExtras();
            int index;
            if (extras != null) {
                // -1 means no page was requested, and the pager then stays at its default first
                // page.
                index = extras.getInt("index_position", -1);
            } else {
                index = -1;
            }
            if (index != -1) {
                // false jumps straight to the page without a swipe animation.
                pager.setCurrentItem(index, false);
            }
        }

        // Loads an ad into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Every item id is 0, so onContextItemSelected tells the items apart only by group: 1 is
        // wallpaper and 3 is share.
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Guards against the pager reporting no current page. In that case the selection is left
        // to the superclass.
        int index = pager.getCurrentItem();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Goes through the permission check, which ends in applyWallpaper for the
                    // current page, either now or after the user grants access.
                    checkStoragePermissionAndSet();
                }
                return true;

            // Group 2 is consumed with no action; onCreateContextMenu never adds an item in that
            // group.
            case 2:
                return true;

            case 3:
                if (shareEnabled) {
                    // Returns null when the page has no asset path, and then nothing is started.
                    Intent shareIntent = createShareIntent(index);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;

            default:
                break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery204505_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart and leaves any other style
        // as it is. For example, DetailOverrides_UnpinnedNoImage becomes
        // DetailOverrides_PinnedNoImage.
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }

        return result;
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
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource is inflated first, then items this activity has disabled are removed
        // from it.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share action is added in code rather than in the menu resource, and is always
            // shown in the toolbar with a share icon.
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

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the flag before calling super, defaulting to shown when the key is absent.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Persists the toggle so onCreate and onRestoreInstanceState can bring it back after
            // re-creation.
            outState.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the shared flag, then animates only the visible page. Other pages change
                // without animation.
                captionState = !captionState;
                int currentItem = pager.getCurrentItem();
                applyCaptionState(currentItem, captionState, true);

                // Walks every position but only reaches fragments still held by the weak map.
                // Pages never created, or already collected, pick up captionState later through
                // getItem or the page-change callbacks.
                for (int loop = 0; loop < pagerAdapter.getCount(); loop++) {
                    Fragment pageFragment = null;
                    WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(loop);
                    if (fragRef != null) {
                        pageFragment = fragRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) pageFragment;
                    if (loop != currentItem && fragment != null) {
                        fragment.setCaptionVisible(captionState, false);
                    }
                }

                return true;

            case R.id.set_as_wallpaper:
                checkStoragePermissionAndSet();

                return true;

            case R.id.share:
                // Builds a share chooser for the page currently shown.
                startActivity(createShareIntent(pager.getCurrentItem()));

                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the asset shown at index into the public Pictures/PHOTO_STORAGE_ROOT directory under
     * a unique name, asks the media scanner to index it, and returns its file URI. Returns null
     * when the page has no asset path, or when the copy fails: its IOException is logged and the
     * partial file deleted.
     */
    @SuppressWarnings("deprecation")
    private Uri saveWallpaperFile(int index, boolean wallpaper) {

        // Work out the filename choices.
        String assetName = getPhotoPath(index);

        File targetFile = null;
        Uri wallpaperUri = null;

        // An empty asset path skips everything, so targetFile stays null and the method returns
        // null.
        if (assetName != "") {

            Uri assetUri = Uri.parse(assetName);

            if (assetUri != null) {

                // For an asset PHOTO_DIRECTORY + "/c.jpg" the segment is "c.jpg", and the
                // extension taken from its last dot is ".jpg".
                String lastPathSegment = assetUri.getLastPathSegment();
                String baseName = lastPathSegment;
                String wantedExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));

                // Wallpaper copies use the base name "wallpaper" and keep the asset's extension.
                // For example, "c.jpg" becomes "wallpaper" + ".jpg" before the uniqueness check.
                if (wallpaper) {
                    if (baseName != null && !"".equals(baseName)) {
                        wantedExtension = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        baseName = "wallpaper";
                        wantedExtension = ".jpg";
                    }
                } else {
                    if (baseName != null && !"".equals(baseName)) {
                        // Keep the asset's own name and extension.
                    } else {
                        baseName = "image";
                        wantedExtension = ".jpg";
                    }
                }

                // Discover and ensure the wallpaper directory.
                File wallpaperDirectory;
                // API 8 (FROYO) and later resolve the public Pictures directory through
                // Environment.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    wallpaperDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + PHOTO_STORAGE_ROOT);
                } else {
                    // Legacy versions of Android use a different root - same subdirectory though.
                    wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + PHOTO_STORAGE_ROOT);
                }

                // The directory and any missing parents are created on the first save.
                if (!wallpaperDirectory.exists()) {
                    wallpaperDirectory.mkdirs();
                }

                String wallpaperName = wallpaperDirectory.getAbsolutePath();
                if (wallpaperName != null) {
                    wallpaperName = uniqueFileUri(wallpaperName, baseName, wantedExtension);
                }

                if (wallpaperName != null) {
                    wallpaperUri = Uri.parse(wallpaperName);
                    if (wallpaperUri != null) {
                        targetFile = new File(wallpaperUri.getPath());
                    }
                }
            }
        }

        if (targetFile != null) {
            try {
                // AssetManager.openFd throws an IOException if the asset is missing or stored
                // compressed, and that lands in the catch below.
                AssetFileDescriptor asset = getResources().getAssets().openFd(assetName);
                copyAsset(asset, targetFile);

                // Ensure it shows up in the media library.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperUri));
            } catch (IOException ioex) {
                ioex.printStackTrace();
                // Removes the partial copy. The null return then makes applyWallpaper show its
                // failure toast.
                targetFile.delete();
                wallpaperUri = null;
            }
        }

        return wallpaperUri;
    }

    private static String uniqueFileUri(String wallpaperDirectory, String baseName,  String wantedExtension) {
        String wallpaperName = baseName + wantedExtension;
        int index = 0;

        File file = new File(wallpaperDirectory, wallpaperName);
        while (file.exists()) {
            index++;
            wallpaperName = baseName + index + wantedExtension;
            file = new File(wallpaperDirectory, wallpaperName);
        }

        return "file://" + wallpaperDirectory + File.separator + wallpaperName;
    }

    /**
     * If write-storage access is already granted, it sets the current page as wallpaper at once.
     * Otherwise it requests the permission, first showing a rationale dialog when the system asks
     * for one, and the answer comes back in onRequestPermissionsResult.
     */
    private void checkStoragePermissionAndSet() {
        permissionRequestCode = 2;
        int result = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (result != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the OK button starts the request; Cancel falls through and does
                        // nothing.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery204505_Content.this, new String[] {
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                return;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // Uses the literal 2, the same value as permissionRequestCode and the case matched
                // in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result, as from a cancelled request, or a denial, leaves the wallpaper
                // unchanged with no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pager.getCurrentItem());
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void applyCaptionState(int index, boolean captionState, boolean animated) {
        // The bounds check makes calls safe for position + 1 past the last page, as in
        // onPageScrolled. instantiateItem returns the existing fragment or creates one, and
        // refreshes its weak reference.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment currentFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (currentFragment != null) {
                currentFragment.setCaptionVisible(captionState, animated);
            }
        }
    }

    /**
     * Copies through an 8 KB buffer until read returns -1. The streams are closed in finally, and
     * each IOException is logged and rethrown so saveWallpaperFile can delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor asset, File target) throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;

        try {
            byte[] buffer = new byte[8192];
            inStream = new BufferedInputStream(asset.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(target));

            int bytesRead;
            while((bytesRead = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
            throw ioex;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ioex) {
                ioex.printStackTrace();
                throw ioex;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // Page scrolled: keep the caption state of the visible pages in sync.
    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // During a swipe, position is the leftmost visible page and position + 1 is the page
        // coming in, so both are kept in step with captionState.
        applyCaptionState(position, captionState, false);
        applyCaptionState(position + 1, captionState, false);
    }

    // Page selected.
    @Override
    public void onPageSelected(int index) {
        pager.pendingSelection = null;

        // Applies the state without animation so a newly selected page matches the others
        // immediately.
        applyCaptionState(index, captionState, false);
    }

    // Page scroll state changed.
    @Override
    public void onPageScrollStateChanged(int state) {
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
    protected void setContentView() {
        // The layout must contain R.id.pager and R.id.contentAdLayout, which onCreate looks up.
        setContentView(R.layout.photo_main);
    }

    /**
     * Builds an ACTION_SEND for image/jpeg whose stream is the app's FileAssetProvider authority
     * followed by the asset path, then wraps it in a chooser. For example, the page "c.jpg" gives
     * ".../FileAssetProvider/" + PHOTO_DIRECTORY + "/c.jpg". It returns null when sharing is
     * disabled or the page has no path.
     */
    private Intent createShareIntent(int index) {
        Intent shareIntent = null;
        if (shareEnabled) {

            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            String filePath = getPhotoPath(index);
            if (filePath != "") {
                Uri uri = Uri.parse("content://com.mivorio.dev662530.app985422.provider.FileAssetProvider/" + filePath);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                shareIntent = null;
            }
        }
        if (shareIntent != null) {
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return shareIntent;
    }

    /**
     * Returns "" when index is outside the photo files array or its entry is empty. Otherwise it
     * returns PHOTO_DIRECTORY + "/" + name, e.g. PHOTO_DIRECTORY + "/c.jpg".
     */
    private String getPhotoPath(int index) {
        String result = "";
        // The array is re-read on each call, so the bounds check uses the current resource length.
        String[] assetNames = getResources().getStringArray(R.array.Gallery204505_photo_files);
        if (index >= 0 && index < assetNames.length && assetNames[index] != "") {
            result = PHOTO_DIRECTORY + "/" + assetNames[index];
        }
        return result;
    }

    /**
     * Sets the photo at index as wallpaper. It saves a copy to shared storage, finds or creates a
     * MediaStore row for it, and offers the system "Set as" chooser. If no app handles the
     * chooser, it uses WallpaperHelper's alternative when there is one, or else streams the asset
     * straight into WallpaperManager. Only the direct paths set wallpaperPending, so only they get
     * the success toast.
     */
    private void applyWallpaper(int index) {
        if (wallpaperEnabled) {

            // From API 9 (GINGERBREAD), or when WallpaperHelper reports support, it takes the
            // MediaStore and chooser route. Otherwise it streams the asset straight to
            // WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isSetAsSupported()) {

                if (wallpaperEnabled) {

                    String filePath = getPhotoPath(index);

                    if (filePath != "") {

                        // Grab the real wallpaper file (storage card version).
                        Uri wallpaperUri = saveWallpaperFile(index, wallpaperEnabled);
                        // The save failed or the page had no path, so the user sees the failure
                        // toast and nothing else happens.
                        if (wallpaperUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Ask Android for a MediaStore URI to describe the file.
                        File file = new File(wallpaperUri.getPath());
                        String absPath = file.getAbsolutePath();
                        // Looks for an existing MediaStore row whose DATA column equals the saved
                        // file's absolute path.
                        Cursor curFile = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[]{absPath}, null);

                        Uri mediaUri = null;
                        if (curFile != null && curFile.moveToFirst()) {
                            // The file is already known to the media store.
                            int id = curFile.getInt(curFile.getColumnIndex(BaseColumns._ID));
                            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (file.exists()) {
                            // Create a media URI by hand.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, absPath);
                            // insert returns the new row's URI, or null. With null, mediaUri stays
                            // null and the method ends silently.
                            mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed whichever branch produced mediaUri.
                        if (curFile != null) {
                            curFile.close();
                        }

                        if (mediaUri != null) {
                            // We have a media URI for the file, off we go.

                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(mediaUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Grants the receiving app access to the media URI, which it cannot
                            // otherwise open.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start as its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException anfex) {
                                // No "Set as" handler: fall back to setting the wallpaper directly.
                                if (WallpaperHelper.hasFallbackHandler()) {
                                    WallpaperHelper.openFallbackHandler(this);
                                } else {
                                    try {

                                        if (filePath != "") {
                                            // Get the file from the AssetManager
                                            try (InputStream inputStream = getResources().getAssets().open(filePath)) {
                                                wallpaperPending = true;

                                                // wallpaperPending is set before this call so the
                                                // ACTION_WALLPAPER_CHANGED broadcast that follows
                                                // produces the success toast. try-with-resources
                                                // closes the asset stream afterwards.
                                                WallpaperManager.getInstance(this).setStream(inputStream);
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ex) {
                                                // Clearing the flag keeps a later, unrelated
                                                // wallpaper change from showing a false success
                                                // toast.
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }
                                    } catch (NullPointerException npex) {
                                        // Ignored.
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Older version of the OS. Just grab it from the AssetManager the old way.

                String filePath = getPhotoPath(index);

                // Same direct path as the fallback above: it streams the asset into
                // WallpaperManager with no copy to storage.
                if (filePath != "") {
                    // Get the file from the AssetManager
                    try (InputStream inputStream = getResources().getAssets().open(filePath)) {
                        wallpaperPending = true;

                        WallpaperManager.getInstance(this).setStream(inputStream);
                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Builds PhotoViewerFragment pages from the parallel asset, title and caption arrays.
     * fragmentRefs maps each position to the fragment last instantiated there, through weak
     * references so the map does not keep destroyed pages alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry stays in the map but is cleared, so get() returns null and
            // onOptionsItemSelected skips that page.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragRef = fragmentRefs.get(position);
            if (fragRef != null) {
                fragRef.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count is the length of the asset-names array. The title and caption arrays
            // must be at least as long, because getItem indexes them at the same position.
            return getResources().getStringArray(R.array.Gallery204505_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            Resources resources = getResources();
            if (resources != null) {
                String[] assetNames = resources.getStringArray(R.array.Gallery204505_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery204505_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery204505_photo_captions);

                if (assetNames != null && photoTitles != null && photoCaptions != null) {
                    String assetName = assetNames[position];
                    String photoTitle = photoTitles[position];
                    String photoCaption = photoCaptions[position];

                    // Each new page starts with the current captionState and the shared image
                    // cache.
                    fragment = PhotoViewerFragment.newInstance(PHOTO_DIRECTORY + "/" + assetName, photoTitle, photoCaption, captionState, imageCache);
                }
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the page's existing fragment or a new one from getItem. Any old
            // reference for this position is cleared and replaced.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> fragRef = fragmentRefs.get(position);
                if (fragRef != null) {
                    fragRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
    }

    /**
     * Reads and clears the outer activity's wallpaperPending. Any wallpaper change that arrives
     * while the flag is set triggers the toast, whatever caused it.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
