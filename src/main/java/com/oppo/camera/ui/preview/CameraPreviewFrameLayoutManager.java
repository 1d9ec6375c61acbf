/*
 * Coordinates the camera preview screen: it installs a GL content pane, holds the surface texture,
 * and sizes and animates the drawn preview when the preview size changes. It also drives the zoom,
 * face, focus, recording, review-image and storage-dialog widgets. The lifecycle calls come in
 * order: cameraOnCreate finds the frame and installs the GL pane, onPreviewOK looks up the
 * remaining widgets, cameraOnResume and cameraOnPause toggle per-session state, and
 * cameraOnDestroy drops references. updateSurfaceTexture feeds size changes into onSizeChanged,
 * whose flags the pane's render callback consumes through layoutPreview or the frame-by-frame
 * resize animation, sharing mOffsetX, mOffsetY, mWidth and mHeight under the mSigObject lock.
 * Pinch zoom flows from dispatchTouchEvent through a ScaleGestureDetector into setZoomValue, which
 * resizes the zoom indicator and reports new zoom indices to the CameraZoomListener.
 */
package com.oppo.camera.ui.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.camera.ActivityBase;
import com.oppo.camera.CameraConstant;
import com.oppo.camera.R;
import com.oppo.camera.RotateZoomView;
import com.oppo.camera.Storage;
import com.oppo.camera.Util;
import com.oppo.camera.gl.GLCanvas;
import com.oppo.camera.gl.GLRootView;
import com.oppo.camera.gl.GLView;
import com.oppo.camera.ui.CameraUIManager;
import com.oppo.camera.ui.RotateImageView;
import com.oppo.camera.ui.RotateLayout;
import com.oppo.camera.ui.RotateTextView;
import com.oppo.camera.ui.menu.PopUpWindowAnimationListener;
import com.oppo.camera.ui.menu.PopUpWindowManager;

import java.util.List;

public class CameraPreviewFrameLayoutManager implements View.OnClickListener,
        View.OnLayoutChangeListener,
        CameraConstant,
        PreviewFrameLayout.OnSizeChangedListener {
    /**
     * Set by onSizeChanged and cleared when the resize animation ends or aborts; while it is true,
     * each GL render advances the animation instead of doing a plain layout.
     */
    private boolean mbStartAnimation;

    /**
     * Used by the pause/resume button; each method returns whether the request was accepted, and
     * the button icon and paused flag change only on true.
     */
    public interface VideoRecordingPauseAndResumeListener{
        boolean onVideoRecordingPause();
        boolean onVideoRecordingResume();
    }

    /**
     * Supplies zoom capabilities and receives zoom index changes; setCameraZoomListener reads
     * these values once to build the local ratio table.
     */
    public interface CameraZoomListener{
        void onZoomChange(int zoomValue);
        int getMaxZoom();
        int getZoomValue();
        List<Integer> getZoomRatios();
        boolean getSupportZoomChange();
        void keepScreenOnAwhile();
        void keepScreenOn();
    }

    /**
     * Package and activity class the storage dialog's click listener launches by explicit
     * component when storage status is 1 or 3.
     */
    private static final String FILEMANAGER_MAIN = "com.oppo.filemanager.Main";
    private static final String FILEMANAGER_BROWSE = "com.oppo.filemanager";
    private static final String TAG = "CameraPreviewFrameLayoutManager";
    private static final int UNKNOWN_SIZE = -1;
    /**
     * Highest zoom multiplier the UI allows; larger ratios are replaced in the table, and indices
     * that point at them are pulled back to mMaxZoomValueIndex.
     */
    private static final int ZOOM_MAX_RATIO = 4;
    /**
     * Written into the ratio table for any ratio above ZOOM_MAX_RATIO, so the greater-than check
     * in setZoomValue catches those entries.
     */
    private static final int ZOOM_RATIO_INVILIABLE = 10000;
    /**
     * Subtracted when sizing the zoom square: at ratio 4 the side becomes 80 + (S - 50 - 80) * 4 /
     * 4 = S - 50, where S is the screen extent.
     */
    private static final int ZOOM_MARGIN = 50;
    private static final int ZOOM_SQUARE = 80;                                 // Default Zoom view width and height
    /**
     * The resize animation spans this many GL frames, and each frame moves 1/20 of the way from
     * start to target.
     */
    private static final int FRAME_COUNT = 20;                              // Animation frame count

    /**
     * Last preview size handled by updateSurfaceTexture; a matching size on the next call skips
     * the resize, and cameraOnPause clears it so the next session lays out again.
     */
    private Camera.Size mPreviewSize;
    /**
     * Lock for the preview geometry that updateSurfaceTexture writes while the GL render path
     * reads and animates it.
     */
    private Object mSigObject = new Object();

    private int mZoomMax;                                                   // The max zoom value
    private int mZoomValue;                                                 // The current zoom value
    private boolean mCameraActivityPaused = false;                        // The Activity is Paused
    private boolean mbVideoRecordingPaused = false;
    private boolean mbZoomInitialized = false;                              // The zoom is Initialized
    private boolean mbIsFullPreview = false;                                // Whether the preview is wider than 4:3
    private boolean mbOnSizeChanged = false;
    private boolean mChangeZoom = false;                                    // Whether the zoom changed
    private int mOffsetX = 0;
    private int mOffsetY = 0;
    private int mFingerCount = 0;                                           // The Fingers count number
    /**
     * Index of the first ratio at or above ZOOM_MAX_RATIO, or mZoomMax when there is none;
     * setZoomValue snaps over-range choices to it.
     */
    private int mMaxZoomValueIndex = 0;
    /**
     * Animation start offsets; -1 marks that no start has been recorded since the last reset.
     */
    private int mFromAnimationX  = -1;
    private int mFromAnimationY  = -1;
    /**
     * Animation target offsets, computed on the first animation frame from the freshly laid out
     * rectangle.
     */
    private int mToAnimationX = -1;
    private int mToAnimationY = -1;
    /**
     * Steps taken in the current resize animation; 0 means the next step first lays out the
     * preview and records the targets.
     */
    private int mFrameCount = 0;
    /**
     * Current preview draw rectangle in screen pixels; the render callback draws there, and while
     * recording the surface view is laid out to match.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Final size captured on the first animation frame; it is restored as mWidth when the
     * animation ends or a new size change arrives.
     */
    private int mTemWidth = 0;
    private int mTemHeight = 0;
    /**
     * Draw size before the latest preview size change, saved by updateCameraScreenNailSize as the
     * animation's start size.
     */
    private int mPreWidth = 0;
    private int mPreHeight = 0;
    /**
     * Factor mapping screen nail pixels to screen pixels; layoutPreview sets it so the preview
     * spans the screen width.
     */
    private float mScale = 0f;

    /**
     * Display size read in the constructor; the fields are static, so every instance sees the
     * values from the most recent construction.
     */
    private static int SCREEN_WIDTH;
    private static int SCREEN_HEIGHT;
    /**
     * Zoom multiplier for each zoom index, built by getZoomRatios; it stays null until
     * initializeZoom runs with a listener.
     */
    private float[] mZoomRatios = null;                                     // The zoom Ratios
    private int[] mAsdImageId = null;                                       // The ASD image id

    private Activity mCameraActivity = null;                                // The Camera Activity
    private CameraScreenNail mCameraScreenNail = null;                            // The Camera Screen
    private CameraUIManager.CameraUIListener mCameraUIListener = null;     // The Lister tracking the UI
    private CameraZoomListener mCameraZoomListener = null;
    private PopUpWindowAnimationListener mAnimationListener = null;
    private AlertDialog mStorageDialog = null;
    private AlertDialog.Builder mStorageDialogBuilder = null;
    private FaceView mFaceView = null;
    private FocusManager mFocusManager = null;

    private boolean mbRecording = false;                                    // Whether is Video Recording or not

    /**
     * Set by setCameraEntryType: value 1 makes initializeCameraPreviewFrameLayout look up the
     * burst counter views, and value 3 keeps the assistant line off.
     */
    private int mCameraEntryType = 1;
    private int mOrientation = 0;
    private ScaleGestureDetector mMultiGestureDetector;
    private VideoRecordingPauseAndResumeListener mVideoRecordingPauseAndResumeListener = null;
    private ActivityBase.MyAppBridge mAppBridge = null;
    private ImageView mRecordingTopBg;
    private RecordingTimeView mRecordingTimeView = null;                   // The Recording Time View
    private RotateImageView mVideoPauseResumeButton = null;
    private ImageView mReviewImage = null;                                  // The Review Image
    private TextView mShowTimeView;
    private TextView mBurstNumView;
    private TextView mVoiceShutterHintView;
    private ImageView mZoomImage = null;                                    // The Zoom Image
    private ImageView mGuideImageView = null;
    private TextView mGuideTextView = null;
    private RotateTextView mLockAeAfView = null;
    private RelativeLayout mZoomLayout= null;                         // The Zoom Image Layout
    private RotateZoomView mZoomText= null;                                 // The Zoom Image Text
    private PreviewFrameLayout mPreviewFrameLayout = null;                // The Preview FrameLayout
    private RotateLayout mBurstNumLayout;                                   // The Burst Count Num Layout
    /**
     * Uptime of the last accepted pause/resume click; later clicks within 1000 ms of it are
     * ignored.
     */
    private long mLastClickResumePauseButton = 0;
    /**
     * Uses the looper of the thread that builds this object; it carries the posted layout,
     * visibility and animation work, and cameraOnPause removes all of it.
     */
    private Handler myHandler = new Handler();
    /**
     * Message for the next storage dialog; showStorageDialog returns without showing anything
     * while it is null.
     */
    private String mDialogHint = null;
    /**
     * Assistant line preference value, refreshed on resume and whenever that preference changes.
     */
    private String mAssistantLineState = "off";


    /**
     * GL content pane installed into the GL root view; its render callback positions and draws the
     * camera screen nail on every frame.
     */
    private final GLView mRootPane = new GLView() {

        @Override
        protected void renderBackground(GLCanvas view) {
            super.renderBackground(view);
        }

        @Override
        public void layout(int left, int top, int right, int bottom) {
            super.layout(left, top, right, bottom);
        }

        @Override
        protected void render(GLCanvas canvas) {
            // While a size change animation is pending, each frame steps it. Otherwise the preview
            // is laid out around half the frame's width and height, which does work only after
            // onSizeChanged.
            if(mbStartAnimation){
                startLayoutPreviewAnimation();
            }else {
                layoutPreview((mPreviewFrameLayout.getRight() - mPreviewFrameLayout.getLeft()) / 2,
                            (mPreviewFrameLayout.getBottom() - mPreviewFrameLayout.getTop()) / 2);
                if(mbRecording) {
                    // The surface view's layout params are changed from the Handler rather than
                    // from the render callback, and the runnable checks mbRecording again because
                    // recording may stop before it runs.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mSurfaceView != null && mbRecording) {
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
                                params.leftMargin = mOffsetX;
                                params.topMargin = mOffsetY;
                                mSurfaceView.setLayoutParams(params);
                            }
                        }
                    });
                }
            }
            // Clearing first leaves only the screen nail drawn at the current offset and size.
            canvas.clearBuffer();
            mCameraScreenNail.draw(canvas, mOffsetX, mOffsetY, mWidth, mHeight);
        }
    };

    /**
     * Builds the focus manager and popup listener right away; views are looked up later in
     * cameraOnCreate and onPreviewOK, so the widget methods do nothing until then.
     */
    public CameraPreviewFrameLayoutManager(Activity cameraActivity, ActivityBase.MyAppBridge appBridge,
                                           CameraUIManager.CameraUIListener cameraUIListener){
        mCameraActivity = cameraActivity;
        mAppBridge = appBridge;
        mCameraUIListener = cameraUIListener;
        mFocusManager = new FocusManager(mCameraActivity, cameraUIListener);
        mAnimationListener = new SettingPopUpAnimationListener();
        SCREEN_WIDTH = mCameraActivity.getWindowManager().getDefaultDisplay().getWidth();
        SCREEN_HEIGHT = mCameraActivity.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Needs the activity's content view, since it finds the preview frame layout and surface view
     * by id. It registers this object as the frame's size and layout listener, makes the frame the
     * source of single taps, and caches the GL root view.
     */
    public void cameraOnCreate(){
        Log.v(TAG, "cameraOnCreate()");
        createCameraScreenNail();
        if(mCameraScreenNail != null) {
            mCameraScreenNail.setContext(mCameraActivity);
        }
        if (mFocusManager != null) {
            mFocusManager.cameraOnCreate();
        }
        if(mAppBridge != null) {
            mAppBridge.getGlRootView().setContentPane(mRootPane);
        }
        mPreviewFrameLayout = (PreviewFrameLayout) mCameraActivity.findViewById(R.id.frame_layout);
        mPreviewFrameLayout.setOnSizeChangedListener(this);
        mPreviewFrameLayout.addOnLayoutChangeListener(this);
        mCameraUIListener.setSingleTapUpListener(mPreviewFrameLayout);
        mSurfaceView = (PreviewSurfaceView) mCameraActivity.findViewById(R.id.surfaceview);
        mGLRootView = mAppBridge.getGlRootView();
    }

    /**
     * Makes the GL root view visible, applies the stored assistant line setting, hides the AE/AF
     * lock label, shows the first-run guide if due, and registers for popup events, which
     * cameraOnPause unregisters.
     */
    public void cameraOnResume() {
        Log.v(TAG, "cameraOnResume()");
        mAppBridge.getGlRootView().setVisibility(View.VISIBLE);
        mCameraActivityPaused = false;
        mAssistantLineState = mCameraUIListener.getSharedPreferences().getString(
                "pref_camera_assistant_line_key",
                mCameraActivity.getResources().getString(R.string.pref_camera_assistant_line_default));
        updateAssistantLine("on".equals(mAssistantLineState));
        if (mFocusManager != null) {
            mFocusManager.cameraOnResume();
        }
        hideLockAeAfView();
        showFirstGuide();
        PopUpWindowManager.registerPopUpAnimationListener(mAnimationListener);
    }

    public void onPreviewOK(){
        initializeCameraPreviewFrameLayout();
    }

    /**
     * Clears the preview size and all animation and zoom-gesture state so the next
     * updateSurfaceTexture rebuilds the layout from scratch. It releases the held surface texture
     * and removes every pending Handler callback, including the repeating render ticker.
     */
    public void cameraOnPause() {
        Log.v(TAG, "cameraOnPause()");
        mCameraActivityPaused = true;
        if (mbRecording) {
            mbRecording = false;
        }
        if (mFocusManager != null){
            mFocusManager.cameraOnPause();
        }
        if (mFaceView != null) {
            mFaceView.clear();
        }
        if(mSurfaceTexture != null) {
            mCameraScreenNail.releaseSurfaceTexture();
            mSurfaceTexture = null;
        }
        if (mStorageDialog != null) {
            mStorageDialog.cancel();
            mStorageDialog = null;
        }
        PopUpWindowManager.unRegisterPopUpAnimationListener(mAnimationListener);
        mPreviewSize = null;
        mbOnSizeChanged = false;
        mbStartAnimation = false;
        mChangeZoom = false;
        mFrameCount = 0;
        mFingerCount = 0;
        mFromAnimationX = -1;
        mFromAnimationY = -1;
        myHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Releases the recording time view, focus manager, face view and screen nail and drops the
     * activity, bridge and widget references; methods that dereference these without a null check
     * can't be used after this.
     */
    public void cameraOnDestroy() {
        Log.v(TAG, "cameraOnDestroy()");
        mAppBridge = null;
        mCameraActivity = null;

        mReviewImage = null;
        mVideoPauseResumeButton = null;
        mCameraZoomListener = null;
        mZoomText = null;
        mZoomLayout = null;
        mZoomRatios = null;
        mZoomImage = null;
        mBurstNumView = null;
        mBurstNumLayout = null;
        mAsdImageId = null;
        mStorageDialogBuilder = null;
        mRecordingTopBg = null;
        if(mRecordingTimeView != null){
            mRecordingTimeView.release();
            mRecordingTimeView = null;
        }
        if (mFocusManager != null) {
            mFocusManager.cameraOnDestroy();
            mFocusManager = null;
        }
        if (mFaceView != null) {
            mFaceView.releaseFaceView();
            mFaceView = null;
        }
        if(mCameraScreenNail != null) {
            mCameraScreenNail.setContext(null);
            mCameraScreenNail.recycle();
            mCameraScreenNail = null;
        }
        if (mPreviewFrameLayout != null) {
            mPreviewFrameLayout.removeAllViewsInLayout();
            mPreviewFrameLayout.removeAllViews();
            mPreviewFrameLayout = null;
        }
        hideFirstGuide();
    }

    /**
     * Returns the focus manager's delay-capture check, or false once the focus manager is gone.
     */
    public boolean beforeCameraShutterButtonClick() {
        if (mFocusManager != null) {
            return mFocusManager.checkDelayCapture();
        }
        return false;
    }

    /**
     * The line is drawn only when autoChange is true, the UI listener supports it, the entry type
     * is not 3 and the stored state is "on"; every other case turns it off, and recording start
     * passes false to hide it.
     */
    public void updateAssistantLine(boolean autoChange) {
        if (mCameraScreenNail != null) {
            if (!autoChange || !mCameraUIListener.getSupportAssistantLine()) {
                mCameraScreenNail.setNeedDrawLine(false);
            } else {
                mCameraScreenNail.setNeedDrawLine(mCameraEntryType != 3
                        && mAssistantLineState.equals("on"));
            }
        }
    }

    /**
     * Runs from onPreviewOK. It looks up the widgets needed once the preview runs and wires the
     * pause/resume button and the face view. The zoom layout must exist, because its children are
     * looked up without a null check.
     */
    private void initializeCameraPreviewFrameLayout(){
        Log.v(TAG, "initializeCameraPreviewFrameLayout()");
        mRecordingTopBg = (ImageView) mCameraActivity.findViewById(R.id.recording_top_bg);
        mRecordingTimeView = (RecordingTimeView) mCameraActivity.findViewById(R.id.video_recording_time);
        mVideoPauseResumeButton = (RotateImageView) mCameraActivity.findViewById(R.id.video_pause_resume);
        if(mVideoPauseResumeButton != null) {
            mVideoPauseResumeButton.setOnClickListener(this);
        }
        mReviewImage = (ImageView) mCameraActivity.findViewById(R.id.review_image);
        mFaceView = (FaceView) mCameraActivity.findViewById(R.id.face_view);
        if (mFocusManager != null && mFaceView != null) {
            mFocusManager.setFaceView(mFaceView);
        }

        mZoomLayout = (RelativeLayout) mCameraActivity.findViewById(R.id.zoom_layout);
        mZoomText = (RotateZoomView) mZoomLayout.findViewById(R.id.zoom_text);
        mZoomImage = (ImageView) mZoomLayout.findViewById(R.id.zoom_img);
        mVoiceShutterHintView = (TextView) mCameraActivity.findViewById(R.id.speech_tip_indicator);
        mLockAeAfView = (RotateTextView) mCameraActivity.findViewById(R.id.lock_ae_af);
        // The burst views are looked up only for entry type 1, so setCameraEntryType has to be
        // called before onPreviewOK for the burst counter to work.
        if(mCameraEntryType == 1) {
            mBurstNumLayout = (RotateLayout) mCameraActivity.findViewById(R.id.burst_num_indicator_rotate_layout);
            mBurstNumView = (TextView) mBurstNumLayout.findViewById(R.id.burst_num_indicator);
            mBurstNumView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the max zoom and current index, builds the ratio table and the ratio-4 index, and
     * creates the pinch detector once. Without a listener, zoom stays uninitialized and
     * setZoomValue returns early.
     */
    public void initializeZoom() {
        if(mCameraZoomListener != null) {
            mZoomMax = mCameraZoomListener.getMaxZoom();
            mZoomValue = mCameraZoomListener.getZoomValue();
            mZoomRatios = getZoomRatios();
            mMaxZoomValueIndex = getMaxZoomValueIndex();
            mbZoomInitialized = true;
            if(mMultiGestureDetector == null) {
                mMultiGestureDetector = new ScaleGestureDetector(mCameraActivity, new MultiGestureListener());
            }
        }
    }

    /**
     * Example: the table [1.0, 1.5, 2.0, 4.0, 10000] gives index 3. When every ratio is below 4,
     * mZoomMax is returned, which is the last index of a synthesized table of mZoomMax + 1
     * entries.
     */
    private int getMaxZoomValueIndex() {
        if(mZoomRatios != null) {
            for(int i=0; i<mZoomRatios.length; i++) {
                if(mZoomRatios[i] >= ZOOM_MAX_RATIO) {
                    return i;
                }
            }
        }
        return mZoomMax;
    }


    /**
     * Shows the counter on first use and then just replaces its text; hideBurstPicNum clears the
     * text and hides the view.
     */
    public void showBurstPicNum(int count) {
        if (null != mBurstNumView) {
            if (!mBurstNumView.isShown()) {
                mBurstNumView.setVisibility(View.VISIBLE);
            }
            mBurstNumView.setText(String.valueOf(count));
        }
    }

    public void hideBurstPicNum() {
        if (null != mBurstNumView) {
            mBurstNumView.setText(null);
            mBurstNumView.setVisibility(View.GONE);
        }
    }

    /**
     * The hint appears only when the voice shutter preference reads "on"; otherwise its visibility
     * is left as it is.
     */
    public void showVoiceShutterHintView() {
        String voiceShutterState = mCameraUIListener.getSharedPreferences().getString("pref_voice_shutter_key",
                mCameraActivity.getResources().getString(R.string.pref_voice_shutter_default));
        if ("on".equals(voiceShutterState)) {
            if (null != mVoiceShutterHintView) {
                mVoiceShutterHintView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideVoiceShutterHintView() {
        if (null != mVoiceShutterHintView) {
            mVoiceShutterHintView.setVisibility(View.GONE);
        }
    }

    public void showLockAeAfView() {
        if (null != mLockAeAfView) {
            mLockAeAfView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLockAeAfView() {
        if (null != mLockAeAfView) {
            mLockAeAfView.setVisibility(View.GONE);
        }
    }

    public void showAsdImage(int id) {
    }

    public void hideAsdImage() {
    }

    /**
     * Decodes the captured bytes at a quarter of their width and height (inSampleSize 4), so a
     * 4000x3000 image becomes 1000x750. The bitmap is rotated by the negated UI orientation and
     * shown in the review image; a failed decode leaves the review image unchanged.
     */
    public void showCaptureAlert(byte[] data) {
        if(mCameraUIListener == null)
            return;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if(bitmap != null){
            bitmap = Util.rotateAndMirror(bitmap, - mOrientation, false);
            if(mReviewImage != null){
                mReviewImage.setImageBitmap(bitmap);
                mReviewImage.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideCaptureAlert(){
        if(mReviewImage != null) {
            mReviewImage.setVisibility(View.GONE);
        }
    }

    /**
     * Gets a video thumbnail sized to the preview frame's width, then rotates and shows it in the
     * same way as showCaptureAlert.
     */
    public void showVideoAlert(){
        Bitmap bitmap = null;
        if(mCameraUIListener != null && mPreviewFrameLayout != null) {
                bitmap = mCameraUIListener.getVideoThumbnail(mPreviewFrameLayout.getWidth());
                if (bitmap != null) {
                 bitmap = Util.rotateAndMirror(bitmap, - mOrientation, false);
                 mReviewImage.setImageBitmap(bitmap);
                 mReviewImage.setVisibility(View.VISIBLE);
                }
        }
    }

    public void hideVideoAlert(){
        mReviewImage.setVisibility(View.GONE);
    }

    /**
     * Looks up the time text view on the first call and reuses it afterwards.
     */
    public void showTimeView(String timeDate){
        if (mShowTimeView == null) {
            mShowTimeView = (TextView) mCameraActivity.findViewById(R.id.show_time_textview);
        }
        if (mShowTimeView != null) {
            mShowTimeView.setText(timeDate);
        }
    }

    public String getFocusMode() {
        return mFocusManager != null ? mFocusManager.getFocusMode() : null;
    }

    public boolean getAeAfLock() {
        return mFocusManager != null ? mFocusManager.getAeAfLock() : false;
    }

    /**
     * Null until updateSurfaceTexture acquires a texture, and null again after pause or after
     * recording starts.
     */
    public SurfaceTexture getSurfaceTexture(){
        return mSurfaceTexture;
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceView.getSurfaceHolder();
    }
    
    /**
     * If recording was on before this call, the GL root view is made visible first. Turning
     * recording on flags the GL root view and releases only the held surface texture, so a later
     * updateSurfaceTexture outside recording acquires a new one.
     */
    public void setRecording(boolean value) {
        Log.v(TAG, "setRecording(), recording: " + value + " mbRecording : " + mbRecording);
        if (mbRecording) {
            mGLRootView.setVisibility(GLRootView.VISIBLE);
        }
        mbRecording = value;
        if (mbRecording) {
            mGLRootView.setRecordingFlag(true);
            if(mSurfaceTexture != null) {
                mCameraScreenNail.releaseOnlySurfaceTexture();
                mSurfaceTexture = null;
            }
        }
    }

    public CameraScreenNail getCameraScreenNail() {
        return mCameraScreenNail;
    }

    public RelativeLayout getPreviewFrameLayout(){
        return mPreviewFrameLayout;
    }

    /**
     * Converts listener ratios given in hundredths to multipliers: 150 becomes 1.5, and 500
     * becomes 5.0, which is above 4 and is stored as 10000. Without a list it builds mZoomMax + 1
     * steps of 0.2 from 1.0, so mZoomMax 10 yields 1.0 through 3.0.
     */
    private float[] getZoomRatios() {
        List<Integer> ratios = mCameraZoomListener.getZoomRatios();
        float temp[];
        if (ratios != null) {
            temp = new float[ratios.size()];
            for(int i = 0; i < temp.length; i++) {
                temp[i] = (float)ratios.get(i) / 100;
                if(temp[i] - ZOOM_MAX_RATIO > 0) {
                    temp[i] = ZOOM_RATIO_INVILIABLE;
                }
            }
        } else {
            temp = new float[mZoomMax + 1];
            for (int i=0; i<temp.length; i++) {
                temp[i] = 1f + i * 0.2f;
            }
        }
        return temp;
    }

    public void setAeAfLock(boolean isChecked) {
        if (mFocusManager != null) {
            mFocusManager.setAeAfLock(isChecked);
        }
    }

    public void setCameraEntryType(int cameraEntryType) {
        mCameraEntryType = cameraEntryType;
        if(mFocusManager != null) {
            mFocusManager.setCameraEntryType(cameraEntryType);
        }
    }

    /**
     * Rotates each orientation-aware widget. The AE/AF lock label keeps 0 and 180 as given but
     * maps 90 to 270 and 270 to 90.
     */
    public void setOrientation(int orientation){
        mOrientation = orientation;
        if(mVideoPauseResumeButton != null) {
            mVideoPauseResumeButton.setOrientation(orientation, true);
        }
        if(mZoomText != null) {
            mZoomText.setDegree(orientation);
        }
        if (mBurstNumLayout != null) {
            mBurstNumLayout.setOrientation(orientation, true);
        }
        if(mLockAeAfView != null) {
            mLockAeAfView.setRotation(orientation % 180 == 0 ? orientation : (orientation + 180) % 360);
        }
    }

    public void setDisplayOrientation(int result) {
        if (mFocusManager != null) {
            mFocusManager.setDisplayOrientation(result);
        }
        if (mFaceView != null) {
            mFaceView.setDisplayOrientation(result);
        }
    }

    public void setVideoRecordingPauseAndResumeListener(VideoRecordingPauseAndResumeListener v){
        mVideoRecordingPauseAndResumeListener = v;
    }

    public void setCameraFocusListener(FocusManager.CameraFocusListener l) {
        if(mFocusManager != null) {
            mFocusManager.setCameraFocusListener(l);
        }
    }

    public void setCameraFocusCaptureListener(FocusManager.CameraFocusCaptureListener l) {
        if(mFocusManager != null) {
            mFocusManager.setCameraFocusCaptureListener(l);
        }
    }

    public void setZoomLayoutVisibility(int visibility) {
        if(mZoomLayout != null) {
            mZoomLayout.setVisibility(visibility);
        }
    }

    /**
     * Builds the zoom state only while it is uninitialized; later calls just replace the listener
     * and keep the existing ratio table.
     */
    public void setCameraZoomListener(CameraZoomListener l) {
        mCameraZoomListener = l;
        if (!mbZoomInitialized) {
            initializeZoom();
        }
    }

    public void setMirror(boolean mirror) {
        if(mFocusManager != null) {
            mFocusManager.setMirror(mirror);
        }
        if(mFaceView != null) {
            mFaceView.setMirror(mirror);
        }
    }

    public void setFaces(Camera.Face[] faces){
        if(mFaceView != null) {
            mFaceView.setFaces(faces);
        }
    }

    public void setFaceTrackerListener(FaceView.FaceTrackerListener listener){
        if(mFaceView != null) {
            mFaceView.setFaceTrackerListener(listener);
        }
    }

    /**
     * Syncs the indicator with a zoom change made elsewhere. The work is posted and checked again
     * when it runs, because the index or the pause state may change first. It passes false, so
     * onZoomChange is not sent back for a change that already happened.
     */
    public void onZoomValueChangeUpdateUI(final int zoomValue){
        Log.v(TAG, "onZoomValueChangeUpdateUI(), value: " + zoomValue + ", mZoomValue: " + mZoomValue);
        final int myValue = zoomValue;
        if(mZoomValue != zoomValue){
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!mCameraActivityPaused && mZoomValue != myValue) {
                        setZoomValue(myValue, false);
                    }
                }
            });
        }
    }

    public void setZoomValue(int value){
        setZoomValue(value, true);
    }

    /**
     * Clamps the index into the table, snaps over-range ratios to mMaxZoomValueIndex, and resizes
     * the zoom square. onZoomChange is called only when the index really changes and
     * ifToSetParameters is true, and the method returns early before initialization or without a
     * listener.
     */
    private void setZoomValue(int value, boolean ifToSetParameters) {
        Log.v(TAG, "setZoomValue(), value: " + value);
        if ((mZoomRatios == null) || !mbZoomInitialized) {
            Log.v(TAG, "setZoomValue(), mZoomRatios: " + mZoomRatios + ", mbZoomInitialized: " + mbZoomInitialized);
            return;
        }

        if(mCameraZoomListener == null) {
            Log.v(TAG, "setZoomValue(), mCameraZoomListener is null.");
            return;
        }

        // With a 31-entry table, -3 becomes 0 and 40 becomes 30.
        if (value <= 0) {
            value = 0;
        } else if (value >= mZoomRatios.length){
             value = mZoomRatios.length - 1;
        }

        if (mZoomRatios[value] > (float)ZOOM_MAX_RATIO) {
            Log.v(TAG, "mZoomRatios[" + value +"] is more than the max Ratio:" + ZOOM_MAX_RATIO);
            value = mMaxZoomValueIndex;
            Log.v(TAG, "setZoomValue(), reset value: " + value);
        }

        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) mCameraActivity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        ViewGroup.LayoutParams params = mZoomImage.getLayoutParams();
        // The side grows linearly with the ratio, using heightPixels in landscape and widthPixels
        // in portrait. With widthPixels 1080 and ratio 2.0 it is 80 + (1080 - 50 - 80) * 2 / 4 =
        // 555 pixels.
        if (mCameraActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.height = (int) (ZOOM_SQUARE  + ((metrics.heightPixels - ZOOM_MARGIN - ZOOM_SQUARE) * mZoomRatios[value]) / ZOOM_MAX_RATIO);
            params.width = params.height;
        } else {
            params.width = (int) (ZOOM_SQUARE  + ((metrics.widthPixels - ZOOM_MARGIN - ZOOM_SQUARE) * mZoomRatios[value]) / ZOOM_MAX_RATIO);
            params.height = params.width;
        }
        mZoomImage.setLayoutParams(params);
        mZoomText.setLength(params.width);
        mZoomText.setText(String.valueOf(mZoomRatios[value]) + "X");
        // This method shows the indicator only for calls that set camera parameters during a
        // pinch; the UI-only sync path updates the size and text without showing it.
        if (ifToSetParameters && mChangeZoom) {
            mZoomLayout.setVisibility(View.VISIBLE);
        }

        Log.v(TAG, "setZoomValue: width=" + params.width + ", height=" + params.height+ ", mZoomRatios[value]" + mZoomRatios[value]);
        if (mZoomValue != value) {
            mZoomValue = value;
            if (ifToSetParameters) {                                        // Whether set to Camera Parameters
                mCameraZoomListener.onZoomChange(mZoomValue);                    // Notify the zoom value changed
            }
        }

    }

    public void clearFaceView(){
        if(mFaceView != null) {
            mFaceView.clear();
        }
    }

    /**
     * Shows the dimmed guide overlay when the "rotating_camera_auto" config value parses as true
     * and the global pref_camera_version is still 0. It then stores 1, so later resumes skip the
     * guide. If either view is missing, the value stays 0 and the guide is tried again on the next
     * resume.
     */
    private void showFirstGuide(){
        if (Boolean.parseBoolean(mCameraUIListener.getCameraConfig().getConfigValue("rotating_camera_auto"))) {
            int version = mCameraUIListener.getGlobalSharedPreferences().getInt("pref_camera_version", 0);
            if (version == 0) {
                mGuideImageView = (ImageView) mCameraActivity.findViewById(R.id.guide_view);
                mGuideTextView = (TextView) mCameraActivity.findViewById(R.id.guide_text);
                if (mGuideImageView != null && mGuideTextView != null) {
                    mGuideImageView.setBackgroundColor(Color.BLACK);
                    mGuideImageView.setAlpha(0.7f);
                    mGuideImageView.setVisibility(View.VISIBLE);
                    mGuideTextView.setVisibility(View.VISIBLE);
                    mGuideImageView.setBackground(mCameraActivity.getResources().getDrawable(R.drawable.guide_view));
                    SharedPreferences.Editor editor = mCameraUIListener.getGlobalSharedPreferences().edit();
                    editor.putInt("pref_camera_version", 1);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Both views are set together by showFirstGuide, so a non-null image view means the text view
     * is set as well; onSingleTapUp calls this to dismiss the guide.
     */
    public void hideFirstGuide(){
        if (mGuideImageView != null) {
            mGuideImageView.setVisibility(View.GONE);
            mGuideTextView.setVisibility(View.GONE);
            mGuideImageView = null;
            mGuideTextView = null;
        }
    }

    /**
     * The screen nail comes from the app bridge; cameraOnCreate then gives it the activity as
     * context.
     */
    private void createCameraScreenNail() {
        mCameraScreenNail = mAppBridge.getCameraScreenNail();
    }
    
    /**
     * Handles the camera's preview size. For an unchanged size it hides the GL root view after 100
     * ms while recording; otherwise it acquires a surface texture if none is held and shows the GL
     * root view. For a new size it stores the size, starts the resize animation and resizes the
     * screen nail under the lock, then refits the frame on the UI thread.
     */
    public void updateSurfaceTexture(final Camera.Size previewSize) {
        Log.v(TAG, "updateSurfaceTexture(), previewSize: " + previewSize.width + "x" + previewSize.height);
        if(mPreviewSize != null && mPreviewSize.width == previewSize.width && mPreviewSize.height == previewSize.height){
            Log.v(TAG, "updateSurfaceTexture(), previewSize not change.");
            if(mbRecording) {
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAppBridge.getGlRootView().setVisibility(View.GONE);
                    }
                }, 100);
            } else {
                if(mSurfaceTexture == null) {
                    updateCameraScreenNailSize(-1, -1, previewSize);
                    mCameraScreenNail.acquireSurfaceTexture();
                    mSurfaceTexture = mCameraScreenNail.getSurfaceTexture();
                }
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mGLRootView != null && mGLRootView.getVisibility() != View.VISIBLE) {
                            mAppBridge.getGlRootView().setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else {
            // Holding the lock keeps the render thread's layoutPreview and animation steps from
            // reading the size flags and start points half updated.
            synchronized (mSigObject) {
                mPreviewSize = previewSize;
                onSizeChanged(previewSize.width , previewSize.height);
                if (mSurfaceTexture == null) {
                    updateCameraScreenNailSize(-1, -1, previewSize);
                    mCameraScreenNail.acquireSurfaceTexture();
                    mSurfaceTexture = mCameraScreenNail.getSurfaceTexture();
                } else {
                    // Passing the nail's current size lets updateCameraScreenNailSize skip setSize
                    // when the oriented preview size is unchanged.
                    int orgWidth = mCameraScreenNail.getWidth();
                    int orgHeight = mCameraScreenNail.getHeight();
                    updateCameraScreenNailSize(orgWidth, orgHeight, previewSize);
                }
            }

            // Layout params must change on the UI thread, so the frame refit and the recording
            // relayout run there.
            mCameraActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutPreviewFrameToPreviewSize(previewSize);
                    if(mbRecording){
                        layoutPreview((mPreviewFrameLayout.getRight() - mPreviewFrameLayout.getLeft()) / 2,
                                (mPreviewFrameLayout.getBottom() - mPreviewFrameLayout.getTop()) / 2);
                    }
                }
            });
        }

    }

    /**
     * Orients the size to the display: at 90 or 270 degrees the sides swap, so 1280x720 becomes
     * 720x1280. It records the current draw size and offsets as the animation start and resizes
     * the nail only when the size differs; the -1 arguments force a resize for any real size.
     */
    private void updateCameraScreenNailSize(int orgWidth, int orgHeight, Camera.Size previewSize) {
        int w = previewSize.width;
        int h = previewSize.height;
        int degree = mCameraUIListener.getDisplayOrientation();
        if (degree % 180 != 0) {
            int temp = w;
            w = h;
            h = temp;
        }
        mPreWidth = mWidth;
        mPreHeight = mHeight;
        mFromAnimationX = mOffsetX;
        mFromAnimationY = mOffsetY;
        if(orgWidth != w || orgHeight != h) {
            mCameraScreenNail.setSize(w, h);
        }
    }

    /**
     * A preview more than 0.02 wider than 4:3 is full and centered. For example, 1920x1080 gives
     * 1.778 - 1.333 = 0.444, so it is full, while 1280x960 gives 0 and sits between the settings
     * bar and the gesture panel. The focus manager receives the frame's size from before the new
     * params take effect on the next layout pass.
     */
    private void layoutPreviewFrameToPreviewSize(Camera.Size previewSize) {
        if (mPreviewFrameLayout != null) {
            // Wider than 4:3 (beyond a small tolerance) counts as full screen
            final boolean isFull = (((double) previewSize.width / previewSize.height) - 1.3333333333333333 > 0.02) ? true : false;
            mbIsFullPreview = isFull;
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            if (isFull) {
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                params.addRule(RelativeLayout.BELOW, R.id.oppo_setting_bar);
                params.addRule(RelativeLayout.ABOVE, R.id.gesture_panel_layout);
            }
            mPreviewFrameLayout.setLayoutParams(params);
            if (mFocusManager != null) {
                mFocusManager.setPreviewSize(
                        mPreviewFrameLayout.getWidth(),
                        mPreviewFrameLayout.getHeight());
            }
        }
    }

    public int getPreviewFrameLayoutWidth() {
        return mPreviewFrameLayout.getWidth();
    }

    public int getPreviewFrameLayoutHeight() {
        return mPreviewFrameLayout.getHeight();
    }

    /**
     * Only the assistant line key is handled here, and only by storing its value; the line is
     * redrawn when the settings popup finishes hiding. Other keys go to the focus manager, and the
     * result tells whether some handler took the key.
     */
    public boolean onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        boolean ret = false;
        if (key.equals("pref_camera_assistant_line_key")) {
            mAssistantLineState = sharedPreferences.getString("pref_camera_assistant_line_key",
                                mCameraActivity.getResources().getString(R.string.pref_camera_assistant_line_default));
            ret = true;
        } else {
            if (mFocusManager != null) {
                ret = mFocusManager.onSharedPreferenceChanged(sharedPreferences, key);
            }
        }
        return ret;
    }

    public void onAutoFocus(boolean focused) {
        if (mFocusManager != null) {
            mFocusManager.onAutoFocus(focused);
        }
    }

    public void onAutoFocusMoving(boolean moving) {
        if (mFocusManager != null) {
            mFocusManager.onAutoFocusMoving(moving);
        }    
    }
    
    public void setLongTouchScreen(boolean value) {
        if (mFocusManager != null) {
            mFocusManager.setLongTouchScreen(value);
        }
    }
    
    /**
     * A tap while the guide shows only dismisses it. Otherwise, with touch focus supported, the
     * tap goes to the focus manager. For a non-full preview the frame's top is subtracted, so a
     * tap at y 500 with top 120 focuses at 380.
     */
    public void onSingleTapUp(int x, int y) {
        if (mGuideImageView != null) {
            hideFirstGuide();
        } else if (mFocusManager != null && mCameraUIListener.getSupportTouchFocus()) {
            Log.v(TAG, "CameraTest Camera Touch Focus Start");
            if(!mbIsFullPreview) {
                mFocusManager.onSingleTapUp(x, y - mPreviewFrameLayout.getTop(), true);
            } else {
                mFocusManager.onSingleTapUp(x, y, true);
            }
        } 
    }
    
    public void sceenCenterTouchFocus(boolean delayed) {
        if (mFocusManager != null && mCameraUIListener.getSupportTouchFocus()) {
            mFocusManager.sceenCenterTouchFocus(delayed);
        }
    }

    public void onUserFocus(int x, int y) {
        if(mFocusManager != null && mCameraUIListener.getSupportTouchFocus()) {
            mFocusManager.onUserFocus(x, y);
        }
    }

    public void resetTouchFocus() {
        if (mFocusManager != null) {
            mFocusManager.resetTouchFocus();
        }
    }
    
    public void cancelCameraAutoFocus() {
        if (mFocusManager != null) {
            mFocusManager.cancelCameraAutoFocus();
        }
    }

    /**
     * Ignores the click when the button or listener is missing, or when it comes within 1000 ms of
     * the last accepted click. The icon and mbVideoRecordingPaused flip only when the listener
     * returns true, so a refused request leaves the state as it was.
     */
    private void onVideoPauseResumeClicked() {
        Log.v(TAG, "onVideoPauseResumeClicked(), mbVideoRecordingPaused: " + mbVideoRecordingPaused);
        if(mVideoPauseResumeButton == null) {
            return;
        }

        if(mVideoRecordingPauseAndResumeListener == null) {
            Log.v(TAG, "onVideoPauseResumeClicked(), mVideoRecordingPauseAndResumeListener is null.");
            return;
        }

        long current_time = SystemClock.uptimeMillis();
        if(current_time - mLastClickResumePauseButton < 1000) {
            Log.v(TAG, "onVideoPauseResumeClicked(), onVideoPauseResumeClicked time less than 1000s");
            return;
        }
        mLastClickResumePauseButton = current_time;

        if(mbVideoRecordingPaused) {
            if(mVideoRecordingPauseAndResumeListener.onVideoRecordingResume()) {  // continue recording
                mVideoPauseResumeButton.setImageResource(R.drawable.btn_video_record_pause);
                mbVideoRecordingPaused = false;
            }
        } else {
            if(mVideoRecordingPauseAndResumeListener.onVideoRecordingPause()) {  // pause recording
                mVideoPauseResumeButton.setImageResource(R.drawable.btn_video_record_resume);
                mbVideoRecordingPaused = true;
            }
        }
    }


    /**
     * Redirect to the mCameraScreenNail.animateCaptureBlink().
     */
    public void animateCapture(final int orientation , Context context){
        Log.v(TAG, "animateCapture()");
        if(mCameraScreenNail != null) {
            mCameraScreenNail.animateCaptureBlink(orientation, context);
        }
    }

    /**
     * Redirect to the mCameraScreenNail.animateTakePicture().
     */
    public void animateTakePicture(float ratio) {
        Log.v(TAG, "animateTakePicture()");
        if(mCameraScreenNail != null) {
            mCameraScreenNail.animateTakePicture(ratio);
        }
    }

    /**
     * Redirect to the mCameraScreenNail.animateVideoCaptureDone().
     */
    public void animateVideoCaptureDone(final int orientation){
        Log.v(TAG, "animateVideoCaptureDone()");
        if(mCameraScreenNail != null) {
            mCameraScreenNail.animateVideoCaptureDone(orientation);
        }
    }

    /**
     * Redirect to the mCameraScreenNail.animateVideoCapture().
     */
    public void animateVideoCapture(final int orientation) {
        Log.v(TAG, "animateVideoCapture()");
        if(mCameraScreenNail != null) {
            mCameraScreenNail.animateVideoCapture(orientation);
        }
    }

    /**
     * Marks geometry dirty for the next layoutPreview and starts the resize animation from frame 0,
     * with -1 start markers.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        if(mFocusManager != null) {
            mFocusManager.setPreviewSize(width, height);
        }
        mbOnSizeChanged = true;
        mbStartAnimation = true;
        mOffsetX = 0;
        // Restores the width of the last completed target and a zero horizontal offset, so a size
        // change that arrives mid-animation does not start from a partly narrowed width.
        mWidth = mTemWidth;
        mFrameCount = 0;
        mFromAnimationX = -1;
        mFromAnimationY = -1;
    }

    /**
     * With unchanged bounds and the activity running, it only sets the GL root view's visibility
     * 100 ms later. On real changes it gives the screen nail the frame size, swapped at 90 or 270
     * degrees, forwards the event to the app bridge, and while recording relays out the preview
     * and hides the GL root view after 100 ms.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        if(left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
            if(!mCameraActivityPaused) {                                    // Activity has not paused
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The cached GL root view is used when the bridge has been dropped, since
                        // mAppBridge can't be dereferenced then.
                        if(mbRecording || mAppBridge == null){
                            mGLRootView.setVisibility(View.GONE);
                        } else {
                            mAppBridge.getGlRootView().setVisibility(View.VISIBLE);
                        }
                    }
                }, 100);
            }
            Log.v(TAG, "onLayoutChange(return)");
            return;
        }

        int w = right - left;
        int h = bottom - top;
        int degree = Util.getDisplayRotation(mCameraActivity);
        if(degree % 180 == 0){
            mCameraScreenNail.setPreviewFrameLayoutSize(w, h);
        } else {
            mCameraScreenNail.setPreviewFrameLayoutSize(h, w);
        }
        mAppBridge.onLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        if(mbRecording) {
            layoutPreview((mPreviewFrameLayout.getRight() - mPreviewFrameLayout.getLeft()) / 2,
                    (mPreviewFrameLayout.getBottom() - mPreviewFrameLayout.getTop()) / 2);
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGLRootView.setVisibility(View.GONE);
                }
            }, 100);
        }
    }

    /**
     * Applies the listener's mirror setting before showing the face view, then clears old faces
     * and resumes it; stopFaceDetection pauses before clearing and hiding.
     */
    public void startFaceDetection(){
        if (mFaceView != null) {
            if(mCameraUIListener != null) {
                mFaceView.setMirror(mCameraUIListener.getMirror());
            }
            mFaceView.setVisibility(View.VISIBLE);
            mFaceView.clear();
            mFaceView.resume();
        }
    }

    public void stopFaceDetection(){
        if(mFaceView != null) {
            mFaceView.pause();
            mFaceView.clear();
            mFaceView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the pause button to its pause icon and the unpaused state, clears and shows the time
     * view and top background, and turns the assistant line off for the recording.
     */
    public void startVideoRecording(){
        if(mVideoPauseResumeButton != null) {
            mVideoPauseResumeButton.setImageResource(R.drawable.btn_video_record_pause);
            mbVideoRecordingPaused = false;
            mVideoPauseResumeButton.setVisibility(View.VISIBLE);
        }

        if (mRecordingTimeView != null) {
            mRecordingTimeView.setText("");
            mRecordingTimeView.setVisibility(View.VISIBLE);
        }

        if (mRecordingTopBg != null) {
            mRecordingTopBg.setVisibility(View.VISIBLE);
        }
        hideAsdImage();
        updateAssistantLine(false);
    }

    public void stopVideoRecording(){
        if(mRecordingTimeView != null) {
            mRecordingTimeView.setVisibility(View.GONE);
        }
        if(mVideoPauseResumeButton != null) {
            mVideoPauseResumeButton.setVisibility(View.GONE);
        }
        if(mRecordingTopBg != null) {
            mRecordingTopBg.setVisibility(View.GONE);
        }
    }

    /**
     * A color of 0 keeps the current text color, so 0 can't be used here to set a fully
     * transparent color.
     */
    public void updateRecordingTime(String text , int color , boolean isIndiate){
        if(mRecordingTimeView != null) {
            mRecordingTimeView.setText(text);
            if(color != 0) {
                mRecordingTimeView.setTextColor(color);
            }
            mRecordingTimeView.setShowIndicator(isIndiate);
        }
    }

    /**
     * Any ACTION_UP hides the zoom indicator. When zoom is supported, the event feeds the detector
     * and the finger counter, and the result is true only while a scale gesture is in progress,
     * marking the event as consumed. mChangeZoom is cleared on the final lift.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;

        if(ev.getAction() == MotionEvent.ACTION_UP && mZoomLayout != null) {
            mZoomLayout.setVisibility(View.GONE);
        }
        if(mCameraZoomListener != null && mMultiGestureDetector != null && mCameraZoomListener.getSupportZoomChange()){
            //Multi Finger Zoom
            mMultiGestureDetector.onTouchEvent(ev);
            handleTouchEvent(ev);
            if (mMultiGestureDetector.isInProgress()) {
                ret = true;
            } else {
                if(mChangeZoom && ev.getAction() == MotionEvent.ACTION_UP) {
                    mChangeZoom = false;
                }
                ret = false;
            }
        }else {
            ret = false;
        }
        return ret;
    }

    /**
     * Counts fingers: DOWN sets 1, each extra pointer adds one, each lifted extra pointer
     * subtracts one, and the final UP resets to 0. Masking strips the pointer index bits, and
     * onScale zooms only while the count is above 1.
     */
    private void handleTouchEvent(MotionEvent ev){
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_POINTER_DOWN:
                mFingerCount++;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mFingerCount--;
                break;
            case MotionEvent.ACTION_UP:
                mFingerCount = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                mFingerCount = 1;
                break;
            default:
                break;
        }
    }

    /**
     * Only the video pause/resume button is handled; clicks from other views are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.video_pause_resume: {
                onVideoPauseResumeClicked();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows a recording-not-possible alert whose only button cancels it, so both that button and a
     * back-press cancel reach cancelListener.
     */
    public void createDialog(DialogInterface.OnCancelListener cancelListener) {
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };

        new AlertDialog.Builder(mCameraActivity, R.style.DialogAlert)
                .setTitle(mCameraActivity.getResources().getString(R.string.dialog_title))
                .setMessage(mCameraActivity.getResources().getString(R.string.error_cant_recording))
                .setNegativeButton(android.R.string.cancel, buttonListener)
                .setOnCancelListener(cancelListener)
                .show();
    }

    /**
     * Replaces any showing storage dialog with one built from mDialogHint. Status 0 and 2 get an
     * OK button bound to clickListener, and cancelling under status 2 also finishes the activity.
     * Status 1 and 3 get a file manager button bound to clickListener and a button that only
     * dismisses; other values get no buttons.
     */
    private void showStorageDialog(DialogInterface.OnClickListener clickListener) {
        if (mDialogHint == null) {
            return;
        }
        if (mStorageDialog != null) {
            mStorageDialog.cancel();
        }
        mStorageDialogBuilder = new AlertDialog.Builder(mCameraActivity, R.style.DialogAlert);
        mStorageDialogBuilder.setTitle(com.oppo.camera.R.string.dialog_title);
        mStorageDialogBuilder.setMessage(mDialogHint);
        switch (Storage.mStorageStatus) {
        case 0:
            mStorageDialogBuilder.setPositiveButton(com.oppo.camera.R.string.dialog_ok, clickListener);
            mStorageDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                }
            });
            break;
        case 1:
        case 3:
            mStorageDialogBuilder.setPositiveButton(com.oppo.camera.R.string.dialog_file_manager_button, clickListener);
            mStorageDialogBuilder.setNegativeButton(com.oppo.camera.R.string.dialog_know_button,
                    null);
            break;
        case 2:
            mStorageDialogBuilder.setPositiveButton(com.oppo.camera.R.string.dialog_ok, clickListener);
            mStorageDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                    mCameraUIListener.finish();
                }
            });
            break;
        default:
            break;
        }
        mStorageDialog = mStorageDialogBuilder.create();
        mStorageDialog.show();
    }

    /**
     * Shows the dialog for status 1, 2 and 3, and closes any open dialog for status 0. For status
     * 1 the hint depends on mStoragePlace being "off" or "on"; any other value keeps the previous
     * hint.
     */
    public void updateStorageHintForOtherApp(){
        Log.v(TAG, "updateStorageHintForOtherApp(), storage_status: " + Storage.mStorageStatus);
        switch (Storage.mStorageStatus) {
            case 0:
                if (mStorageDialog != null) {
                    mStorageDialog.cancel();
                }
                break;
            case 1:
                if(Storage.mStoragePlace.equals("off")){
                    mDialogHint = mCameraActivity.getString(R.string.external_not_enough_space);
                } else if(Storage.mStoragePlace.equals("on")){
                    mDialogHint = mCameraActivity.getString(R.string.internal_not_enough_space);
                }
                showStorageDialog(mDialogOnClickListener);
                break;
            case 3:
                mDialogHint = mCameraActivity.getString(R.string.internal_no_enough_space);
                showStorageDialog(mDialogOnClickListener);
                break;
            case 2:
                mDialogHint = mCameraActivity.getString(R.string.no_storage);
                showStorageDialog(mDialogOnClickListener);
                break;
        }
    }

    /**
     * Status 0 shows a dialog only when a nonzero override state is pending, with the hint picked
     * from override states 1 to 4, and status 1 picks its hint from override states 6 and 7. The
     * override state is reset to 0 at the end, so each pending override is reported by one call.
     */
    public void updateStorageHint() {
        Log.v(TAG, "updateStorageHint(), storage_status = " + Storage.mStorageStatus);
        switch (Storage.mStorageStatus) {
            case 0:
                if (Storage.mStorageOverrideState == 1) {
                    mDialogHint = mCameraActivity.getString(R.string.internal_to_external);
                } else if (Storage.mStorageOverrideState == 2) {
                    mDialogHint = mCameraActivity.getString(R.string.external_to_internal);
                } else if (Storage.mStorageOverrideState == 3) {
                    mDialogHint = mCameraActivity.getString(R.string.internal_to_external_camera);
                } else if (Storage.mStorageOverrideState == 4) {
                    mDialogHint = mCameraActivity.getString(R.string.external_to_internal_camera);
                }
                if (Storage.mStorageOverrideState != 0) {
                    showStorageDialog(mDialogOnClickListener);
                }
                break;

            case 1:
                if (Storage.mStorageOverrideState == 6) {
                    mDialogHint = mCameraActivity.getString(R.string.internal_external_no_enough_space);
                } else if (Storage.mStorageOverrideState == 7) {
                    mDialogHint = mCameraActivity.getString(R.string.internal_no_enough_space);
                }
                showStorageDialog(mDialogOnClickListener);
                break;
            case 3:
                mDialogHint = mCameraActivity.getString(R.string.internal_no_enough_space);
                showStorageDialog(mDialogOnClickListener);
                break;
            case 2:
                mDialogHint = mCameraActivity.getString(R.string.no_storage);
                showStorageDialog(mDialogOnClickListener);
                break;
        }
        Storage.mStorageOverrideState = 0;
    }

    /**
     * Delegates without a null check, so the focus manager must still exist.
     */
    public void trackingRectConvert(Rect trackingRect){
        mFocusManager.trackingRectConvert(trackingRect);
    }

    public Rect trackingObjUpRectConvert(Rect trackingRect){
        return mFocusManager.trackingObjUpRectConvert(trackingRect);
    }

    public void clearFocusView(){
         mFocusManager.clearFocusView();
    }

    public void setTrackingFlag(boolean trackingEnable){
        if(mFocusManager != null) {
            mFocusManager.setTrackingFlag(trackingEnable);
        }
    }

    /**
     * Fits the screen nail to the screen width and centers it on (x, y). For example, a 1080-pixel
     * screen and a 720x960 nail give a scale of 1.5 and a 1080x1440 rectangle; centered on (540,
     * 960) that puts it at X 0 and Y 240.
     */
    private void layoutPreview(int x, int y) {
        // x and y are half the frame's width and height, so x > y means the frame is wider than it
        // is tall; layout is skipped then, and also when no size change is pending.
        if(!mbOnSizeChanged || x > y)
            return;

        synchronized (mSigObject) {
            int width = mCameraScreenNail.getWidth();
            int height = mCameraScreenNail.getHeight();

            mScale = 1.0f * SCREEN_WIDTH / width;
            mOffsetX = Math.round(x - width * mScale / 2f);
            mOffsetY = Math.round(y - height * mScale / 2f);

            // Offsets are clamped so the rectangle never starts above or left of the frame.
            if (mOffsetY < mPreviewFrameLayout.getTop()) {
                mOffsetY = mPreviewFrameLayout.getTop();
            }
            if(mOffsetX < mPreviewFrameLayout.getLeft()) {
                mOffsetX = mPreviewFrameLayout.getLeft();
            }
            // A top that is not exactly the frame's top is replaced by the settings panel height,
            // so in the example above Y 240 becomes that height.
            if(mOffsetY != mPreviewFrameLayout.getTop())
                mOffsetY = mCameraActivity.getResources().getDimensionPixelSize(R.dimen.menu_settings_panel_layout_height);

            mWidth = (int) (width * mScale);
            mHeight = (int) (height * mScale);
            // Clearing the flag makes later renders reuse this geometry until the next
            // onSizeChanged.
            mbOnSizeChanged = false;
            // Copies are taken because the fields can change before the posted runnable runs.
            final int SRFACE_OFFSETX = mOffsetX;
            final int SURFACE_OFFSETY = mOffsetY;
            final int SURFACE_WIDTH = mWidth;
            final int SURFACE_HEIGHT = mHeight;
            if(mbRecording) {
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setSurfaceViewLayout(SRFACE_OFFSETX, SURFACE_OFFSETY, SURFACE_WIDTH, SURFACE_HEIGHT);
                    }
                });
            }
            Log.v(TAG, "layoutPreview(), mWidth: " + mWidth + ", mHeight: " + mHeight);
        }
    }

    private void setSurfaceViewLayout(int x, int y, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        mSurfaceView.setLayoutParams(params);
    }

    /**
     * Laid out at the preview rectangle while recording, as done by setSurfaceViewLayout and the
     * render callback.
     */
    private PreviewSurfaceView mSurfaceView = null;
    /**
     * Non-null means a texture is held through the screen nail and must be released on pause or
     * when recording starts.
     */
    private SurfaceTexture mSurfaceTexture = null;
    /**
     * Cached in cameraOnCreate so later callbacks reach the GL root view even after mAppBridge is
     * dropped.
     */
    private GLRootView mGLRootView = null;

    /**
     * Runs one step per GL render. When the current or previous size is zero there is nothing to
     * interpolate from, so it stops the ticker, hides the GL root view when recording, restores
     * the width and ends the animation. Otherwise steps 1 to 20 move the offset and height toward
     * the target, and the 21st step resets all animation state.
     */
    private void startLayoutPreviewAnimation() {
        if(mWidth == 0 || mHeight == 0 || mPreHeight == 0 || mPreWidth == 0){
            Log.v(TAG, "startLayoutPreviewAnimation(), mWidth: " + mWidth + ", mHeight: " + mHeight);
            Log.v(TAG, "startLayoutPreviewAnimation(), mPreWidth: " + mPreWidth + ", mPreHeight: " + mPreHeight);
            myHandler.removeCallbacks(mTimeTaskRunnable);
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!mCameraActivityPaused && mbRecording) {
                        mAppBridge.getGlRootView().setVisibility(View.GONE);
                        mOffsetX = 0;
                        mWidth = mTemWidth;
                    }
                }
            });
            mbStartAnimation = false;
            return;
        }

        if(mFrameCount == 0) {
            layoutPreview((mPreviewFrameLayout.getRight() - mPreviewFrameLayout.getLeft()) / 2,
                    (mPreviewFrameLayout.getBottom() - mPreviewFrameLayout.getTop()) / 2);
            if (mbRecording) {
                // While recording, the target X centers a width with the previous aspect ratio at
                // the new height. For example, 1080x1440 after 720x1280 gives (1080 - 1440 * 720 /
                // 1280) / 2 = (1080 - 810) / 2 = 135.
                mToAnimationX = (mWidth - (mHeight * mPreWidth) / mPreHeight) / 2;
            } else {
                mToAnimationX = mOffsetX;
            }
            mToAnimationY = mOffsetY;

            // When the preview grows taller, the start point is moved in by 5% of the new size: 54
            // and 72 pixels for 1080x1440.
            if(mHeight > mPreHeight){
                mFromAnimationX += (0.05 * mWidth);
                mFromAnimationY += (0.05 * mHeight);
            }

            mTemHeight = mHeight;
            mTemWidth = mWidth;
            Log.v(TAG, "startLayoutPreviewAnimation(), mTemWidth: " + mTemWidth + ", mTemHeight: " + mTemHeight);
        }
        ++mFrameCount;

        synchronized (mSigObject) {
            if(mFrameCount <= FRAME_COUNT) {
                // Linear interpolation: going from 0 to 135, step 4 gives 0 + 135 * 4 / 20 = 27.
                mOffsetX = (int)(mFromAnimationX + (mToAnimationX - mFromAnimationX) * (mFrameCount * 1.0f / FRAME_COUNT));
                mOffsetY = (int)(mFromAnimationY + (mToAnimationY - mFromAnimationY) * (mFrameCount * 1.0f / FRAME_COUNT));
                if(mbRecording) {
                    // The width shrinks by twice the offset so the rectangle stays centered;
                    // outside recording the absolute value also narrows it for negative offsets.
                    mWidth = mTemWidth - (mOffsetX * 2);
                } else {
                    mWidth = mTemWidth - (Math.abs(mOffsetX) * 2);
                }
                // The height moves from the previous height toward the saved target in the same
                // 1/20 steps.
                mHeight = (int)(mPreHeight + (mTemHeight - mPreHeight) * (mFrameCount * 1.0f / FRAME_COUNT));
                // Posting the ticker keeps renders coming so the next step runs.
                myHandler.post(mTimeTaskRunnable);
            } else {
                // Past the last step, the final width is restored, the start markers go back to
                // -1, the ticker stops, and the GL root view is hidden if recording.
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mbRecording) {
                            mAppBridge.getGlRootView().setVisibility(View.GONE);
                        }
                    }
                });
                mOffsetX = 0;
                mWidth = mTemWidth;
                mbStartAnimation = false;
                mFrameCount = 0;
                mFromAnimationX = -1;
                mFromAnimationY = -1;
                myHandler.removeCallbacks(mTimeTaskRunnable);
            }
        }

        Log.v(TAG, "startLayoutPreviewAnimation(), mWidth: " + mWidth + ", mHeight: " + mHeight);
    }

    // Requests a render and reschedules itself every 100 ms
    private Runnable mTimeTaskRunnable = new Runnable(){

        // Keeps GL frames coming during the animation; it runs until removeCallbacks or
        // cameraOnPause's removeCallbacksAndMessages stops it.
        public void run() {
            if(mAppBridge != null) {
                mAppBridge.requestRender();
            }
            myHandler.postDelayed(mTimeTaskRunnable,100);
        }
    };

    /**
     * Converts pinch span changes into zoom index changes measured from the gesture's start. Every
     * 400 pixels of span moves the index by mZoomMax: with mZoomMax 30 and start index 5, growing
     * by 200 gives 5 + (int) (0.5 * 30) = 20, while shrinking by 200 gives -10, which setZoomValue
     * clamps to 0.
     */
    private class MultiGestureListener implements  ScaleGestureDetector.OnScaleGestureListener {
        private float mStartSpan = 0.0f;
        private int mStartZoomValue;

        @Override
        public boolean onScale(ScaleGestureDetector currentGesture) {
            final float GESTURE_FACTOR = 400;
            float scaleFactor = currentGesture.getScaleFactor();
            // Infinite or NaN factors are skipped while the gesture continues.
            if (Float.isInfinite(scaleFactor) || Float.isNaN(scaleFactor)) {
                return true;
            }
            // One-finger scale events leave the zoom alone; handleTouchEvent keeps the finger
            // count.
            if(mFingerCount > 1) {
                float currentSpan = currentGesture.getCurrentSpan();
                float offset = (currentSpan - mStartSpan) / GESTURE_FACTOR;
                int newZoomValue = mStartZoomValue + (int) (offset * mZoomMax);
                setZoomValue(newZoomValue);
                mChangeZoom = true;
            }else {
                Log.v(TAG, "onScale(), mFingerCount: " + mFingerCount + " <= 1, so change zoom return....");
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector currentGesture) {
            // Records the baseline span and zoom index so the later zoom is relative to them, and
            // keeps the screen on during the pinch.
            mStartSpan = currentGesture.getCurrentSpan();
            mStartZoomValue = mZoomValue;
            mChangeZoom = false;
            if(mCameraZoomListener != null) {
                mCameraZoomListener.keepScreenOn();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector currentGesture) {
            // Hides the indicator and hands screen-on back to the listener's timed mode.
            if(mZoomLayout != null) {
                mZoomLayout.setVisibility(View.GONE);
            }
            if(mCameraZoomListener != null) {
                mCameraZoomListener.keepScreenOnAwhile();
            }
        }
    }

    /**
     * Of all popup events, only the end of hiding the settings popup matters: it redraws the
     * assistant line with the value stored by onSharedPreferenceChanged.
     */
    private class SettingPopUpAnimationListener implements PopUpWindowAnimationListener {
        @Override
        public void showPopUpWindowBegin(String key) {

        }

        @Override
        public void showPopUpWindowEnd(String key) {

        }

        @Override
        public void hidePopUpWindowBegin(String key) {

        }

        @Override
        public void hidePopUpWindowEnd(String key) {
            if("pref_camera_setting_key".equals(key)) {
                updateAssistantLine("on".equals(mAssistantLineState));
            }
        }
    }

    /**
     * Acts on the storage status current at click time, not when the dialog was built. Status 1
     * and 3 launch the file manager, and a failed launch is only logged. Status 0 cancels the
     * dialog, and status 2 cancels it and finishes the activity.
     */
    private final DialogInterface.OnClickListener mDialogOnClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (Storage.mStorageStatus) {
                case 1:
                case 3: {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName(FILEMANAGER_BROWSE, FILEMANAGER_MAIN));
                    try {
                        mCameraActivity.startActivity(intent);
                        mCameraActivity.overridePendingTransition(
                                201981961, 201981960);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception when start FileManger activity" + e);
                    }
                    break;
                }
                case 0: {
                    dialog.cancel();
                    break;
                }
                case 2: {
                    dialog.cancel();
                    mCameraUIListener.finish();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };
}
