/*
 * Wraps the native rotationUtil library that drives the camera rotation motor and the diffused
 * flash. Each Java wrapper calls a native function and logs its return code. When that code is -2
 * and a Context was supplied through setContext, the wrapper shows the auto-rotate warning text
 * via OnScreenHint. The reset helpers read the current range from getRhallRange and issue a
 * fixed-angle startRotation toward the front or back, skipping it when the range equals the mode
 * the caller passes. The static mContext is the only shared state; release clears it, after which
 * warnings are no longer shown.
 */
package com.oppo.camera;

import android.content.Context;
import android.util.Log;

public class RotationUtils {
    private static final String TAG = "RotationUtils";
    /**
     * Static, so it outlives any one screen; pair setContext with release to drop the reference.
     */
    private static Context mContext = null;

    // Every caller of the natives below (swipe, keys, tracker, diffused flash) has the library.
    static {
        System.loadLibrary("rotationUtil");
    }

    /**
     * Also the value that getRotateCameraStatus is compared with in resetCameraStatus.
     */
    public static final int ROTATION_DIRECTION_TO_BACK = 0; //主摄
    public static final int ROTATION_DIRECTION_TO_FRONT = 1; //前置

    public static final int ROTATION_SPEED_SPEED_0 = 0;
    public static final int ROTATION_SPEED_SPEED_1 = 1;
    public static final int ROTATION_SPEED_SPEED_2 = 2;
    public static final int ROTATION_SPEED_SPEED_3 = 3;
    public static final int ROTATION_SPEED_SPEED_4 = 4;
    public static final int ROTATION_SPEED_SPEED_5 = 5;
    public static final int ROTATION_SPEED_SPEED_6 = 6;
    public static final int ROTATION_SPEED_SPEED_7 = 7;
    public static final int ROTATION_SPEED_SPEED_8 = 8;

    public static final int ROTATION_MODE_DEFAULT = 6;
    public static final int ROTATION_MODE_STRONG = 1;

    public static final int ROTATION_ANGLE_190 = 190;
    public static final int ROTATION_ANGLE_150 = 150;
    public static final int ROTATION_ANGLE_110 = 110;
    public static final int ROTATION_ANGLE_90 = 90;
    public static final int ROTATION_ANGLE_80 = 80;
    public static final int ROTATION_ANGLE_45 = 45;
    public static final int ROTATION_ANGLE_40 = 40;
    public static final int ROTATION_ANGLE_120 = 120;
    public static final int ROTATION_ANGLE_PRE_CLICKRD = 15;
    public static final int ROTATION_ANGLE_TOTLA = 215;
    public static final int ROTATION_ANGLE_SLOW = 20;

    public static final int ROTATION_ANGLE_TOTLA_SLOW = 215;

    public static final int ROTATION_ENABLE = 1;
    public static final int ROTATION_DISABLE = 0;

    /**
     * Passed as the block argument of startRotationNativeBlock; startRotationBlock always sends
     * ROTATION_NEED_BLOCK.
     */
    public static final int ROTATION_NEED_BLOCK = 1;
    public static final int ROTATION_NOT_BLOCK = 0;

    public static final int DIFFUSED_FLASH_BRIGHTNESS_BRIGHTNESS = 255;
    public static final int DIFFUSED_FLASH_BRIGHTNESS_DARK = 1;
    public static final int DIFFUSED_FLASH_BRIGHTNESS_MICRO_BRIGHTNESS = 65;

    public static final int CLOSE_DIFFUSED_FLASH = 0;

    public static void setContext(Context context){
        mContext = context;
    }

    public static void release(){
        mContext = null;
    }

    // 返回值为 -2 时提示自动旋转警告
    public static int startRotation(int rotationMode, int direction, int actionAngle, int speedMode, int enablePreClick) {
        // Counterpart of startRotationBlock: the same five arguments, with no block flag.
        int ret = startRotationNative(rotationMode, direction, actionAngle, speedMode, enablePreClick);
        Log.v(TAG, "startRotationNative,ret:"+ret);
        // Because mContext is checked first, warnings are silently skipped before setContext or
        // after release.
        if(ret == -2 && mContext != null) {
            String msg = mContext.getResources().getString(R.string.auto_rotate_warning_text);
            // The same -2 check repeats in every wrapper below, so each path into the motor shows
            // the same warning.
            OnScreenHint.makeText(mContext, msg).show(3000);
        }
        return ret;
    }

    private static native int turnCameraToBackNative(int rotationMode, int direction, int enablePreClick);

    private static native int turnCameraToFrontNative(int rotationMode, int direction);

    public static native int getRotateCameraStatus();

    private static native int stopRotorMotorNative();

    public static native int startRotationNative(int rotationMode, int direction, int actionAngle,
                                                 int speedMode, int enablePreClick);

    private static native int startRotationNativeBlock(int rotationMode, int direction, int actionAngle,
                                                 int speedMode, int enablePreClick, int block);

    public static native int setFlashBrightness(int brightness);

    public static native int getRhallRange();

    public static native int openMotor();

    public static native int stopRotateNative();

    public static void stopRotate() {
        // This is what RotateCameraManager calls to end a drag rotation or an unqualified flick.
        int ret = stopRotateNative();
        Log.v(TAG, "stopRotate,ret:"+ret);
        if(ret == -2 && mContext != null) {
            String msg = mContext.getResources().getString(R.string.auto_rotate_warning_text);
            OnScreenHint.makeText(mContext, msg).show(3000);
        }
    }

    public static void resetCameraStatusToFront(int rotateMode) {
        // The range picks the angle, and rotateMode names the range the caller treats as already
        // reached, so a match skips the move. For example, range 2 with rotateMode 1 rotates
        // toward the front by ROTATION_ANGLE_190 at speed 0, while range 2 with rotateMode 2 does
        // nothing.
        int angle = getRhallRange();
        Log.v(TAG, "resetCameraStatusToFront,getRhallRange():" + angle);

        switch (angle) {
            // Range 0 and any value outside 1..5 issue no rotation.
            case 0:
                break;
            case 1:
                if(rotateMode != 1) {
                    startRotation(ROTATION_MODE_DEFAULT, ROTATION_DIRECTION_TO_FRONT, ROTATION_ANGLE_TOTLA, ROTATION_SPEED_SPEED_0, ROTATION_ENABLE);
                }
                break;
            case 2:
                if(rotateMode != 2) {
                    startRotation(ROTATION_MODE_DEFAULT, ROTATION_DIRECTION_TO_FRONT, ROTATION_ANGLE_190, ROTATION_SPEED_SPEED_0, ROTATION_ENABLE);
                }
                break;
            // Ranges 3 and 4 share one angle, and a rotateMode of either 3 or 4 suppresses it.
            case 3:
            case 4:
                if(rotateMode != 3 && rotateMode != 4 ) {
                    startRotation(ROTATION_MODE_DEFAULT, ROTATION_DIRECTION_TO_FRONT, ROTATION_ANGLE_150, ROTATION_SPEED_SPEED_0, ROTATION_ENABLE);
                }
                break;
            case 5:
                if(rotateMode != 5) {
                    startRotation(ROTATION_MODE_DEFAULT, ROTATION_DIRECTION_TO_FRONT, ROTATION_ANGLE_110, ROTATION_SPEED_SPEED_0, ROTATION_ENABLE);
                }
                break;
            default:
                break;
        }
    }

    public static void resetCameraStatus(){
        // Any status other than ROTATION_DIRECTION_TO_BACK, including an error code, is handled as
        // front.
        if(RotationUtils.getRotateCameraStatus() == RotationUtils.ROTATION_DIRECTION_TO_BACK){
            // Re-issues the turn toward the current side with ROTATION_DISABLE as the
            // enablePreClick argument, whereas the flick path in RotateCameraManager passes
            // ROTATION_ENABLE.
            turnCameraStatusToBack(RotationUtils.ROTATION_DISABLE);
        }else{
            turnCameraStatusToFront();
        }
    }

    public static void turnCameraStatusToBack(int enable) {
        int ret = turnCameraToBackNative(ROTATION_MODE_DEFAULT,
                                        ROTATION_DIRECTION_TO_BACK, enable);
        Log.v(TAG, "turnCameraStatusToBack,ret:"+ret);
        if(ret == -2 && mContext != null){
            String msg = mContext.getResources().getString(R.string.auto_rotate_warning_text);
            OnScreenHint.makeText(mContext, msg).show(3000);
        }
    }

    public static void turnCameraStatusToFront() {
        int ret = turnCameraToFrontNative(ROTATION_MODE_DEFAULT,
                                          0);
        Log.v(TAG, "turnCameraStatusToFront,ret:"+ret);
        if(ret == -2 && mContext != null){
            String msg = mContext.getResources().getString(R.string.auto_rotate_warning_text);
            OnScreenHint.makeText(mContext, msg).show(3000);
        }
    }

    public static void resetCameraStatusToBack(int rotateMode) {
        // Mirrors resetCameraStatusToFront with back-facing angles. Here ranges 3 and 4 have
        // separate angles (ROTATION_ANGLE_120 and ROTATION_ANGLE_TOTLA), and there is no case 5,
        // so range 5 issues nothing; range 1 with rotateMode 0, for example, moves by
        // ROTATION_ANGLE_40.
        int angle = getRhallRange();
        Log.v(TAG, "resetCameraStatusToBack,getRhallRange():"+angle);

        switch (angle) {
            case 0:
                break;
            case 1:
                if(rotateMode != 1) {
                    startRotation(ROTATION_MODE_DEFAULT, ROTATION_DIRECTION_TO_BACK, ROTATION_ANGLE_40, ROTATION_SPEED_SPEED_0, ROTATION_ENABLE);
                }
                break;
            case 2:
                if(rotateMode != 2) {
                    startRotation(ROTATION_MODE_DEFAULT, ROTATION_DIRECTION_TO_BACK, ROTATION_ANGLE_80, ROTATION_SPEED_SPEED_0, ROTATION_ENABLE);
                }
                break;
            case 3:
                if(rotateMode != 3) {
                    startRotation(ROTATION_MODE_DEFAULT, ROTATION_DIRECTION_TO_BACK, ROTATION_ANGLE_120, ROTATION_SPEED_SPEED_0, ROTATION_ENABLE);
                }
                break;
            case 4:
                if(rotateMode != 4) {
                    startRotation(ROTATION_MODE_DEFAULT, ROTATION_DIRECTION_TO_BACK, ROTATION_ANGLE_TOTLA, ROTATION_SPEED_SPEED_0, ROTATION_ENABLE);
                }
                break;
            default:
                break;
        }
    }

    public static void startRotationBlock(int rotationMode, int direction, int actionAngle,
                                int speedMode, int enablePreClick){
        // Always passes ROTATION_NEED_BLOCK as the final argument.
        int ret = startRotationNativeBlock(rotationMode, direction, actionAngle, speedMode, enablePreClick, ROTATION_NEED_BLOCK);
        Log.v(TAG, "startRotationBlock,ret:"+ret);
        if(ret == -2 && mContext != null){
            String msg = mContext.getResources().getString(R.string.auto_rotate_warning_text);
            OnScreenHint.makeText(mContext, msg).show(3000);
        }
    }
}
