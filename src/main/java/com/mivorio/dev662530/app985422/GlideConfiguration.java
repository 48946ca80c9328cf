package com.mivorio.dev662530.app985422;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

/**
 * Applies a single decode-format setting to the builder it receives.
 */
public class GlideConfiguration implements a {
    // Decode images in full ARGB_8888 quality
    @Override
    public final void a(f_2 builder) {
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
