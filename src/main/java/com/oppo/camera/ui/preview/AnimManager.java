/*
 * Contract for the switch-camera animators that CameraScreenNail drives. It sets sizes and
 * duration, starts with an orientation, then calls a draw method each frame with two textures; the
 * boolean result decides whether the animation keeps running.
 */
package com.oppo.camera.ui.preview;

import com.oppo.camera.gl.BasicTexture;
import com.oppo.camera.gl.GLCanvas;

public interface AnimManager {

    public boolean drawDarkPreview(GLCanvas canvas, int x, int y, int width, int height, BasicTexture tex);

    public boolean drawAnimDefault(GLCanvas canvas, int x, int y, int width, int height, CameraScreenNail screenNail, BasicTexture tex1, BasicTexture tex2);

    public boolean drawAnimReverse(GLCanvas canvas, int x, int y, int width, int height, CameraScreenNail screenNail, BasicTexture tex1, BasicTexture tex2);

    public void setReviewDrawingSize(int width, int height);

    public void setAnimationDuration(int duration);

    public void startAnimation(int orientation);

    public void setPreviewFrameLayoutSize(int width, int height);

}
