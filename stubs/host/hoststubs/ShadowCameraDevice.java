package hoststubs;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the camera hardware (android.hardware.Camera) under Robolectric: a back camera
 * (id 0, mounted at 90 degrees) and a front camera (id 1, at 270) with a Qualcomm-like driver
 * (picture sizes listed largest first, manual focus range, white balance, scene mode, colour
 * effect and ISO lists, ZSL keeps the preview running across
 * takePicture); takePicture delivers a real JPEG of the current picture size and JPEG quality,
 * autoFocus succeeds, and a started preview delivers NV21 frames of the preview size to the
 * preview callback, about 30 a second (one for a one-shot callback, one per added buffer). As on
 * a device, callbacks are posted to the looper of the thread that opened the camera (the main
 * looper when that thread has none).
 */
@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
    @RealObject
    private Camera mCamera;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private PreviewCallback mPreviewCallback;
    private boolean mOneShot;
    private boolean mWithBuffer;
    private final List<byte[]> mBuffers = new ArrayList<byte[]>();
    private boolean mDriverDescribed;
    private volatile boolean mFramePending;

    /** The driver's own description, added to the parameters the first time they are read. */
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (!mDriverDescribed) {
            mDriverDescribed = true;
            parameters.set("picture-size-values", "1600x1200,1280x960,800x600,640x480,320x240");
            parameters.set("max-focus-pos-index", 100);
            parameters.set("jpeg-quality", 90);
            super.setParameters(parameters);
        }
        return parameters;
    }

    private static void ensureCameras() {
        if (ShadowCamera.getNumberOfCameras() == 0) {
            CameraInfo back = new CameraInfo();
            back.facing = CameraInfo.CAMERA_FACING_BACK;
            back.orientation = 90;
            ShadowCamera.addCameraInfo(0, back);
            CameraInfo front = new CameraInfo();
            front.facing = CameraInfo.CAMERA_FACING_FRONT;
            front.orientation = 270;
            ShadowCamera.addCameraInfo(1, front);
        }
    }

    @Implementation
    protected static int getNumberOfCameras() {
        ensureCameras();
        return ShadowCamera.getNumberOfCameras();
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, CameraInfo cameraInfo) {
        ensureCameras();
        ShadowCamera.getCameraInfo(cameraId, cameraInfo);
    }

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        ensureCameras();
        if (cameraId < 0 || cameraId >= ShadowCamera.getNumberOfCameras()) {
            throw new RuntimeException("Unknown camera ID " + cameraId);
        }
        Camera camera = ShadowCamera.open(cameraId);
        // The Qualcomm keys the parameter code reads as numbers (the host counts as Qualcomm).
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("max-sharpness", 36);
        parameters.set("max-saturation", 10);
        parameters.set("max-contrast", 10);
        // Zoom in five steps up to 3x.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 4);
        parameters.set("zoom-ratios", "100,150,200,250,300");
        parameters.set("zoom", 0);
        // Pictures can be taken while the recorder records.
        parameters.set("video-snapshot-supported", "true");
        // The white balances, scenes, colour effects and ISOs (Qualcomm key) the driver offers,
        // and its current scene.
        parameters.set("whitebalance-values", "auto,incandescent,fluorescent,daylight,cloudy-daylight");
        parameters.set("scene-mode-values", "auto,night,portrait,landscape");
        parameters.set("effect-values", "none,mono,sepia,negative");
        parameters.set("iso-values", "auto,ISO100,ISO200,ISO400,ISO800");
        parameters.set("scene-mode", "auto");
        camera.setParameters(parameters);
        ShadowCameraDevice shadow = Shadow.extract(camera);
        Looper looper = Looper.myLooper();
        shadow.mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        return camera;
    }

    @Implementation
    protected void takePicture(ShutterCallback shutter, PictureCallback raw, PictureCallback jpeg) {
        takePicture(shutter, raw, null, jpeg);
    }

    @Implementation
    protected void takePicture(final ShutterCallback shutter, final PictureCallback raw,
            final PictureCallback postview, final PictureCallback jpeg) {
        final Camera.Size size = getParameters().getPictureSize();
        String q = getParameters().get("jpeg-quality");
        final int quality = q != null && q.matches("[0-9]+") ? Math.min(100, Math.max(1, Integer.parseInt(q))) : 90;
        if (!"on".equals(getParameters().get("zsl"))) {
            super.stopPreview();
        }
        mHandler.post(new Runnable() {
            private int mLeft = burstLength();

            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (raw != null) {
                    raw.onPictureTaken(null, mCamera);
                }
                if (postview != null) {
                    postview.onPictureTaken(null, mCamera);
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(makeJpeg(size.width, size.height, quality), mCamera);
                }
                if (--mLeft > 0) {
                    mHandler.post(this);
                }
            }
        });
    }

    /**
     * The pictures one takePicture delivers: one per ISO of the low-light mode, a flash and a no-flash
     * one in natural-flash mode, else one.
     */
    private int burstLength() {
        String mode = getParameters().get("cap-mode");
        String isos = getParameters().get("prirevik-lowlight-isos");
        if ("prirevik_lowlight".equals(mode) && isos != null) {
            return isos.split(",").length;
        }
        return "prirevik_nf".equals(mode) ? 2 : 1;
    }

    /** A JPEG of a left-to-right gradient with sensor-like noise. */
    private static byte[] makeJpeg(int width, int height, int quality) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] row = new int[width];
        int seed = 12345;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                seed = seed * 1103515245 + 12345;
                int noise = (seed >>> 24) & 0x3f;
                int v = 192 * x / Math.max(1, width - 1);
                row[x] = 0xff000000 | ((v + noise) << 16) | ((64 + noise) << 8) | (192 - v + noise);
            }
            bitmap.setPixels(row, 0, width, 0, y, width, 1);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    @Implementation
    protected void autoFocus(AutoFocusCallback callback) {
        super.autoFocus(callback);
        mHandler.post(new Runnable() {
            public void run() {
                if (hasRequestedAutoFocus()) {
                    invokeAutoFocusCallback(true, mCamera);
                }
            }
        });
    }

    private SurfaceTexture mPreviewTexture;

    @Implementation
    protected void setPreviewTexture(SurfaceTexture texture) {
        mPreviewTexture = texture;
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        deliverFrame();
        // a frame lands in the preview SurfaceTexture: its listener hears of it, as from the driver
        if (mPreviewTexture != null) {
            try {
                java.lang.reflect.Method post = SurfaceTexture.class.getDeclaredMethod("postEventFromNative",
                        java.lang.ref.WeakReference.class);
                post.setAccessible(true);
                post.invoke(null, new java.lang.ref.WeakReference<SurfaceTexture>(mPreviewTexture));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Implementation
    protected void setPreviewCallback(PreviewCallback callback) {
        super.setPreviewCallback(callback);
        setCallback(callback, false, false);
    }

    @Implementation
    protected void setOneShotPreviewCallback(PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        setCallback(callback, true, false);
    }

    @Implementation
    protected void setPreviewCallbackWithBuffer(PreviewCallback callback) {
        super.setPreviewCallbackWithBuffer(callback);
        setCallback(callback, false, true);
    }

    @Implementation
    protected void addCallbackBuffer(byte[] buffer) {
        super.addCallbackBuffer(buffer);
        mBuffers.add(buffer);
        deliverFrame();
    }

    private void setCallback(PreviewCallback callback, boolean oneShot, boolean withBuffer) {
        mPreviewCallback = callback;
        mOneShot = oneShot;
        mWithBuffer = withBuffer;
        deliverFrame();
    }

    /**
     * Posts an NV21 frame of the preview size (mid grey) to the preview callback; a repeating
     * callback gets the next one 33 ms later.
     */
    private void deliverFrame() {
        deliverFrame(0);
    }

    private void deliverFrame(long delayMs) {
        if (mPreviewCallback == null || !isPreviewing() || mFramePending) {
            return;
        }
        mFramePending = true;
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mFramePending = false;
                PreviewCallback callback = mPreviewCallback;
                if (callback == null || !isPreviewing() || isReleased()) {
                    return;
                }
                Camera.Size size = getParameters().getPreviewSize();
                int length = size.width * size.height * 3 / 2;
                byte[] frame;
                if (mWithBuffer) {
                    if (mBuffers.isEmpty() || mBuffers.get(0).length < length) {
                        return;
                    }
                    frame = mBuffers.remove(0);
                } else {
                    frame = new byte[length];
                }
                java.util.Arrays.fill(frame, 0, length, (byte) 128);
                if (mOneShot) {
                    mPreviewCallback = null;
                }
                mFramePending = true; // a buffer handed back in the callback waits for the next frame's turn
                callback.onPreviewFrame(frame, mCamera);
                mFramePending = false;
                deliverFrame(33);
            }
        }, delayMs);
    }
}
