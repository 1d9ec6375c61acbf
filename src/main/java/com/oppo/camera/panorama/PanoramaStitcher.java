/*
 * Turns a list of PanoramaFrame objects into a single panorama decoder using the library Stitcher.
 * stitch rejects a null direction or fewer than two frames, then builds the stitcher with a blend
 * mode chosen by direction. It adds each frame's image with its transform, then creates a
 * PanoramaDecoder whose dimensions become the panorama size. Progress and completion are reported
 * through StitcherListener on the caller's thread, so getPanoramaDecoder and getPanoramaSize give
 * the finished panorama from onPanoramaGenerated onward.
 */
package com.oppo.camera.panorama;

import com.oppo.camera.CameraLog;
import com.prirevik.base.Iterator;
import com.prirevik.base.Size;
import com.prirevik.caps.Decoder;
import com.prirevik.caps.autorama.Direction;
import com.prirevik.caps.autorama.Lens;
import com.prirevik.caps.autorama.PanoramaDecoder;
import com.prirevik.caps.autorama.Stitcher;
import com.prirevik.caps.codec.decoder.DecoderFactory;
import com.prirevik.caps.codec.decoder.ImageDecoder;
import com.prirevik.caps.codec.decoder.JpegDecoderProvider;

import java.util.List;

public class PanoramaStitcher {
    private static final String TAG="PanoramaStitcher";

    // Stitcher
    private Stitcher stitcher = null;
    private Direction mDirection = null;
    /**
     * Holds each frame's decoder while frames are added, then is replaced by the panorama decoder
     * in generatePanorama.
     */
    private Decoder decoder = null;
    private Size panoramaSize = null;

    // Blend Mode
    private Stitcher.BlendMode blendMode = null;
    private StitcherListener stitcherListener = null;
    private int mPictureWidth = 0;
    private int mPictureHeight = 0;

    public PanoramaStitcher(int width, int height, Direction direction) {
        CameraLog.v(TAG, "PanoramaStitcher()");
        mDirection = direction;
        mPictureWidth = width;
        mPictureHeight = height;
    }

    /**
     * Must run before stitchFrames, since addImage needs the stitcher. The frame size comes from
     * the constructor and the direction from the constructor or setDirection.
     */
    private void setupStitcher() {
        CameraLog.v(TAG, "setupStitcher()");
        Lens lens = new Lens(640, 640, 320, 240, 0f, 0f, 0f, 0f, 0f, 0f,640, 480);
        stitcher = new Stitcher(lens, new Size(mPictureWidth, mPictureHeight), mDirection);
        setBlendMode();
    }

    private void setBlendMode() {
        CameraLog.v(TAG, "setBlendMode()");
        // Horizontal sweeps get multilevel blending; vertical sweeps and a null direction fall
        // back to linear blending.
        if (mDirection != null && mDirection.isHorizontal()) {
            blendMode = Stitcher.BlendMode.MULTILEVEL_HIGH;
        } else{
            blendMode = Stitcher.BlendMode.LINEAR;
        }
        stitcher.setBlendMode(blendMode, new Stitcher.BlendModeOptions(true, false));
    }

    /**
     * Takes effect only for a later setupStitcher, that is, before stitch is called.
     */
    public void setDirection(Direction dir) {
        CameraLog.v(TAG, "setDirection(), dir: " + dir);
        mDirection = dir;
    }

    public void stitch(List<PanoramaFrame> framesList) throws Exception {
        CameraLog.v(TAG, "stitch()");
        // A single frame or an empty list has nothing to stitch, so both fail here with a plain
        // Exception, as does a missing direction.
        if (mDirection == null || framesList.size() <= 1) throw new Exception();
        stitchPanorama(framesList);
    }

    private void stitchPanorama(List<PanoramaFrame> framesList) throws Exception {
        CameraLog.v(TAG, "stitchPanorama()");
        // Progress 0 is sent before setup and again after the panorama is generated; completion is
        // signalled last, once getPanoramaDecoder and getPanoramaSize are ready.
        sendOnProgressUpdate(0);
        setupStitcher();
        stitchFrames(framesList);
        generatePanorama();
        sendOnProgressUpdate(0);
        sendOnPanoramaGenerated();
    }

    private void stitchFrames(List<PanoramaFrame> framesList) throws Exception {
        CameraLog.v(TAG, "stitchFrames()");
        DecoderFactory df = new DecoderFactory();
        df.registerProvider(new JpegDecoderProvider());
        // Frames are added in list order, and each frame's id is reported as progress after it is
        // added.
        for (PanoramaFrame pf : framesList) {
             decoder = new ImageDecoder(pf.mImage);
             CameraLog.v(TAG, "width: " + decoder.getDimensions().getWidth());
             CameraLog.v(TAG, "height: " + decoder.getDimensions().getHeight());
             stitcher.addImage(decoder, pf.getTransform());
             sendOnProgressUpdate(pf.getId());
        }
    }

    private void generatePanorama() throws Exception {
        CameraLog.v(TAG, "generatePanorama()");
        // The iterator does no work until stepped; step(0) builds the panorama decoder, whose
        // dimensions are then cached in panoramaSize.
        Iterator it = PanoramaDecoder.create(stitcher);
        it.step(0);
        decoder = (PanoramaDecoder) it.getObject();
        panoramaSize = decoder.getDimensions();
    }

    public Decoder getPanoramaDecoder() {
        return decoder;
    }

    public Size getPanoramaSize() {
        return panoramaSize;
    }

    public void setStitcherListener(StitcherListener listener) {
        CameraLog.v(TAG, "setStitcherListener()");
        if (listener == null) {
            throw new NullPointerException();
        }
        stitcherListener = listener;
    }

    public void sendOnProgressUpdate(int numberOfImages) {
        CameraLog.v(TAG, "sendOnProgressUpdate()");
        if (stitcherListener != null) {
            stitcherListener.onProgressUpdate(numberOfImages);
        }
    }

    public void sendOnPanoramaGenerated() {
        CameraLog.v(TAG, "sendOnPanoramaGenerated()");
        if (stitcherListener != null) {
            stitcherListener.onPanoramaGenerated();
        }
    }

    public interface StitcherListener{
        public void onProgressUpdate(int numberOfImages);
        public void onPanoramaGenerated();
    }
};
