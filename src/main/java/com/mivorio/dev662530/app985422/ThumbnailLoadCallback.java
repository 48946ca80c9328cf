package com.mivorio.dev662530.app985422;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Paints an image that BitmapCache loaded later, while its view still waits for that asset: a
 * recycled view may show another photo by then.
 */
public class ThumbnailLoadCallback {

    private final ImageView imageView;
    private final String assetPath;

    public ThumbnailLoadCallback(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    public void onDrawableLoaded(BitmapDrawable drawable) {
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
