package com.mivorio.dev662530.app985422;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

/**
 * Applies a single decode-format setting to the builder it receives.
 */
public class GlideConfiguration implements GlideModule {
    // Decode images in full ARGB_8888 quality
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // The module only sets the decode format: it adds no components.
    }
}
