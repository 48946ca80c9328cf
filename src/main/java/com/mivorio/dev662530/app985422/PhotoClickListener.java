package com.mivorio.dev662530.app985422;

/**
 * Told when a thumbnail of the index is tapped.
 */
public interface PhotoClickListener {

    void openPhotoContent(int photoIndex);
}
