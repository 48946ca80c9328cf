package com.mivorio.dev662530.app985422;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * The app's image loader: decodes the packaged images through Glide (so the app's Glide module
 * applies) and keeps them in a cache bounded to an eighth of the heap.
 */
public final class BitmapCache {

    private static BitmapCache instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> drawables;

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache(context.getApplicationContext());
        }
        return instance;
    }

    private BitmapCache(Context context) {
        this.context = context;
        // Sizes are counted in kilobytes.
        drawables = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                return drawable.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /**
     * Returns the drawable of the asset at once when it is cached. Else returns null, loads it,
     * and hands it to the callback on the main thread.
     */
    public BitmapDrawable getDrawable(final String assetPath, final ThumbnailLoadCallback callback) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable == null) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                            BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);
                            drawables.put(assetPath, loaded);
                            callback.onDrawableLoaded(loaded);
                        }
                    });
        }
        return drawable;
    }
}
