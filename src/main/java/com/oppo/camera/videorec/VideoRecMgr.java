/*
 * Runs video recording for the camera screen: builds a MediaRecorder from a CamcorderProfile
 * picked by record-mode preference and chip platform, starts and stops it, and registers the
 * finished file with MediaStore. readVideoPreferences must run before a recording starts, because
 * it alone sets mProfile, which initializeRecorder and generateVideoFilename assert is non-null.
 * startVideoRecording unlocks the camera for the recorder, starts it, and arms a handler that
 * refreshes the on-screen timer on each second boundary and checks storage every 5000 ms. UI taps,
 * recorder callbacks, activity pause and a failed storage check all end in onStopVideoRecording,
 * which stops and releases the recorder, relocks the camera and adds the video to MediaStore. Time
 * spent paused is summed by the pause/resume listener and subtracted from the elapsed time the
 * timer shows.
 */
package com.oppo.camera.videorec;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.oppo.camera.ActivityBase;
import com.oppo.camera.CameraHolder;
import com.oppo.camera.CameraProcessManager;
import com.oppo.camera.CameraSettings;
import com.oppo.camera.ComboPreferences;
import com.oppo.camera.OnScreenHint;
import com.oppo.camera.ParameterManager;
import com.oppo.camera.R;
import com.oppo.camera.RotationUtils;
import com.oppo.camera.Storage;
import com.oppo.camera.Util;
import com.oppo.camera.device.CameraManager;
import com.oppo.camera.device.MtkCamcorderProfile;
import com.oppo.camera.statistics.CameraStatisticsUtil;
import com.oppo.camera.ui.CameraConfig;
import com.oppo.camera.ui.CameraUIManager;
import com.oppo.camera.ui.control.Thumbnail;
import com.oppo.camera.ui.menu.CameraSharedPreferenceListener;
import com.oppo.camera.ui.preview.CameraPreviewFrameLayoutManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import junit.framework.Assert;

/**
 * Acts as its own recorder error and info listener; both are attached after prepare() in
 * initializeRecorder and detached in stopVideoRecording before stop().
 */
public class VideoRecMgr implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {
    private static final String TAG = "VideoRecMgr";
    
    private Activity mActivity = null;
    
    /**
     * Built in the constructor, so it binds to the looper of the thread that creates this object;
     * every message code below is handled by VideoHandler.
     */
    private Handler mHandler = null;
    
    /**
     * Codes for VideoHandler: timer refresh, storage check, and the two delayed button re-enables
     * posted 2000 ms after a recording starts.
     */
    private static final int MSG_CODE_UPDATE_RECORD_TIME = 0;
    private static final int MSG_CODE_CHECK_SD_SPACE = 1;
    private static final int MSG_CODE_ENABLE_VIDEO_BUTTON = 2;
    private static final int MSG_CODE_ENABLE_SHUTTER_BUTTON = 3;
    
    /**
     * Interval in milliseconds between storage checks while recording; CheckStorageTask posts the
     * next check with the same delay.
     */
    private static final int CHECK_SD_SPACE_DELAY = 5000;
    
    private MediaRecorder mMediaRecorder = null;
    /**
     * True only from a successful MediaRecorder.start() in startVideoRecording until
     * stopVideoRecording; the timer, the storage re-check and the info callbacks test it.
     */
    private boolean mMediaRecorderRecording = false;
    /**
     * Set when a start is attempted and cleared on each failed start and on stop, so
     * getIsStartVideoRecording also reports a start still being set up.
     */
    private boolean mMediaRecorderStartRecording = false;
    /**
     * Duration cap passed to setMaxDuration on non-Qualcomm platforms; 0 comes from
     * readVideoPreferences when the intent gives no duration limit.
     */
    private int mMaxVideoDurationInMs;
    /**
     * Output file opened from a caller's EXTRA_OUTPUT URI; when set, the recorder writes to it and
     * addVideoToMediaStore skips its insert.
     */
    private ParcelFileDescriptor mVideoFileDescriptor = null;
    private CamcorderProfile mProfile = null;
    /**
     * MediaStore row of the last recording, or the caller's output URI; used by playback, the
     * result intent and deleteCurrentVideo.
     */
    private Uri mCurrentVideoUri = null;
    /**
     * Path of the last stopped recording, taken from mVideoFilename only after stop() succeeds and
     * moved along if the file is renamed.
     */
    private String mCurrentVideoFilename = null;
    private long mRecordingStartTime = 0;
    /**
     * True between pause() and resume(); blocks the shutter and lets onStopVideoRecording skip its
     * one-second minimum.
     */
    private boolean mPaused = false;
    private CameraPreviewFrameLayoutManager.VideoRecordingPauseAndResumeListener mVideoRecordingPauseAndResumeListener = null;
    /**
     * Column values built by generateVideoFilename and consumed once by addVideoToMediaStore,
     * which clears and nulls them.
     */
    private ContentValues mCurrentVideoValues = null;
    // video file name and save path
	private String mVideoSavePath = null;
	/**
	 * Full output path for the recording in progress; nulled when the recorder is released or an
	 * empty file is removed.
	 */
	private String mVideoFilename = null;
	/**
	 * Bare file name with extension, without the directory, kept from generateVideoFilename.
	 */
	private String delete_file_name = null;
    private ComboPreferences mPreferences = null;
    private CameraUIManager mCameraUIManager = null;
    private CameraProcessManager mCameraProcessManager = null;
    private ParameterManager mParameterManager = null;
    private CameraSharedPreferenceListener mCameraSharedPreferenceListener = null;
    /**
     * Set false when MediaRecorder.start() throws and true after it succeeds; while false, stop
     * reports failure.
     */
    private boolean save_video_file = true;
    
    /**
     * Remembers which timer mode the color was last chosen for, so a change of mode switches the
     * color.
     */
    private boolean mRecordingTimeCountsDown = false;
    /**
     * Flipped on every timer refresh so the recording indicator blinks once per second.
     */
    private boolean mIsShowRecordingIndicator = true;
    
    /**
     * When true, a successful stop does not add the video to MediaStore.
     */
    private boolean mForDelVideoToMediaStore = false;
    
    /**
     * When true, each saved video is also inserted into the gallery provider's locked-pictures
     * table.
     */
    private boolean mbDisplayOnLock = false;
    
    /**
     * Elapsed recording time in ms minus pauses, refreshed by updateRecordingTime; the one-second
     * stop and pause limits read it.
     */
    private long mRecordingTotalTime = 0;
    /**
     * Sum of all paused intervals in the current recording; reset to 0 in stopVideoRecording.
     */
    private long mTotalPausingTime = 0;
    /**
     * Uptime at which the current pause began.
     */
    private long mLastPausingTime = 0;
    
    /**
     * True when audio focus was refused and a pause broadcast was sent, so resumeAudioPlayback
     * sends the matching resume broadcast.
     */
    private boolean mIsBroadcastPauseMusic = false;
    private VideoRecInterface mVideoRecInterface = null;
    /**
     * Set from outside; when true, recDisabledReturn refuses to start and shows a low-battery
     * hint.
     */
    private boolean mIsLowBatteryDisabled = false;
    
    /**
     * Current record mode string read from preferences; it picks the profile quality, frame rate,
     * audio and brightness handling.
     */
    private String mRecorderMode = "rec_1080p";
    
    private boolean mRecordAudio = true;
    
    private Object mOppoTelephonyManage = null;
    
    /**
     * Storage check now running, kept so onStopVideoRecording can cancel it.
     */
    private AsyncTask mCheckStorageTask = null;
    
    public static final String KEY_VIDEO_QUALITY = "pref_video_quality_key";
    
    /**
     * The pause/resume listener is handed to the UI at once; the preference listener is only
     * created here and is registered in resume() and unregistered in pause().
     */
    public VideoRecMgr(Activity activity, VideoRecInterface videoRecInterface, ComboPreferences preferences, CameraUIManager cameraUIManager) {
        mActivity = activity;
        mHandler = new VideoHandler();
        mVideoRecInterface = videoRecInterface;
        mPreferences = preferences;
        mCameraUIManager = cameraUIManager;
        mVideoRecordingPauseAndResumeListener = new VideoRecordingPauseAndResumeListenerImpl();
        mCameraUIManager.setVideoRecordingPauseAndResumeListener(mVideoRecordingPauseAndResumeListener);
        mCameraSharedPreferenceListener = new CameraSharedPreferenceListenerImpl();
    }
    
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Log.v(TAG, "onError");
        Log.v(TAG, "MediaRecorder error. what=" + what
                    + ". extra=" + extra);

        // Only MEDIA_RECORDER_ERROR_UNKNOWN stops recording; other codes are only logged.
        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
            onStopVideoRecording();
        }
    }
    
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Log.v(TAG, "onInfo");
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            if (mMediaRecorderRecording) {
                onStopVideoRecording();
            }
        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            if (mMediaRecorderRecording) {
                onStopVideoRecording();
            }
            // Shown even when no recording is running at the time of the callback.
            OnScreenHint.makeText(mActivity, mActivity.getResources().getString(R.string.video_reach_size_limit)).show(3000);
        }
    }
    
    public void setParameterManger(ParameterManager paramManager) {
        mParameterManager = paramManager;
    }
    
    public void setCameraProcessManager(CameraProcessManager cameraProcessManager) {
        mCameraProcessManager = cameraProcessManager;
    }
    
    public void setLowBatteryState(boolean lowbattery) {
        mIsLowBatteryDisabled = lowbattery;
    }

    /**
     * Removes both the file and its MediaStore row, then refreshes the storage hint; the row is
     * deleted only when a file name was also known.
     */
    public void deleteCurrentVideo() {
        Log.v(TAG, "deleteCurrentVideo");
        if (mCurrentVideoFilename != null) {
            deleteVideoFile(mCurrentVideoFilename);
            mCurrentVideoFilename = null;
            if (mCurrentVideoUri != null) {
                mActivity.getContentResolver().delete(mCurrentVideoUri, null, null);
                mCurrentVideoUri = null;
            }
        }
        mCameraUIManager.updateStorageHint();
    }

    private void deleteVideoFile(String fileName) {
        Log.v(TAG, "deleteVideoFile(), fileName: " + fileName);
        // A null name is a no-op; a failed delete is logged and ignored.
        if (fileName == null) {
            return;
        }
        File f = new File(fileName);
        if (!f.delete()) {
            Log.v(TAG, "Could not delete " + fileName);
        }
    }


    /**
     * Closes the caller-supplied descriptor once and nulls it, so calling again does nothing; a
     * close error is logged only.
     */
    private void closeVideoFileDescriptor() {
        if (mVideoFileDescriptor != null) {
            try {
                mVideoFileDescriptor.close();
            } catch (IOException e) {
                Log.e(TAG, "Fail to close fd", e);
            }
            mVideoFileDescriptor = null;
        }
    }

    /**
     * Removes a zero-length output file while mVideoFilename still names it, then resets and
     * releases the recorder; nulling the fields makes a second call a no-op.
     */
    private void releaseMediaRecorder() {
        Log.v(TAG, "Releasing media recorder.");
        if (mMediaRecorder != null) {
            cleanupEmptyFile();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            mVideoFilename = null;
        }
    }


    /**
     * Toggles recording: a tap while recording stops it, otherwise it starts one.
     */
    public void onVideoShutterButtonClick() {
        Log.v(TAG, "onVideoShutterButtonClick(),recording:" + mMediaRecorderRecording);
        
        Log.v(TAG, "CameraTest Click Video Button");

        // Ignores taps while the activity is paused, before the preview runs, or while the storage
        // status is nonzero.
        if (mPaused || !mCameraProcessManager.isPreviewStarted() || Storage.mStorageStatus != 0) {
            return;
        }

        if (recDisabledReturn()) {
            return;
        }

        if (mMediaRecorderRecording) {
            onStopVideoRecording();
        }else{
        	// Stops the rotating camera before recording when auto-rotation is on.
        	if(ActivityBase.mRotateCameraAuto){
        		RotationUtils.stopRotate();
        	}
            startVideoRecording();
        }
    }

    /**
     * Returns true when the recording could not be kept, either stop() threw, saving was disabled
     * after a failed start, or adding to MediaStore failed; the caller passes this to the UI.
     */
    private boolean stopVideoRecording() {
        Log.v(TAG, "stopVideoRecording(), mMediaRecorderRecording: " + mMediaRecorderRecording + " mVideoFilename: " + mVideoFilename);

        CameraStatisticsUtil.statistics(mActivity, "stop_video_recording," +
					       "_totalTime:" + mRecordingTotalTime, null);
        boolean fail = false;
        // Clears pause bookkeeping so the next recording starts with no paused time.
        mTotalPausingTime = 0;
        mLastPausingTime = 0;
        
        // After a failed start, removes any leftover file and forces a failure result, even when
        // no recording was running.
        if (!save_video_file) {
            if (delete_file_name != null) {
                deleteVideoFile(delete_file_name);
            }
            fail = true;
        }
        if (mMediaRecorderRecording){
            boolean shouldAddToMediaStoreNow = false;

            try {
    		// Detaching the listeners first keeps an error or info callback raised during stop()
    		// from re-entering onStopVideoRecording.
    		mMediaRecorder.setOnErrorListener(null);
    		mMediaRecorder.setOnInfoListener(null);  
                
                // stop() throws when nothing valid was recorded; the catch then deletes the
                // partial file and marks failure.
                mMediaRecorder.stop();
                shouldAddToMediaStoreNow = true;

                // The file becomes the current video only after stop() succeeds.
                mCurrentVideoFilename = mVideoFilename;
                Log.v(TAG, "stopVideoRecording: Setting current video filename: " + mCurrentVideoFilename);
            } catch (RuntimeException e) {
                Log.v(TAG, "stop fail", e);

                if (mVideoFilename != null) {
                    deleteVideoFile(mVideoFilename);
                }
                fail = true;
            }
            
            // Updates the UI, cancels the pending button re-enables so they cannot fire after the
            // stop, and gives back audio focus or resumes music.
            mCameraUIManager.stopVideoRecording();
            
            mHandler.removeMessages(MSG_CODE_ENABLE_SHUTTER_BUTTON);
            mHandler.removeMessages(MSG_CODE_ENABLE_VIDEO_BUTTON);
            
            resumeAudioPlayback();
            
            // Cleared before the MediaStore step so no timer tick or storage re-check sees an
            // active recording.
            mMediaRecorderRecording = false;

            mCameraProcessManager.playShutterSound(1);
            // Videos written to a caller's descriptor are skipped inside addVideoToMediaStore;
            // mForDelVideoToMediaStore skips the whole step.
            if (shouldAddToMediaStoreNow && !mForDelVideoToMediaStore) {
                if (addVideoToMediaStore()) {
                    fail = true;
                }
            }
        }

        releaseMediaRecorder(); // always release media recorder

        CameraManager.CameraProxy cameradevice = mCameraProcessManager.getCameraDevice();
        Assert.assertTrue(cameradevice != null);
        // initializeRecorder unlocked the camera for MediaRecorder; locking it again returns it to
        // the app for preview and capture.
        cameradevice.lock();
        
        // On MediaTek, video HDR set by readVideoPreferences is turned off once recording ends.
        if (ActivityBase.mPlatformMtk) {
            mCameraProcessManager.setVideoHdr(false);
        }
        
        // Stops the storage check loop and the timer so neither runs after recording ends.
        mHandler.removeMessages(MSG_CODE_CHECK_SD_SPACE);
        
        mHandler.removeMessages(MSG_CODE_UPDATE_RECORD_TIME);
        
        return fail;
    }

    /**
     * force to stop the current video recording process
     */
    public void forceStopVideoRecording() {
    	// Unlike onStopVideoRecording, skips the one-second minimum, UI notification and
    	// brightness restore.
    	mMediaRecorderStartRecording = false;
        stopVideoRecording();
    }
    
    /**
     * Entry point for every stop path: UI, back press, recorder callbacks, pause() and the storage
     * check.
     */
    public void onStopVideoRecording() {
        Log.v(TAG, "onStopVideoRecording");
        mMediaRecorderStartRecording = false;
        
        // Recordings under 1000 ms are not stopped, so a quick second tap is ignored, unless the
        // activity is pausing or the camera was launched by another app; in those cases the stop
        // always goes through.
        if (mRecordingTotalTime < 1000 && !mPaused && !mVideoRecInterface.isFromOtherAppEx()) {
            Log.v(TAG, "onStopVideoRecording(), Record Time less than 1 second.");
            return;
        }

        // Disables the camera views while the recorder stops and the file is saved.
        mCameraUIManager.enableAllCameraView(false, false);
        
        boolean recordFail = stopVideoRecording();
        
        // cancel(true) keeps a storage check already running from stopping the recording a second
        // time.
        if (mCheckStorageTask != null) {
            mCheckStorageTask.cancel(true);
            mCheckStorageTask = null;
        }
        
        // A failed start forces a failure result even when stopVideoRecording found nothing to
        // stop.
        if (!save_video_file) {
            recordFail = true;
        }
        
        // Notify to update UI
        mVideoRecInterface.stopVideoRecordingProcess(recordFail);
        
        // Restores the brightness that was lowered for 1080p and 720p recording in
        // startVideoRecording.
        if (isTurnDownScreenBrightnessInTakeVideo() && mCameraProcessManager != null) {
            restoreScreenBrightnessfor1080p(mActivity, mCameraProcessManager.getScreenBrightnessBefore1080P());
        }
        
        if (mHandler.hasMessages(MSG_CODE_UPDATE_RECORD_TIME)) {
            mHandler.removeMessages(MSG_CODE_UPDATE_RECORD_TIME);
        }
    }
    
    public void setForDelVideoToMediaStore(boolean value) {
        mForDelVideoToMediaStore = value;
    }
    
    /**
     * Order matters: the interface pre-check, recorder setup, audio focus, brightness, then
     * MediaRecorder.start(); only after start succeeds are the recording flag, start time, storage
     * check and timer set.
     */
    public void startVideoRecording() {
        Log.v(TAG, "startVideoRecording");
        mMediaRecorderStartRecording = true; 
       
        // Both broadcasts go out before the pre-check result is tested, so they are sent even when
        // the start is then refused.
        boolean ret = mVideoRecInterface.beforeStartVideoRecordingPro();

        sendBoradCastToStopRecordSound();

        sendBoradCastToStopVideo();

        if (!ret) {
        	mMediaRecorderStartRecording = false; 
            Log.e(TAG, "startVideoRecording failed,so return");
            return;
        }
        Log.v(TAG, "CameraTest Camera Switch to Video Start");
        // Re-enables the shutter and video buttons 2000 ms later; stopVideoRecording removes these
        // messages if the recording ends first.
        mHandler.sendEmptyMessageDelayed(MSG_CODE_ENABLE_SHUTTER_BUTTON, 2000);
        mHandler.sendEmptyMessageDelayed(MSG_CODE_ENABLE_VIDEO_BUTTON, 2000);
        
        // Cleared so a caller's output URI set by initializeRecorder, or the row added after this
        // recording, replaces the old one.
        mCurrentVideoUri = null;

        // Leaves mMediaRecorder null when the caller's size limit is too small; a prepare failure
        // throws out of this method instead, since this call is not inside the try below.
        initializeRecorder();
        if (mMediaRecorder == null) {
        	mMediaRecorderStartRecording = false; 
            Log.e(TAG, "mMediaRecorder is null");
            return;
        }

        // Audio focus is taken before start() so background music stops before the camcorder
        // microphone records.
        pauseAudioPlayback();
        mCameraProcessManager.playShutterSound(1);
        CameraManager.CameraProxy cameradevice = mCameraProcessManager.getCameraDevice();
        Assert.assertTrue(cameradevice != null);

        // Brightness is lowered only when the config asks and, inside the setter, only in 1080p
        // and 720p modes.
        if (isTurnDownScreenBrightnessInTakeVideo()) {
            setScreenBrightnessfor1080p(mActivity);
        }

        try {
            mMediaRecorder.start(); // Recording is now started
        } catch (RuntimeException e) {
            Log.v(TAG, "Could not start media recorder. ", e);
            if (isTurnDownScreenBrightnessInTakeVideo() && mCameraProcessManager != null) {
                restoreScreenBrightnessfor1080p(mActivity, mCameraProcessManager.getScreenBrightnessBefore1080P());
            }
            deleteVideoFile(mVideoFilename);
            releaseMediaRecorder();
            cameradevice.lock();
            // Makes stopVideoRecording and onStopVideoRecording report failure for this attempt.
            save_video_file = false;
            onStopVideoRecording();
            mCameraUIManager.createDialog(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mVideoRecInterface.onBackPressed();
                        }
                    });
            return;
        }
        mCameraUIManager.startVideoRecording();

        // Saving is re-enabled only once a start has succeeded.
        save_video_file = true;
        mMediaRecorderRecording = true;
        // Uptime is the base for the timer; paused intervals are later subtracted from it.
        mRecordingStartTime = SystemClock.uptimeMillis();

        // First storage check after 5000 ms; CheckStorageTask keeps re-posting it while recording
        // continues.
        mHandler.sendEmptyMessageDelayed(MSG_CODE_CHECK_SD_SPACE, CHECK_SD_SPACE_DELAY);
        // Draws 00:00:00 at once and schedules the next tick.
        updateRecordingTime();
        mVideoRecInterface.afterstartVideoRecordingPro();
        Log.v(TAG, "CameraTest Camera Switch to Video End");
        Log.v(TAG, "startVideoRecording E");
    
    }
    
    /**
     * Takes a still photo during recording when the parameters report support and the interface
     * allows it; the JPEG bytes go to pictureVideoCallbackProcess.
     */
    public void takeVideoSnapshot() {
        Log.v(TAG, "takeVideoSnapshot:" + mParameterManager.isVideoSnapshotSupported());
        if (!mParameterManager.isVideoSnapshotSupported()) {
            Log.e(TAG, "takevideoSnapshot is not supported snapshot");
            return;
        }
        boolean ret = mVideoRecInterface.beforeVideoTakePicture();
        if (!ret) {
            Log.e(TAG, "takevideoSnapshot is in progress,so return");
            return;
        }
        int cameraid = mCameraProcessManager.getCameraId();
        // Set rotation and gps data.
        int orientation = mVideoRecInterface.getCameraOrientation();
        // JPEG rotation from the camera id and the current device orientation, set before the
        // parameters are pushed to the framework.
        int jpegRotation = Util.getJpegRotation(cameraid, orientation);
        mParameterManager.setRotation(jpegRotation);
        Location loc = mVideoRecInterface.getCurrentLocation();
        // Writes the GPS fields of the current location into the parameters; a null location is
        // passed on as is.
        Util.setGpsParameters(mParameterManager.getParameters(), loc);
        String pictureFormat = mParameterManager.get("picture-format");

        if (pictureFormat != null && "jpeg".equalsIgnoreCase(pictureFormat)) {
            loc = mVideoRecInterface.getCurrentLocation();
        }

        // Applies rotation and GPS to the camera before capture() reads them.
        mParameterManager.updateParametersToFrameWork();

        // Only the JPEG callback is supplied; shutter, raw and postview callbacks are null.
        mCameraProcessManager.capture(null, null, null, new JpegPictureCallback(loc));

        mVideoRecInterface.afterVideoTakePicture();
    }
    
    /**
     * Mirrors pauseAudioPlayback: abandons focus when it was granted, otherwise broadcasts the
     * music resume command.
     */
    private void resumeAudioPlayback() {
        AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        int result = 0;
        if (mIsBroadcastPauseMusic == false) {
            result = am.abandonAudioFocus(null);
            Log.v(TAG, "Not send broadcast to restore the background music" + result);
        } else {
            Log.v(TAG, "send broadcast to restore the background music" + result);
            Intent intent = new Intent(
                    "com.oppo.music.musicservicecommand.resume");
            intent.putExtra("command", "VideoReqMusicRestore");
            mActivity.sendBroadcast(intent);
        }   
    }
    
    private void pauseAudioPlayback() {
        Log.v(TAG, "pauseAudioPlayback");
        AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        // Transient focus on the music stream; a granted request pauses other players through the
        // focus system, a refused one falls back to the pause broadcast.
        int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.v(TAG, "Not send broadcast to pause the background music" + result);
            mIsBroadcastPauseMusic = false;
        }
        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            Log.v(TAG, "send broadcast to pause the background music" + result);
            mIsBroadcastPauseMusic = true;
            Intent intent = new Intent(
                    "com.oppo.music.musicservicecommand.pause");
            intent.putExtra("command", "VideoReqMusicPause");
            mActivity.sendBroadcast(intent);
        }
    }
    
    /**
     * Whether disabled start recording or not
     */
    public boolean recDisabledReturn() {
        // Returns true and shows a two-second hint when recording must not start; call recording
        // is checked first, then low battery.
        Log.w(TAG, "recDisabledReturn");
        if (getAudioRecordingState()) {
            OnScreenHint.makeText(mActivity, mActivity.getResources().getString(R.string.telephone_recording_sound)).show(2000);
            return true;
        }
        if (mIsLowBatteryDisabled) {
            OnScreenHint.makeText(mActivity, mActivity.getResources().getString(R.string.battery_level_low_rec_disabled)).show(2000);
            return true;
        }
        return false;
    }
    
    /**
     * Returns true when the MediaStore insert or update threw; all work is skipped when the video
     * went to a caller's descriptor, and in every case the column values are cleared so they are
     * used only once.
     */
    private boolean addVideoToMediaStore() {
        Log.v(TAG, "addVideoToMediaStore");
        boolean fail = false;
        if (mVideoFileDescriptor == null) {
            // Size is read from the finished file; the date taken is replaced by the stop time.
            mCurrentVideoValues.put(MediaStore.Video.Media.SIZE, new File(mCurrentVideoFilename).length());
            Long dateTaken = System.currentTimeMillis();
            mCurrentVideoValues.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
            // Query the video duration from retriever.
            MediaMetadataRetriever retriever = null;
            long duration = 0L;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(mCurrentVideoFilename);
                // Duration comes from the file metadata; if reading it throws, the timer's elapsed
                // time is used instead, and a duration of 0 or less is left out of the row.
                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                Log.v(TAG, "get video duration fail.");
                duration = mRecordingTotalTime;
            } finally {
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception ex) {
                        Log.v(TAG, "release retriever fail.");
                    }
                }
            }
            Log.v(TAG, "Video duration: " + duration);

            if (duration > 0) {
                mCurrentVideoValues.put(MediaStore.Video.Media.DURATION, duration);
            } else {
                Log.v(TAG, "Video duration <= 0 : " + duration);
            }
            // Android 10 and later name the files of primary storage themselves: the row takes
            // the folder, and the recording moves to the file that the row names.
            String root = Environment.getExternalStorageDirectory().toString() + "/";
            // Scoped storage applies only on Android 10 and later and only to files under primary
            // external storage; files on other volumes keep their DATA path.
            boolean scoped = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mCurrentVideoFilename.startsWith(root);
            if (scoped) {
                // The row takes RELATIVE_PATH instead of DATA: for a save path of root + "A/B/" it
                // is "A/B/".
                mCurrentVideoValues.remove(MediaStore.Video.Media.DATA);
                mCurrentVideoValues.put(MediaStore.MediaColumns.RELATIVE_PATH, mVideoSavePath.substring(root.length()));
            }
            try {
                Cursor cursor = null;
                // Looks up an existing row with the same display name so a repeat save updates it
                // instead of adding a duplicate.
                String displayname = (String) mCurrentVideoValues.get(MediaStore.Video.Media.DISPLAY_NAME);
                if (displayname != null) {
                    cursor = mActivity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                            "_display_name=  ?", new String[] {
                                displayname
                            }, null);
                }
                // A null cursor or an empty result inserts a new row; a match updates that row
                // with the new values.
                if (cursor == null) {
                    mCurrentVideoUri = mActivity.getContentResolver().insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mCurrentVideoValues);
                    Log.d(TAG, "addVideoToMediaStore no popwindows mCurrentVideoUri=" + mCurrentVideoUri);
                } else {
                    if (cursor.moveToFirst()) {
                        int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        cursor.close();
                        mCurrentVideoUri =  ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
                        Log.d(TAG, "addVideoToMediaStore popwindows mCurrentVideoUri=" + mCurrentVideoUri);
                        mActivity.getContentResolver().update(mCurrentVideoUri, mCurrentVideoValues, null, null);
                    } else {
                        mCurrentVideoUri = mActivity.getContentResolver().insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mCurrentVideoValues);
                        Log.d(TAG, "addVideoToMediaStore no popwindows else mCurrentVideoUri=" + mCurrentVideoUri);
                        cursor.close();
                    }
                }
                // With scoped storage the provider picks the file path for the new row, so the
                // recording is renamed to that path.
                if (scoped && mCurrentVideoUri != null) {
                    moveToMediaStorePath();
                }
                // Failures in the locked-album insert are logged and do not fail the save.
                if (mbDisplayOnLock && mCurrentVideoUri != null) {
                    ContentValues value = new ContentValues();
                    value.put("media_id", Long.valueOf(ContentUris.parseId(mCurrentVideoUri)));
                    Uri tempuri = Uri.parse("content://com.oppo.gallery3d.albumsprovider/locked_pictures");
                    ContentResolver resolver = mActivity.getContentResolver();
                    try {
                        resolver.insert(tempuri, value);
                    } catch (Exception e) {
                        Log.v(TAG, "updateLockCameraAlbum,err.", e);
                    }
                }
                // Announces the new video to other apps with the row URI.
                mActivity.sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", mCurrentVideoUri));
                Log.v(TAG, "Video mCurrentVideoUri: " + mCurrentVideoUri);
            } catch (Exception e) {
                // We failed to insert into the database.
                Log.v(TAG, "failed to add video to media store", e);
                // On any provider error both the URI and file name are dropped, so thumbnail and
                // playback see no video.
                mCurrentVideoUri = null;
                mCurrentVideoFilename = null;
                fail = true;
            } finally {
                Log.v(TAG, "Current video URI: " + mCurrentVideoUri);
            }
        }
        if (mCurrentVideoValues != null) {
            mCurrentVideoValues.clear();
            mCurrentVideoValues = null;
        }
        return fail;
    }
    
    /**
     * Asks the provider for the path of mCurrentVideoUri and renames the file to it;
     * mCurrentVideoFilename changes only if the rename succeeds.
     */
    private void moveToMediaStorePath() {
        String path = Storage.queryPath(mActivity.getContentResolver(), mCurrentVideoUri);
        if (path != null && new File(mCurrentVideoFilename).renameTo(new File(path))) {
            mCurrentVideoFilename = path;
        }
    }

    /**
     * Stops only recordings longer than 1000 ms and only when not launched by another app.
     */
    public void onBackPressed() {
        if (mRecordingTotalTime > 1000 && !mVideoRecInterface.isFromOtherAppEx()) {
            onStopVideoRecording();
        }
    }

    /**
     * Formats the timestamp with the pattern from the video_file_name_format resource, so that
     * pattern alone decides the title.
     */
    private String createName(long dateTaken) {
        Date date = new Date(dateTaken);
        SimpleDateFormat dateFormat = new SimpleDateFormat(mActivity.getResources().getString(R.string.video_file_name_format));
        return dateFormat.format(date);
    }


    /**
     * MPEG_4 maps to ".mp4"; every other output format maps to ".3gp".
     */
    private String convertOutputFormatToFileExt(int outputFileFormat) {
        if (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4) {
            return ".mp4";
        }
        return ".3gp";
    }

    /**
     * Same split as the extension: MPEG_4 gives "video/mp4", anything else "video/3gpp".
     */
    public String convertOutputFormatToMimeType(int outputFileFormat) {
        if (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4) {
            return "video/mp4";
        }
        return "video/3gpp";
    }
    
    
    /**
     * Sets mVideoFilename to save directory + timestamp name + extension and builds the MediaStore
     * values for it; if the directory cannot be created, mVideoFilename stays null and no values
     * are built.
     */
    private void generateVideoFilename(int outputFileFormat) {
        long dateTaken = System.currentTimeMillis();
        String title = createName(dateTaken);
        Log.v(TAG, "generateVideoFilename: title=" + title);
        String filename = title + convertOutputFormatToFileExt(outputFileFormat);
        Log.v(TAG, "generateVideoFilename: filename=" + filename);
        
        delete_file_name = filename;
        
        String mime = convertOutputFormatToMimeType(outputFileFormat);
        Log.v(TAG, "generateVideoFilename: mime=" + mime);
        
        // The save directory is recomputed on every recording, so a storage-place change takes
        // effect on the next one.
        mVideoSavePath = getVideoSavePath();
        
        String path = mVideoSavePath + filename;
        
        File cameraDir = new File(mVideoSavePath);
        if (!cameraDir.exists()) {
            if (!cameraDir.mkdirs()) {
                mVideoFilename = null;
                Log.v(TAG, "generateVideoFilename(), Exception:mk video dir fail....");
                return;
            }
        }        
        mVideoFilename = path;
        
        // Set file path which will be added to mediaprovider later.
        mCurrentVideoValues = new ContentValues(7);
        // Title, display name, MIME type and absolute path; addVideoToMediaStore later adds size
        // and duration and may swap the path for a relative one.
        mCurrentVideoValues.put(MediaStore.Video.Media.TITLE, title);
        mCurrentVideoValues.put(MediaStore.Video.Media.DISPLAY_NAME, filename);
        mCurrentVideoValues.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        mCurrentVideoValues.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        mCurrentVideoValues.put(MediaStore.Video.Media.DATA, path);

        int orientation = mVideoRecInterface.getCameraOrientation();
        CamcorderProfile profile = getProfile();
        Assert.assertTrue(profile != null);
        // At device orientation 0 or 180 width and height are swapped: a 1920x1080 profile is
        // stored as "1080x1920" with WIDTH 1080 and HEIGHT 1920.
        if (orientation == 0 || orientation == 180) {
            mCurrentVideoValues.put(MediaStore.Video.Media.RESOLUTION,
                    Integer.toString(profile.videoFrameHeight) + "x"
                            + Integer.toString(profile.videoFrameWidth));
            mCurrentVideoValues.put(MediaStore.Video.VideoColumns.WIDTH, Integer.toString(profile.videoFrameHeight));
            mCurrentVideoValues.put(MediaStore.Video.VideoColumns.HEIGHT, Integer.toString(profile.videoFrameWidth));
        } else {
            mCurrentVideoValues.put(MediaStore.Video.Media.RESOLUTION,
                    Integer.toString(profile.videoFrameWidth) + "x"
                            + Integer.toString(profile.videoFrameHeight));
            mCurrentVideoValues.put(MediaStore.Video.VideoColumns.WIDTH, Integer.toString(profile.videoFrameWidth));
            mCurrentVideoValues.put(MediaStore.Video.VideoColumns.HEIGHT, Integer.toString(profile.videoFrameHeight));
        }
        // Location is stored only when one is available.
        Location loc = mVideoRecInterface.getCurrentLocation();
        if (loc != null) {
            mCurrentVideoValues.put(MediaStore.Video.Media.LATITUDE, loc.getLatitude());
            mCurrentVideoValues.put(MediaStore.Video.Media.LONGITUDE, loc.getLongitude());
        }
        Log.v(TAG, "New video filename: " + mVideoFilename);
    }

    /**
     * Storage.mStoragePlace equal to "on" selects the internal video bucket, any other value the
     * external one; the result always ends in "/".
     */
    public String getVideoSavePath() {
        boolean mbInternalStorage = Storage.mStoragePlace.equals("on");
		String str;
		if (mbInternalStorage) {
			str = Storage.INTERNAL_VIDEO_BUCKET_NAME + "/";
		} else {
			str = Storage.EXTERNAL_VIDEO_BUCKET_NAME + "/";
		}
        if (str == null)
            str = Storage.DIRECTORY + "/";
        return str;
    }

    /**
     * Deletes the output only when it has length 0; a nonexistent file also reports 0 but fails
     * delete, so mVideoFilename is then kept.
     */
    private void cleanupEmptyFile() {
        Log.v(TAG, "cleanupEmptyFile");
        if (mVideoFilename != null) {
            File f = new File(mVideoFilename);
            if (f.length() == 0 && f.delete()) {
                Log.v(TAG, "Empty video file deleted: " + mVideoFilename);
                mVideoFilename = null;
            }
        }
    }
    
    
    /**
     * Prepares media recorder.
     */
    private void initializeRecorder() {
        // Reads the launching intent's extras to support capture requests from other apps.
        Log.i(TAG, "initializeRecorder()");

        Intent intent = mActivity.getIntent();
        Bundle myExtras = intent.getExtras();

        long requestedSizeLimit = 0;
        // Any descriptor left from the last recording is closed before a new one may be opened.
        closeVideoFileDescriptor();
        // For another app, writes into the file behind EXTRA_OUTPUT when it can be opened
        // read-write; an invalid URI is logged and the recording falls back to a generated file.
        if (mVideoRecInterface.isFromOtherAppEx() && myExtras != null) {
            Uri saveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
            Log.i(TAG, "initializeQcomRecorder: saveUri=" + saveUri);
            if (saveUri != null) {
                try {
                    mVideoFileDescriptor = mActivity.getContentResolver().openFileDescriptor(saveUri, "rw");
                    mCurrentVideoUri = saveUri;
                } catch (FileNotFoundException ex) {
                    // invalid uri
                    Log.e(TAG, ex.toString());
                }
            }
            // A size limit from 1 to 10239 bytes aborts setup with a hint and leaves
            // mMediaRecorder null; 0 means no limit.
            requestedSizeLimit = myExtras.getLong(MediaStore.EXTRA_SIZE_LIMIT);
            if (requestedSizeLimit > 0 && requestedSizeLimit < 10240) {
                releaseMediaRecorder();
                OnScreenHint.makeText(mActivity, mActivity.getString(R.string.video_reach_size_limit)).show(3000);
                return;
            }
        }

        // The camera must be unlocked before MediaRecorder can use it; stopVideoRecording or the
        // error paths relock it.
        mMediaRecorder = new MediaRecorder();
        CameraManager.CameraProxy cameradevice = mCameraProcessManager.getCameraDevice();
        Assert.assertTrue(cameradevice != null);
        cameradevice.unlock();
        mMediaRecorder.setCamera(cameradevice.getCamera());

        CamcorderProfile profile = getProfile();
        Assert.assertTrue(profile != null);

        // Set audio source and encoder
        int cameraid = mCameraProcessManager.getCameraId();
        // Reads the sound preference with "on" as default.
        boolean recordAudio = mPreferences.getString("pref_video_record_sound_key", "on").equals("on") ? true
                : false;
        // Outside slow-playback mode, audio is dropped when sound is off, call recording is
        // detected, or the stored quality preference equals "12"; otherwise the camcorder
        // microphone is used with AAC.
        if (!"rec_slow_playback".equals(mRecorderMode)) {
            String defaultQuality;
            if (cameraid == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                defaultQuality = CameraSettings.getDefaultVideoQuality(cameraid,
                        mActivity.getString(R.string.pref_video_quality_default_front));
            } else {
                defaultQuality = CameraSettings.getDefaultVideoQuality(cameraid,
                        mActivity.getString(R.string.pref_video_quality_default));
            }
            if (!recordAudio || getAudioRecordingState() ||
                mPreferences.getString(KEY_VIDEO_QUALITY,defaultQuality).equals(String.valueOf(12))) {
                profile.audioCodec = -1;
            } else {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
            }
        } else {
            // Slow-playback records without audio except on MediaTek, which still sets the
            // camcorder source with AAC.
            profile.audioCodec = -1;
            if (ActivityBase.mPlatformMtk) {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
            }
        }

        // Set video source
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        Log.v(TAG, "mProfile.videoFrameRate=" + profile.videoFrameRate);
        Log.v(TAG, "mProfile.duration=" + profile.duration);

        // Qualcomm configures everything through setProfile with H.264 and no duration limit;
        // 1080p+ raises the frame rate to 60.
        if (ActivityBase.mPlatformQualcomm) {
            
            profile.videoCodec = MediaRecorder.VideoEncoder.H264;
            if ("rec_1080p+".equals(mRecorderMode)) {
                profile.videoFrameRate = 60;
                profile.videoCodec = MediaRecorder.VideoEncoder.H264;
            }
            if ("rec_tracker".equals(mRecorderMode)) {
                mProfile.audioChannels = 1;
                mProfile.audioSampleRate = 16000;
                mProfile.audioBitRate = 96000;
            }
            
            // setProfile also sets output format and encoders from the profile, so the audio codec
            // chosen above takes effect here.
            mMediaRecorder.setProfile(profile);
            mMediaRecorder.setMaxDuration(-1);
            
            // Video bit rate is the profile rate divided by 4 for another app's request, otherwise
            // unchanged: 20000000 becomes 5000000 or stays 20000000.
            if (mVideoRecInterface.isFromOtherAppEx()) {
                mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate / 4);
            } else {
                mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate / 1);
            }
            
        } else {
            // Set output file format
            mProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            // Other platforms set each recorder field one by one, always MPEG-4, and cap the
            // duration with mMaxVideoDurationInMs.
            mMediaRecorder.setOutputFormat(mProfile.fileFormat);
            
            if ("rec_slow_playback".equals(mRecorderMode)) {
                // Slow-playback capture runs at 100 frames per second on these platforms.
                mProfile.videoFrameRate = 100;
            }
            mMediaRecorder.setVideoFrameRate(mProfile.videoFrameRate);
            mMediaRecorder.setVideoSize(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
            mMediaRecorder.setVideoEncoder(mProfile.videoCodec);
            mMediaRecorder.setMaxDuration(mMaxVideoDurationInMs);
            
            // Here the profile bit rate is divided by 8 for another app and by 2 otherwise:
            // 20000000 gives 2500000 or 10000000.
            if (mVideoRecInterface.isFromOtherAppEx()) {
                mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate / 8);
            } else {
                mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate / 2);
            }
            
            // Audio encoder settings are applied only when the sound preference is on.
            if (recordAudio) {
                mMediaRecorder.setAudioEncodingBitRate(mProfile.audioBitRate);
                mMediaRecorder.setAudioChannels(mProfile.audioChannels);
                mMediaRecorder.setAudioSamplingRate(mProfile.audioSampleRate);
                mMediaRecorder.setAudioEncoder(mProfile.audioCodec);
            }
        }
        
        // Location is written into the video file's metadata when known.
        Location loc = mVideoRecInterface.getCurrentLocation();
        if (loc != null) {
            mMediaRecorder.setLocation((float) loc.getLatitude(), (float) loc.getLongitude());
        }
        
        String videoSize = profile.videoFrameWidth + "x" + profile.videoFrameHeight;
        Log.v(TAG, "videoSize:" + videoSize);
        Log.v(TAG, "videoBitRate:" + profile.videoBitRate);
        
        Camera.CameraInfo info;
        // A camera id beyond the camera count falls back to the back camera's info.
        if (cameraid <= (CameraHolder.instance().getNumberOfCameras() - 1)) {
            info = CameraHolder.instance().getCameraInfo()[cameraid];
        } else {
            info = CameraHolder.instance().getCameraInfo()[Camera.CameraInfo.CAMERA_FACING_BACK];
        }
        int rotation;
        // Orientation hint: front camera uses (sensor − device + 360) % 360, back uses (sensor +
        // device) % 360; with sensor 270 and device 90 the front gives 180, and a back sensor of
        // 90 with device 90 gives 180. An unknown orientation (−1) uses the sensor orientation
        // alone.
        int orientation = mVideoRecInterface.getCameraOrientation();
        if (orientation != -1) {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation - orientation + 360) % 360;
            } else {
                rotation = (info.orientation + orientation) % 360;
            }
        } else {
            rotation = info.orientation;
        }
        mMediaRecorder.setOrientationHint(rotation);

        // Set output file.
        if (mVideoFileDescriptor != null) {
            mMediaRecorder.setOutputFile(mVideoFileDescriptor.getFileDescriptor());
        } else {
            generateVideoFilename(profile.fileFormat);
            mMediaRecorder.setOutputFile(mVideoFilename);
        }

        // Set maximum file size.
        long maxFileSize = Storage.getAvailableStorage(Storage.mStoragePlace);
        if (requestedSizeLimit > 0 && requestedSizeLimit < maxFileSize) {
            maxFileSize = requestedSizeLimit;
        }
        try {
            mMediaRecorder.setMaxFileSize(maxFileSize);
        } catch (RuntimeException exception) {
            // Failure of setMaxFileSize is ignored.
        }

        // Prepare MediaRecorder
        try {
            // On prepare failure the file is deleted, the recorder released, the camera relocked
            // and the error rethrown as unchecked, which propagates out of startVideoRecording.
            mMediaRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare failed for " + mVideoFilename, e);
            deleteVideoFile(mVideoFilename);
            releaseMediaRecorder();
            cameradevice.lock();
            throw new RuntimeException(e);
        }
        // Listeners are attached only after prepare succeeds.
        mMediaRecorder.setOnErrorListener(this);
        mMediaRecorder.setOnInfoListener(this);

        Log.v(TAG, "initializeRecorder E");
    }
    private boolean getAudioRecordingState() {
	/*检测是否正在通话录音*/
   	  return false;
    }

    /**
     * Shows elapsed time as hh:mm:ss and reschedules itself to land on the next whole second; it
     * stops rescheduling once recording has ended.
     */
    public void updateRecordingTime() {
        Log.v(TAG, "updateRecordingTime()");
        
        if (!mMediaRecorderRecording) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Example: start at 10000, now 73500, 2000 ms paused gives 61500 ms, shown as "00:01:01",
        // with the next refresh 500 ms later.
        long delta = now - mRecordingStartTime - mTotalPausingTime;
        mRecordingTotalTime = delta;
        long next_update_delay = 1000 - (mRecordingTotalTime % 1000);

        // The remaining-time countdown is turned off; the elapsed time is always shown.
        boolean countdownRemainingTime = false;
        long seconds;
        if (countdownRemainingTime) {
            mRecordingTotalTime = Math.max(0, mMaxVideoDurationInMs - mRecordingTotalTime);
            // The countdown rounds up to whole seconds; the elapsed branch truncates.
            seconds = (mRecordingTotalTime + 999) / 1000;
        } else {
            seconds = (mRecordingTotalTime / 1000);
        }
        // Minutes and seconds are taken modulo 60 and zero-padded to two digits; hours are padded
        // too and "00:" is used when below one hour.
        long minutes = (seconds / 60);
        long hours = (minutes / 60);
        long remainderMinutes = minutes - (hours * 60);
        long remainderSeconds = seconds - (minutes * 60);

        String secondsString = Long.toString(remainderSeconds);
        if (secondsString.length() < 2) {
            secondsString = "0" + secondsString;
        }
        String minutesString = Long.toString(remainderMinutes);
        if (minutesString.length() < 2) {
            minutesString = "0" + minutesString;
        }
        String text = minutesString + ":" + secondsString;

        if (hours > 0) {
            String hoursString = Long.toString(hours);
            if (hoursString.length() < 2) {
                hoursString = "0" + hoursString;
            }
            text = hoursString + ":" + text;
        } else {
            text = "00:" + text;
        }

        int color = 0;
        // Picks the remaining-time color only when the mode has changed since the last tick;
        // otherwise the elapsed-time color is used.
        if (mRecordingTimeCountsDown != countdownRemainingTime) {
            // Avoid setting the color on every update, do it only
            // when it needs changing.
            mRecordingTimeCountsDown = countdownRemainingTime;             
            int color_id = countdownRemainingTime ? R.color.recording_time_remaining_text
                    : R.color.recording_time_elapsed_text;

            color = mActivity.getResources().getColor(color_id);
        }else {
            color = mActivity.getResources().getColor(R.color.recording_time_elapsed_text);
        }
        mCameraUIManager.updateRecordingTime(text, color, mIsShowRecordingIndicator);
        mIsShowRecordingIndicator = !mIsShowRecordingIndicator;

        // The delay computed above keeps ticks on second boundaries even though handler delivery
        // drifts.
        mHandler.sendEmptyMessageDelayed(MSG_CODE_UPDATE_RECORD_TIME, next_update_delay);
    }

    /**
     * Builds a thumbnail from the caller's descriptor when one was used, else from the last saved
     * file; returns null when neither exists.
     */
    public Bitmap getVideoThumbnail(int bitmapWidth) {
        Bitmap bitmap = null;
        if (mVideoFileDescriptor != null) {
            bitmap = Thumbnail.createVideoThumbnailBitmap(mVideoFileDescriptor.getFileDescriptor(), bitmapWidth);
        } else if (mCurrentVideoFilename != null) {
            bitmap = Thumbnail.createVideoThumbnailBitmap(mCurrentVideoFilename, bitmapWidth);
        }
        return bitmap;
    }
    
    public boolean IsVideoRecording() {
        return mMediaRecorderRecording;
    }
    
    public boolean getIsStartVideoRecording() {
        return mMediaRecorderStartRecording;
    }

    public MediaRecorder getVideoRecorder() {
        return mMediaRecorder;
    }
    
    public Uri getCurrentVideoUri() {
        return mCurrentVideoUri;
    }
    
    /**
     * Null until readVideoPreferences has run with a profile available for the chosen quality.
     */
    public CamcorderProfile getProfile() {
        return mProfile;
    }
    
    /**
     * True when the config supports tracking or the mode is the tracker mode; otherwise true only
     * while not recording, and without a config only the recording state counts.
     */
    public boolean getSupportVideoTrack() {
        CameraConfig cameraConfig = mVideoRecInterface.getCameraConfig(); 
        if (cameraConfig != null) {
            boolean supportVideoTrack = cameraConfig.getConfigKeyValue("support_video_tracking");
            if (supportVideoTrack || "rec_tracker".equals(mRecorderMode)) {
                return true;
            }
        }
        return !mMediaRecorderRecording;
    }
    
    /**
     * The default mode comes from the camera config for the current camera id.
     */
    public String getRecMode() {
        int cameraid = mCameraProcessManager.getCameraId();
        String mode = mPreferences.getString("pref_rec_mode_key",
                mVideoRecInterface.getCameraConfig().getOptionKeyDefaultValue("pref_rec_mode_key", cameraid));
        return mode;
    }
    
    public String getFlashMode() {
        return mPreferences.getString("pref_camera_videoflashmode_key",
                                        mActivity.getString(R.string.pref_camera_video_flashmode_default));
    }
    
    /**
     * Maps the record mode to a CamcorderProfile quality; modes not listed use the default quality
     * string parsed as an integer, which throws if it is not numeric.
     */
    private int matchRecModeToVideoQuality(String defaultQuality) {
        int cameraid = mCameraProcessManager.getCameraId();
        // Rotating-camera devices use camera id 0 for profile lookup whichever way the camera
        // faces.
        if (Boolean.parseBoolean(mVideoRecInterface.getCameraConfig().getConfigValue("rotating_camera"))) {
            cameraid = 0;
        } 
        
        int videoQuality;
        
        if (ActivityBase.mPlatformQualcomm) {
            
            // Qualcomm maps 4K, 1080p, 720p and 480p modes directly; the tracker mode uses 720p.
            if ("rec_4kuhd".equals(mRecorderMode)) {
                videoQuality = 12;
            } else if ("rec_1080p".equals(mRecorderMode)) {
                videoQuality = CamcorderProfile.QUALITY_1080P;
            } else if ("rec_720p".equals(mRecorderMode)) {
                videoQuality = CamcorderProfile.QUALITY_720P;
            } else if("rec_480p".equals(mRecorderMode)) {
                videoQuality = CamcorderProfile.QUALITY_480P;
            } else if ("rec_slow_playback".equals(mRecorderMode) && cameraid == Camera.CameraInfo.CAMERA_FACING_BACK) {
                String value = mVideoRecInterface.getCameraConfig().getConfigValue("pref_rec_slow_playback_mode_valuse");
                videoQuality = value != null ? Integer.parseInt(value) : CamcorderProfile.QUALITY_720P;
            } else if("rec_tracker".equals(mRecorderMode)) {
                videoQuality = CamcorderProfile.QUALITY_720P;
            } else {
                videoQuality = Integer.valueOf(defaultQuality);
            }
            
        } else {
            
            // MediaTek passes each quality through translateQualityToMTK; there is no 4K,
            // slow-playback or tracker entry on this path.
            if("rec_1080p".equals(mRecorderMode)) {
                videoQuality = MtkCamcorderProfile.translateQualityToMTK(CamcorderProfile.QUALITY_1080P);
            } else if ("rec_720p".equals(mRecorderMode)) {
                videoQuality = MtkCamcorderProfile.translateQualityToMTK(CamcorderProfile.QUALITY_720P);
            } else if ("rec_480p".equals(mRecorderMode)) {
                videoQuality = MtkCamcorderProfile.translateQualityToMTK(10);
            } else {
                videoQuality = Integer.valueOf(defaultQuality);
            }
        }
        
        return videoQuality;
    }
    
    /**
     * Raises the picture size to the video frame size when either picture dimension is smaller,
     * e.g. a 1280x720 picture with a 1920x1080 profile becomes "1920x1080"; runs only when power
     * mode is supported.
     */
    private void configVideoSnapshotSize() {
        /*get pictures sizes for video snapshot*/
        if (mParameterManager.isPowerModeSupported()) {
            Camera.Size pictureSize = mParameterManager.getPictureSize();
            String videoSnapSize = String.format("%dx%d", pictureSize.width, pictureSize.height);
            List<Camera.Size> supported = mParameterManager.getSupportedPictureSizes();
            // Splits the formatted size string into width and height around the index returned by
            // indexOf.
            int index = videoSnapSize.indexOf(120);
            int width = Integer.parseInt(videoSnapSize.substring(0, index));
            int height = Integer.parseInt(videoSnapSize.substring(index + 1));

            if (width < mProfile.videoFrameWidth || height < mProfile.videoFrameHeight) {
                videoSnapSize = String.format("%dx%d", mProfile.videoFrameWidth, mProfile.videoFrameHeight);
                CameraSettings.setCameraPictureSize(videoSnapSize, supported, mParameterManager.getParameters());
            }
        }
    }
    
    /**
     * Qualcomm-only: sets the duration cap from the resource default and, when power mode is
     * supported, the power mode and snapshot picture size.
     */
    private void qcomReadVideoPreferences() {
        Log.v(TAG, "qcomReadVideoPreferences");
        String minutesStr = mActivity.getResources().getString(R.string.pref_camera_video_duration_default);
        int cameraState = mCameraProcessManager.getCameraState();
        int minutes;
        // Both the parse and its fallback read the same resource, so a non-numeric value still
        // throws.
        try {
            minutes = Integer.parseInt(minutesStr);
        } catch (NumberFormatException npe) {
            minutes = Integer.parseInt(mActivity.getResources().getString(R.string.pref_camera_video_duration_default));
        }

        // −1 takes the MMS duration from CameraSettings; any other value is minutes, e.g. 10 gives
        // 600000 ms.
        if (minutes == -1) {
            mMaxVideoDurationInMs = CameraSettings.getVidoeDurationInMillis("mms");
        } else {
            mMaxVideoDurationInMs = 1000 * 60 * minutes;
        }

        // Power mode and snapshot size changes are only logged; preview is not restarted here.
        if (mParameterManager.isPowerModeSupported()) {
                String powermode = mActivity.getResources().getString(R.string.pref_camera_powermode_default);
                Log.v(TAG,"read videopreferences power mode =" + powermode);
                String old_mode = mParameterManager.getPowerMode();
                Log.v(TAG,"read videopreferences old_mode =" + old_mode);
                if (!old_mode.equals(powermode)) {
                    if (cameraState != 0) {
                        Log.v(TAG,"*******power-mode restart preview*************");
                    }
                }
                // The power mode is set to the resource default before the snapshot size is
                // adjusted.
                mParameterManager.setPowerMode(powermode);

                /*get pictures sizes for video snapshot*/
                Camera.Size old_size = mParameterManager.getPictureSize();
                configVideoSnapshotSize();
                Camera.Size size = mParameterManager.getPictureSize();
                Log.v(TAG, "New Video picture size : " + size.width + " " + size.height);

                if (!size.equals(old_size) && powermode.equals("Normal_Power")) {
                    if (cameraState != 0) {
                        Log.v(TAG,"new Video size id different from old picture size , restart..");
                    }
                }
        }
    }
    
    /**
     * Loads mode, quality, duration cap and sound preference, then fetches mProfile; must run
     * before startVideoRecording, and again when the record mode preference changes.
     */
    public void readVideoPreferences() {
        Log.v(TAG, "readVideoPreferences()");

        int cameraid = mCameraProcessManager.getCameraId();

        // Load Record Mode Setting
        mRecorderMode = getRecMode();
        mParameterManager.setVideoRecMode(mRecorderMode);
        
        // On MediaTek, requests from other apps always record at 480p, but the parameters keep the
        // preference mode.
        if (ActivityBase.mPlatformMtk && mVideoRecInterface.isFromOtherAppEx()) {
            mRecorderMode = "rec_480p";
        }

        String defaultQuality;
        if (cameraid == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            defaultQuality = CameraSettings.getDefaultVideoQuality(cameraid,
                    mActivity.getString(R.string.pref_video_quality_default_front));
        } else {
            defaultQuality = CameraSettings.getDefaultVideoQuality(cameraid,
                    mActivity.getString(R.string.pref_video_quality_default));
        }
        int quality = matchRecModeToVideoQuality(defaultQuality);

        Intent intent = mActivity.getIntent();
        // A quality extra from the calling intent, whatever its value, selects QUALITY_480P.
        if (intent.hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
            int extraVideoQuality = intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            if (extraVideoQuality > 0) {
                quality = CamcorderProfile.QUALITY_480P;
            } else {
                quality = CamcorderProfile.QUALITY_480P;
            }
        }
        Log.v(TAG, "quality: " + quality);

        // The caller's duration limit in seconds becomes ms, e.g. 30 gives 30000; without the
        // extra the cap is 0. On Qualcomm, qcomReadVideoPreferences below replaces this value.
        if (intent.hasExtra(MediaStore.EXTRA_DURATION_LIMIT)) {
            int seconds = intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0);
            mMaxVideoDurationInMs = 1000 * seconds;
            Log.v(TAG, "mMaxVideoDurationInMs:" + mMaxVideoDurationInMs);
        } else {
            mMaxVideoDurationInMs = 0;
        }

        mRecordAudio = "on".equals(mPreferences.getString("pref_video_record_sound_key",
                mActivity.getResources().getString(R.string.pref_video_record_sound_default)));

        // Same rotating-camera rule as matchRecModeToVideoQuality: the profile is fetched for
        // camera 0.
        if (Boolean.parseBoolean(mVideoRecInterface.getCameraConfig().getConfigValue("rotating_camera"))) {
            cameraid = 0;
        }
        
        // MediaTek falls back to quality 4 when the mapped quality has no profile, toggles video
        // HDR for the HDR mode, and overrides the frame size by mode: 1920x1080, 1280x720 or
        // 640x480.
        if (ActivityBase.mPlatformMtk) {
            if (MtkCamcorderProfile.hasProfile(cameraid, quality)) {
                mProfile = MtkCamcorderProfile.get(cameraid, quality);
            } else {
                mProfile = MtkCamcorderProfile.get(cameraid, 4);
            }

            if (mRecorderMode.equals("rec_hdr")) {
                mCameraProcessManager.setVideoHdr(true);
            } else {
                mCameraProcessManager.setVideoHdr(false);
            }

            if (mProfile != null) {
                if (mRecorderMode.equals("rec_1080p") || mRecorderMode.equals("rec_hdr") || mRecorderMode.equals("rec_slow_playback")) {
                    mProfile.videoFrameWidth = 1920;
                    mProfile.videoFrameHeight = 1080;
                } else if (mRecorderMode.equals("rec_720p")) {
                    mProfile.videoFrameWidth = 1280;
                    mProfile.videoFrameHeight = 720;
                } else {
                    mProfile.videoFrameWidth = 640;
                    mProfile.videoFrameHeight = 480;
                }
            }
        } else {
            // CamcorderProfile.get throws for an unsupported quality; the error is logged and
            // mProfile keeps its previous value.
            try {
                mProfile = CamcorderProfile.get(cameraid, quality);
            } catch (Exception ex) {
                Log.e(TAG, "CamcorderProfile.get fail! ",ex);
            }
        }

        // Qualcomm extras run only when a profile was obtained.
        if (mProfile != null) {

           if (ActivityBase.mPlatformQualcomm) {
               qcomReadVideoPreferences();
           }
           Log.v(TAG,"readVideoPreferences X");
        }
    }
    
    /**
     * Stops the preference listener first so no mode change reloads the profile during the stop,
     * then ends any recording and restores brightness.
     */
    public void pause() {
        Log.v(TAG, "pause()");
                
        mPaused = true;

        mCameraUIManager.unRegisterCameraSharedPreferenceListener(mCameraSharedPreferenceListener);

        // mPaused is already true, so onStopVideoRecording skips its one-second minimum here.
        if (mMediaRecorderRecording) {
            onStopVideoRecording();
        }

        if (isTurnDownScreenBrightnessInTakeVideo() && mCameraProcessManager != null) {
            restoreScreenBrightnessfor1080p(mActivity, mCameraProcessManager.getScreenBrightnessBefore1080P());
        }
    }
    
    
    
    /**
     * Clears the paused flag, re-registers the preference listener and resets the low-battery
     * block.
     */
    public void resume() {
        Log.v(TAG, "resume()");

        mPaused = false;

        mCameraUIManager.registerCameraSharedPreferenceListener(mCameraSharedPreferenceListener);

        setLowBatteryState(false);
    }
    
    /**
     * Drops all pending handler work and references and closes any caller descriptor; after this,
     * methods that use the activity, managers or handler cannot be called.
     */
    public void destroy() {
        Log.v(TAG, "destroy()");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mActivity = null;
        mParameterManager = null;
        mPreferences = null;
        mProfile = null;
        mCameraUIManager = null;
        mCameraProcessManager = null;
        mCameraSharedPreferenceListener = null;
        mCurrentVideoUri = null;
        mVideoRecordingPauseAndResumeListener = null;
        mVideoRecInterface = null;
        mOppoTelephonyManage = null;
        closeVideoFileDescriptor();
        
    }
    
    /**
     * Opens the last video in a viewer with the MIME type of the current profile's format; a
     * missing viewer is only logged.
     */
    public void startPlayVideoActivity() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(mCurrentVideoUri, convertOutputFormatToMimeType(getProfile().fileFormat));
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "Couldn't view video " + mCurrentVideoUri, ex);
        }
    }
    
    /**
     * Broadcasts sent at each recording start to ask other recorders to stop.
     */
    public void sendBoradCastToStopRecordSound() {
        Intent stopintent = new Intent("oppo.multimedia.soundrecorder.stopRecroderNormal");
        mActivity.sendBroadcast(stopintent);
    }

    public void sendBoradCastToStopVideo() {
        Intent intent = new Intent("coloros.camera.record.start");
        mActivity.sendBroadcast(intent);
    }
    
    /**
     * Returns the recording to the calling app: RESULT_OK with the video URI, or RESULT_CANCELED
     * with an empty intent, then finishes the activity.
     */
    public void doReturnToCaller(boolean valid) {
        Intent resultIntent = new Intent();
        int resultCode;
        if (valid) {
            resultCode = Activity.RESULT_OK;
            resultIntent.setData(mCurrentVideoUri);
        } else {
            resultCode = Activity.RESULT_CANCELED;
        }
        mVideoRecInterface.setResultEx(resultCode, resultIntent);
        mActivity.finish();
    }
    
    /**
     * Applies only in 1080p and 720p modes; the value is a fixed window brightness on the 0–1
     * scale.
     */
    public void setScreenBrightnessfor1080p(Activity act) {
        Log.v(TAG, "setScreenBrightnessfor1080p()&&720p()");
        if ("rec_1080p".equals(mRecorderMode) || "rec_720p".equals(mRecorderMode)) {
            Window win = act.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            if (mCameraProcessManager != null) {
                Log.v(TAG, "setScreenBrightnessfor1080p&&720p ScreenBrightnessBefore1080P"
                        + mCameraProcessManager.getScreenBrightnessBefore1080P());
            }
            // Overrides the window's brightness for this activity only.
            winParams.screenBrightness = (float)0.5098039;
            win.setAttributes(winParams);
            Log.v(TAG, "setScreenBrightnessfor1080p()&&720p() X");
        }
    }
    
    /**
     * Restores the given brightness, again only in 1080p and 720p modes, so the mode must not
     * change between lowering and restoring.
     */
    public void restoreScreenBrightnessfor1080p(Activity act, float screenBrightness) {
        Log.v(TAG, "restoreScreenBrightnessfor1080p()&&720p() screenBrightness" + screenBrightness);
        if ("rec_1080p".equals(mRecorderMode) || "rec_720p".equals(mRecorderMode)) {
            Window win = act.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            winParams.screenBrightness = screenBrightness;
            win.setAttributes(winParams);
            Log.v(TAG, "restoreScreenBrightnessfor1080p()&&720p() X");
        }
    }
    
    // Use this function to check if the screen brightness needs to be turned down in video recording mode.
    private boolean isTurnDownScreenBrightnessInTakeVideo() {
        // False when there is no camera config; otherwise the config flag decides.
        return mVideoRecInterface.getCameraConfig() == null ? false : 
                  mVideoRecInterface.getCameraConfig().getConfigKeyValue("take_video_screen_brightness_turndown");
    }
    
    public void setDisplayOnLock(boolean displayOnLock) {
        mbDisplayOnLock = displayOnLock;
    }
    
    /**
     * Runs on the handler's looper, so timer refreshes, storage checks and button re-enables all
     * happen there.
     */
    private class VideoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_UPDATE_RECORD_TIME:
                    updateRecordingTime();
                    break;
                case MSG_CODE_CHECK_SD_SPACE:
                    mCheckStorageTask = new CheckStorageTask().execute();
                    break;
                case MSG_CODE_ENABLE_VIDEO_BUTTON:
                    mCameraUIManager.enableVideoShutterButton(true, false);
                    break;
                case MSG_CODE_ENABLE_SHUTTER_BUTTON:
                    mCameraUIManager.enableCameraShutterButton(true, false);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * A new task is created for each check because an AsyncTask instance can run only once; the
     * current one is kept so a stop can cancel it.
     */
    private class CheckStorageTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            if (Storage.getStorageStatus(Storage.mStoragePlace) != 0) {
                return true;
            } else {
                // onPostExecute re-posts the check every 5000 ms while storage is usable and
                // recording continues. A nonzero status stops recording in onPostExecute on the
                // main thread.
                return false;
            }
        }
        
        @Override
        protected void onPostExecute(Boolean videoStop) {
            if (videoStop) {
                onStopVideoRecording();
                // After stopping, the process manager runs its own storage check.
                mCameraProcessManager.checkStorage();
            } else if (mMediaRecorderRecording && mHandler != null) {
                mHandler.sendEmptyMessageDelayed(MSG_CODE_CHECK_SD_SPACE, CHECK_SD_SPACE_DELAY);
            }
        }
    }
 
    /**
     * Pause and resume requests from the preview UI; each returns false when the recorder call
     * fails or the pause is refused.
     */
    private class VideoRecordingPauseAndResumeListenerImpl implements CameraPreviewFrameLayoutManager.VideoRecordingPauseAndResumeListener {

        @Override
        public boolean onVideoRecordingPause() {
            Log.v(TAG, "onVideoRecordingPause()");

            // A pause within the first 1000 ms of recording is refused.
            if (mRecordingTotalTime < 1000) {
                Log.v(TAG, "onVideoRecordingPause(), mRecordingTotalTime less then 1s, so return.");
                return false;
            }
            
            if (mHandler.hasMessages(MSG_CODE_UPDATE_RECORD_TIME)) {
                mHandler.removeMessages(MSG_CODE_UPDATE_RECORD_TIME);
            }
            
            // Stops the timer and records when the pause began, so resume can add the paused
            // interval to mTotalPausingTime.
            mLastPausingTime = SystemClock.uptimeMillis();
            try {
                mMediaRecorder.pause();
            } catch (RuntimeException e) {
                e.printStackTrace();
                Log.e(TAG, "Could not pause media recorder");
                return false;
            }
            return true;
        }

        @Override
        public boolean onVideoRecordingResume() {
            Log.v(TAG, "onVideoRecordingResume()");
            
            // Restarts the timer at once; the paused interval is added before that message runs,
            // so the first tick after resume already excludes it.
            mHandler.sendEmptyMessage(MSG_CODE_UPDATE_RECORD_TIME);

            // Example: paused at 20000 and resumed at 25000 adds 5000 ms to the paused total.
            mTotalPausingTime += (SystemClock.uptimeMillis() - mLastPausingTime);
            mLastPausingTime = 0;

            try {
                // On MediaRecorder, start() after pause() resumes the same file.
                mMediaRecorder.start();
            } catch (RuntimeException e) {
                Log.e(TAG, "Could not resume media recorder");
                e.printStackTrace();
                return false;
            }
            
            return true;
        }
        
    }
    
    
    /**
     * Forwards the snapshot JPEG bytes and camera to the interface for saving.
     */
    private final class JpegPictureCallback implements Camera.PictureCallback {
        public JpegPictureCallback(Location loc) {
        }

        @Override
        public void onPictureTaken(final byte[] jpegData, final Camera camera) {
            mVideoRecInterface.pictureVideoCallbackProcess(jpegData, camera);
        }
    }
    
    /**
     * Returns true for keys it handles: a record-mode change reloads the video preferences, a
     * sound change is accepted without action; every other key returns false.
     */
    private class CameraSharedPreferenceListenerImpl implements CameraSharedPreferenceListener {
        
        @Override
        public boolean onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            boolean result = true;
            if ("pref_rec_mode_key".equals(key)) {
                    readVideoPreferences();
            } else if ("pref_video_record_sound_key".equals(key)) {
                // Do nothing
            } else {
                result = false;
            }
            return result;
        }
        
    }
    
}
