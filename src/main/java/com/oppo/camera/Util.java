package com.oppo.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.oppo.camera.device.CameraManager;
import com.oppo.camera.device.CameraParameters;
import com.oppo.camera.ui.menu.newmode.OppoRotateViewGroup;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static camera helpers: platform probing, size choosing, rotation, frame conversion, opening the
 * camera.
 */
public class Util {
    private static final String TAG = "Util";

    public static final String EXTRAS_CAMERA_FACING = "android.intent.extras.CAMERA_FACING";
    /** Size of the down-scaled frame yuvToBitmap and rgbToBitmap produce: one pixel of SCALE*SCALE. */
    private static final int SCALE = 4;

    private static Context sContext;
    private static float sPixelDensity = 1;
    private static AlertDialog sOpenCameraFailDialog;
    private static long sLastJpegDate;
    private static int sSameSecondCount;

    private Util() {
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sPixelDensity = metrics.density;
    }

    public static boolean hasSystemFeature(String feature) {
        return sContext != null && sContext.getPackageManager().hasSystemFeature(feature);
    }

    /** The project (device model) name the per-project config is chosen by; "" when unknown. */
    public static String readPrjVersion() {
        return SystemProperties.get("ro.prj_version", "");
    }

    /** True when the ROM is ColorOS 2.1 or later, which supports the continuous shot. */
    public static boolean readSupportChostColorOs2dot1() {
        String version = SystemProperties.get("ro.build.version.opporom", "");
        String v = version.replaceFirst("^[vV]", "");
        Matcher m = Pattern.compile("^(\\d+)(?:\\.(\\d+))?").matcher(v);
        if (!m.find()) {
            return version.length() > 0 && v.compareTo("2.1") >= 0;
        }
        int major = Integer.parseInt(m.group(1));
        int minor = m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
        return major > 2 || (major == 2 && minor >= 1);
    }

    /**
     * State of the rotating camera: 0 when it faces front, 1 when it faces back (the default of a
     * device without one).
     */
    public static int readCameraStatus() {
        return SystemProperties.getInt("persist.camera.rotate.status", 1);
    }

    public static Bitmap getBitmapFromApkPath(Context context, String name) {
        File file = context.getFileStreamPath(name);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    public static void saveBitmapToPngInApkPath(Context context, Bitmap bitmap, String name) {
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = context.openFileOutput(name, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmapToPngInApkPath failed", e);
        } finally {
            closeSilently(out);
        }
    }

    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Rotation for Camera.setDisplayOrientation from the display rotation and the camera mount. */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        CameraInfo info = CameraHolder.instance().getCameraInfo()[cameraId];
        int result;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /** Rotation of the JPEG for a device orientation (OrientationEventListener degrees). */
    public static int getJpegRotation(int cameraId, int orientation) {
        int rotation = 0;
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            CameraInfo info = CameraHolder.instance().getCameraInfo()[cameraId];
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation - orientation + 360) % 360;
            } else {
                rotation = (info.orientation + orientation) % 360;
            }
        } else {
            // With no orientation reading yet, the sensor's mounting angle is used unchanged.
            rotation = CameraHolder.instance().getCameraInfo()[cameraId].orientation;
        }
        return rotation;
    }

    /** Snaps a device orientation to a quarter turn, keeping the old one within the hysteresis. */
    public static int roundOrientation(int orientation, int orientationHistory) {
        return OppoRotateViewGroup.roundOrientation(orientation, orientationHistory);
    }

    /** Opens the camera through the holder; null when it cannot be opened. */
    public static CameraManager.CameraProxy openCamera(Activity activity, int cameraId) {
        try {
            return CameraHolder.instance().open(cameraId);
        } catch (Exception e) {
            Log.e(TAG, "openCamera failed, cameraId: " + cameraId, e);
            return null;
        }
    }

    public static void showErrorAndFinish(final Activity activity, final int msgId) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                };
                sOpenCameraFailDialog = new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setTitle(R.string.camera_error_title)
                        .setMessage(msgId)
                        .setNeutralButton(android.R.string.ok, buttonListener)
                        .show();
            }
        });
    }

    public static void cancleOpenCameraFailDialog() {
        final AlertDialog dialog = sOpenCameraFailDialog;
        sOpenCameraFailDialog = null;
        if (dialog != null) {
            dialog.getWindow().getDecorView().post(new Runnable() {
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }

    /** Camera id asked for by the launching intent's camera-facing extra, -1 when none. */
    public static int getCameraFacingIntentExtras(Activity currentActivity) {
        int intentCameraId = currentActivity.getIntent().getIntExtra(EXTRAS_CAMERA_FACING, -1);
        if (intentCameraId == CameraInfo.CAMERA_FACING_BACK || intentCameraId == CameraInfo.CAMERA_FACING_FRONT) {
            CameraInfo[] infos = CameraHolder.instance().getCameraInfo();
            for (int i = 0; i < infos.length; i++) {
                if (infos[i].facing == intentCameraId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The supported picture size named by "WxH"; when it is not supported, the largest supported
     * size.
     */
    public static Size getOptimalPictureSize(Context context, List<Size> sizes, String pictureSize) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Size largest = null;
        for (Size size : sizes) {
            if (pictureSize != null && pictureSize.equals(size.width + "x" + size.height)) {
                return size;
            }
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
        }
        return largest;
    }

    /**
     * The preview size with the target aspect ratio (within 0.05) whose height is closest to the
     * screen's shorter side; when no size has that ratio, the one of closest height.
     */
    public static Size getOptimalPreviewSize(Activity currentActivity, List<Size> sizes, double targetRatio) {
        final double ASPECT_TOLERANCE = 0.05;
        if (sizes == null) {
            return null;
        }
        DisplayMetrics metrics = currentActivity.getResources().getDisplayMetrics();
        int targetHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        if (targetHeight <= 0) {
            targetHeight = 480;
        }
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        if (optimalSize == null) {
            Log.w(TAG, "No preview size match the aspect ratio");
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /** Frame of a preview in NV21 down-scaled by SCALE, rotated and optionally mirrored. */
    public static Bitmap yuvToBitmap(byte[] data, int width, int height, int rotation, boolean mirror) {
        return yuvToBitmap(data, width, height, rotation, mirror, SCALE);
    }

    /** Frame of a preview in NV21 at full size, rotated and optionally mirrored. */
    public static Bitmap yuvToBitmapWithNoScale(byte[] data, int width, int height, int rotation, boolean mirror) {
        return yuvToBitmap(data, width, height, rotation, mirror, 1);
    }

    private static Bitmap yuvToBitmap(byte[] data, int width, int height, int rotation, boolean mirror, int scale) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height * 3 / 2) {
            return null;
        }
        int w = width / scale;
        int h = height / scale;
        int[] pixels = new int[w * h];
        int frameSize = width * height;
        for (int j = 0; j < h; j++) {
            int y0 = j * scale;
            int uvp = frameSize + (y0 >> 1) * width;
            for (int i = 0; i < w; i++) {
                int x0 = i * scale;
                int y = (0xff & data[y0 * width + x0]) - 16;
                if (y < 0) {
                    y = 0;
                }
                int v = (0xff & data[uvp + (x0 & ~1)]) - 128;
                int u = (0xff & data[uvp + (x0 & ~1) + 1]) - 128;
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v, 0, 262143);
                int g = clamp(y1192 - 833 * v - 400 * u, 0, 262143);
                int b = clamp(y1192 + 2066 * u, 0, 262143);
                pixels[j * w + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        return rotateAndMirror(bitmap, rotation, mirror);
    }

    /**
     * Frame of RGB pixels (RGBA 8888, RGB 888 or RGB 565, told by the data length), rotated and
     * optionally mirrored.
     */
    public static Bitmap rgbToBitmap(byte[] data, int width, int height, int rotation, boolean mirror) {
        if (data == null || width <= 0 || height <= 0) {
            return null;
        }
        int count = width * height;
        int bytesPerPixel = data.length >= count * 4 ? 4 : data.length >= count * 3 ? 3 : 2;
        if (data.length < count * bytesPerPixel) {
            return null;
        }
        int[] pixels = new int[count];
        for (int p = 0; p < count; p++) {
            int o = p * bytesPerPixel;
            if (bytesPerPixel == 2) {
                int c = (data[o] & 0xff) | ((data[o + 1] & 0xff) << 8);
                int r = (c >> 11) & 0x1f;
                int g = (c >> 5) & 0x3f;
                int b = c & 0x1f;
                pixels[p] = 0xff000000 | ((r << 3 | r >> 2) << 16) | ((g << 2 | g >> 4) << 8) | (b << 3 | b >> 2);
            } else {
                pixels[p] = 0xff000000 | ((data[o] & 0xff) << 16) | ((data[o + 1] & 0xff) << 8) | (data[o + 2] & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return rotateAndMirror(bitmap, rotation, mirror);
    }

    public static Bitmap rotate(Bitmap b, int degrees) {
        return rotateAndMirror(b, degrees, false);
    }

    /** Rotates by degrees and mirrors horizontally; the source is recycled when a new one is made. */
    public static Bitmap rotateAndMirror(Bitmap b, int degrees, boolean mirror) {
        if ((degrees != 0 || mirror) && b != null) {
            Matrix m = new Matrix();
            if (mirror) {
                m.postScale(-1, 1);
                degrees = (degrees + 360) % 360;
                if (degrees == 0 || degrees == 180) {
                    m.postTranslate(b.getWidth(), 0);
                } else if (degrees == 90 || degrees == 270) {
                    m.postTranslate(b.getHeight(), 0);
                } else {
                    throw new IllegalArgumentException("Invalid degrees=" + degrees);
                }
            }
            if (degrees != 0) {
                m.postRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
            }
            try {
                Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                if (b != b2) {
                    b.recycle();
                    b = b2;
                }
            } catch (OutOfMemoryError ex) {
                // We have no memory to rotate. Return the original bitmap.
            }
        }
        return b;
    }

    /** Decodes a JPEG down-sampled so that it has at most maxNumOfPixels pixels. */
    public static Bitmap makeBitmap(byte[] jpegData, int maxNumOfPixels) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            int sampleSize = 1;
            while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxNumOfPixels) {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        } catch (OutOfMemoryError ex) {
            Log.e(TAG, "Got oom exception ", ex);
            return null;
        }
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    public static void rectFToRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    /**
     * Matrix from the driver's focus/face coordinates (-1000..1000) to the preview view's
     * coordinates.
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation,
            int viewWidth, int viewHeight) {
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    public static void fadeIn(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0F, 1F);
        animation.setDuration(400);
        view.startAnimation(animation);
    }

    public static void fadeOut(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation animation = new AlphaAnimation(1F, 0F);
        animation.setDuration(400);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the uri still names a row of the content resolver. */
    public static boolean isUriValid(Uri uri, ContentResolver resolver) {
        if (uri == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            Log.e(TAG, "Can't open uri: " + uri, e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** IMG + yyyyMMddHHmmss, with _n added for later pictures of the same second. */
    public static synchronized String createJpegName(long dateTaken) {
        String name = "IMG" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(dateTaken));
        long second = dateTaken / 1000;
        if (second == sLastJpegDate) {
            sSameSecondCount++;
            return name + "_" + sSameSecondCount;
        }
        sLastJpegDate = second;
        sSameSecondCount = 0;
        return name;
    }

    public static void setGpsParameters(CameraParameters parameters, Location loc) {
        parameters.removeGpsData();
        parameters.setGpsTimestamp(System.currentTimeMillis() / 1000);
        if (loc != null) {
            double lat = loc.getLatitude();
            double lon = loc.getLongitude();
            boolean hasLatLon = (lat != 0.0d) || (lon != 0.0d);
            if (hasLatLon) {
                parameters.setGpsLatitude(lat);
                parameters.setGpsLongitude(lon);
                parameters.setGpsProcessingMethod(loc.getProvider().toUpperCase());
                if (loc.hasAltitude()) {
                    parameters.setGpsAltitude(loc.getAltitude());
                } else {
                    parameters.setGpsAltitude(0);
                }
                if (loc.getTime() != 0) {
                    parameters.setGpsTimestamp(loc.getTime() / 1000);
                }
            }
        }
    }

    /** Lets the continuous shot use the whole heap instead of the growth limit. */
    public static void clearMemoryLimit() {
        try {
            dalvik.system.VMRuntime.getRuntime().clearGrowthLimit();
        } catch (Throwable t) {
            Log.e(TAG, "clearMemoryLimit failed: " + t);
        }
    }

    /** Tells the diffused (soft) flash LED driver its state: 1 on, 0 off. */
    public static void writeDiffusedFlash(Context context, int value) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(SystemProperties.get("persist.camera.diffused_flash_node",
                    "/sys/class/leds/diffused-flash/brightness"));
            out.write(String.valueOf(value).getBytes());
        } catch (IOException e) {
            Log.e(TAG, "writeDiffusedFlash(" + value + ") failed: " + e);
        } finally {
            closeSilently(out);
        }
    }

    public static void broadcastNewPicture(Context context, Uri uri) {
        context.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
        // Keep compatibility
        context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
    }
}
