/*
 * Draws the camera preview from a SurfaceTexture and overlays animations chosen by an integer
 * state: open fade, take-picture dimming, photo capture, video capture and camera switch. The
 * animate and copy methods set mAnimState under mLock and request a render. draw() reads that
 * state under the same lock, copies the live preview into mAnimTexture when an animation begins,
 * and hands each frame to the matching manager until it finishes. onFrameAvailable marks the first
 * frame, hides or fades the cover view and asks the listener to render. The switch path also shows
 * a blurred bitmap in an ImageView, fades it on the UI thread and reports onSwitchAnimDone when
 * the fade ends.
 */
package com.oppo.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oppo.gallery3d.ui.BitmapTexture;
import com.oppo.gallery3d.ui.GLCanvas;
import com.oppo.gallery3d.ui.RawTexture;
import com.oppo.gallery3d.ui.SurfaceTextureScreenNail;

public class CameraScreenNail extends SurfaceTextureScreenNail {
    private static final String TAG = "CameraScreenNail";

    /**
     * Values of mAnimState; each START state becomes its RUNNING state inside draw(), and the
     * switch states from 5 to 9 are stepped through in order.
     */
    private static final int ANIM_NONE = 0;

    private static final int ANIM_CAPTURE_START = 1;

    private static final int ANIM_VIDEO_CAPTURE_START = 2;

    private static final int ANIM_CAPTURE_RUNNING = 3;

    private static final int ANIM_VIDEO_CAPTURE_RUNNING = 4;

    private static final int ANIM_SWITCH_COPY_TEXTURE = 5;

    private static final int ANIM_SWITCH_DARK_PREVIEW = 6;

    private static final int ANIM_SWITCH_WAITING_FIRST_FRAME = 7;

    private static final int ANIM_SWITCH_START = 8;

    private static final int ANIM_SWITCH_RUNNING = 9;

    private static final int ANIM_OPEN_CAMERA = 10;

    private static final int ANIM_TAKE_PICTURE = 11;

    /**
     * Start value of mCanvasAlpha, which the open and take-picture animations raise by mStep on
     * each frame until it passes 1.
     */
    private static final float CANVAS_ALPHA_DEFAULT = 0;

    /**
     * Set by onFrameAvailable and cleared whenever a surface texture is acquired; draw() outputs
     * nothing while it is false.
     */
    private boolean mFirstFrameArrived;

    /**
     * Set by every draw() and cleared by noDraw() and recycle(); onFrameAvailable notifies the
     * listener only while it is true.
     */
    private boolean mVisible;

    private Listener mListener;

    /**
     * Snapshot of the preview written by copyPreviewTexture and used as the still frame for the
     * capture and switch animations.
     */
    private RawTexture mAnimTexture;

    private RawTexture mAnimTextureNext;

    /**
     * False until the first open animation runs, so that one lasts 600 ms and later ones 300 ms.
     */
    private boolean mOpenAnimFirstTime;
    private float mCanvasAlpha =CANVAS_ALPHA_DEFAULT;
    /**
     * Alpha increment per frame; with 0.25 mCanvasAlpha goes 0.25, 0.5, 0.75, 1.0, and on the
     * fifth frame reaches 1.25, is clamped to 1 and the animation ends.
     */
    private float mStep =0f;

    /**
     * Chooses the switch direction in draw(); starts true for camera id 0 and is flipped each time
     * a switch animation starts.
     */
    private boolean mSwitchBool = false;

    public interface Listener {
        void onFrameAvailable();

        void onPreviewTextureCopied();

        int getCameraId();

        void requestRender();

        int getOrientation();

        void onSwitchAnimDone();

        void openAnimationEnd();

        boolean getShowCameraAppView();
    }

    public CameraScreenNail(Listener listener) {
        mListener = listener;
        // The listener must not be null, since the camera id is read from it here.
        mSwitchBool = (mListener.getCameraId() == 0);
    }

    /**
     * Reused buffer for the 4x4 transform that the SurfaceTexture supplies in copyTexture.
     */
    private final float[] mTextureTransformMatrix = new float[16];

    /**
     * When true, setGaussianBlurBitmap resizes the switch overlay view to a vertically centred
     * area with a 3:2 height-to-width ratio.
     */
    private boolean CameraVideoFromOtherApp = false;

    public void setCameraVideoFromOtherApp(boolean bOtherApp){
        CameraVideoFromOtherApp = bOtherApp;
    }

    @Override
    public void acquireSurfaceTexture() {
        synchronized (mLock) {
            mFirstFrameArrived = false;
            // The animation texture is recreated after the superclass acquires the surface so it
            // takes the new width and height, and the first-frame flag is reset so draw() waits
            // for a fresh frame.
            super.acquireSurfaceTexture();
            mAnimTexture = new RawTexture(getWidth(), getHeight(), true);
            mAnimTextureNext = new RawTexture(getWidth(), getHeight(), true);
        }
    }

    @Override
    public void acquireSurfaceTexture(GLCanvas canvas) {
        // A null canvas is ignored and nothing is acquired.
        if (canvas == null) return ;
        synchronized (mLock) {
            mFirstFrameArrived = false;
            super.acquireSurfaceTexture(canvas);
            mAnimTexture = new RawTexture(getWidth(), getHeight(), true);
            mAnimTextureNext = new RawTexture(getWidth(), getHeight(), true);
        }
    }
    @Override
    public void releaseSurfaceTexture() {
        synchronized (mLock) {
            super.releaseSurfaceTexture();
            // Dropping back to ANIM_NONE means the next acquired surface starts with plain preview
            // drawing instead of a leftover animation.
            mAnimState = ANIM_NONE;
        }
    }

    @Override
    public boolean getShowCameraAppView(){
        return mListener.getShowCameraAppView();
    }

    private Object mLock = new Object();

    /**
     * Starts the switch sequence; the next draw() copies the preview and runs through the switch
     * states.
     */
    public void copyTexture() {
        synchronized (mLock) {
            mListener.requestRender();
            mAnimState = ANIM_SWITCH_COPY_TEXTURE;
        }
    }

    public void setSwitchBool(boolean bool) {
        mSwitchBool = bool;
    }

    /**
     * Blurred frame handed to the switch animation and drawn alone for up to 30 frames after that
     * animation reports false.
     */
    private BitmapTexture mGaussianBlurTexture;

    /**
     * mContext must be an Activity holding switch_anim_view; the view lookup and layout change run
     * outside mLock, then the switch sequence starts as in copyTexture().
     */
    public void setGaussianBlurBitmap(Bitmap bmp) {
        Log.v(TAG, "setGaussianBlurBitmap()");
        synchronized (mLock) {
            mGaussianBlurTexture = new BitmapTexture(bmp);
        }

        mSwitchImageView = (ImageView) ((Activity) mContext).findViewById(R.id.switch_anim_view);
        if(CameraVideoFromOtherApp){
            int width = (int) mContext.getResources().getDimension(R.dimen.screen_width);
            int height = (int) mContext.getResources().getDimension(R.dimen.screen_height);
            // With width 1080 and height 1920, previewHeight is 1620 and topMargin is (1920 -
            // 1620) / 2 = 150.
            int previewHeight = width * 3 / 2;
            RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(width, previewHeight);
            previewParams.topMargin = (height - previewHeight) / 2;
            mSwitchImageView.setLayoutParams(previewParams);
        }
        mSwitchImageView.setBackgroundDrawable(new BitmapDrawable(bmp));
        synchronized (mLock) {
            mListener.requestRender();
            mAnimState = ANIM_SWITCH_COPY_TEXTURE;
        }
    }

    /**
     * Renders the current preview frame into texture; the translate by h followed by scale(1, -1)
     * flips it vertically, and the VFB texture is used instead of the external texture and its
     * transform when mVfbHandler is set.
     */
    public void copyTexture(GLCanvas canvas, RawTexture texture) {
        int w = texture.getWidth();
        int h = texture.getHeight();
        canvas.beginRenderTarget(texture);
        canvas.translate(0, h);
        canvas.scale(1, -1, 1);
        SurfaceTexture ST = getSurfaceTexture();
        ST.getTransformMatrix(mTextureTransformMatrix);
        if (mVfbHandler != null) {
            canvas.drawTexture(mVfbTexture, 0, 0, w, h);
        } else {
            canvas.drawTexture(mExtTexture, mTextureTransformMatrix, 0, 0, w, h);
        }
        canvas.endRenderTarget();
    }

    public void animateSwitchCamera() {
        Log.v(TAG, "animateSwitchCamera");
        synchronized (mLock) {
            // Only the dark-preview stage is advanced; in any other state the call does nothing.
            if (mAnimState == ANIM_SWITCH_DARK_PREVIEW) {
                mAnimState = ANIM_SWITCH_WAITING_FIRST_FRAME;
            }
        }
    }

    public void animateCapture(int orientation) {
        synchronized (mLock) {
            // The orientation is given to the manager before the state change, so the next draw()
            // snapshots the preview and starts the capture animation with it.
            mCaptureAnimManager.setOrientation(orientation);
            mListener.requestRender();
            mAnimState = ANIM_CAPTURE_START;
        }
    }

    public void animateVideoCapture(int orientation) {
        synchronized (mLock) {
            mVideoCaptureAnimManager.setOrientation(orientation);
            mVideoCaptureAnimManager.animateFlash();
            mListener.requestRender();
            mAnimState = ANIM_VIDEO_CAPTURE_START;
        }
    }

    public void animateVideoCaptureDone(int orientation) {
        synchronized (mLock) {
            // Only acts while the video capture animation is running; otherwise the call is
            // ignored.
            if (mAnimState == ANIM_VIDEO_CAPTURE_RUNNING) {
                mVideoCaptureAnimManager.animateSlide();
                mListener.requestRender();
            }
        }
    }

    public void animateTakePicture(float canvasAlpha) {
        Log.v(TAG, "animateTakePicture");
        // mStep is set outside the lock; draw() shows the preview at alpha 0.3 until mCanvasAlpha
        // passes 1, then draws one frame at alpha 1 and returns to ANIM_NONE through
        // animateOpenEnd().
        mStep = canvasAlpha;
        synchronized (mLock) {
            mListener.requestRender();
            mAnimState = ANIM_TAKE_PICTURE;
        }
    }

    public void animateOpenStart(float canvasAlpha) {
        Log.v(TAG, "animateOpen");
        // Works like animateTakePicture, except draw() keeps the preview at alpha 0 until
        // mCanvasAlpha passes 1.
        mStep = canvasAlpha;
        synchronized (mLock) {
            mListener.requestRender();
            mAnimState = ANIM_OPEN_CAMERA;
        }
    }

    public void animateOpenEnd() {
        Log.v(TAG, "animateOpenEnd");
        // Resetting the alpha lets the next open or take-picture animation count up from 0 again.
        mCanvasAlpha = CANVAS_ALPHA_DEFAULT;
        synchronized (mLock) {
            mAnimState = ANIM_NONE;
        }
    }

    public void directDraw(GLCanvas canvas, int x, int y, int width, int height) {
        // Draws the preview directly, skipping the animation state and the first-frame check.
        super.draw(canvas, x, y, width, height);
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int width, int height) {
        synchronized (mLock) {
            if (!mVisible) {
                mVisible = true;
            }
            SurfaceTexture st = getSurfaceTexture();
            // Nothing is drawn until a surface texture exists and its first frame has arrived,
            // though mVisible is still set so onFrameAvailable keeps forwarding frames.
            if (st == null || !mFirstFrameArrived) return;
            if (ANIM_OPEN_CAMERA == mAnimState) {
                mCanvasAlpha += mStep;
                if (mCanvasAlpha <= 1.0) {
                    canvas.setAlpha(0f);
                    super.draw(canvas, x, y, width, height);
                } else {
                    mCanvasAlpha = 1.0f;
                    canvas.setAlpha(mCanvasAlpha);
                    super.draw(canvas, x, y, width, height);
                    animateOpenEnd();
                }
                return ;
            } else if (ANIM_TAKE_PICTURE == mAnimState) {
                 mCanvasAlpha += mStep;
                 if (mCanvasAlpha <= 1.0) {
                     canvas.setAlpha(0.3f);
                     super.draw(canvas, x, y, width, height);
                 } else {
                     mCanvasAlpha = 1.0f;
                     canvas.setAlpha(mCanvasAlpha);
                     super.draw(canvas, x, y, width, height);
                     animateOpenEnd();
                 }
                 return ;
            }
            if (mAnimState == ANIM_NONE) {
                super.draw(canvas, x, y, width, height);
                return;
            }
            // Switch states deliberately fall through to start the switch animation in the same frame
            switch (mAnimState) {
                // Each start case snapshots the preview, starts its manager with the drawing
                // rectangle and switches to the running state, so the first animated frame is
                // drawn in this same call.
                case ANIM_CAPTURE_START:
                    copyPreviewTexture(canvas);
                    mCaptureAnimManager.startAnimation(x, y, width, height);
                    mAnimState = ANIM_CAPTURE_RUNNING;
                    break;
                case ANIM_VIDEO_CAPTURE_START:
                    copyPreviewTexture(canvas);
                    mVideoCaptureAnimManager.startAnimation(x, y, width, height);
                    mAnimState = ANIM_VIDEO_CAPTURE_RUNNING;
                    break;
                // The copy step tells the listener the snapshot is ready, then falls through to
                // draw a dark preview and start the switch in one frame.
                case ANIM_SWITCH_COPY_TEXTURE:
                    copyPreviewTexture(canvas);
                    mSwitchAnimManager.setReviewDrawingSize(width, height);
                    mListener.onPreviewTextureCopied();
                    mAnimState = ANIM_SWITCH_DARK_PREVIEW;
                case ANIM_SWITCH_DARK_PREVIEW:
                case ANIM_SWITCH_WAITING_FIRST_FRAME:
                    // The external texture is latched here only when no VFB handler is present.
                    if (mVfbHandler == null) st.updateTexImage();
                    mSwitchAnimManager.drawDarkPreview(canvas, x, y, width, height, mAnimTexture);
                    super.draw(canvas, x, y, width, height);
                    mAnimState = ANIM_SWITCH_START;
                case ANIM_SWITCH_START:
                    mSwitchAnimManager.startAnimation(mListener.getOrientation());
                    mAnimState = ANIM_SWITCH_RUNNING;
                    // Flipping the flag on every start alternates the switch direction between the
                    // default and reverse drawings.
                    mSwitchBool = !mSwitchBool;
                    break;
            }

            // A true result from a manager keeps the state and requests another render; false ends
            // the animation below.
            if (mAnimState == ANIM_CAPTURE_RUNNING || mAnimState == ANIM_VIDEO_CAPTURE_RUNNING || mAnimState == ANIM_SWITCH_RUNNING) {
                boolean done = true;
                if (mAnimState == ANIM_CAPTURE_RUNNING) {
                    done = mCaptureAnimManager.drawAnimation(canvas, this, mAnimTexture);
                } else if (mAnimState == ANIM_VIDEO_CAPTURE_RUNNING) {
                    done = mVideoCaptureAnimManager.drawAnimation(canvas, this, mAnimTexture);
                } else if (mAnimState == ANIM_SWITCH_RUNNING) {
                    if (mSwitchBool) {
                        done = mSwitchAnimManager.drawAnimLeftRightDefault(canvas, x, y, width, height, this, mAnimTexture, mGaussianBlurTexture);
                    } else {
                        done = mSwitchAnimManager.drawAnimLeftRightReverse(canvas, x, y, width, height, this, mAnimTexture, mGaussianBlurTexture);
                    }
                    Log.v(TAG, "drawn: " + done);
                }
                if (done) {
                    // Clearing the counter means the next switch that ends will post the overlay
                    // animation again.
                    mGaussianBlurCount = 0;
                    mListener.requestRender();
                } else {
                    if (mAnimState == ANIM_SWITCH_RUNNING) {
                        // For a switch, the first frame after the draw reports false posts the fade
                        // of the switch overlay to the UI thread, since views may only be touched
                        // there.
                        if (mGaussianBlurCount == 0) {
                        // Alpha animation of 500 ms with acceleration; its listener shows the
                        // overlay when it starts, hides it when it ends and then reports
                        // onSwitchAnimDone.
                        final Animation alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha);
                        alphaAnim.setInterpolator(new AccelerateInterpolator());
                        alphaAnim.setDuration(500);
                        alphaAnim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                if (mSwitchImageView != null) {
                                    mSwitchImageView.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (mSwitchImageView != null) {
                                    mSwitchImageView.setVisibility(View.GONE);
                                }
                                mListener.onSwitchAnimDone();
                            }
                        });
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSwitchImageView.setVisibility(View.VISIBLE);
                                mSwitchImageView.startAnimation(alphaAnim);
                            }
                        });
                        }
                        // Keep showing the blurred frame for a limited number of frames
                        mGaussianBlurCount++;
                        // Frames 1 to 30 after the end draw only the blur texture and request
                        // another render; on frame 31 the state returns to ANIM_NONE.
                        if (mGaussianBlurCount <= 30) {
                            canvas.drawTexture(mGaussianBlurTexture, x, y, width, height);
                            mListener.requestRender();
                            return;
                        }
                    }
                    // Capture and video animations reach this point on their first false result;
                    // the switch reaches it only after its 30 blur frames.
                    mAnimState = ANIM_NONE;
                    super.draw(canvas, x, y, width, height);
                }
            }

        }
    }

    private ImageView mSwitchImageView = null;

    private CaptureAnimManager mCaptureAnimManager = new CaptureAnimManager();

    private VideoCaptureAnimManager mVideoCaptureAnimManager = new VideoCaptureAnimManager();

    private SwitchAnimManager mSwitchAnimManager = new SwitchAnimManager();

    /**
     * Read and written under mLock by draw() and the animate and copy methods.
     */
    private int mAnimState = ANIM_NONE;

    /**
     * Frames since the switch animation reported false; the value 0 triggers posting the overlay
     * animation, and more than 30 ends the blur.
     */
    private int mGaussianBlurCount = 0;

    private void copyPreviewTexture(GLCanvas canvas) {
        copyTexture(canvas, mAnimTexture);
    }

    @Override
    public void noDraw() {
        // Only visibility is cleared; the textures and the animation state are kept.
        synchronized (mLock) {
            mVisible = false;
        }
    }

    @Override
    public void recycle() {
        synchronized (mLock) {
            mVisible = false;
        }
    }

    private void startOpenAnimation(final View cover) {
        Animation alphaAnim = null;
        if (alphaAnim == null) {
            alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha);
        }
        // The first open animation lasts 600 ms and later ones 300 ms.
        if (mOpenAnimFirstTime == false) {
            mOpenAnimFirstTime = true;
            alphaAnim.setDuration(600);
        } else {
            alphaAnim.setDuration(300);
        }
        alphaAnim.setInterpolator(new AccelerateInterpolator());
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (cover != null) {
                    cover.setVisibility(View.GONE);
                }
                mListener.openAnimationEnd();
            }
        });
        // If the cover is not on screen, the animation is skipped and the listener is told at once
        // that the open animation has ended.
        if (cover.isShown()) {
            cover.startAnimation(alphaAnim);
        } else {
            mListener.openAnimationEnd();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (mLock) {
            // Frames from any surface texture other than the current one are logged and ignored.
            if (getSurfaceTexture() != surfaceTexture) {
                Log.e(TAG, "****************GOT U HERE!");
                return;
            }
            // On the first frame only, the cover view is faded out when
            // Camera.mbSupportedOpenCameraAnim is set, and hidden at once otherwise.
            if (!mFirstFrameArrived && mContext != null) {
                View cover = ((Activity) mContext).findViewById(R.id.gl_root_cover);
                if (Camera.mbSupportedOpenCameraAnim) {
                    startOpenAnimation(cover);
                } else {
                    cover.setVisibility(View.GONE);
                }
            }
            mFirstFrameArrived = true;
            // The listener is notified only while visible, and a render is requested only while
            // setDrawFrame has not turned drawing off.
            if (mVisible) {
                if (mAnimState == ANIM_SWITCH_WAITING_FIRST_FRAME) {
                }
                mListener.onFrameAvailable();
                if (mbCanDrawFrame) {
                    mListener.requestRender();
                }
            }
        }
    }

    /**
     * Set through setDrawFrame; false stops onFrameAvailable from requesting renders while the
     * listener is still notified.
     */
    private boolean mbCanDrawFrame = true;

    public void setDrawFrame(boolean state) {
        mbCanDrawFrame = state;
    }

    public void setPreviewFrameLayoutSize(int width, int height) {
        // Forwarded under mLock because draw() uses the same switch manager.
        synchronized (mLock) {
            mSwitchAnimManager.setPreviewFrameLayoutSize(width, height);
        }
    }
}
