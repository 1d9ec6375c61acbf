/*
 * Connects the camera screen to a bound speech service so that spoken commands can trigger a shot
 * or other listener callbacks. The constructor and onResume bind the service; onServiceConnected
 * creates a background handler thread and, on a separate short-lived thread, obtains a binder
 * handle and registers a binder listener whose onSuccess starts waiting for a wake phrase. Start
 * and stop requests are posted to the speech thread, while wake results arrive on the service
 * listener and are posted to a main-thread handler, acted on, and followed by a restart. Shared
 * flags such as mSpeechMode, mbVoiceSpeechStarted, mbNeedStopRec and mMediaRecorderRecording gate
 * the starts; onPause joins the bind thread, tears down and unbinds, and onDestroy only drops
 * references.
 */
package com.oppo.camera;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.oppo.camera.ui.CameraUIManager;
import com.oppo.camera.ui.menu.CameraSharedPreferenceListener;
import com.oppo.camera.ui.menu.PopUpWindowAnimationListener;
import com.oppo.speechassist.engine.info.EngineType;
import com.oppo.speechassist.engine.info.EngineTypeSet;
import com.oppo.speechassist.engine.info.RecognizeResult;
import com.oppo.speechassist.engine.service.IAwaitingWakeListener;
import com.oppo.speechassist.engine.service.ISpeechBinderInfo;
import com.oppo.speechassist.engine.service.ISpeechService;
import com.oppo.speechassist.engine.service.ISpeechServiceBinder;
import com.oppo.speechassist.engine.service.ISpeechServiceBinderListener;

public class VoiceRecManager {
    private static final String TAG = "VoiceRecManager";

    /**
     * Set once by the constructor; onResume skips the automatic start when it equals 3.
     */
    private int mCameraEnterType = 1;

    /**
     * Handle returned by generateSpeechServiceBinder on the bind thread; null before that, after
     * teardown and after a service disconnect, and every start and stop path checks it.
     */
    private ISpeechServiceBinder mServiceHandler;
    /**
     * Guards bindSpeechService so repeated onResume calls bind only once;
     * destroySpeechServiceHandler clears it so the next resume binds again.
     */
    private boolean mHasBind = false;
    private HandlerThread mSpeechThread;
    private Activity mActivity = null;
    public static final String ACTION_REC = "record";
    public static final String ACTION_SHOT = "shot";
    private CameraSharedPreferenceListener mCameraSharedPreferenceListener = null;
    private CameraUIManager mCameraUIManager = null;
    private VoiceRecManagerListener mVoiceRecManagerListener;
    /**
     * Created with the constructing thread's looper; wake results are posted here so listener
     * callbacks and UI work leave the binder thread.
     */
    private Handler mHandler = new Handler();
    private OnScreenHint mErrorScreenHint = null;

    /**
     * Cached voice shutter preference, compared against "on" and "off"; read in onResume and
     * replaced by onVoiceShutterChanged only when the stored value differs.
     */
    public String mSpeechMode = "off";
    /**
     * Snapshot of the host's recording state taken in onResume; while true, startRec does not
     * begin waiting.
     */
    public boolean mMediaRecorderRecording = false;
    /**
     * Runs on mSpeechThread; null until onServiceConnected and again once the teardown runnable
     * has run, so the start methods post nothing while it is null.
     */
    private Handler mSpeechHandler;
    /**
     * Written only by the service listener callbacks and returned by getStartAwaitingWakedState.
     */
    private boolean mbStartAwaitingWaked = false;
    /**
     * True from the moment startRec issues a start until a stop, teardown, failed call or wake
     * result clears it; the start methods skip posting while it is true.
     */
    private boolean mbVoiceSpeechStarted = false;
    private boolean isVideoFromThirdApp = false;
    private boolean mbEnableTipsDispay = true;
    /**
     * Set synchronously by stopAwaitingWaked so a start already queued on the speech thread does
     * nothing in startRec; every start entry point and onPause clear it.
     */
    private boolean mbNeedStopRec = false;
    private boolean mbNeedShowTips = true;

    /**
     * Result of bindService, used to decide whether onPause must call unbindService.
     */
    private boolean mIsBind;
    /**
     * Set true by the binder listener's onSuccess and by the rebind branches, false by onLoss.
     */
    private boolean mBind;

    /**
     * Only stores the flag; the hint view changes at the next updateVoiceShutterHint or popup-hide
     * callback.
     */
    public void setShowTips(boolean value) {
        mbNeedShowTips = value;
    }

    /**
     * Supplied by the host; onResume and the preference path dereference it without a null check,
     * so it must be set before onResume runs.
     */
    public interface VoiceRecManagerListener{
        public ComboPreferences getSharedPreferences();
        public void onShotIdentified();
        public void onSkinVoiceIdentified(String skin);
        public boolean IsVideoRecording();
        public boolean keepCameraModeVoiceIdentify();
    }

    public void setVoiceRecManagerListnere(VoiceRecManagerListener object) {
        mVoiceRecManagerListener = object;
    }

    /**
     * Binds right away, so the activity must be non-null here; the listener is not yet set, which
     * is why onSuccess checks it for null.
     */
    public VoiceRecManager(Activity activity, CameraUIManager cameraUIManager, int enterType) {
        mActivity = activity;
        mCameraSharedPreferenceListener = new CameraSharedPreferenceListenerImpl();
        mCameraUIManager = cameraUIManager;
        mCameraEnterType = enterType;
        bindSpeechService();
    }

    /**
     * On a fresh bind mSpeechHandler is still null, so the startVoiceRecSnap call below posts
     * nothing and listening instead begins from the binder listener's onSuccess once binding
     * completes.
     */
    public void onResume() {
        bindSpeechService();
        mSpeechMode = mVoiceRecManagerListener.getSharedPreferences().getString(
                "pref_voice_shutter_key", mActivity.getString(
                        R.string.pref_voice_shutter_default));
        mCameraUIManager.registerCameraSharedPreferenceListener(mCameraSharedPreferenceListener);
        updateVoiceShutterHint();
        mMediaRecorderRecording = mVoiceRecManagerListener.IsVideoRecording();

        // Example: mode "on" with enter type 1 broadcasts and tries to start; with enter type 3
        // only the hint state is updated.
        if (mSpeechMode.equals("on") && mCameraEnterType != 3) {
            sendBoradCastToStopRecordSound();
            startVoiceRecSnap();
        }
        // Created lazily and reused so that the same instance can later be unregistered in onPause
        // and enableVoiceRecTipsDisplay.
        if (mPopUpWindowAnimationListener == null) {
            mPopUpWindowAnimationListener = new PopUpWindowAnimationListenerImpl();
        }
        if (mbEnableTipsDispay) {
            mCameraUIManager.registerPopUpAnimationListener(mPopUpWindowAnimationListener);
        } else {
            mCameraUIManager.hideVoiceShutterHintView();
        }
    }

    public void onPause() {
        mbNeedStopRec = false;
        // Waits for the bind thread to finish its 200 ms sleep and binding, so the handle it
        // creates is visible to the teardown below; if the join is interrupted the reference is
        // kept.
        if (bindSpeechThread != null) {
            try {
                bindSpeechThread.join();
                bindSpeechThread = null;
            } catch (InterruptedException e) {
                Log.w(TAG, "onPause bindSpeechThread.join failed e =" + e.getMessage());
            }
        }
        destroySpeechServiceHandler();

        mCameraUIManager
                .unRegisterCameraSharedPreferenceListener(mCameraSharedPreferenceListener);
        if (mPopUpWindowAnimationListener != null) {
            mCameraUIManager.unRegisterPopUpAnimationListener(mPopUpWindowAnimationListener);
        }

        // Cancels an error hint still on screen so it does not outlive the paused activity.
        if (mErrorScreenHint != null) {
            mErrorScreenHint.cancel();
            mErrorScreenHint = null;
        }
    }

    /**
     * Registering the popup listener again here lets popup animations toggle the hint; disabling
     * unregisters it and hides the hint only when voice mode is on.
     */
    public void enableVoiceRecTipsDisplay(boolean enable) {
        Log.v(TAG, "enableVoiceRecTipsDisplay() enable(" + mbEnableTipsDispay + "==>" + enable + ")");
        mbEnableTipsDispay = enable;
        if (enable) {
            mCameraUIManager.registerPopUpAnimationListener(mPopUpWindowAnimationListener);
            updateVoiceShutterHint();
        } else {
            mCameraUIManager.unRegisterPopUpAnimationListener(mPopUpWindowAnimationListener);
            if (mSpeechMode.equals("on")) {
                mCameraUIManager.hideVoiceShutterHintView();
            }
        }
    }

    /**
     * Only drops references; unbinding and stopping the speech thread happen in onPause, not here.
     */
    public void onDestroy() {
        mCameraSharedPreferenceListener = null;
        mCameraUIManager = null;
        mVoiceRecManagerListener = null;
        mActivity = null;
        mSpeechHandler = null;
        mPopUpWindowAnimationListener = null;
        isVideoFromThirdApp = false;
    }

    public void setCameraEntryTypeForVideo( boolean isVideoCaptureFromThirdApp) {
        isVideoFromThirdApp = isVideoCaptureFromThirdApp;
    }

    final ISpeechServiceBinderListener.Stub mSpeechServiceBinderListener = new ISpeechServiceBinderListener.Stub() {
        public void onSuccess() throws RemoteException {
            mBind = true;
            Log.v(TAG, "onSuccess(), mSpeechMode: " + mSpeechMode
                    + ", mVoiceRecManagerListener: " + mVoiceRecManagerListener);
            // Starts when the preference is on or the host asks to keep listening; runs on a
            // binder thread and calls startRec directly rather than through the speech handler.
            if (mSpeechMode.equals("on")
                    || (mVoiceRecManagerListener != null && mVoiceRecManagerListener
                            .keepCameraModeVoiceIdentify())) {
                startRec();
            }
        }

        @Override
        public void onLoss(boolean passitive) throws RemoteException {
            mBind = false;
        }

        @Override
        public void onFree() throws RemoteException {
        }

        @Override
        public void onError(int which) throws RemoteException {
        }
    };

    private void bindSpeechService() {
        Log.v(TAG, "bindSpeechService()");
        // The flag is set even if bindService returns false, so a failed bind is not retried until
        // destroySpeechServiceHandler resets it.
        if (!mHasBind) {
            mHasBind = true;
            Intent intent = new Intent("com.oppo.speechassist.speechservice").setPackage(mActivity.getPackageName());
            mIsBind = mActivity.bindService(intent, mServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    // stop awaiting, release the speech handler and unbind the service
    private void destroySpeechServiceHandler() {
        Log.v(TAG, "destroySpeechServiceHandler()");
        mHasBind = false;
        // The stop and unbind are posted behind any start already queued on the speech thread; if
        // mSpeechHandler is already null nothing is posted and the handle is left as is.
        if (mServiceHandler != null) {
            Log.v(TAG, " mServiceHandler = " + mServiceHandler);
            if (mSpeechHandler != null) {
                mSpeechHandler.post(new Runnable() {
                    public void run() {
                        try {
                            mbVoiceSpeechStarted = false;
                            mServiceHandler.stopAwaitingWaked(listener);
                            mServiceHandler.unBindHandler();
                            mServiceHandler = null;
                            // Quitting the thread after the last queued work and nulling the
                            // handler makes later start requests skip posting.
                            mSpeechThread.quit();
                            mSpeechHandler = null;
                        } catch (Exception e) {
                            Log.e(TAG, "stopAwaitingWaked Exception");
                            mServiceHandler = null;
                            if (mSpeechThread != null) {
                                mSpeechThread.quit();
                            }
                            mSpeechHandler = null;
                        }
                    }
                });
            }
        }
        // Unbinds synchronously on the caller's thread, independent of whether the posted teardown
        // has run yet.
        if (mIsBind) {
            mActivity.unbindService(mServiceConnection);
            mIsBind = false;
        }
    }

    // thread that binds the speech service handler after the service connects
    private Thread bindSpeechThread = null;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, final IBinder service) {
            Log.i(TAG, "onServiceConnected");
            // Reuses a speech thread that survived from an earlier connection; a new one is made
            // only when the handler was cleared.
            if (mSpeechHandler == null) {
                mSpeechThread = new HandlerThread("camera_speech_thread");
                mSpeechThread.start();
                mSpeechHandler = new Handler(mSpeechThread.getLooper());

            }
            Log.w(TAG, "onServiceConnected 1111");
            // Binder calls are made on this separate thread after a 200 ms sleep; onPause joins it
            // before teardown.
            bindSpeechThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.currentThread().sleep(200);
                        Log.v(TAG, "bindHandler mSpeechServiceBinderListener");
                        ISpeechService mIService = ISpeechService.Stub
                                .asInterface(service);
                        Log.w(TAG, "onServiceConnected 2222");
                        // Registers with the fixed name, level, non-transient flag and single
                        // engine type returned below; the service calls these back through the
                        // stub.
                        mServiceHandler = mIService
                                .generateSpeechServiceBinder(new ISpeechBinderInfo.Stub() {

                                    @Override
                                    public int getLevel()
                                            throws RemoteException {
                                        return 1;
                                    }

                                    @Override
                                    public String getName()
                                            throws RemoteException {
                                        return "camera";
                                    }

                                    @Override
                                    public boolean isTransient()
                                            throws RemoteException {
                                        return false;
                                    }

                                    @Override
                                    public EngineTypeSet initType()
                                            throws RemoteException {
                                        return EngineTypeSet
                                                .of(EngineType.SIMPLE);
                                    }
                                });
                        // Registering the binder listener leads the service to call onSuccess,
                        // which starts waiting when the mode allows it.
                        mServiceHandler
                                .bindHandler(mSpeechServiceBinderListener);
                        Log.w(TAG, "onServiceConnected 3333");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
            bindSpeechThread.start();
            Log.e(TAG, "onServiceConnected x");
        }

        // Clears only the handle, so start paths stop reaching the service; the speech thread and
        // binding remain until onPause tears them down.
        public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "onServiceDisconnected");
            mServiceHandler = null;
        }
    };

    /**
     * Sends a fixed action broadcast each time listening is about to be switched on by onResume or
     * a preference change.
     */
    public void sendBoradCastToStopRecordSound() {
        Intent stopintent = new Intent("oppo.multimedia.soundrecorder.stopRecroderNormal");
        mActivity.sendBroadcast(stopintent);
    }

    /**
     * Unlike startVoiceRecSnap, it refreshes the hint, sleeps 200 ms on the speech thread and does
     * not check the mode. Branches: no handle or already bound goes to startRec; otherwise
     * bindHandler is tried, and a true result, or a false result with the handle now bound,
     * starts, while false and still unbound does nothing.
     */
    public void startVoiceRecSnapDelay() {
        Log.v(TAG, "startVoiceRecSnapDelay(), mSpeechHandler: " + mSpeechHandler
                + ", mbVoiceSpeechStarted: " + mbVoiceSpeechStarted);
        mbNeedStopRec = false;
        if (mSpeechHandler != null && !mbVoiceSpeechStarted) {
            updateVoiceShutterHint();
            mSpeechHandler.post(new Runnable() {
                public void run() {
                    try {
                        Thread.currentThread().sleep(200);
                        Log.v(TAG, "after delay 1000 ms");
                        if (mServiceHandler == null
                                || mServiceHandler.isBound()) {
                            startRec();
                        } else if (!mServiceHandler.bindHandler(mSpeechServiceBinderListener)) {
                            if (mServiceHandler.isBound()) {
                                mBind = true;
                                startRec();
                            }
                        } else {
                            startRec();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Posts only when the speech thread exists, nothing is running and the mode is not "off" or
     * the host keeps listening; the rebind branches work as in startVoiceRecSnapDelay but without
     * the delay.
     */
    public void startVoiceRecSnap() {
        Log.v(TAG, "startVoiceRecSnap mSpeechHandler: " + mSpeechHandler
                + ", mbVoiceSpeechStarted: " + mbVoiceSpeechStarted);
        mbNeedStopRec = false;
        if (mSpeechHandler != null
                && !mbVoiceSpeechStarted && (!mSpeechMode.equals("off")
                        || mVoiceRecManagerListener.keepCameraModeVoiceIdentify())) {
            mSpeechHandler.post(new Runnable() {
                public void run() {
                    try {
                        if (mServiceHandler == null
                                || mServiceHandler.isBound()) {
                            startRec();
                        } else if (!mServiceHandler
                                .bindHandler(mSpeechServiceBinderListener)) {
                            if (mServiceHandler.isBound()) {
                                mBind = true;
                                startRec();
                            }
                        } else {
                            startRec();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Reflects what the service last reported, not whether a start was merely requested.
     */
    public boolean getStartAwaitingWakedState() {
        return mbStartAwaitingWaked;

    }

    /**
     * Starts only with a service handler, no video recording and no pending stop. If the call
     * throws, the started flag is cleared, so a later start can try again.
     */
    private void startRec() throws RemoteException {
        Log.v(TAG, "startRec mServiceHandler: " + mServiceHandler);
        if (mServiceHandler != null && !mMediaRecorderRecording && !mbNeedStopRec) {
            try {
                Log.v(TAG, "startRec--------- ");
                mbVoiceSpeechStarted = true;
                // The flag is set before the call so a start posted meanwhile sees it; catching
                // Exception also covers RemoteException, which resets the flag and allows a retry.
                mServiceHandler.startAwaitingWakedWithScene(listener, 9);
            } catch (Exception e) {
                mbVoiceSpeechStarted = false;
                Log.e(TAG, "startAwaitingWakedWithScene Exception");
            }

        }
    }

    public void stopAwaitingWaked() {
        Log.v(TAG, "stopAwaitingWaked(), mbVoiceSpeechStarted: " + mbVoiceSpeechStarted);
        // Set before posting, so any start still queued on the speech thread becomes a no-op in
        // startRec.
        mbNeedStopRec = true;
        mCameraUIManager.hideVoiceShutterHintView();
        // Posts a stop only if a start was issued; otherwise only the hint is hidden and the flag
        // set.
        if (mbVoiceSpeechStarted && mServiceHandler != null) {
            mSpeechHandler.post(new Runnable() {
                public void run() {
                    try {
                        mbVoiceSpeechStarted = false;
                        mServiceHandler.stopAwaitingWaked(listener);
                    } catch (Exception e) {
                        Log.e(TAG, "stopAwaitingWaked Exception");
                    }
                }
            });
        }
    }

    /**
     * Called by the service on binder threads; every UI or host callback is posted to the main
     * thread instead of run here.
     */
    private IAwaitingWakeListener listener = new IAwaitingWakeListener.Stub() {

        @Override
        public boolean onError(int ret) throws RemoteException {
            Log.v(TAG, " onError device occupied error = " + ret);
            mbStartAwaitingWaked = false;
            // if the device is occupied, show a hint
            if (ret == 65541) {
                Log.v(TAG, " onError device occupied");
                // Any earlier hint is cancelled first, so at most one error hint is shown at a
                // time.
                mActivity.runOnUiThread(new Runnable() {

                    public void run() {
                        Log.v(TAG, "runOnUiThread toast");
                        if (mErrorScreenHint != null) {
                            mErrorScreenHint.cancel();
                            mErrorScreenHint = null;
                        }
                        mErrorScreenHint = OnScreenHint.makeText(mActivity,
                                mActivity.getString(R.string.error_cant_speech_snap));
                        mErrorScreenHint.show(1);
                    }
                });
            }
            return false;
        }

        @Override
        public boolean onStartAwaitingWaked() throws RemoteException {
            Log.v(TAG, "onStartAwaitingWaked");
            mbStartAwaitingWaked = true;
            return false;
        }

        @Override
        public boolean onStopAwaitingWaked() throws RemoteException {
            Log.v(TAG, "onStopAwaitingWaked");
            mbStartAwaitingWaked = false;
            return false;
        }

        @Override
        public boolean onWakedSucess(RecognizeResult result)
                throws RemoteException {

            // Reads the second entry of the result's action list, so the result must carry at
            // least two entries.
            final String action = result.getAction().get(1);
            Log.v(TAG, "onWakedSucess(), action = " + action);
            // The wake ended this round of waiting, so the flag is cleared to let
            // startVoiceRecSnap post a new start.
            mbVoiceSpeechStarted = false;

            if (ACTION_SHOT.equals(action)) {
                Log.v(TAG, "shot---shot");
                // Example: mode "on" and not third-party video fires onShotIdentified and
                // restarts; mode "off" only restarts, which startVoiceRecSnap allows just in keep
                // mode; mode "on" with third-party video posts nothing, so waiting stays stopped.
                if (!"on".equals(mSpeechMode) || isVideoFromThirdApp) {
                    if ("off".equals(mSpeechMode)) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (mServiceHandler != null) {
                                    startVoiceRecSnap();
                                }
                            }
                        });
                    }
                } else {

                    mHandler.post(new Runnable() {
                        public void run() {
                            mVoiceRecManagerListener.onShotIdentified();
                            if (mServiceHandler != null) {
                                startVoiceRecSnap();
                            }
                        }

                    });
                }
            } else if (ACTION_REC.equals(action)) {
                // This action only restarts waiting, with no host callback.
                Log.v(TAG, "[... REC ]");
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mServiceHandler != null) {
                            startVoiceRecSnap();
                        }
                    }

                });
            } else {
                // Every other action text is handed to the host unchanged before waiting restarts.
                mHandler.post(new Runnable() {
                    public void run() {
                        mVoiceRecManagerListener.onSkinVoiceIdentified(action);
                        if (mServiceHandler != null) {
                            startVoiceRecSnap();
                        }
                    }

                });

            }
            return false;
        }
    };

    /**
     * Acts only when the stored value differs from the cached mode, so repeated change events with
     * the same value do nothing.
     */
    private void onVoiceShutterChanged() {
        Log.v(TAG, "onVoiceShutterChanged");
        ComboPreferences preferences = mVoiceRecManagerListener.getSharedPreferences();
        String speechMode = preferences.getString("pref_voice_shutter_key",
                mActivity.getString(R.string.pref_voice_shutter_default));

        if (!speechMode.equals(mSpeechMode)) {
            mSpeechMode = speechMode;

            if (mSpeechMode.equals("on")) {
                sendBoradCastToStopRecordSound();
                startVoiceRecSnapDelay();
            } else {
                // While the host keeps listening, turning the preference off leaves the current
                // waiting running.
                if (mVoiceRecManagerListener.keepCameraModeVoiceIdentify()) {
                    // Nothing to do
                } else {
                    stopAwaitingWaked();
                }
            }
            updateVoiceShutterHint();
        }
    }

    public void updateVoiceShutterHint() {
        // For third-party video the hint view is left untouched, neither shown nor hidden.
        if (!isVideoFromThirdApp) {
            // The hint shows only when the mode is on, no mode menu is popped up, tips are wanted
            // and no video is recording; any other case hides it.
            if (mSpeechMode.equals("on") && !mCameraUIManager.isModeMenuPopUp()
                    && mbNeedShowTips && !mVoiceRecManagerListener.IsVideoRecording()) {
                mCameraUIManager.showVoiceShutterHintView();
            } else {
                mCameraUIManager.hideVoiceShutterHintView();
            }
        }
    }

    private class CameraSharedPreferenceListenerImpl implements
            CameraSharedPreferenceListener{
        @Override
        public boolean onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            boolean ret = false;
            // Returns true only for the voice shutter key; other keys are reported unhandled.
            if ("pref_voice_shutter_key".equals(key)) {
                onVoiceShutterChanged();
                ret = true;
            }
            return ret;
        }

    }

    /**
     * Created lazily in onResume; enableVoiceRecTipsDisplay uses it as is.
     */
    private PopUpWindowAnimationListener mPopUpWindowAnimationListener = null;

    private class PopUpWindowAnimationListenerImpl implements
            PopUpWindowAnimationListener {

        @Override
        public void hidePopUpWindowBegin(String key) {
        }

        /**
         * Re-shows the hint under the same conditions as updateVoiceShutterHint but never hides
         * it.
         */
        @Override
        public void hidePopUpWindowEnd(String key) {
            if (!isVideoFromThirdApp) {
                if (mSpeechMode.equals("on") && !mCameraUIManager.isModeMenuPopUp()
                        && mbNeedShowTips && !mVoiceRecManagerListener.IsVideoRecording()) {
                    mCameraUIManager.showVoiceShutterHintView();
                }
            }
        }

        @Override
        public void showPopUpWindowBegin(String key) {
            // While a popup opens the hint is hidden only when voice mode is on and no video is
            // recording.
            if (mSpeechMode.equals("on")
                    && !mVoiceRecManagerListener.IsVideoRecording()) {
                mCameraUIManager.hideVoiceShutterHintView();
            }
        }

        @Override
        public void showPopUpWindowEnd(String key) {
        }

    }
}
