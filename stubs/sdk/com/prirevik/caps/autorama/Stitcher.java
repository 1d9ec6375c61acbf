package com.prirevik.caps.autorama;

import com.prirevik.base.Buffer;
import com.prirevik.base.Image;
import com.prirevik.base.Size;
import com.prirevik.caps.Decoder;
import com.prirevik.caps.codec.decoder.ImageDecoder;
import com.prirevik.caps.codec.decoder.JpegDecoder;
import com.prirevik.base.Iterator;
import com.prirevik.stream.BufferStream;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the imaging SDK's panorama stitcher: it collects the pictures with the transforms at which
 * they were taken; PanoramaDecoder lays them out.
 */
public class Stitcher {
    public enum BlendMode {
        LINEAR, MULTILEVEL_NORMAL, MULTILEVEL_HIGH
    }

    public static class BlendModeOptions {
        final boolean mIntensityCompensation;
        final boolean mColorCompensation;

        public BlendModeOptions(boolean intensityCompensation, boolean colorCompensation) {
            mIntensityCompensation = intensityCompensation;
            mColorCompensation = colorCompensation;
        }
    }

    final Lens mLens;
    final Size mImageSize;
    final Direction mDirection;
    final List<Decoder> mDecoders = new ArrayList<Decoder>();
    final List<Transform> mTransforms = new ArrayList<Transform>();
    BlendMode mBlendMode = BlendMode.LINEAR;

    public Stitcher(Lens lens, Size imageSize, Direction direction) {
        mLens = lens;
        mImageSize = imageSize;
        mDirection = direction;
    }

    public void setBlendMode(BlendMode mode, BlendModeOptions options) {
        mBlendMode = mode;
    }

    public void addImage(Image image, Transform transform) {
        addImage(new ImageDecoder(image), transform);
    }

    public void addImage(Decoder decoder, Transform transform) {
        mDecoders.add(decoder);
        mTransforms.add(transform);
    }

    public void addJpegBuffer(Buffer jpeg, Transform transform) {
        Iterator it = JpegDecoder.create(new BufferStream(jpeg, 0));
        try {
            it.step(0);
        } catch (Exception e) {
            throw new IllegalArgumentException("not a JPEG", e);
        }
        addImage((Decoder) it.getObject(), transform);
    }
}
