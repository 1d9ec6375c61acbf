package com.prirevik.caps.autorama.stereo;

import com.prirevik.base.Iterator;
import com.prirevik.caps.Decoder;
import com.prirevik.caps.autorama.PanoramaDecoder;
import com.prirevik.caps.autorama.Stitcher;

/**
 * Stand-in for the imaging SDK's stereo panorama from frames taken at several angles. The stand-in has no
 * view synthesis: both eyes get the stitched panorama.
 */
public class StereoPanoramaFromMultiAngle extends StereoPanorama {
    private final Stitcher mStitcher;

    public StereoPanoramaFromMultiAngle(Stitcher stitcher, int strips, int leftStrip, int rightStrip) {
        mStitcher = stitcher;
    }

    @Override
    public void render() throws Exception {
        Iterator it = PanoramaDecoder.create(mStitcher);
        it.step(0);
        mLeft = (Decoder) it.getObject();
        mRight = mLeft;
    }
}
