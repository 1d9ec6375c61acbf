package com.oppo.camera.gallery;

/**
 * An ordered list of pictures and videos read from MediaStore.
 */
public interface IImageList {
    int getCount();

    IImage getImageAt(int i);

    void close();
}
