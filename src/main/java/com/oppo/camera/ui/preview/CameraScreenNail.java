/*
 * Draws the camera preview from a SurfaceTexture through GL and layers capture, video,
 * switch-camera, open and take-picture effects on top. These effects are run by an integer state,
 * mAnimState, that is guarded by mLock. The animate*, copyTexture and setGaussianBlurBitmap
 * methods only set a state and request a render. draw then does the work on the render pass: it
 * copies the preview snapshot, starts the matching manager and moves the state on, often through
 * several states in one pass via switch fall-through. onFrameAvailable marks the first frame,
 * removes the startup cover view and requests renders; draw shows nothing until that first frame
 * has arrived.
 */
package com.oppo.camera.ui.preview;

import android.app.Activity;
import android.content.Context;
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

import com.oppo.camera.BlinkCaptureAnimManager;
import com.oppo.camera.R;
import com.oppo.camera.gl.BitmapTexture;
import com.oppo.camera.gl.GLCanvas;
import com.oppo.camera.gl.GLRootView;
import com.oppo.camera.gl.RawTexture;
import com.oppo.camera.gl.SurfaceTextureScreenNail;

public class CameraScreenNail extends SurfaceTextureScreenNail implements CameraScreenNailInterface {
    /**
     * Values of mAnimState. Each *_START value becomes *_RUNNING inside draw once the preview
     * snapshot is taken, and ANIM_NONE means plain preview.
     */
    private static final int ANIM_CAPTURE_START = 1;

    private static final int ANIM_CAPTURE_RUNNING = 3;

    private static final int ANIM_VIDEO_CAPTURE_START = 2;

    private static final int ANIM_VIDEO_CAPTURE_RUNNING = 4;

    private static final int ANIM_SWITCH_COPY_TEXTURE = 5;

    private static final int ANIM_SWITCH_DARK_PREVIEW = 6;

    private static final int ANIM_SWITCH_WAITING_FIRST_FRAME = 7;

    private static final int ANIM_SWITCH_START = 8;

    private static final int ANIM_SWITCH_RUNNING = 9;

    private static final int ANIM_OPEN_CAMERA = 10;

    private static final int ANIM_TAKE_PICTURE = 11;
    /**
     * Public so callers can pass it to setAnimateState; draw then shows the preview dimmed to 0.3
     * alpha until another state is set.
     */
    public static final int ANIM_OTA_UPDATE_PLUGIN = 12;

    private static final String TAG = "CameraScreenNail";

    /**
     * Callbacks to the owner. requestRender schedules the next draw, and the getters supply switch
     * timings, orientation and camera id when draw needs them.
     */
    public interface Listener {
        void requestRender();
        void onSwitchAnimDone();
        void onFrameAvailable();
        void onPreviewTextureCopied();
        void openAnimationEnd();
        int getSwitchAnimTime();
        int getSwitchAlphaAnimTime();
        int getOrientation();
        boolean getSupportOpenAnimation();
        int getCameraId();
    }

    /**
     * Cleared when a surface is acquired or recording is flagged, and set by onFrameAvailable;
     * while false, draw returns without drawing.
     */
    private boolean mFirstFrameArrived;

    /**
     * Set on every draw and cleared by noDraw/recycle; onFrameAvailable requests renders only
     * while it is true.
     */
    private boolean mVisible;

    public static final int ANIM_NONE = 0;
    private int mAnimState;

    /**
     * The first open fade lasts 600 ms, later ones 300 ms.
     */
    private boolean mOpenAnimFirstTime;
    /**
     * Grows by mStep on each draw in the open and take-picture states, and the effect ends once it
     * passes 1. With a step of 0.25, the fourth draw reaches exactly 1.0 and still counts as
     * running; the fifth reaches 1.25, is clamped to 1 and ends the state.
     */
    private float mCanvasAlpha = 0;
    private static final float CANVAS_ALPHA_DEFAULT = 0f;
    private float mStep = 0f;

    /**
     * Chooses drawAnimDefault (true) or drawAnimReverse (false). It starts true for camera id 0
     * and flips at every switch start, so consecutive switches alternate direction.
     */
    private boolean mSwitchBool = false;

    private final float[] mTextureTransformMatrix = new float[16];

    /**
     * Snapshot of the preview taken at the start of a capture or switch, sized like the surface
     * when it is acquired.
     */
    private RawTexture mAnimTexture;

    /**
     * Used only in rotating mode; it receives a copy of each live frame during the switch
     * animation.
     */
    private RawTexture mAnimTextureNext;

    private BlinkCaptureAnimManager mCaptureAnimManager;

    private VideoCaptureAnimManager mVideoCaptureAnimManager;

    private AnimManager mSwitchAnimManager;
    /**
     * Blurred still passed as the second texture in non-rotating switches; without it, the
     * non-rotating switch draw is skipped.
     */
    private BitmapTexture mGaussianBlurTexture;

    /**
     * When false, new frames do not trigger renders; setDrawFrame turns it back on.
     */
    private boolean mbDrawFrame = true;

    private ImageView mSwitchImageView = null;

    /**
     * The manager is replaced only when the mode actually changes; sizes given earlier to the old
     * manager are not passed on here.
     */
    public void setRotateCamera(boolean rotate) {
        if (mbRotateCamera != rotate) {
            if (rotate == true) {
                mSwitchAnimManager = new SwitchAnimManager_Nmodel();
            } else {
                mSwitchAnimManager = new SwitchAnimManager();
            }
            mbRotateCamera = rotate;
        }
    }

    /**
     * When true, setGaussianBlurBitmap resizes the switch view and draw stops at the dark-preview
     * step without drawing.
     */
    public void setCameraVideoFromOtherApp(boolean flag) {
        CameraVideoFromOtherApp = flag;
    }

    public void setSwitchBool(boolean val) {
        mSwitchBool = val;
    }

    private boolean mbRotateCamera;
    private boolean CameraVideoFromOtherApp = false;
    private boolean mIsPreviewOkAfterSwitchAnim = false;
    private boolean mIsStartedSwitchAnim = false;
    /**
     * The listener is queried here for the camera id, so it must be usable during construction.
     * The switch manager type follows rotateCamera, as in setRotateCamera.
     */
    public CameraScreenNail(Listener listener, boolean rotateCamera) {
        mCaptureAnimManager = new BlinkCaptureAnimManager();
        mVideoCaptureAnimManager = new VideoCaptureAnimManager();
        mSwitchAnimManager = null;
        mAnimState = ANIM_NONE;
        mLock = new Object();
        mListener = listener;
        if (rotateCamera == true) {
            mSwitchAnimManager = new SwitchAnimManager_Nmodel();
        } else {
            mSwitchAnimManager = new SwitchAnimManager();
        }
        mbRotateCamera = rotateCamera;
        mSwitchBool = (0 == mListener.getCameraId());
    }

    @Override
    public void acquireSurfaceTexture() {
        // Both animation textures are reallocated at the size reported after acquiring, and the
        // first-frame flag is reset. Doing this under the lock keeps draw from seeing a surface
        // without matching textures.
        synchronized (mLock) {
            mFirstFrameArrived = false;
            super.acquireSurfaceTexture();
            mAnimTexture = new RawTexture(getWidth(), getHeight(), true);
            mAnimTextureNext = new RawTexture(getWidth(), getHeight(), true);
        }
    }

    @Override
    public void acquireSurfaceTexture(GLCanvas canvas) {
        // A null canvas leaves everything untouched, including any existing surface.
        if (canvas == null) {
            return;
        }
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
            // Resetting to ANIM_NONE keeps a half-finished animation from resuming on the next
            // surface.
            mAnimState = ANIM_NONE;
        }
    }

    public void copyTexture() {
        synchronized (mLock) {
            mListener.requestRender();
            // Setting the state inside the lock means the requested draw, which takes the same
            // lock, sees ANIM_SWITCH_COPY_TEXTURE.
            mAnimState = ANIM_SWITCH_COPY_TEXTURE;
        }
    }

    /**
     * Turns the bitmap into the blur texture and also makes it the background of switch_anim_view,
     * then starts the switch by setting ANIM_SWITCH_COPY_TEXTURE. mContext must be an Activity for
     * the view lookup.
     */
    public void setGaussianBlurBitmap(Bitmap bitmap) {
        Log.v(TAG, "setGaussianBlurBitmap()");
        synchronized (mLock) {
            mGaussianBlurTexture = new BitmapTexture(bitmap);
            mSwitchImageView = (ImageView) ((Activity)mContext).findViewById(R.id.switch_anim_view);
            if (CameraVideoFromOtherApp) {
                int newWidth;
                int newHeight;

                newWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                // For video requested by another app, the view gets the screen width, 1.5 times
                // that height, and is centred vertically. With a width of 1080 and a screen height
                // of 2340, the height is 1620 and the top margin is 360.
                newHeight = newWidth * 3 / 2;
                RelativeLayout.LayoutParams switchSurfaceViewLayoutParams = new RelativeLayout.LayoutParams(newWidth, newHeight);
                switchSurfaceViewLayoutParams.topMargin = (mContext.getResources().getDisplayMetrics().heightPixels - newHeight) / 2;
                mSwitchImageView.setLayoutParams(switchSurfaceViewLayoutParams);
            }
            mSwitchImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            mListener.requestRender();
            mAnimState = ANIM_SWITCH_COPY_TEXTURE;
        }
    }
    
    public void copyTexture(GLCanvas canvas, RawTexture texture) {
        if (texture == null) {
            return;
        }
        // A surface texture interface that handles the copy itself (returns true) takes precedence
        // over the GL copy below.
        if(mSurfaceTextureInterface != null && mSurfaceTextureInterface.copyTexture(canvas, texture)){
            return;
        }
        int w = texture.getWidth();
        int h = texture.getHeight();
        canvas.beginRenderTarget(texture);
        // Translating by h and scaling y by -1 flips the image vertically while rendering into the
        // target texture, and the SurfaceTexture matrix applies the frame's own transform.
        canvas.translate(0, h);
        canvas.scale(+1, -1, 1);
        getSurfaceTexture().getTransformMatrix(mTextureTransformMatrix);
        canvas.drawTexture(mExtTexture, mTextureTransformMatrix, 0, 0, w, h);
        canvas.endRenderTarget();
    }
    public void animateSwitchCamera() {
        Log.v(TAG, "animateSwitchCamera");
        synchronized (mLock) {
            // Only the dark-preview state advances; a call in any other state has no effect. draw
            // treats both of these states the same way.
            if (mAnimState == ANIM_SWITCH_DARK_PREVIEW) {
                mAnimState = ANIM_SWITCH_WAITING_FIRST_FRAME;
            }
        }
    }

    public void animateCapture(int orientation) {
    }

    public void animateCaptureBlink(int orientation, Context context) {
        Log.d(TAG, "animateCaptureBlink animOrientation=" + orientation);
        synchronized (mLock) {
            // The blink begins on the next draw, which first copies the preview into mAnimTexture.
            mCaptureAnimManager.setOrientation(orientation, context);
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
            // The slide starts only while the video flash animation is running; otherwise the call
            // is ignored.
            if (mAnimState == ANIM_VIDEO_CAPTURE_RUNNING) {
                mVideoCaptureAnimManager.animateSlide();
                mListener.requestRender();
            }
        }
    }

    public void animateTakePicture(float step) {
        Log.v(TAG, "animateTakePicture");
        mStep = step;
        synchronized (mLock) {
            mListener.requestRender();
            // Counting starts from the current mCanvasAlpha, which animateOpenEnd resets to 0.
            mAnimState = ANIM_TAKE_PICTURE;
        }
    }

    /**
     * Accepts any state value, such as ANIM_OTA_UPDATE_PLUGIN, without checks.
     */
    public void setAnimateState(int state) {
        synchronized (mLock) {
            mListener.requestRender();
            mAnimState = state;
        }
    }

    public void animateOpenStart(float step) {
        Log.v(TAG, "animateOpen");
        mStep = step;
        synchronized (mLock) {
            mListener.requestRender();
            mAnimState = ANIM_OPEN_CAMERA;
        }
    }

    /**
     * Also called from draw while mLock is held; Java locks are reentrant, so this does not block.
     */
    public void animateOpenEnd() {
        Log.v(TAG, "animateOpenEnd");
        mCanvasAlpha = CANVAS_ALPHA_DEFAULT;
        synchronized (mLock) {
            mAnimState = ANIM_NONE;
        }
    }

    /**
     * Bypasses the lock, the first-frame check and all animation states.
     */
    public void directDraw(GLCanvas canvas, int x, int y, int width, int height) {
        super.draw(canvas, x, y, width, height);
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int width, int height) {
        synchronized (mLock) {
            if (!mVisible) {
                mVisible = true;
            }

            SurfaceTexture surface = getSurfaceTexture();
            if (surface == null) {
                return;
            }
            
            // Until the first frame after acquiring, nothing is drawn.
            if (false == mFirstFrameArrived) {
                return;
            }

            if (ANIM_OPEN_CAMERA == mAnimState) {
                mCanvasAlpha += mStep;
                if (mCanvasAlpha <= 1) {
                    // While the fade-in counts up, the preview is drawn at alpha 0; only the final
                    // step draws it at full alpha and ends the state.
                    canvas.setAlpha(CANVAS_ALPHA_DEFAULT);
                    super.draw(canvas, x, y, width, height);
                    return;
                } else {
                    mCanvasAlpha = 1;
                    canvas.setAlpha(mCanvasAlpha);
                    super.draw(canvas, x, y, width, height);
                    animateOpenEnd();
                    return;
                }
            } else if (ANIM_TAKE_PICTURE == mAnimState) {
                mCanvasAlpha += mStep;
                // save/restore keeps the 0.3 dimming from affecting later drawing on this canvas.
                canvas.save();
                if (mCanvasAlpha <= 1) {
                    canvas.setAlpha(0.3f);
                    super.draw(canvas, x, y, width, height);
                    canvas.restore();
                    return;
                } else {
                    mCanvasAlpha = 1;
                    canvas.setAlpha(mCanvasAlpha);
                    super.draw(canvas, x, y, width, height);
                    animateOpenEnd();
                    canvas.restore();
                    return;
                }
            } else if (ANIM_OTA_UPDATE_PLUGIN == mAnimState) {
                canvas.save();
                canvas.setAlpha(0.3f);
                super.draw(canvas, x, y, width, height);
                canvas.restore();
                return;
            }

            if (ANIM_NONE == mAnimState) {
                super.draw(canvas, x, y, width, height);
                return;
            }

            switch (mAnimState) {
                case ANIM_CAPTURE_START: {
                    copyPreviewTexture(canvas);
                    mCaptureAnimManager.startAnimation(x, y, width, height);
                    mAnimState = ANIM_CAPTURE_RUNNING;
                    break;
                }
                case ANIM_VIDEO_CAPTURE_START: {
                    copyPreviewTexture(canvas);
                    mVideoCaptureAnimManager.startAnimation(x, y, width, height);
                    mAnimState = ANIM_VIDEO_CAPTURE_RUNNING;
                    break;
                }
                // The snapshot is taken, the manager learns the review size and the owner is told;
                // then the code falls through so that dark preview and start happen in the same
                // pass.
                case ANIM_SWITCH_COPY_TEXTURE: {
                    copyPreviewTexture(canvas);
                    mSwitchAnimManager.setReviewDrawingSize(width, height);
                    mListener.onPreviewTextureCopied();
                    mAnimState = ANIM_SWITCH_DARK_PREVIEW;
                }
                // falls through to draw the dark preview

                case ANIM_SWITCH_DARK_PREVIEW:
                case ANIM_SWITCH_WAITING_FIRST_FRAME: {
                    // In this mode the state stays at dark preview or waiting, so every later draw
                    // returns here without drawing until the state is changed from outside.
                    if (CameraVideoFromOtherApp) {
                        return;
                    }
                    mSwitchAnimManager.drawDarkPreview(canvas, x, y, width, height, mAnimTexture); 
                    super.draw(canvas, x, y, width, height);
                    mAnimState = ANIM_SWITCH_START;
                }
                // falls through to start the switch animation
                case ANIM_SWITCH_START: {
                    // Duration and orientation are read fresh for each switch, and the direction
                    // flag is flipped for the next one.
                    mSwitchAnimManager.setAnimationDuration(mListener.getSwitchAnimTime());
                    mSwitchAnimManager.startAnimation(mListener.getOrientation());
                    mAnimState = ANIM_SWITCH_RUNNING;
                    mSwitchBool = !mSwitchBool;
                    break;
                }
                default: {
                    break;
                }
            }

            // Beyond this point only the three running states are drawn.
            if (mAnimState != ANIM_CAPTURE_RUNNING && mAnimState != ANIM_VIDEO_CAPTURE_RUNNING && mAnimState != ANIM_SWITCH_RUNNING) {
                return;
            }

            boolean complete = false;
            if (mAnimState == ANIM_CAPTURE_RUNNING) {
                complete = mCaptureAnimManager.drawAnimation(canvas, this);
            } else if (mAnimState == ANIM_VIDEO_CAPTURE_RUNNING) {
                complete = mVideoCaptureAnimManager.drawAnimation(canvas, this, mAnimTexture);
            } else {
                if (mbRotateCamera) {
                    // Rotating mode pulls the newest camera frame and copies it into
                    // mAnimTextureNext, so the manager draws the old snapshot against the live
                    // image.
                    surface.updateTexImage();
                    copyTexture(canvas, mAnimTextureNext);

                    if (mSwitchBool) {
                        complete = mSwitchAnimManager.drawAnimDefault(canvas, x, y, width, height, this, mAnimTexture, mAnimTextureNext);
                    } else {
                        complete = mSwitchAnimManager.drawAnimReverse(canvas, x, y, width, height, this, mAnimTexture, mAnimTextureNext);
                    }
                } else {
                    if (mGaussianBlurTexture != null) {
                        if (mSwitchBool) {
                            complete = mSwitchAnimManager.drawAnimDefault(canvas, x, y, width, height, this, mAnimTexture, mGaussianBlurTexture);
                        } else {
                            complete = mSwitchAnimManager.drawAnimReverse(canvas, x, y, width, height, this, mAnimTexture, mGaussianBlurTexture);
                        }
                    }
                }
            }

            // A true result keeps the running state and asks for another frame; the switch flags
            // are cleared so the next switch can start its fade again.
            if (complete) {
                mIsPreviewOkAfterSwitchAnim = false;
                mIsStartedSwitchAnim = false;
                mListener.requestRender();
            } else {
                // For a non-rotating switch, a false result starts a UI-thread fade of
                // switch_anim_view. The blur is drawn here until the fade reports it has started,
                // and onAnimationEnd tells the owner the switch is done.
                if (mAnimState == ANIM_SWITCH_RUNNING && mbRotateCamera == false) {
                    final Animation switchAlphaAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha);
                    switchAlphaAnimation.setInterpolator(new AccelerateInterpolator());
                    switchAlphaAnimation.setDuration(mListener.getSwitchAlphaAnimTime());
                    switchAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            if (mSwitchImageView != null) {
                                mSwitchImageView.setVisibility(View.VISIBLE);
                            }
                            mIsPreviewOkAfterSwitchAnim = true;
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
                    // mIsStartedSwitchAnim lets the fade start only once per switch, although the
                    // animation object is built on each such pass.
                    if (!mIsStartedSwitchAnim && (mSwitchImageView != null)) {
                        mIsStartedSwitchAnim = true;
                        ((Activity) mContext).runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                mSwitchImageView.setVisibility(View.VISIBLE);
                                mSwitchImageView.startAnimation(switchAlphaAnimation);
                            }
                        });
                    }

                    // keep showing the blurred frame until the fade animation has started
                    if (!mIsPreviewOkAfterSwitchAnim && mGaussianBlurTexture != null) {
                        canvas.drawTexture(mGaussianBlurTexture, x, y, width, height);
                        mListener.requestRender();
                        return;
                    }
                }
                // A false result from the capture, video or rotating managers, or a non-rotating
                // switch whose fade has started, ends the animation and returns to the plain
                // preview.
                mAnimState = ANIM_NONE;
                super.draw(canvas, x, y, width, height);
            }
        }
    }

    private void copyPreviewTexture(GLCanvas canvas) {
        // Always copies into mAnimTexture, the snapshot that the capture, video and switch
        // managers draw from.
        copyTexture(canvas, mAnimTexture);
    }

    @Override
    public void noDraw() {
        synchronized (mLock) {
            // The next draw sets it true again.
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
        final Animation alphaAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha);
        // Only the first call uses the longer duration.
        if (mOpenAnimFirstTime == false) {
            mOpenAnimFirstTime = true;
            alphaAnimation.setDuration(600);
        } else {
            alphaAnimation.setDuration(300);
        }
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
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

        // If the cover is not on screen, the owner is told at once instead of waiting for an
        // animation.
        if (cover.isShown()) {
            cover.startAnimation(alphaAnimation);
        } else {
            mListener.openAnimationEnd();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (mLock) {
            // Frames from a SurfaceTexture other than the current one are ignored.
            if (getSurfaceTexture() != surfaceTexture) {
                Log.e(TAG, "****************GOT U HERE!");
                return;
            } else {
                // The cover is handled on the first frame after each acquire or recording flag,
                // either faded via startOpenAnimation or hidden at once.
                if (!mFirstFrameArrived) {
                    if (mContext != null) {
                        final View cover = ((Activity) mContext).findViewById(R.id.gl_root_cover);
                        if (mListener.getSupportOpenAnimation()) {
                            startOpenAnimation(cover);
                        } else {
                            cover.setVisibility(View.GONE);
                        }
                    }
                }

                // Clearing the recording flag here, both on this object and on the GL root view,
                // lets the preview draw again from this frame on.
                if (mbRecordingFlag) {
                    setRecordingFlag(false);
                    ((GLRootView) ((Activity) mContext).findViewById(R.id.gl_root_view)).setRecordingFlag(false);
                }

                mFirstFrameArrived = true;
                // Frames that arrive while invisible only mark the first frame and do not request
                // a render.
                if (!mVisible) {
                    return;
                } else {
                    if (mAnimState == ANIM_SWITCH_WAITING_FIRST_FRAME) {
                    }
                    mListener.onFrameAvailable();
                    if (mbDrawFrame) {
                        mListener.requestRender();
                    }
                }
            }
        }
    }

    public void setRecordingFlag(boolean flag) {
        super.setRecordingFlag(flag);
        // Turning recording on clears mFirstFrameArrived, so draw shows nothing until
        // onFrameAvailable sees the next frame.
        if (mbRecordingFlag) {
            mFirstFrameArrived = false;
        }
    }

    public void setPreviewFrameLayoutSize(int width, int height) {
        synchronized (mLock) {
            // Forwarded under the lock because setRotateCamera may replace the manager.
            mSwitchAnimManager.setPreviewFrameLayoutSize(width, height);
        }
    }
    public void setDrawFrame(boolean draw) {
        // On a change from false to true while visible, a render is requested right away, so the
        // preview resumes without waiting for a new frame.
        if(!mbDrawFrame && draw) {
            mbDrawFrame = draw;
            if(mbDrawFrame) {
                if(mVisible) {
                    mListener.requestRender();
                }
            }
        }
        mbDrawFrame = draw;
    }
}
