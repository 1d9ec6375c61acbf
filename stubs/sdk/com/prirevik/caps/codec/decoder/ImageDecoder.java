package com.prirevik.caps.codec.decoder;

import com.prirevik.base.Image;
import com.prirevik.base.Size;
import com.prirevik.caps.Decoder;

/**
 * Stand-in for the imaging SDK's decoder of an uncompressed Image.
 */
public class ImageDecoder extends Decoder {
    private final Image mImage;

    public ImageDecoder(Image image) {
        if (image == null) throw new NullPointerException("image");
        mImage = image;
    }

    @Override
    public Size getDimensions() {
        return mImage.getDimensions();
    }

    @Override
    protected int[] decodePixels() {
        return mImage.toArgb();
    }
}
