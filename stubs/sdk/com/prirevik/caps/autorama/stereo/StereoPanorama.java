package com.prirevik.caps.autorama.stereo;

import com.prirevik.caps.Decoder;

/**
 * Stand-in for the imaging SDK's stereo panorama: after render(), a decoder for each eye.
 */
public abstract class StereoPanorama {
    protected Decoder mLeft;
    protected Decoder mRight;

    public abstract void render() throws Exception;

    public Decoder getLeftDecoder() {
        return mLeft;
    }

    public Decoder getRightDecoder() {
        return mRight;
    }
}
