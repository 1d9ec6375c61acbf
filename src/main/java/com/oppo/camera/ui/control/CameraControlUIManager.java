/*
 * Drives the bottom control bar of a camera screen: the photo and video shutter buttons, the
 * gallery thumbnail, the countdown timer for delayed shots, and the cancel, done, retake and play
 * buttons shown when another app asks for a photo or video. The host activity calls the lifecycle
 * methods in order: cameraOnCreate finds the first views, onPreviewOK finishes setup on a worker
 * thread and then posts to the handler so the views are shown, cameraOnResume and cameraOnPause
 * switch listeners and loading on and off, and cameraOnDestroy releases everything. Clicks and
 * timer events are routed by entry type and sent out through the listener interfaces declared at
 * the end of the class. The last thumbnail is read from ThumbnailHolder or loaded in the
 * background, and video thumbnails get a play mark drawn in their center.
 */
package com.oppo.camera.ui.control;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.oppo.camera.CameraConstant;
import com.oppo.camera.R;
import com.oppo.camera.Util;
import com.oppo.camera.ui.CameraUIManager;
import com.oppo.camera.ui.RotateImageView;
import com.oppo.camera.ui.menu.PopUpWindowAnimationListener;
import com.oppo.camera.ui.menu.PopUpWindowManager;
import com.oppo.camera.ui.menu.newmode.CameraNewModeMenuManager;

public class CameraControlUIManager implements View.OnClickListener,ShutterButton.OnShutterButtonListener,CameraConstant{
    
    /**
     * Log tag used by every Log call in this class.
     */
    private static final String TAG = "CameraControlManager" ;
    /**
     * Used for all view lookups and resources; set to null in cameraOnDestroy, so nothing may
     * touch it after that call.
     */
    private Activity mCameraActivity = null ;
    
    /**
     * Looked up in cameraOnCreate; null before then, which is why setModeMgr and
     * setCameraEntryType check it.
     */
    private ControlPanelLayout mControlPanelLayout = null ;
    
    // shutter button for camera 
    private ShutterButton mCameraShutterButton = null ;
    /**
     * Receives the shutter events sent from onShutterButtonClick, the long-click handlers,
     * cameraCapture and timer timeouts; most of those paths do nothing while it is null.
     */
    private CameraShutterButtonListener mCameraShutterButtonListener = null ;
    
    // shutter button for video
    private ShutterButton mVideoShutterButton = null ;
    
    /**
     * Supplies the shutter image for the current capture mode and a flag that blocks shutter
     * clicks while a delete animation runs.
     */
    private CurrentCapModeBitmapListener mCurrentCapModeBitmapListener = null ;
    /**
     * Gives access to shared preferences, sounds and feature flags such as timer and
     * continuous-shot support.
     */
    private CameraUIManager.CameraUIListener mCameraUIListener = null ;
    
    // camera entrytype, may be from others app !
    // 1: normal entry, 2: image capture intent, 3: video capture intent
    private int mCameraEntryType = 1 ;
    
    // defined if we should thumb image or video 
    private static final int THUMBNAIL_FOR_IMAGE = 0 ;
    private static final int THUMBNAIL_FOR_VIDEO = 1 ;
    /**
     * Set to THUMBNAIL_FOR_IMAGE here and not assigned anywhere else in this class.
     */
    private int mThumbnailForImageOrVideo = THUMBNAIL_FOR_IMAGE ;
    
    /**
     * Read from the thumbnail's layout params only for the normal entry; it stays 0 for the other
     * entry types.
     */
    private int mThumbnailViewWidth = 0 ;
    
    // popupwindow animation listener
    private PopUpWindowAnimationListener mAnimationListener = null ;
    
    // cancel,done,retake,play ,these are for other app button
    private RotateImageView mCameraCancelButton = null ;
    private RotateImageView mCameraDoneButton = null ;
    private RotateImageView mCameraRetakeButton = null ;
    private RotateImageView mVideoPlayButton = null ;
    /**
     * Click handler that replaces the default shutter action while set;
     * setShutterButtonImageAndListener sets it and resetShutterButton clears it.
     */
    private View.OnClickListener mShutterButtOnClickListener = null ;

    /**
     * Receives the cancel, done, retake and play clicks of the capture-intent screens; onClick
     * checks it for null before each call.
     */
    private CameraOtherAppButtonClickListener mCameraOtherAppButtonClickListener = null ;
    
    // shutter button rotating background
    private RotateImageView mRotate3dAnimateBg = null ;
    
    // thumb click listener 
    private ThumbNailClickListener mThumbNailClickListener = null ;
    
    // video recording animation 
    private AnimationDrawable mVideoCoruscateAnimation = null ;
    /**
     * Frame animations played on the video shutter button when recording starts and when it stops;
     * loaded in initializeCameraControlAfterStartPreview.
     */
    private AnimationDrawable mVideoStartAnimation = null ;
    private AnimationDrawable mVideoStopAnimation = null ;

    /**
     * Handler message codes: the two recording codes hand the animation over to the shutter button
     * 200 ms after the video button animation starts.
     */
    private static final int MSG_START_RECORDING_ANIMATION = 0 ;
    private static final int MSG_STOP_RECORDING_ANIMATION = 1 ;
    
    /**
     * Posted by the init thread once setup is done, so the views are changed on the handler's
     * thread and not on the worker.
     */
    private static final int MSG_SHOW_INIT = 2;
    /**
     * Sent 500 ms after resume to retry loading the thumbnail if the first try found nothing.
     */
    private static final int MSG_INIT_THUMBNAIL_AGAIN = 3;
    
    /**
     * At most one load runs at a time: getLastThumbnailUncached cancels the old task before
     * starting a new one, and cameraOnPause cancels it too.
     */
    private AsyncTask<Void, Void, Thumbnail> mLoadThumbnailTask = null;
    
    // control layout animation
    private Animation mControlInAnimation = null ;
    /**
     * Fade animations of 300 ms for the control panel, played when the settings pop-up window is
     * shown or hidden.
     */
    private Animation mControlOutAnimation = null ;
    
    // used for updateThumNailView function to calculate the bitmap
    private Bitmap mThumbMarkVideo = null ;
    
    // set true at onPause
    private boolean mCameraActivityPaused = false ;
    
    // time snap shot
    private boolean mTimerSnapShotOuted = true;
    /**
     * Cached value of the time-lapse preference; "on" makes a shutter click start the countdown in
     * beforeCameraShutterButtonClick.
     */
    private String mTimeLapseState = "off" ;
    /**
     * Created in the constructor so it exists before any lifecycle call; released and set to null
     * in cameraOnDestroy, which is why callers check it for null.
     */
    private TimerSnapShotManager mTimerSnapShotManager = null ;
    private TimerSnapShotManager.TimerOutListener mTimerOutListener = null ;
    
    // thumbnail imageview
    private ThumbImageView mThumbImageView = null;
    /**
     * Last thumbnail shown; passed to the thumbnail click listener and recycled on destroy.
     */
    private Thumbnail mLastThumbnail = null;
    
    /**
     * Worker started by onPreviewOK; cameraOnDestroy joins it before clearing fields the worker
     * still uses.
     */
    private Thread mInitThread = null ;
    
    /**
     * Mode menu manager held back until the control panel exists, then handed over and cleared.
     */
    private CameraNewModeMenuManager mModeMenuMgr = null;
    
    /**
     * Only affects the panel background chosen in changeUiAccordingToPreviewSize.
     */
    private boolean isVideoFromThirdApp = false;
    
    /**
     * Built without an explicit Looper, so messages run on the looper of the thread that creates
     * this manager, not on the init thread that posts MSG_SHOW_INIT.
     */
    private Handler mHandler = new Handler() {
        
        // Runs the delayed steps of recording animations, the deferred view setup and the
        // thumbnail retry.
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // The rotating background is hidden so it does not show behind the shutter button
                // while it plays its recording animation.
                case MSG_START_RECORDING_ANIMATION :
                    mRotate3dAnimateBg.setVisibility(View.INVISIBLE) ;
                    mCameraShutterButton.startRecordingAnimation();
                    break ;
                // Lets the shutter button end its recording animation after the video button's
                // stop animation has started.
                case MSG_STOP_RECORDING_ANIMATION :
                    mCameraShutterButton.stopRecordingAnimation() ;
                    break ;
                // Reached only after initializeCameraControlAfterStartPreview has run, so the
                // views it found can now be shown.
                case MSG_SHOW_INIT:
                    updateCameraControlInitial() ;
                    break ;
                // A retry is skipped after pause and when a thumbnail is already loaded, so at
                // most one more load comes from this message.
                case MSG_INIT_THUMBNAIL_AGAIN :
                    if(!mCameraActivityPaused) {
                        if(mLastThumbnail == null) {
                            initThumbnail() ;
                        }
                    }
                    
                    break ;
            }
            
        }; 
    } ;

    /**
     * Only stores the activity and listener and creates helpers; no views are looked up until
     * cameraOnCreate.
     */
    public CameraControlUIManager(Activity activity,CameraUIManager.CameraUIListener cameraUIListener) {
        mCameraActivity = activity ;
        mCameraUIListener = cameraUIListener ;
        
        // The timer manager reports timeouts, ticks and reset requests back through
        // TimerOutListenerImpl.
        mTimerSnapShotManager = new TimerSnapShotManager() ;
        mTimerOutListener = new TimerOutListenerImpl() ;
        mTimerSnapShotManager.setTimerOutListener(mTimerOutListener) ;
        
        // Created here but registered with PopUpWindowManager only while resumed.
        mAnimationListener = new PopUpAnimationListenerImpl() ;
        
    }
    
    /**
     * Finds the panel, both shutter buttons and, for the normal entry, the thumbnail;
     * mCameraEntryType must be set before this call because it picks which views are looked up.
     */
    public void cameraOnCreate() {      
        Log.v(TAG, "cameraOnCreate()") ;
        
        initializeCameraControlBeforeStartPreview() ;
        
    }
    
    /**
     * Restores the shutter look, registers for pop-up animations, rereads the time-lapse
     * preference and starts thumbnail loading.
     */
    public void cameraOnResume() {
        Log.v(TAG, "cameraOnResume()") ;

        // Runs while mCameraActivityPaused is still true, so for the image capture intent it also
        // makes the shutter visible, enabled and fully opaque again.
        resetShutterButton() ;              

        // Cleared before initThumbnail because updateThumbnailView and the loader's result both
        // skip their work while paused.
        mCameraActivityPaused = false ;
        PopUpWindowManager.registerPopUpAnimationListener(mAnimationListener) ;
        
        // The preference may have changed while paused, so it is read again instead of waiting for
        // onSharedPreferenceChanged.
        mTimeLapseState = mCameraUIListener.getSharedPreferences().getString (
                "pref_camera_time_lapse_key" ,
                mCameraActivity.getString(R.string.pref_camera_time_lapse_default)) ;
        
        // update the thumbnail view now, if not capture the thumbnail should be updated
        initThumbnail() ;
        // If the first load left mLastThumbnail null, the handler tries once more after 500 ms.
        mHandler.sendEmptyMessageDelayed(MSG_INIT_THUMBNAIL_AGAIN , 500) ;
        
    }

    /**
     * Starts a worker thread that finds the remaining views and loads animations, then posts
     * MSG_SHOW_INIT so updateCameraControlInitial runs on the handler's thread.
     */
    public void onPreviewOK() {

        // Each call replaces mInitThread, so only the newest worker is joined on destroy.
        mInitThread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    initializeCameraControlAfterStartPreview();
                    // Posted only if setup did not throw; after an exception the views stay hidden
                    // and the stack trace is printed.
                    mHandler.sendEmptyMessage(MSG_SHOW_INIT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });      
        mInitThread.start();
    }

    /**
     * Stops timers, animations and loading and puts the controls back to enabled and fully opaque,
     * so a resume starts from a clean state.
     */
    public void cameraOnPause() {
        Log.v(TAG, "cameraOnPause()") ;
        
        // From here on onClick returns early and thumbnail updates are skipped.
        mCameraActivityPaused = true ;
        // Marks the countdown as finished so the next shutter click may start a new one.
        mTimerSnapShotOuted = true ;
        PopUpWindowManager.unRegisterPopUpAnimationListener(mAnimationListener) ;
        
        // Cancelling with interrupt stops the background load; onPostExecute is also skipped once
        // the task is cancelled.
        if (mLoadThumbnailTask !=null) {
            mLoadThumbnailTask.cancel(true) ;
            mLoadThumbnailTask = null ;
        }
        
        // Resetting stops a running countdown; the controls it disabled are then enabled again at
        // full alpha.
        if(mTimerSnapShotManager!=null) {
            mTimerSnapShotManager.reset() ;
            
            enableCameraControlView(true, false) ;
            
        }
        
        // Breaks off the shutter animation and drops pending handler steps so no animation resumes
        // after pause.
        mCameraShutterButton.breakRecordingAnimation() ;
        
        mHandler.removeMessages(MSG_START_RECORDING_ANIMATION) ;
        mHandler.removeMessages(MSG_STOP_RECORDING_ANIMATION) ;
        
        // Undoes a settings pop-up fade that may still be running or may have left the panel at
        // alpha 0.
        if(mControlPanelLayout!= null) {
            mControlPanelLayout.clearAnimation() ;
            mControlPanelLayout.setAlpha(1.0f) ;
        }
    }
    
    /**
     * Frees bitmaps and helpers and drops view and listener references; no other method of this
     * object may run afterwards.
     */
    public void cameraOnDestroy() {
        Log.v(TAG, "cameraOnDestroy()") ;
        
        // Joining first lets the worker finish and post MSG_SHOW_INIT; the message is then
        // removed, so updateCameraControlInitial cannot run against the fields cleared below.
        if(mInitThread!=null){
            try {
                mInitThread.join() ;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            mInitThread = null ;
        }
        
        mHandler.removeMessages(MSG_SHOW_INIT) ;
        
        // The play-mark bitmap is recycled here; initThumbnail and LoadThumbnailTask decode a new
        // one when it is null.
        if (mThumbMarkVideo != null) {
            mThumbMarkVideo.recycle();
            mThumbMarkVideo = null ;
        }
        
        if (mThumbImageView != null) {
            mThumbImageView.setBitmap(null, false, false) ;
            mThumbImageView.recycle() ;
            mThumbImageView = null ;
        }
        
        if (mLastThumbnail != null) {
            mLastThumbnail.recycle() ;
            mLastThumbnail = null ;
        }
        
        if(mTimerSnapShotManager!=null) {
            mTimerSnapShotManager.releaseTimerSnapShotManager() ;
            mTimerSnapShotManager = null ;
        }
        
        // These references are dropped so the destroyed activity and its views can be collected.
        mCameraActivity = null ;        
        mCameraShutterButton = null ;
        mCameraShutterButtonListener =null ;
        mVideoShutterButton = null ;
        mThumbNailClickListener = null ;
        mCameraCancelButton = null ;
        mCameraDoneButton = null ;
        mCameraRetakeButton = null ;
        mVideoPlayButton = null ;
        
        mCameraOtherAppButtonClickListener = null ;
        
        
        mVideoCoruscateAnimation = null ;
        mVideoStartAnimation = null ;
        mVideoStopAnimation = null ;
        
        mCameraUIListener = null ;
        mTimerOutListener = null ;
        mShutterButtOnClickListener = null;
        mAnimationListener = null ;
        
        mControlInAnimation = null ;
        mControlOutAnimation = null ;
        
        isVideoFromThirdApp = false;
    }
    
    // show the control views according to the entry type
    private void updateCameraControlInitial() {
        // Shows the controls that fit the entry type; all of it is skipped when the rotating
        // background was not found, since that view comes from the same setup step as the intent
        // buttons.
        Log.v(TAG, "updateCameraControlInitial()") ;
        
        // show the shutter button
        mCameraShutterButton.setVisibility(View.VISIBLE);
        // For entry type 1 both the thumbnail and the video shutter are shown; type 2 hides
        // cancel; any other type hides cancel and the rotating background and gives the shutter
        // the video look.
        if(mRotate3dAnimateBg != null){
            mRotate3dAnimateBg.setVisibility(View.VISIBLE) ;
            
            // normalEntry
            if (mCameraEntryType == 1) {
            
                mThumbImageView.setVisibility(View.VISIBLE) ;
                
                mVideoShutterButton.setVisibility(View.VISIBLE);
                
             // image capture intent   
            } else if(mCameraEntryType == 2) {
                
                mCameraCancelButton.setVisibility(View.GONE) ;
                
            // video capture intent
            } else {
                
                mCameraCancelButton.setVisibility(View.GONE) ;
                mRotate3dAnimateBg.setVisibility(View.GONE) ;
                
                // camera shutter button background for video intent
                mCameraShutterButton.setImageResource(R.drawable.btn_shutter_video_pressed);
                mCameraShutterButton.setBackgroundResource(R.drawable.btn_viddo_shutter_camera);
                
                mCameraShutterButton.requestFocus();
            
            }
            
            // Hands over a mode menu manager that setModeMgr held back and clears it so it is
            // passed only once.
            if(mModeMenuMgr != null){
                mControlPanelLayout.setModeMgr(mModeMenuMgr);
                mModeMenuMgr = null;
            }

            Log.v(TAG, "updateCameraControlInitial() X") ;
            
        }
    }
    
    // do initialize things in here , should be called before start preview
    private void initializeCameraControlBeforeStartPreview() {
        Log.v(TAG, "initializeCameraControlBeforeStartPreview()") ;
        
        // The panel gets the UI listener and the entry type before any other control is set up.
        mControlPanelLayout = (ControlPanelLayout) mCameraActivity.findViewById(R.id.control_panel_layout) ;
        mControlPanelLayout.setUIListener(mCameraUIListener) ;
        mControlPanelLayout.setCameraEntryType(mCameraEntryType) ;
        
        mCameraShutterButton = (ShutterButton) mCameraActivity.findViewById(R.id.shutter_button) ;
        mCameraShutterButton.setOnShutterButtonListener(this);
        
        mVideoShutterButton = (ShutterButton) mCameraActivity.findViewById(R.id.video_shutter_button) ;
        mVideoShutterButton.setOnShutterButtonListener(this) ;
        
        // The thumbnail exists only for the normal entry, so mThumbImageView stays null for
        // capture intents and later calls check for null.
        if (mCameraEntryType == 1 ) {
            mThumbImageView = (ThumbImageView) mCameraActivity.findViewById(R.id.thumbnail) ;
            mThumbImageView.setOnClickListener(this) ;
            
            // Width taken from layout params, so it is whatever the layout sets and 0 when no
            // thumbnail is found.
            mThumbnailViewWidth = mThumbImageView.getLayoutParams().width ;
        }
        
    }
    
    // do initialize things in here , should be called after start preview
    private void initializeCameraControlAfterStartPreview() {
        // Runs on the init thread from onPreviewOK; finds the entry-specific views and loads
        // animations and fades.
        Log.v(TAG, "initializeCameraControlAfterStartPreview()") ;
        
        // Found for every entry type; updateCameraControlInitial uses it being non-null as a sign
        // that this method ran.
        mRotate3dAnimateBg = (RotateImageView) mCameraActivity.findViewById(R.id.rotate3d_animatebg) ;
        
        
        // Types 1 and 2 start the timer manager; type 3 has no timer, only the video intent
        // buttons.
        if(mCameraEntryType == 1) {            
            
            if(mTimerSnapShotManager!=null) {
                mTimerSnapShotManager.initializeTimerSnapShotManager(mCameraActivity) ;
            }
            
        } else if (mCameraEntryType == 2) {
            
            // Image capture intent: done, cancel and the image retake button, all sent to onClick.
            mCameraDoneButton = (RotateImageView) mCameraActivity.findViewById(R.id.btn_done) ;
            mCameraCancelButton = (RotateImageView) mCameraActivity.findViewById(R.id.btn_cancel) ;
            mCameraRetakeButton = (RotateImageView) mCameraActivity.findViewById(R.id.btn_image_retake) ;
            
            mCameraCancelButton.setOnClickListener(this);
            mCameraDoneButton.setOnClickListener(this);
            mCameraRetakeButton.setOnClickListener(this);
            
            if(mTimerSnapShotManager!=null) {
                mTimerSnapShotManager.initializeTimerSnapShotManager(mCameraActivity) ;
            }
            
        } else {
            
            // Video capture intent: the same buttons with the video retake button, plus play.
            mCameraDoneButton = (RotateImageView) mCameraActivity.findViewById(R.id.btn_done) ;
            mCameraCancelButton = (RotateImageView) mCameraActivity.findViewById(R.id.btn_cancel) ;
            mCameraRetakeButton = (RotateImageView) mCameraActivity.findViewById(R.id.btn_video_retake) ;
            mVideoPlayButton = (RotateImageView) mCameraActivity.findViewById(R.id.btn_play) ;
            
            mCameraCancelButton.setOnClickListener(this);
            mCameraDoneButton.setOnClickListener(this);
            mCameraRetakeButton.setOnClickListener(this);
            mVideoPlayButton.setOnClickListener(this);
        }
        
        // Three frame animations kept for the whole session; startVideoRecording and
        // stopVideoRecording use the last two.
        mVideoCoruscateAnimation = (AnimationDrawable) mCameraActivity.getResources().
        getDrawable(R.drawable.oppo_recording_control_animation) ;
        mVideoStartAnimation = (AnimationDrawable) mCameraActivity.getResources().
        getDrawable(R.drawable.start_video_animation) ;
        mVideoStopAnimation = (AnimationDrawable) mCameraActivity.getResources().
        getDrawable(R.drawable.stop_video_animation) ;
    
        // Alpha 0 to 1 and 1 to 0, each 300 ms, used by PopUpAnimationListenerImpl for the
        // settings pop-up.
        mControlInAnimation = new AlphaAnimation(0 , 1) ;
        mControlInAnimation.setDuration(300) ;
        mControlOutAnimation = new AlphaAnimation(1 , 0) ;
        mControlOutAnimation.setDuration(300) ;
        
        Log.v(TAG, "initializeCameraControlNoDraw() X") ;
        
    }
    
    public ShutterButton getVideoShutterButton() {
        return mVideoShutterButton ;
    }
    
    public ShutterButton getCameraShutterButton() {
        return mCameraShutterButton ;
    }
    
    public ThumbImageView getThumbImageView() {
        return mThumbImageView;
    }
    
    public Thumbnail getThumbnail() {
        return mLastThumbnail ;
    }
    
    public int getThumbnailViewWidth() {
        return mThumbnailViewWidth ;
    }
    
    /**
     * Stores the entry type that drives view lookup and click routing and passes it to the panel
     * if it already exists; views already found are not looked up again.
     */
    public void setCameraEntryType(int cameraEntryType) {
        mCameraEntryType = cameraEntryType ;
        
        Log.i(TAG, "setCameraEntryType : mControlPanelLayout:" + mControlPanelLayout +
               ",mCameraEntryType:"+mCameraEntryType);
        
        if(mControlPanelLayout!=null){
            mControlPanelLayout.setCameraEntryType(mCameraEntryType) ; 
        }
    }
    
    /**
     * Rotates each control that exists; buttons for other entry types were never looked up and
     * stay null, hence the checks.
     */
    public void setOrientation(int degree) {

        // The second argument true is passed for every rotated view.
        if (mCameraShutterButton != null) {
            mCameraShutterButton.setOrientation(degree, true);
        }

        if (mVideoShutterButton != null) {
            mVideoShutterButton.setOrientation(degree, true);
        }
        
        if (mThumbImageView != null) {
            mThumbImageView.setOrientation(degree, true) ;
        }

        // other app button
        if (mCameraCancelButton != null) {
            mCameraCancelButton.setOrientation(degree, true);
        }

        if (mCameraDoneButton != null) {
            mCameraDoneButton.setOrientation(degree, true);
        }

        if (mCameraRetakeButton != null) {
            mCameraRetakeButton.setOrientation(degree, true);
        }

        if (mVideoPlayButton != null) {
            mVideoPlayButton.setOrientation(degree, true);
        }

        if (mTimerSnapShotManager != null) {
            mTimerSnapShotManager.setDegree(degree);
        }
    }

    /**
     * Target of shutter clicks, long clicks, focus changes and timer timeouts.
     */
    public void setCameraShutterButtonListener(CameraShutterButtonListener listener) {
        mCameraShutterButtonListener = listener ;
    }
    
    /**
     * Sets a temporary shutter image and click handler; nothing changes when the button or
     * drawable is null, and a null listener with a drawable clears the override.
     */
    public void setShutterButtonImageAndListener(Drawable drawable,View.OnClickListener listener) {
        Log.v(TAG, "setShutterButtonImageAndListener(), listener: "+listener) ;

        // Without a drawable the listener is not stored either.
        if(mCameraShutterButton!= null && drawable != null) {

            mCameraShutterButton.setImageDrawable(drawable) ;
            mShutterButtOnClickListener = listener ;
            
        }
    }
    
    public void setCurrentCapModeBitmapListener(CurrentCapModeBitmapListener listener) {

        mCurrentCapModeBitmapListener = listener ;
    }
    
    // reset the shutter button to the default look of the current entry type
    public void resetShutterButton() {

        // Rebuilds the shutter look for the entry type: the video style for type 3, the
        // capture-mode image on the intent background for type 2, and the full normal layout
        // otherwise.
        if(mCameraShutterButton!= null) {            
            
            // Type 3 always uses fixed drawables; the capture-mode bitmap is not asked for.
            if(mCameraEntryType == 3){
                // video capture intent, using drawable
                mCameraShutterButton.setImageResource(R.drawable.btn_shutter_video_pressed) ;
                mCameraShutterButton.setBackgroundResource(R.drawable.btn_viddo_shutter_camera) ;
                Log.v(TAG,"resetShutterButton() VCAMERA_ENTRY_FROM_OTHER_APP ") ;
                
                
            } else if (mCameraEntryType == 2) {
                
                // After pause, type 2 may have left the shutter hidden or disabled by the
                // post-capture alert, so it is made visible and enabled again.
                if(mCameraActivityPaused){
                    mCameraShutterButton.setVisibility(View.VISIBLE);
                    mCameraShutterButton.setEnabled(true);
                    mCameraShutterButton.setClickable(true);
                    mCameraShutterButton.setAlpha(1.0f);
                }
                
                // camera capture intent, using bitmap
                Bitmap bitmap = null ;
                // The capture-mode bitmap wins; the default shutter image is used when the
                // listener is missing or returns null.
                if(mCurrentCapModeBitmapListener != null){

                     bitmap = mCurrentCapModeBitmapListener.
                    getCurrentCapModeBitmap() ;

                }
                
                if( bitmap != null ) {
                    
                    mCameraShutterButton.setImageBitmap(bitmap);
                    Log.v(TAG,"resetShutterButton() CAMERA_ENTRY_FROM_OTHER_APPsetImageBitmap") ;
                    
                    
                }else {
                    
                    mCameraShutterButton.setImageResource(R.drawable.btn_shutter_camera_src) ;

                    Log.v(TAG,"resetShutterButton() CAMERA_ENTRY_FROM_OTHER_APP ") ;

                }
                
                // The rotating background is hidden for the image intent, matching the shared
                // background used by the video intent.
                mCameraShutterButton.setBackgroundResource(R.drawable.btn_viddo_shutter_camera) ;
                
                if (mRotate3dAnimateBg != null) {
                    mRotate3dAnimateBg.setVisibility(View.GONE);
                }
                
            } else {
                // Normal entry: the same image choice as type 2, plus showing the rotating
                // background and the video shutter again.
                Bitmap bitmap = null ;
                if(mCurrentCapModeBitmapListener != null){

                     bitmap = mCurrentCapModeBitmapListener.
                    getCurrentCapModeBitmap() ;

                }
                
                if( bitmap != null ) {
                    
                    mCameraShutterButton.setImageBitmap(bitmap);
                    Log.v(TAG,"resetShutterButton() From MainMenusetImageBitmap") ;
                    
                    
                }else {
                    
                    mCameraShutterButton.setImageResource(R.drawable.btn_shutter_camera_src) ;
                }                  
                
                // The normal background is set after the image so both parts of the button show
                // the normal style.
                mCameraShutterButton.setBackgroundResource(R.drawable.btn_shutter_camera);
                mCameraShutterButton.setVisibility(View.VISIBLE);
                
                if (mRotate3dAnimateBg != null) {
                    mRotate3dAnimateBg.setVisibility(View.VISIBLE) ;
                }
                
                if (mVideoShutterButton!=null) {
                    mVideoShutterButton.setVisibility(View.VISIBLE) ;
                }
                
                Log.v(TAG,"resetShutterButton() From MainMenu ") ;

            }
            
            // Any temporary click handler from setShutterButtonImageAndListener ends here, so the
            // next click reaches onCameraShutterButtonClick.
            mShutterButtOnClickListener = null ;
        }

    }
    
    public void setThumbNailClickListener(ThumbNailClickListener listener) {
        mThumbNailClickListener = listener ;
    }
    
    public void setCameraOtherAppButtonClickListener(CameraOtherAppButtonClickListener listener) {
        mCameraOtherAppButtonClickListener = listener ;
    }
    
    /**
     * Sets enabled and clickable together; alpha is 1 when enabled, 0.5 when disabled with alpha
     * true, and 1 when disabled with alpha false.
     */
    public void enableCameraShutterButton(boolean enable ,boolean alpha) {

        Log.v(TAG, "enableCameraShutterButton(), enable: " + enable 
                + ", ashed: " + alpha) ;

        if(mCameraShutterButton != null) {            
            
            mCameraShutterButton.setEnabled(enable) ;
            mCameraShutterButton.setClickable(enable) ;
            // The alpha flag matters only when disabling: enableCameraShutterButton(false, true)
            // dims to 0.5, while (false, false) disables without dimming.
            if (enable) {
                mCameraShutterButton.setAlpha(1.0f) ;
            } else if(alpha) {
                mCameraShutterButton.setAlpha(0.5f) ;
            } else if (!alpha) {
                mCameraShutterButton.setAlpha(1.0f) ;
            }
        }
    }
    
    /**
     * Same enable and alpha rules as enableCameraShutterButton, for the video shutter.
     */
    public void enableVideoShutterButton(boolean enable ,boolean alpha) {
        if(mVideoShutterButton != null) {            
            
            mVideoShutterButton.setEnabled(enable) ;
            mVideoShutterButton.setClickable(enable) ;
            if (enable) {
                mVideoShutterButton.setAlpha(1.0f) ;
            } else if (alpha) {
                mVideoShutterButton.setAlpha(0.5f) ;
            } else if (!alpha) {
                mVideoShutterButton.setAlpha(1.0f) ;
            }
        }
    }
    
    /**
     * Same enable and alpha rules, for the thumbnail; used to lock it during recording.
     */
    public void enableThumbView(boolean enable ,boolean alpha) {
        Log.v(TAG, "enableThumbView(), enable: " + enable
                + ", ashed: " + alpha) ;
        if(mThumbImageView != null) {            
            
            mThumbImageView.setEnabled(enable) ;
            mThumbImageView.setClickable(enable) ;
            if (enable) {
                mThumbImageView.setAlpha(1.0f) ;
            } else if(alpha){
                mThumbImageView.setAlpha(0.5f) ;
            } else if(!alpha) {
                mThumbImageView.setAlpha(1.0f) ;
            }
        }
    }
    
    /**
     * Applies one enable and alpha state to the photo shutter, the video shutter and the
     * thumbnail.
     */
    private void enableCameraControlView(boolean enable ,boolean alpha) {

        enableCameraShutterButton(enable,alpha) ;
        
        enableVideoShutterButton(enable,alpha) ;
        
        enableThumbView(enable,alpha) ;
    }
    
    public void setCameraShutterButtonVisibility(int visibility) {
        Log.v(TAG, "setCameraShutterButtonVisibility(), visibility: " + visibility) ;
        
        if(mCameraShutterButton != null) {
            mCameraShutterButton.setVisibility(visibility) ;
        }
    }
    
    public void setVideoShutterButtonVisibility(int visibility) {
        Log.v(TAG, "setVideoShutterButtonVisibility(), visibility: " + visibility) ;
        if(mVideoShutterButton != null) {
            mVideoShutterButton.setVisibility(visibility) ;
        }
    }
    
    public void setThumbViewVisibility(int visibility) {
        Log.v(TAG, "setThumbViewVisibility(), visibility: " + visibility) ;
        if(mThumbImageView != null) {
            mThumbImageView.setVisibility(visibility) ;
        }
    }
    
    
    /**
     * Hides retake and done without bringing back the shutter, unlike hidePostCaptureAlert.
     */
    public void hidePostCaptureAlertEx() {
        Util.fadeOut(mCameraRetakeButton);
        Util.fadeOut(mCameraDoneButton) ;
    }
    
    /**
     * Goes back from the photo review state: retake and done fade out, the shutter fades in with
     * its rotating background and is enabled again.
     */
    public void hidePostCaptureAlert() {
        Util.fadeOut(mCameraRetakeButton);
        Util.fadeOut(mCameraDoneButton) ;
        Util.fadeIn(mCameraShutterButton);
        if(mRotate3dAnimateBg != null) {
            mRotate3dAnimateBg.setVisibility(View.VISIBLE) ;
        }
        
        enableCameraShutterButton(true, true) ;
    }
    
    /**
     * Enters photo review: the shutter fades out and is disabled, and retake and done fade in.
     */
    public void showPostCaptureAlert() {
        Util.fadeOut(mCameraShutterButton);
        Util.fadeIn(mCameraRetakeButton);
        Util.fadeIn(mCameraDoneButton) ;
        
        if(mRotate3dAnimateBg != null) {
            mRotate3dAnimateBg.setVisibility(View.INVISIBLE) ;
        }
        
        enableCameraShutterButton(false, true) ; 
        
    }
    
    /**
     * Video review for the video intent: retake, done and play fade in while the shutter is hidden
     * and disabled.
     */
    public void showVideoAlert() {
        Util.fadeOut(mCameraShutterButton);
        Util.fadeIn(mCameraRetakeButton);
        Util.fadeIn(mCameraDoneButton) ;
        Util.fadeIn(mVideoPlayButton) ;
         
        enableCameraShutterButton(false, true) ; 
    }
    
    /**
     * Leaves video review: the intent buttons fade out and the shutter is shown and enabled again.
     */
    public void hideVideoAlert() {
        Util.fadeOut(mCameraDoneButton);
        Util.fadeOut(mCameraRetakeButton);
        Util.fadeOut(mVideoPlayButton) ;
        Util.fadeIn(mCameraShutterButton);
        
        enableCameraShutterButton(true, true) ;
    }

    /**
     * Passes press state changes on without checking which button sent them.
     */
    @Override
    public void onShutterButtonFocus(ShutterButton b, boolean pressed) {
        
        if(mCameraShutterButtonListener!=null) {
            mCameraShutterButtonListener.onCameraShutterButtonFocus(pressed) ;
        }
        
    }
    
    /**
     * Handling order: a running delete animation drops the click, an open pop-up is closed, and
     * only then is the click routed by button id.
     */
    @Override
    public void onShutterButtonClick(ShutterButton b) {

        Log.v(TAG, "onShutterButtonClick(), ShutterButton.id: " + b.getId()) ;
        // The click is ignored while the capture-mode listener reports a delete animation.
        if (mCurrentCapModeBitmapListener != null
                && mCurrentCapModeBitmapListener.getDeleteAnimateState()) {

            Log.v(TAG, "onShutterButtonClick(), is in delete animation....");

        // if pop up window is popup , click any button is to hide pop up window .
        } else if(PopUpWindowManager.getPopUpWindowState()) {
            
            PopUpWindowManager.hidePopUpWindow() ;
            
            Log.v(TAG, "onShutterButtonClick(), camera menu is popup....") ;
            
        } else {
            
            if(mCameraShutterButtonListener!=null) {
                
                // Routing needs the shutter listener; with no listener the click is dropped after
                // the pop-up check.
                switch (b.getId()){
                        
                    case R.id.video_shutter_button :
                        mCameraShutterButtonListener.onVideoShutterButtonClick() ;
                        break ;
                        
                        
                    case R.id.shutter_button :
                        
                        // For the video intent the photo shutter starts or stops video and
                        // switches to its blinking image first.
                        if(mCameraEntryType == 3) {
                            
                            mCameraShutterButton.setImageResource(R.drawable.btn_video_shutter_fg_twinkling) ;
                            mCameraShutterButton.setBackgroundResource(R.drawable.btn_viddo_shutter_camera) ;
                            
                            mCameraShutterButtonListener.onVideoShutterButtonClick() ;
                            
                        }else {
                            
                            // A temporary handler replaces the normal capture while set; for
                            // example, after setShutterButtonImageAndListener(d, l) the next click
                            // calls l.onClick and not onCameraShutterButtonClick.
                            if(mShutterButtOnClickListener != null) {
                                
                                mShutterButtOnClickListener.onClick(b) ;
                                
                            }else {
                                
                                mCameraShutterButtonListener.onCameraShutterButtonClick() ;
                            }
                            
                        }
                        
                        break ;
                        
                    default :
                        break ;
                        
                }
                
            }
            
        }
    }
    
    /**
     * Long click asks for a burst or similar action on the photo shutter only, and only when no
     * delete animation, open pop-up or running countdown is in the way.
     */
    @Override
    public void onShutterButtonLongClick(ShutterButton b) {
        if(!mCurrentCapModeBitmapListener.getDeleteAnimateState()) {
            // if pop up window is popup , and click any button is to hide pop up window .
            if(PopUpWindowManager.getPopUpWindowState()) {
                
                PopUpWindowManager.hidePopUpWindow() ;
                
            } else {
                
                // A running countdown blocks long clicks so they cannot start a second capture.
                if((mTimerSnapShotManager==null || !mTimerSnapShotManager.isRunning()) && 
                        mCameraShutterButtonListener!=null) {
                    
                    switch (b.getId()) {
                        
                        case R.id.shutter_button :
                            mCameraShutterButtonListener.onCameraShutterButtonLongClick() ;
                            break ;
                            
                        default :
                            break ;
                            
                            
                    }
                }
            }
        }
    }
    
    /**
     * Passes the long-press release on for the photo shutter only; no delete, pop-up or timer
     * checks are made here.
     */
    @Override
    public void onShutterButtonLongClickReleased(ShutterButton b) {
        
        if(mCameraShutterButtonListener!=null) {
            
            switch (b.getId()) {
                
                case R.id.shutter_button :
                    mCameraShutterButtonListener.onCameraShutterButtonLongClickReleased() ;
                    break ;
                    
                default :
                    break ;
                    
                    
            }
        }
    }


    /**
     * Called back when the shutter button's start-recording animation ends; the button then shows
     * its recording look.
     */
    @Override
    public void startRecordingAnimationEnd() {
        
        Log.v(TAG, "endStartCameraAnimation ") ;
        
        if (mCameraShutterButton != null) {
            mCameraShutterButton.setImageResource(R.drawable.btn_shutter_camera_recording_src);
            mCameraShutterButton.setBackgroundResource(R.drawable.btn_shutter_video);
        }
        
    }

    /**
     * Called back when the shutter button's stop-recording animation ends; restores the shutter
     * for the current entry type.
     */
    @Override
    public void stopRecordingAnimationEnd() {
        
        Log.v(TAG, "endStopCameraAnimation ") ;
        
        // Intent entries reuse resetShutterButton, which also clears any temporary click handler.
        if (mCameraEntryType == 3 || mCameraEntryType == 2) {
            
            resetShutterButton() ;
            
        }else {
            // Same look as the normal branch of resetShutterButton, but
            // mShutterButtOnClickListener is left as it is.
            Bitmap bitmap = null ;
            
            if(mCurrentCapModeBitmapListener!=null){
                bitmap = mCurrentCapModeBitmapListener.
                getCurrentCapModeBitmap() ;  
            }
            
            if( bitmap != null ) {
                
                mCameraShutterButton.setImageBitmap(bitmap);
                Log.v(TAG,"resetShutterButton() From MainMenusetImageBitmap") ;
                
                
            }else {
                
                mCameraShutterButton.setImageResource(R.drawable.btn_shutter_camera_src) ;
            }
            
            mCameraShutterButton.setBackgroundResource(R.drawable.btn_shutter_camera);
            mCameraShutterButton.setVisibility(View.VISIBLE) ;
            
            if (mRotate3dAnimateBg != null) {
                mRotate3dAnimateBg.setVisibility(View.VISIBLE) ;
            }
            
            if (mVideoShutterButton!=null) {
                mVideoShutterButton.setVisibility(View.VISIBLE) ;
            }
        
        }
        
    }

    /**
     * Passes the shutter button the capture-mode bitmap straight from the listener.
     */
    @Override
    public Bitmap getShutterCameraSrc() {
        
        return mCurrentCapModeBitmapListener.getCurrentCapModeBitmap() ;
    }

    /**
     * Starts a capture as if the shutter were clicked, but skips the delete, pop-up and timer
     * checks of onShutterButtonClick.
     */
    public void cameraCapture(){
        if(mCameraShutterButtonListener!=null){
            mCameraShutterButtonListener.onCameraShutterButtonClick();
        }
    }
    
    /**
     * Locks the thumbnail and, for the normal entry, plays the start animation on the video
     * button, then hands over to the shutter button 200 ms later.
     */
    public void startVideoRecording(){
        
        enableThumbView(false, true) ;

        // Only the normal entry has a video shutter; capture intents get just the thumbnail
        // change.
        if(mCameraEntryType == 1){
            
            if(mVideoStartAnimation!=null) {

                // Stopping first lets start replay the animation from its first frame if it was
                // used before.
                mVideoStartAnimation.stop() ;
                
                mVideoShutterButton.setImageDrawable(mVideoStartAnimation) ;
                // The background is cleared so only the animation frames are drawn.
                mVideoShutterButton.setBackgroundResource(0) ;
             
                mVideoStartAnimation.start() ;

                // After 200 ms the handler hides the rotating background and starts the shutter
                // button's recording animation.
                mHandler.sendEmptyMessageDelayed(MSG_START_RECORDING_ANIMATION , 200) ;

            }
                
        }

    }
    
    /**
     * Unlocks the thumbnail and plays the stop animation on the video button, then after 200 ms
     * asks the shutter button to end its recording animation.
     */
    public void stopVideoRecording(){
        
        enableThumbView(true, true) ;
        
        if(mCameraEntryType == 1) {
            
            if (mVideoStopAnimation!=null) {

                mVideoStopAnimation.stop() ;
                
                mVideoShutterButton.setImageDrawable(mVideoStopAnimation) ;
                mVideoShutterButton.setBackgroundResource(0) ;
              
                mVideoStopAnimation.start() ;

                // The message is removed in cameraOnPause so it cannot fire after pause.
                mHandler.sendEmptyMessageDelayed(MSG_STOP_RECORDING_ANIMATION , 200) ;

            }
            
        } 
    }
    
    
    /**
     * Runs the full click logic for the photo shutter, including the delete animation and pop-up
     * checks.
     */
    public void cameraShutterButtonClick() {
        
        onShutterButtonClick(mCameraShutterButton) ;
        
    }
    
    /**
     * Handles the thumbnail and capture-intent buttons: an open pop-up is closed first, nothing
     * happens while paused, and otherwise the click is routed by view id.
     */
    @Override
    public void onClick(View view) {
        
        Log.v(TAG, "onClick(), View.id: " + view.getId()) ;

        // while the pop up window is shown, a click only hides it
        if(PopUpWindowManager.getPopUpWindowState()) {
            
            PopUpWindowManager.hidePopUpWindow() ;
            
        } else if(mCameraActivityPaused){
            
            // camera has released , should return here
            Log.v(TAG, "onClick(), mCameraActivityPaused: " + mCameraActivityPaused
                    + ", so return!") ;
            // After pause the camera may be released, so clicks are ignored until resume.
            return ;
        } else {
                
            // Each case checks its listener for null, so a missing listener turns the click into a
            // no-op.
            switch (view.getId()){
            
                case R.id.thumbnail :
                    
                    if(mThumbNailClickListener!=null) {
                        mThumbNailClickListener.onThumbNailClick(mLastThumbnail) ;
                    }
                    
                    break ;
                    
                // Done and cancel pick the image or video callback by entry type; for the normal
                // entry neither is called.
                case R.id.btn_done :
                    
                    if(mCameraOtherAppButtonClickListener != null){
                        if(mCameraEntryType == 2) {
                            mCameraOtherAppButtonClickListener.onCameraDoneButtonClick() ;
                        } else if(mCameraEntryType == 3) {
                            mCameraOtherAppButtonClickListener.onVideoDoneButtonClick() ;
                        }
                    }
                    
                    break ;
                    
                // For the video intent the shutter gets its idle video look back before the
                // listener handles the retake.
                case R.id.btn_video_retake :
                    
                    // The listener below is called for every entry type, not only type 3.
                    if(mCameraEntryType == 3) {
                        
                        // camera shutter button background
                        mCameraShutterButton.setImageResource(R.drawable.btn_shutter_video_pressed);
                        mCameraShutterButton.setBackgroundResource(R.drawable.btn_viddo_shutter_camera);
                        
                    }
                    
                    if(mCameraOtherAppButtonClickListener!=null){
                        
                        mCameraOtherAppButtonClickListener.onVideoRetakeButtonClick() ;
                        
                    }

                    break ;
                    
                case R.id.btn_image_retake :
                    if(mCameraOtherAppButtonClickListener!=null){
                        
                        mCameraOtherAppButtonClickListener.onCameraRetakeButtonClick() ;
                        
                    }

                    break ;
                    
                // Entry type 2 calls the image cancel callback and type 3 the video one.
                case R.id.btn_cancel :
                    
                    if(mCameraOtherAppButtonClickListener != null){
                        if(mCameraEntryType == 2) {
                            mCameraOtherAppButtonClickListener.onCameraCancelButtClick() ;
                        } else if(mCameraEntryType == 3) {
                            mCameraOtherAppButtonClickListener.onVideoCancelButtClick() ;
                        }
                    }
                    
                    break ;
                    
                case R.id.btn_play :
                    
                    if(mCameraOtherAppButtonClickListener!=null){
                        
                        mCameraOtherAppButtonClickListener.onVideoPlayButtonClick() ;
                        
                    }

                    break ;
                    
                default:
    
                    break ;

            }
            
        }
    }
    
    /**
     * Makes the given thumbnail the current one, stores it in ThumbnailHolder for later
     * getLastThumbnail calls and redraws the view; a null thumbnail clears the view.
     */
    public void updateThumbnailView(Thumbnail thumbnail,boolean showAnimation) {
        
        Log.v(TAG, "updateThumbnailView(), thumbnail: "+thumbnail) ;
        
        mLastThumbnail = thumbnail ;
        // Keeping it lets getLastThumbnail find it again without a content resolver query.
        ThumbnailHolder.keep(thumbnail) ;
        updateThumbnailView(showAnimation) ;

    }

    /**
     * Reloads the thumbnail through the cache first and falls back to a background query.
     */
    public void updateLastThumbNailView() {
        getLastThumbnail() ;
    }
    
    /**
     * Builds the bitmap to show: a video thumbnail is scaled so its short side matches the play
     * mark's width and gets the mark drawn in its center; other thumbnails are shown unchanged.
     */
    private void updateThumbnailView(boolean showAnimation) {
        
        // Does nothing without a thumbnail view or while paused, so updates during pause are lost
        // until the next resume.
        if(mThumbImageView != null && !mCameraActivityPaused) {
            Bitmap bitmap = null ;
            if(mLastThumbnail != null) {
                
                bitmap = mLastThumbnail.getBitmap() ;
                
                Uri uri = mLastThumbnail.getUri() ;
                // Videos are recognised only by a URI starting with the external video path; other
                // URIs get no mark.
                if((bitmap!= null) && (uri!= null)&&uri.toString().
                        startsWith("content://media/external/video")) {
                    
                    // A Canvas needs a mutable bitmap, so an immutable one is copied first.
                    if (!bitmap.isMutable()) {
                        bitmap = bitmap.copy(Bitmap.Config.RGB_565, true) ;
                    }
                    
                    // draw video_mark
                    int width , height ;
                    // With a 60-pixel-wide mark, a 320x480 portrait bitmap gets width 60 and
                    // height 60*480/320 = 90; a 480x320 landscape one gets height 60 and width 90.
                    if (bitmap.getHeight() > bitmap.getWidth()) {
                        width = mThumbMarkVideo.getWidth() ;
                        height = width * bitmap.getHeight() / bitmap.getWidth() ;
                    } else {                        
                        height = mThumbMarkVideo.getWidth() ;
                        width = height * bitmap.getWidth() / bitmap.getHeight() ;
                        
                    }
                    
                    // Scaling returns a new bitmap, so the mark is drawn on the copy.
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true) ;
                        
                    if (bitmap != null && mThumbMarkVideo != null) {
                        
                        // The mark is centered; for a 60x60 mark on a 60x90 bitmap, dx = 0 and dy
                        // = 15.
                        int dx = (bitmap.getWidth() - mThumbMarkVideo.getWidth()) / 2;
                        int dy = (bitmap.getHeight() - mThumbMarkVideo.getHeight()) / 2 ;
                        Canvas c = new Canvas(bitmap) ;
                        
                        c.drawBitmap(mThumbMarkVideo , dx , dy , null) ;
                        c.save(Canvas.ALL_SAVE_FLAG);
                        c.restore();
                        
                    }
                }
                
            } else {
                
                // if mLastThumbnail = null , notify the image view to hide 
                Log.v(TAG, "updateThumbnailView(), mLastThumbnail is null") ;
                bitmap = null ;
            }

            // The last argument is true exactly when there is no bitmap, telling the view it has
            // nothing to show.
            mThumbImageView.setBitmap(bitmap, showAnimation,
                    bitmap == null ? true : false);
        }
    }
    
    /**
     * Loads the last thumbnail for the normal entry only; the thumbnail click listener decides
     * between loading and showing nothing.
     */
    public void initThumbnail() {
        
        Log.v(TAG, "initThumbnail()") ;

        // the thumbnail is only shown for the normal entry
        if(mCameraEntryType == 1) {
            
            // The play mark is decoded once and copied as mutable ARGB_8888; updateThumbnailView
            // reads its size for video thumbnails.
            if(mThumbMarkVideo == null) {                
                mThumbMarkVideo = BitmapFactory.decodeResource(mCameraActivity.getResources(),
                        R.drawable.thumb_mark_video).copy(Bitmap.Config.ARGB_8888 , true) ;
            }
            
            // Requires a thumbnail click listener to be set before resume for the normal entry.
            if(mThumbNailClickListener.needGetLastThumbNail()) {
                
                 getLastThumbnail() ;
                 
            } else {                
                // if needn't to getLastThumbnail ,need update thumb with null 
                updateThumbnailView(null,false) ;
            }
            
        }
        
    }
    
    /**
     * Tries the thumbnail kept in ThumbnailHolder and uses it only if its URI still resolves;
     * otherwise starts a background query.
     */
    private void getLastThumbnail() {
        
        Log.v(TAG, "getLastThumbnail()") ;

        mLastThumbnail = ThumbnailHolder.getLastThumbnail(mCameraActivity.getContentResolver()) ;
        
        Log.v(TAG, "getLastThumbnail(), mLastThumbnail: "+mLastThumbnail) ;

        // A kept thumbnail whose media was deleted fails this check and sends the load to the
        // content resolver.
        if (mLastThumbnail != null && Util.isUriValid(mLastThumbnail.getUri(),
                mCameraActivity.getContentResolver())) {
            
            updateThumbnailView(false) ;
            
        } else {
            
            getLastThumbnailUncached() ;
            
        }

    }
    
    /**
     * Cancels any running load before starting a new one, so only the newest result reaches the
     * view.
     */
    private void getLastThumbnailUncached() {

        Log.v(TAG, "getLastThumbnailUncached()") ;

        // Cancelling also stops its onPostExecute, so an older result cannot replace a newer one.
        if (mLoadThumbnailTask != null) {
            mLoadThumbnailTask.cancel(true);
            mLoadThumbnailTask = null;
        }

        mLoadThumbnailTask =
                new LoadThumbnailTask().execute();

    }
    
    /**
     * Queries the newest media thumbnail in the background and applies it on the main thread
     * unless cancelled or paused.
     */
    private class LoadThumbnailTask extends AsyncTask<Void, Void, Thumbnail> {

        /**
         * Starts null for each task, so every run does the query below.
         */
        private Thumbnail thumbnail= null;

        @Override
        protected Thumbnail doInBackground(Void... params) {
            
            Log.v(TAG ,"doInBackgroud()") ;
            
            ContentResolver resolver = mCameraActivity.getContentResolver();
            
            // A task cancelled before it started its work returns null at once.
            if (isCancelled()) {
                return null;
            }

            // load the last thumbnail from the content resolver
            if (thumbnail == null) {
                Thumbnail[] t = new Thumbnail[1];
                int code = Thumbnail.getLastThumbnailFromContentResolver(resolver, t,
                        mCameraUIListener.getSupportCshotFlag());
                Log.v(TAG, "doInbackground, t == null, code = " + code);
                // THUMBNAIL_FOUND returns the found thumbnail. THUMBNAIL_DELETED cancels the task,
                // so onPostExecute is not called and the view is left unchanged. Any other code
                // returns null, which clears the view.
                switch (code) {
                    case Thumbnail.THUMBNAIL_FOUND:
                        thumbnail = t[0];
                        break;
                    case Thumbnail.THUMBNAIL_DELETED:
                        cancel(true);
                        break;
                }
            }

            return thumbnail;
        }

        /**
         * Runs on the main thread; the result is dropped after cancel or pause.
         */
        @Override
        protected void onPostExecute(Thumbnail thumbnail) {

            Log.v(TAG,"LoadThumbnailTask.onPostExecute: thumbnail" + thumbnail);
            // Checks both because cancel may happen after doInBackground ended and pause does not
            // always cancel in time.
            if (isCancelled() || mCameraActivityPaused) {
                return;
            }

            // The mark may have been freed by cameraOnDestroy or not decoded yet, and
            // updateThumbnailView needs it for video thumbnails.
            if(mThumbMarkVideo == null) {
                mThumbMarkVideo = BitmapFactory.decodeResource(
                        mCameraActivity.getResources(),
                        R.drawable.thumb_mark_video).copy(Bitmap.Config.ARGB_8888, true);
            }
            
            updateThumbnailView(thumbnail, false);
        }
    }
    
    /**
     * Returns true only for the time-lapse key, after updating the cached state; any other key is
     * left to the caller.
     */
    public boolean onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
        
        boolean ismenuitem = false ;
        
        // for time lapse 
        if("pref_camera_time_lapse_key".equals(key)) {
            onTimeLapseStateChanged() ;
            ismenuitem = true ;
        }
        
        return ismenuitem ;
    }
    
    /**
     * Rereads the time-lapse preference and, when it is "on", sets the countdown length to
     * TIMER_VALUE_5.
     */
    private void onTimeLapseStateChanged() {
        
        Log.v(TAG, "onTimeLapseStateChanged()") ;
        
        mTimeLapseState = mCameraUIListener.getSharedPreferences().getString (
                "pref_camera_time_lapse_key" ,
                mCameraActivity.getString(R.string.pref_camera_time_lapse_default)) ;
        
        // The timer manager may be null after destroy, so it is checked before use.
        if(mTimeLapseState.equals("on") &&
                mTimerSnapShotManager != null) {
            mTimerSnapShotManager.setTime(TimerSnapShotManager.TIMER_VALUE_5) ;
        }
        
    }
    
    // returns true when the capture is handled by the timer (already counting or just started)
    public boolean beforeCameraShutterButtonClick() {
        
        // A true result means the click was taken by the timer and the caller should not capture
        // now.
        boolean returnBool = true ;
        
        if(mTimerSnapShotManager!=null){
            
            // A click during a running countdown is consumed so a second capture is not started.
            if(mTimerSnapShotManager.isRunning()) {
                
                return returnBool ;
                
            } else {
            
                // A countdown starts only when time lapse is on, no countdown is pending and the
                // camera supports timer shots.
                if(mTimeLapseState.equals("on")&&
                        mTimerSnapShotOuted&&mCameraUIListener.getSupportTimerShot()) {
                    
                    // Cleared before starting; it is set to true again on timeout, back press or
                    // pause.
                    mTimerSnapShotOuted = false ;            
                    
                    mTimerSnapShotManager.startTakePicDelay() ;
    
                    return returnBool ;
                }
            }

        }

        // False means no timer is involved and the caller may capture right away.
        return !returnBool ;
        
    }
    
    /**
     * True while no countdown is pending.
     */
    public boolean getTimerSnapShotOuted() {
        return mTimerSnapShotOuted ;
    }
    
    // interrupt the time snap shot while the timer is counting !
    public boolean onBackPressed() {
        
        // Returns true when a running countdown was stopped, so the caller can treat the back
        // press as handled.
        boolean isInterrupt = true ;
        
        // Resetting the timer and marking the countdown done lets the next shutter click start a
        // fresh countdown.
        if(mTimerSnapShotManager!= null && mTimerSnapShotManager.isRunning() == true) {
            
            mTimerSnapShotManager.reset() ;
            mTimerSnapShotOuted = true ;
            
        } else {
        
            isInterrupt = false ;
        }
        
        return isInterrupt ;
    }

	/**
	 * May be called from any thread; the background change is posted to the UI thread.
	 */
	public void updateSurfaceTexture(final Camera.Size size) {
		// runOnUiThread runs the change at once when already on the UI thread and posts it
		// otherwise.
		mCameraActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				changeUiAccordingToPreviewSize(size);
			}
		});

	}
	
	/**
	 * Receives thumbnail clicks and tells initThumbnail whether the last thumbnail should be
	 * loaded on resume.
	 */
	public interface ThumbNailClickListener{

	    public void onThumbNailClick(Thumbnail thumbnail) ;
	    // decide if need get last thumb nail when onResume   
	    public boolean needGetLastThumbNail() ;
	    
	}
	
	/**
	 * Receives the button clicks of the photo and video capture-intent screens, sent from onClick
	 * by entry type.
	 */
	public interface CameraOtherAppButtonClickListener{

	    public void onVideoPlayButtonClick() ;
	    
        public void onVideoCancelButtClick() ;
	    
	    public void onVideoRetakeButtonClick() ;
	    
	    public void onVideoDoneButtonClick() ;
	    
	    public void onCameraCancelButtClick() ;
	    
	    public void onCameraRetakeButtonClick() ;
	    
	    public void onCameraDoneButtonClick() ;

	}

	/**
	 * Gives the shutter image for the current capture mode and whether a delete animation is
	 * running.
	 */
	public interface CurrentCapModeBitmapListener{

	    public Bitmap getCurrentCapModeBitmap() ;
	    
	    public boolean getDeleteAnimateState() ;

	}

	/**
	 * Receives shutter events from both buttons and from timer timeouts.
	 */
	public interface CameraShutterButtonListener{

	    void onCameraShutterButtonClick() ;
	    
	    void onCameraShutterButtonFocus(boolean pressed) ;
	    
	    void onCameraShutterButtonLongClick() ;
	    
	    void onCameraShutterButtonLongClickReleased() ;
	    
	    void onVideoShutterButtonClick() ;

	}

    /**
     * Fades the control panel out while the settings pop-up opens and back in as it closes;
     * pop-ups with other keys leave the panel alone.
     */
    private class PopUpAnimationListenerImpl implements PopUpWindowAnimationListener {

        /**
         * Stops any running fade before starting the fade-out so the two animations do not
         * overlap.
         */
        @Override
        public void showPopUpWindowBegin(String key) {
            
            if("pref_camera_setting_key".equals(key) && mControlPanelLayout!= null) {
                
                mControlPanelLayout.clearAnimation() ;
                mControlPanelLayout.startAnimation(mControlOutAnimation) ;
                
            }
        }

        /**
         * After the fade-out, the panel would return to its own alpha, so alpha 0 is set to keep
         * it hidden.
         */
        @Override
        public void showPopUpWindowEnd(String key) {
            if("pref_camera_setting_key".equals(key) && mControlPanelLayout!= null) { 
                
                mControlPanelLayout.clearAnimation() ;
                // Keeps the panel hidden after the 300 ms fade-out ends, until hidePopUpWindowBegin
                // restores alpha 1 for the fade-in.
                mControlPanelLayout.setAlpha(0.0f) ;
            }
        }

        /**
         * Alpha goes back to 1 before the fade-in, since the animation alpha is applied on top of
         * the view alpha.
         */
        @Override
        public void hidePopUpWindowBegin(String key) {
            if("pref_camera_setting_key".equals(key) && mControlPanelLayout!= null) {
                
                mControlPanelLayout.clearAnimation() ;
                mControlPanelLayout.setAlpha(1.0f) ;
                mControlPanelLayout.startAnimation(mControlInAnimation) ;
            }
        }

        /**
         * Ends any fade and leaves the panel fully visible.
         */
        @Override
        public void hidePopUpWindowEnd(String key) {
            if("pref_camera_setting_key".equals(key) && mControlPanelLayout!= null) {
                
                mControlPanelLayout.clearAnimation() ;
                mControlPanelLayout.setAlpha(1.0f) ;
            }
        }

    }

    /**
     * Handles timer events: capture on timeout, a sound on each tick and a shutter reset on
     * request.
     */
    private class TimerOutListenerImpl implements TimerSnapShotManager.TimerOutListener{

        /**
         * Runs when the countdown ends and fires the capture.
         */
        @Override
        public void onTimeOut() {

            // The timer is reset before the capture so a shutter click during capture does not see
            // a running countdown.
            mTimerSnapShotManager.reset() ;
            
            mCameraShutterButtonListener.onCameraShutterButtonClick() ;
            
            mTimerSnapShotOuted = true ;
            
        }

        /**
         * Called on each countdown tick to play sound 4.
         */
        @Override
        public void onTimeChanged() {

            mCameraUIListener.playSound(4) ;
            
        }

        /**
         * The shutter is reset only while resumed; cameraOnResume resets it anyway.
         */
        @Override
        public void onResetButton() {
            if(!mCameraActivityPaused){
                resetShutterButton() ;
            }
        }
        
    }

    /**
     * Passes the mode menu manager to the panel when it exists; before cameraOnCreate it is held
     * until updateCameraControlInitial.
     */
    public void setModeMgr(CameraNewModeMenuManager modeMenuMgr) {
        if(mControlPanelLayout != null){
            mControlPanelLayout.setModeMgr(modeMenuMgr);
            mModeMenuMgr = null;
        }else {
            mModeMenuMgr = modeMenuMgr;
        }       
    }
    
    /**
     * Only changes which panel background changeUiAccordingToPreviewSize picks.
     */
    public void setCameraEntryTypeForVideo(boolean isVideoCaptureFromThirdApp){
        isVideoFromThirdApp = isVideoCaptureFromThirdApp;
    }

    /**
     * Picks the panel background from the preview aspect ratio, with a separate color for video
     * capture from another app.
     */
    private void changeUiAccordingToPreviewSize(Camera.Size size) {
        
        // Wider than 4:3 by more than 0.02: 1920x1080 gives 1.778 - 1.333 = 0.444, true; 640x480
        // gives 0, false.
        boolean largerThan4To3 = (double) size.width / size.height -(double) 4 / 3 >0.02 ;
        Log.v(TAG ,  "changeUiAccordingToPreviewSize,largerThan4To3:" + largerThan4To3);
        
        // For video capture from another app this color is used whatever the preview size.
        if(isVideoFromThirdApp){
            mControlPanelLayout.setBackgroundColor(Color.parseColor("#00191919"));
        }else {
            // Wide previews get a see-through color; 4:3 previews get solid black.
            if (largerThan4To3) {
                mControlPanelLayout.setBackground(null);
                mControlPanelLayout.setBackgroundColor(Color.parseColor("#7f191919"));
            } else {
                mControlPanelLayout.setBackground(null);
                mControlPanelLayout.setBackgroundColor(Color.BLACK);
            }
        }

    }

    /**
     * Returns the panel's top in its parent, or the full display height when the panel is not set
     * up yet.
     */
    public int getControlUITop() {
        int controlUITopPosition;
        if (mControlPanelLayout != null) {
            controlUITopPosition = mControlPanelLayout.getTop();
        } else {
            // Display.getHeight is used as the fallback so callers always get a number.
            controlUITopPosition = mCameraActivity.getWindowManager().getDefaultDisplay().getHeight();
        }
        return controlUITopPosition;
    }
}
