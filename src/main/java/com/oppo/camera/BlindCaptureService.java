package com.oppo.camera;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;

import com.oppo.camera.statistics.CameraStatisticsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Service that opens the back camera with an off-screen preview. It waits for a driver readiness
 * signal or 30 frames, then takes one JPEG if the lid is closed or something is near the proximity
 * sensor. It stays open 3 s so a further start can capture again.
 */
public class BlindCaptureService extends Service {
    private static final String TAG = "BlindCaptureService";
    public static final String SERVICE_ACTION = "action.com.oppo.camera.BlindCaptureService";
    public static final String EXIT_BLIND_CAPTURE_SERVICE_ACTION = "action.com.oppo.camera.EXIT_BLIND_CAPTURE";
    public static final String CAMERA_DESTORY_BROADCAST = "com.oppo.camera.destory";
    
    private static final int MAGIC_TEXTURE_ID = 10;
    private static final int PREVIEW_STABLY = 30;
    
    private static final String KEY_QC_CAMERA_MODE = "camera-mode";
    private static final String KEY_CAMERA_MODE = "cam-mode";
    private static final String KEY_FAST_SNAP_SHOT = "fast-snapshot";
    private static final String KEY_MANUAL_FOCUS_MAX = "max-focus-pos-index";
    private static final String PARAMETER_KEY_MANUAL_FOCUS = "manual-focus-position";
    
    private static final String DCIM_DIR = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).toString();
    private static final String CAMERA_DIR = DCIM_DIR + "/Camera";
    
    private static final long IMAGE_FILE_LIMIT = 2 * 90 * 1024; // 2 * 90 KB
    
    private static final int MSG_CODE_STOP_SERVICE = 0;
    
    public static final String OPPO_ACTION_CAMERA_RELEASED = "oppo_action_camera_released";
    public static final String LEATHER_STATE = "leather_state";
    public static final int LID_OPENED = 0;
    public static final int LID_CLOSED = 1;
    
    private int mLightSensor = 0;
    private static final String PLATFORM_MTK = "oppo.hw.manufacturer.mtk";
    private static long mLastDate;
    private static int mSameSecondCount = 0;
    
    private int mCameraId = -1;
    private int mFrameCount = 0;
    private int mDriveCount = 0;
    
    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private float mProximity = 0.0f;
    
    private MyOrientationListener mOrientationListener;
    private long mStartTime = 0;
    private Thread mOpenThread = null;

    private Camera mCamera = null;
    private Parameters mParameters = null;
    private SurfaceTexture mSurfaceTexture = null;
    private Vibrator mVibrator = null;
    private WakeLock mWakeLock = null;
    private boolean mCanReCapture = false;
    private boolean mOppoCameraEntry = false;
    private boolean mCameraDriveReady = false;
    private boolean mPlatformMtk = false;
    
    private SensorManager mSensorManager = null;
    private LightSensorListener mLightSensorListener = null;
    private SensorEventListener mProximityEventListener = null;
    
    private CameraMetaDataCallback mCameraMetaDataCallback = new CameraMetaDataCallback();
    private CameraErrorCallback mErrorCallback = new CameraErrorCallback();
    
    /**
     * A missing setting reads as 0, which counts as not closed.
     */
    private boolean isLeatherMode(Context context){
        int leatherState = Settings.System.getInt(context.getContentResolver(),
                LEATHER_STATE, 0);
        if(leatherState == LID_CLOSED){
            return true;
        }
        return false;
    }
    
    public boolean hasSystemFeature(String name) {
        return getPackageManager().hasSystemFeature(name);
    }
    
    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate()");
        
        mStartTime = System.currentTimeMillis();
        super.onCreate();
        mCanReCapture = false;
        mCameraDriveReady = false;
        // This flag picks between two driver paths throughout. MTK uses "zsd-mode", the error
        // callback and the last picture size. Others use ZSL, the metadata callback, manual focus
        // at the max index and the first picture size.
        mPlatformMtk = hasSystemFeature(PLATFORM_MTK);
        Log.v(TAG, "onCreate:mPlatformMtk:"+mPlatformMtk);
        try{
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getCanonicalName());
            // A partial wake lock keeps the CPU running for the service's lifetime. It is released
            // in onDestroy.
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        }catch(Exception e){
            Log.v(TAG, "onCreate(), Exception: "+e.toString());
        }
        
        try{
            if (mLightSensorListener == null) {
                mLightSensorListener = new LightSensorListener();
            }
            if (mProximityEventListener == null) {
                mProximityEventListener = new ProximitySensorListener();
            }
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorManager.registerListener(mLightSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT),
                    SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mProximityEventListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }catch(Exception e){
        }
        
        // Camera.open runs off the main thread. Since this thread has no Looper, camera callbacks
        // are delivered on the main looper, the same thread as mHandler.
        mOpenThread = new OpenCameraThread();
        mOpenThread.start();
        
        mOrientationListener = new MyOrientationListener(this);
        mOrientationListener.enable();
        
        mVibrator = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
        
        IntentFilter entryFilter = new IntentFilter();
        entryFilter.addAction(EXIT_BLIND_CAPTURE_SERVICE_ACTION);
        entryFilter.addAction(CAMERA_DESTORY_BROADCAST);
        registerReceiver(mEntryCameraReceiver, entryFilter);
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        Log.v(TAG, "onStart(), mCanReCapture: " + mCanReCapture);
        // A new start cancels any pending stop, so the camera stays open across repeated starts.
        mHandler.removeMessages(MSG_CODE_STOP_SERVICE);
        super.onStart(intent, startId);
        // In the reuse path, MTK captures on a new thread. Other platforms re-arm the metadata
        // callback with the count reset, so capture again waits for the ready word.
        if (mCanReCapture) {
            mCanReCapture = false;
            mStartTime = System.currentTimeMillis();
            if (mPlatformMtk) {
                (new CameraReCaptureThread()).start();
            } else {
                if (mCamera != null) {
                    mDriveCount = 0;
                    if (!CameraVendor.setMetadataCb(mCamera, mCameraMetaDataCallback)) {
                        // Without the vendor metadata callback, frames are the only ready signal.
                        mFrameCount = 0;
                        mCamera.setPreviewCallback(mPreviewCallback);
                    }
                } else {
                    stopSelf();
                }
            }
            
        } else if (mOppoCameraEntry) {
            stopSelf();
        } else {
            // On a first start the service stops after 3 s. The capture-complete handlers remove
            // this message and reschedule it.
            mHandler.sendEmptyMessageDelayed(MSG_CODE_STOP_SERVICE, 3000);
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
        mCanReCapture = false;
        super.onDestroy();
        
        mHandler.removeMessages(MSG_CODE_STOP_SERVICE);
        
        unregisterReceiver(mEntryCameraReceiver);
        if (mSensorManager != null) {
            if (mLightSensorListener != null) {
                mSensorManager.unregisterListener(mLightSensorListener);
                mLightSensorListener = null;
            }
            if (mProximityEventListener != null) {
                mSensorManager.unregisterListener(mProximityEventListener);
                mProximityEventListener = null;
            }
            mSensorManager = null;
        }
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        
        // The open thread may still be assigning mCamera. Joining first means the release below
        // sees its final value.
        if ((mOpenThread != null) && (mOpenThread.isAlive())) {
            try {
                mOpenThread.join();
                mOpenThread = null;
            } catch(Exception e) {}
        }
        
        if (mCamera != null) {
            // Callbacks are detached before stopPreview and release, so none runs against a
            // released camera.
            mCamera.setPreviewCallback(null);
            if (mPlatformMtk) {
                mCamera.setErrorCallback(null);
            } else {
                CameraVendor.setMetadataCb(mCamera, null);
            }
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            mParameters = null;
        }
        
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
        
        try{
            if (mWakeLock != null) {
                // With reference counting off, one release drops the lock however many times it
                // was acquired.
                mWakeLock.setReferenceCounted(false);
                mWakeLock.release();
                mWakeLock = null;
            }
        }catch(Exception e){}
        
        // Sent after release so listeners can open the camera.
        Intent intent = new Intent(OPPO_ACTION_CAMERA_RELEASED);
        sendBroadcast(intent);
        mCameraMetaDataCallback = null;
        mErrorCallback = null;
                
    }
    
    private class ShutterCallBack implements Camera.ShutterCallback {

        public void onShutter() {
            Log.v(TAG, "onShutter()");
        }
    }
    
    private class JpegPictureCallback implements Camera.PictureCallback {

        public void onPictureTaken(byte[] data, Camera camera) {
            Log.v(TAG, "onPictureTaken()");
            
            Size size = mParameters.getPictureSize();
            int width = 0;
            int height = 0;
            // For device orientation 0 or 180, the stored width and height are swapped from the
            // configured picture size. Other values, including ORIENTATION_UNKNOWN, keep it as
            // set.
            switch (mOrientation) {
            case 0:
            case 180:
                width = size.height;
                height = size.width;
                break;
            default:
                width = size.width;
                height = size.height;
                break;
            }
            
            Log.v(TAG, "take picture use Time: "+
                    (System.currentTimeMillis() - mStartTime));
            
            storeJpegImage(data, width, height);
            // Keeping the camera open lets the next onStart capture again without reopening. The 3
            // s delayed stop closes it if no start arrives.
            mCanReCapture = true;
            mHandler.removeMessages(MSG_CODE_STOP_SERVICE);
            if (mOppoCameraEntry) {
                stopSelf();
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_CODE_STOP_SERVICE, 3000);
            }
        }
    }
    
    private class CameraReCaptureThread extends Thread {

        @Override
        public void run() {
            capture();
        }
    }
    
    private class OpenCameraThread extends Thread {

        @Override
        public void run() {
            openCamera();
        }
    }
    
    private final class CameraMetaDataCallback implements CameraVendor.CameraMetaDataCallback {

        @Override
        public void onCameraMetaData(byte[] data, Camera camera) {
            String data0String = "";
            String data2String = "";
            String data0 = "";
            for(int i = 0; i < 4; i++){
                // Each of bytes 0..3 becomes exactly 8 binary digits. A negative byte yields 32
                // sign-extended digits, so only the low 8 are kept. Prepending builds the value
                // little-endian: bytes {0x05, 0x00, 0x00, 0x00} give 5.
                data0 = Integer.toBinaryString(data[i]);
                if(data0.length() > 8){
                    data0 = data0.substring(data0.length()-8);
                }else if(data0.length() < 8){
                    while(data0.length() < 8){
                     data0 = "0" + data0;
                    }
                }
                data0String = data0+data0String;
            }

            BigInteger data0Bit = new BigInteger(data0String,2);
            int data0Int = data0Bit.intValue();

            if(data0Int == 0x05 && data != null && data.length >= 12){
                for(int i = 0; i < 4; i++){
                    data0 = Integer.toBinaryString(data[i+8]);
                    if(data0.length() > 8){
                       data0 = data0.substring(data0.length()-8);
                    }else if(data0.length() < 8){
                        while(data0.length() < 8){
                            data0 = "0" + data0;
                        }
                     }
                    // The word at bytes 8..11 is assembled the same way, with byte 8 lowest.
                    data2String = data0+data2String;

                }
                BigInteger data2Bit = new BigInteger(data2String,2);
                int data2Int = data2Bit.intValue();
                mDriveCount++;
                Log.v(TAG, "onCameraMetaData(), mDriveCount: "+ mDriveCount);
                // A second word of 1 starts capture at once. Otherwise, after 20 such messages,
                // the attempt is given up and the service waits for a re-capture start, stopping
                // after 3 s if none comes.
                if (data2Int == 1) {
                    mCameraDriveReady = true;
                    mCamera.setPreviewCallback(null);
                    CameraVendor.setMetadataCb(mCamera, null);
                    capture();
                } else if(mDriveCount == 20){
                    mCanReCapture = true;
                    mHandler.removeMessages(MSG_CODE_STOP_SERVICE);
                    (mCamera).setPreviewCallback(null);
                    CameraVendor.setMetadataCb(mCamera, null);
                    mDriveCount = 0;
                    if (mOppoCameraEntry) {
                        stopSelf();
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_CODE_STOP_SERVICE, 3000);
                    }
                }
            }
        }
    }
    
    private final class CameraErrorCallback implements Camera.ErrorCallback {

        @Override
        public void onError(int error, android.hardware.Camera camera) {
            // Only error code 3 is taken as the ready signal. "blind-capture" is switched back to
            // 0 before the picture is taken.
            if (error == 3) {
                mCameraDriveReady = true;
                mParameters.set("blind-capture", 0);
                mCamera.setParameters(mParameters);
                (mCamera).setPreviewCallback(null);
                (mCamera).setErrorCallback(null);
                capture();
            }
        }
    }
    
    private void openCamera() {
        Log.v(TAG, "openCamera()");
        openFacingBackCamera();
        Log.v(TAG, "openCamera(), useTime: "+
                (System.currentTimeMillis() - mStartTime));
        if (mCamera != null) {
            // If another camera owner took over during opening, no preview is started. The open
            // camera is released in onDestroy.
            if (!mOppoCameraEntry) {
                // Preview needs a target. A SurfaceTexture provides one without any view.
                mSurfaceTexture = new SurfaceTexture(MAGIC_TEXTURE_ID);
                startPreview();
            }
        } else {
            stopSelf();
        }
    }

    private void openFacingBackCamera() {
        CameraInfo cameraInfo = new CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        Log.v(TAG, "openFacingBackCamera(), cameraCount: "+ cameraCount);
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    mCamera = Camera.open(i);
                    mCameraId = i;
                    mParameters = mCamera.getParameters();
                } catch(RuntimeException e) {
                    Log.v(TAG, "openFacingBackCamera(), Exception: "+ e.toString());
                    e.printStackTrace();
                    stopSelf();
                }
                break;
            }
        }
    }

    private void startPreview() {
        Log.v(TAG, "startPreview(), mCamera: "+ mCamera);
        if (mCamera != null) {
            try {
                mCamera.setPreviewTexture(mSurfaceTexture);
                List<Size> sizes = mParameters.getSupportedPictureSizes();
                // Which end of the supported list is used depends on the platform flag.
                Size size = sizes.get(0);
                if(mPlatformMtk) {
                    size = sizes.get(sizes.size()-1);
                }
                mParameters.setPictureSize(size.width, size.height);
                
                if(mPlatformMtk) {
                    mParameters.set("zsd-mode","on");
                }else{
                    mParameters.set("camera-mode", "1");
                    mParameters.set("cam-mode", 1);
                    mParameters.set("zsl", "on");
                }
                mParameters.setJpegQuality(100);
                if(mPlatformMtk) {
                    mParameters.setFocusMode("manual");
                    mParameters.set("manual-focus-pos-type", 0);
                    mParameters.set("afeng-pos", 100);
                    CameraVendor.setCameraMode(mParameters, 1);
                    mParameters.set("oppo-app","1");
                    mParameters.set("blind-capture", 1);
                }else{
                    mParameters.set("shutter-sound", 0);
                    mParameters.setFocusMode("manual");
                    // The light reading taken at this moment is the only one the driver receives.
                    mParameters.set("light-intensity", mLightSensor);
                    mParameters.set(PARAMETER_KEY_MANUAL_FOCUS,
                            Integer.parseInt(mParameters.get(KEY_MANUAL_FOCUS_MAX)));
                    mParameters.set("manual-focus-pos-type", 0);
                    mParameters.set(KEY_FAST_SNAP_SHOT, 1);
                    mParameters.set("denoise", "denoise-on");
                }
                mCamera.setParameters(mParameters);     
                mCamera.startPreview();
                
                mFrameCount = 0;
                mCamera.setPreviewCallback(mPreviewCallback);
                if(mPlatformMtk) {
                    mCamera.setErrorCallback(mErrorCallback);
                }else{
                    CameraVendor.setMetadataCb(mCamera, mCameraMetaDataCallback);
                }
                Log.v(TAG, "startPreview(), end");
            } catch(Exception e) {
                Log.v(TAG, "startPreview(), Exception: "+ e.toString());
                e.printStackTrace();
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }
    
    private final PreviewCallback mPreviewCallback = new PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] frame, Camera camera) {
            mFrameCount++;
            Log.v(TAG, "onPreviewFrame(), mFrameCount: "+ mFrameCount);
            // PREVIEW_STABLY (30) frames after startPreview act as a fallback trigger. Whichever
            // of this and the metadata or error callback fires first detaches the others, so
            // capture() runs once per preview.
            if (mFrameCount == PREVIEW_STABLY) {
                mCameraDriveReady = true;
                mCamera.setPreviewCallback(null);
                if(!mPlatformMtk)
                    CameraVendor.setMetadataCb(mCamera, null);
                else
                    mCamera.setErrorCallback(null);
                capture();
            }
        }
    };
    
    private void capture() {
        CameraStatisticsUtil.statistics(this, "Blind_Capture", null);
        
        if (mCamera != null) {
            // Take the picture only with the leather cover closed or a proximity value of at least 1
            boolean leatherMode = isLeatherMode(getApplicationContext());
            Log.v(TAG, "capture(), leatherMode: "+ leatherMode+", mProximity" + mProximity);
            // A picture is taken only with the lid closed or a proximity reading of at least 1.0.
            // Otherwise the service either exits, while the other camera owner is active, or stays
            // ready 3 s for a re-capture start.
            if (!leatherMode && !(mProximity >= 1.0)) {
                if (mOppoCameraEntry) {
                    stopSelf();
                } else {
                    mCanReCapture = true;
                    mHandler.removeMessages(MSG_CODE_STOP_SERVICE);
                    mHandler.sendEmptyMessageDelayed(MSG_CODE_STOP_SERVICE, 3000);
                }
            } else {
                (mCamera).setPreviewCallback(null);
                // Rotation is computed at capture time from the latest rounded orientation.
                mParameters.setRotation(getJpegRotation(mCameraId, mOrientation));
                (mCamera).setParameters(mParameters); 
                // This 60 s stop ends the service if the JPEG callback never arrives.
                mHandler.sendEmptyMessageDelayed(MSG_CODE_STOP_SERVICE, 60 * 1000);
                (mCamera).takePicture(null, 
                                        null, 
                                        null, 
                                        new JpegPictureCallback());
               if (mVibrator != null) {
                    mVibrator.vibrate(100); 
               }
               
            }
            // The light level is written to the parameters only in startPreview, so the listener
            // is dropped after the first capture attempt.
            if (mSensorManager != null) {
                if (mLightSensorListener != null) {
                    mSensorManager.unregisterListener(mLightSensorListener);
                    mLightSensorListener = null;
                }
            }    
            
        } else {
            stopSelf();
        }
    }

    private int getJpegRotation(int cameraId, int orientation) {
        Log.v(TAG, "getJpegRotation(), cameraId: "+ cameraId +", orientation: "+ orientation);
        int rotation = 0;

        // See android.hardware.Camera.Parameters.setRotation for
        // documentation.
        // The value is the clockwise angle.
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Worked example: a front camera at 270 with the device at 90 gives (270 - 90 +
                // 360) % 360 = 180. Adding 360 keeps the result non-negative.
                rotation = (info.orientation - orientation + 360) % 360;
            } else { // back-facing camera
                // Worked example: a back camera at 90 with the device at 270 gives (90 + 270) %
                // 360 = 0.
                rotation = (info.orientation + orientation) % 360;
            }
        } else {
            // With no orientation reading yet, the sensor's mounting angle is used unchanged.
            rotation = info.orientation;
        }
        Log.v(TAG, "getJpegRotation(), rotation: "+ rotation);
        return rotation;
    }
    
    private class MyOrientationListener extends OrientationEventListener {
        // For the screen rotation.
        
        public MyOrientationListener(Context context) {
            super(context);
        }
        
        @Override
        public void onOrientationChanged(int orientation) {
            // Unknown readings keep the last rounded value.
            if (orientation != ORIENTATION_UNKNOWN) {
                mOrientation = Util.roundOrientation(orientation, mOrientation);
            }
        }
    }
    
    private class ProximitySensorListener implements SensorEventListener {

        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        public void onSensorChanged(SensorEvent event) {
            mProximity = event.values[0];
        }
    }
    
    private class LightSensorListener implements SensorEventListener {

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            mLightSensor = (int) event.values[0];
        }
    }
    
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_CODE_STOP_SERVICE:
                // Clearing re-capture keeps a late onStart from reusing a camera that is about to
                // be released.
                mHandler.removeMessages(MSG_CODE_STOP_SERVICE);
                mCanReCapture = false;
                stopSelf();
                break;
            }
        }
    };
    
    private BroadcastReceiver mEntryCameraReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (EXIT_BLIND_CAPTURE_SERVICE_ACTION.equals(intent.getAction())) {
                Log.v(TAG, "onReceive(), Other App Need Open Camera, mCanReCapture: "
                        + mCanReCapture + ", mOppoCameraEntry: " + mOppoCameraEntry);
                // Repeated exit broadcasts after the first are ignored.
                if (mOppoCameraEntry) {
                    return;
                }
                
                // This stays set until the destroy broadcast clears it. Until then, onStart and
                // every capture path stop the service instead of waiting.
                mOppoCameraEntry = true;
                
                mCanReCapture = false;
                mHandler.removeMessages(MSG_CODE_STOP_SERVICE);
                stopSelf();
                
            } else if (CAMERA_DESTORY_BROADCAST.equals(intent.getAction())) {
                mOppoCameraEntry = false;
            }
        }
    };
    
    public static String generateName(long dateTaken) {
        Date date = new Date(dateTaken);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String filename = dateFormat.format(date);
        // Names within the same second get a running suffix. mLastDate keeps the first call of
        // that second, so calls at .100, .500 and .900 give IMG<stamp>, IMG<stamp>_1 and
        // IMG<stamp>_2. The counter is static, so it spans service instances in one process.
        if (dateTaken / 1000 == mLastDate / 1000) {
            mSameSecondCount++;
            filename = filename + "_"  + mSameSecondCount;
        } else {
            mLastDate = dateTaken;
            mSameSecondCount = 0;
        }
        return "IMG" + filename;
    }
        
    private void storeJpegImage(byte[] jpeg, int width, int height) {
        Log.v(TAG, "storeJpegImage()");
        // Pictures under IMAGE_FILE_LIMIT (2 * 90 * 1024 = 184,320 bytes) are not kept. The others
        // are saved like the camera's own pictures: file under DCIM/Camera and MediaStore row.
        if (jpeg.length < IMAGE_FILE_LIMIT) {
            Log.v(TAG, "storeJpegImage, image size : " + jpeg.length + " less than limit, not saved");
            return;
        }
        Storage.ImageResult result = Storage.addImage(getContentResolver(), System.currentTimeMillis(),
                null, Exif.getOrientation(jpeg), jpeg, width, height, "jpeg", false, false, false, 0,
                null, false);
        Log.v(TAG, "storeJpegImage(), uri: " + (result == null ? null : result.imageUri));
    }
    
    private void saveJpegDataToFile(byte[] jpeg, String fileName, String dir) {
        Log.v(TAG, "saveJpegDataToFile(), imageName: "+ fileName + ", saveDir: "+ dir);
        if(TextUtils.isEmpty(fileName) || TextUtils.isEmpty(dir)){
            Log.v(TAG, "saveJpegDataToFile(), fileName or dir is empty....");
            return;
        }

        FileOutputStream out = null;
        try {
            File mDir = new File(dir);
            if (!mDir.exists()){
                mDir.mkdirs();
            }
            String JpegPath = dir + "/" + fileName;
            File file = new File(JpegPath);
            out = new FileOutputStream(file);
            out.write(jpeg);
            out.close();
            long imageFileLength = file.length();
            // The same size rule as storeJpegImage applies, but no MediaStore row is added. An
            // empty name or directory writes nothing.
            if (imageFileLength < IMAGE_FILE_LIMIT) {
                Log.v(TAG, "saveJpegDataToFile, imageFile Size : " + imageFileLength
                        + " less than limit, delete imageFile");
                file.delete();
            }
        } catch (Exception e) {
            Log.v(TAG, "saveJpegDataToFile(), Failed to write image", e);
        } finally {
            try {
                out.close();
            } catch (Exception ex) {
            }
        }
    }
}
