/*
 * Turns single-finger vertical swipes into commands for the rotating camera module.
 * dispatchTouchEvent records where and when the finger went down, then handles the gesture in one
 * of two ways. A short, fast flick is acted on at finger-up with a one-shot turn to the back or
 * front camera. A drag held past FLING_FAST_TIME_AREA starts a slow rotation on its first
 * qualifying move, and that rotation is stopped at finger-up or cancel. All motor commands go
 * through static RotationUtils calls, and an active object tracker is stopped before a rotation
 * starts; mPermitFlingRotate and startFlingRotate carry the state between events.
 */
package com.oppo.camera;

import android.util.Log;
import android.view.MotionEvent;

import com.oppo.camera.tracker.TrackerManager;
import com.oppo.camera.ui.CameraUIManager;

public class RotateCameraManager {
    private static final String TAG = "RotateCameraManager";

    public static final int FLING_UP = 0;// 上
    public static final int FLING_DOWN = 1;// 下
    public static final int FLING_ERROR = -1;// 错误状态，通常为保留

    public static final int FLING_MIN_AREA = 50;// 触摸生效的最小滑动差值
    public static final int FLING_MOVE_TIME = 50;// 触摸生效的最小滑动时间
    public static final int FLING_FAST_AREA_X = 200;// 快速移动时候滑动x差值
    public static final int FLING_FAST_AREA_Y = 200;// 快速滑动时候滑动y的差值
    public static final int FLING_FAST_TIME_AREA = 500;// 快速滑动时候滑动y的时间
    public static final int FLING_MOVE_TIME_AREA = 300;// 慢速滑动时候滑动y的时间
    public static final int FLING_MOVE_STOP_MINAREA = 2;// 慢速滑动时候停止的滑动差值上限

    /**
     * Finger-down coordinates; both the flick and the drag path measure distance from here, not
     * from the previous event.
     */
    private float eventX, eventY;
    /**
     * True from the move that starts a slow rotation until up, cancel or pause; it keeps later
     * moves from starting another rotation.
     */
    private boolean startFlingRotate = false;
    /**
     * Set only at finger-down inside dispatchTouchEvent, so the drag direction is judged relative
     * to the down point.
     */
    private float mPreEventY;
    /**
     * Written true at every ACTION_DOWN, so a false from setPermitFlingRotate only lasts until the
     * next gesture begins.
     */
    private boolean mPermitFlingRotate = false;
    private long mTouchDownTime = 0;
    private long mTouchUpTime = 0;
    private long mPreMoveTime = 0;
    /**
     * Direction picked by the drag path; FLING_ERROR whenever no drag rotation is under way.
     */
    private int mDrect = FLING_ERROR;

    private TrackerManager mTrackedManager;
    private CameraUIManager mCameraUIManager;

    public RotateCameraManager(TrackerManager trackedManager, CameraUIManager cameraUIManager) {
        mTrackedManager = trackedManager;
        mCameraUIManager = cameraUIManager;
    }

    public void setPermitFlingRotate(boolean permitFling){
        mPermitFlingRotate = permitFling;
    }

    /**
     * Lets callers tell whether a slow drag rotation is currently running.
     */
    public boolean getFlingRotateState(){
        return startFlingRotate;
    }

    /**
     * Clears the drag state without calling stopRotate, so a motor command already issued is not
     * stopped from here.
     */
    public void pause(){
        mDrect = FLING_ERROR;
        startFlingRotate = false;
    }

    /**
     * Returns true for a down event, for a flick that triggered a turn, or for the move that
     * started a drag rotation; every other event returns false.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handle = false;
        Log.v(TAG, "dispatchTouchEvent,mPermitFlingRotate:" + mPermitFlingRotate);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.v(TAG, "onFlingRotateCamera:down");
                mTouchDownTime = System.currentTimeMillis();
                // Starts the move throttle clock at the press time.
                mPreMoveTime = mTouchDownTime;
                eventX = ev.getX();
                eventY = ev.getY();
                mPreEventY = eventY;
                mPermitFlingRotate = true;
                handle = true;
                break;
            case MotionEvent.ACTION_UP:
                Log.v(TAG, "onFlingRotateCamera:up,mPermitFlingRotate:"+mPermitFlingRotate);
                // A second finger touched down during this gesture, so the flick is ignored and
                // only a drag rotation that had started is undone.
                if (!mPermitFlingRotate) {
                    if (startFlingRotate) {
                        RotationUtils.stopRotate();
                    }
                    mDrect = FLING_ERROR;
                    startFlingRotate = false;
                    break;
                } else {
                    mTouchUpTime = System.currentTimeMillis();
                    mDrect = FLING_ERROR;
                    startFlingRotate = false;
                    if (mPermitFlingRotate == true) {
                        // Flick rule, for example down at (300, 900) and up at (350, 600) after
                        // 250 ms: |dx| = 50 < 200, |dy| = 300 > 200 and 250 < 500 ms, and dy is
                        // negative, so the camera turns to the back.
                        if (Math.abs(ev.getX() - eventX) < FLING_FAST_AREA_X) {
                            if (Math.abs(ev.getY() - eventY) > FLING_FAST_AREA_Y
                                    && (mTouchUpTime - mTouchDownTime) < FLING_FAST_TIME_AREA) { // 这里只考虑Y方向
                                if (mTrackedManager.getTrackingFlag()) {
                                    mTrackedManager.stopObjectTracker();
                                }
                                if (mCameraUIManager != null) {
                                    mCameraUIManager.hideFirstGuide(); //按下拖动的时候就会隐藏guide，这里可能多执行一次
                                }
                                // A finger moving up the screen (smaller y) selects the back
                                // camera; moving down selects the front.
                                if (ev.getY() - eventY < 0) { // 回主摄
                                    RotationUtils.turnCameraStatusToBack(RotationUtils.ROTATION_ENABLE);
                                } else { // 前置
                                    RotationUtils.turnCameraStatusToFront();
                                }
                                handle = true;
                            } else if (mPermitFlingRotate == true) {
                                // Not a qualifying flick; stopRotate ends any drag rotation begun
                                // in ACTION_MOVE, which is how a slow drag is finished on release.
                                RotationUtils.stopRotate();
                            }
                        } else {
                            // Sideways drift of 200 px or more also ends the gesture with a stop.
                            RotationUtils.stopRotate();
                        }
                    } else {
                        RotationUtils.stopRotate();
                    }
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                Log.v(TAG, "onFlingRotateCamera:ACTION_MOVE,mPermitFlingRotate:"+mPermitFlingRotate);
                // The drag path only begins once the finger has been down for
                // FLING_FAST_TIME_AREA; earlier moves are left to the flick check at release. For
                // example, pressed at t = 0, a move at t = 600 ms with dy = 80 and dx = 30 passes
                // every check below and starts rotating.
                if ((System.currentTimeMillis() - mTouchDownTime) < FLING_FAST_TIME_AREA) {
                    break;
                }
                if (!mPermitFlingRotate) {
                    break;
                }
                if (Math.abs(ev.getX() - eventX) > FLING_FAST_AREA_X) { // 手指在屏幕滑动时X超出范围，直接结束这次滑动
                    break;
                }
                if (Math.abs(ev.getY() - eventY) < FLING_MIN_AREA) { // 判断生效距离
                    break;
                }
                // Handles at most one move per FLING_MOVE_TIME; only the first handled move acts,
                // since startFlingRotate blocks the rest.
                if ((System.currentTimeMillis() - mPreMoveTime) < FLING_MOVE_TIME) { // 当前时间与上次时间间隔小于50ms时先不处理
                    break;
                }
                mPreMoveTime = System.currentTimeMillis(); // 记录当前时间
                if (mTrackedManager.getTrackingFlag()) {
                    mTrackedManager.stopObjectTracker();
                }
                // Compared with the down point, because mPreEventY is not updated on this path.
                if (ev.getY() - mPreEventY < 0) { // 手指往上
                    mDrect = FLING_UP;
                } else { // 手指往下
                    mDrect = FLING_DOWN;
                }
                // Only the first qualifying move starts the motor; the rotation keeps going until
                // ACTION_UP or ACTION_CANCEL calls stopRotate.
                if (startFlingRotate == false) {
                    startFlingRotate = true;
                    // 切换摄像头
                    if (mCameraUIManager != null) {
                        mCameraUIManager.hideFirstGuide(); //按下拖动的时候就会隐藏guide，这里可能多执行一次
                    }
                    switch (mDrect) {
                        case FLING_UP:
                            RotationUtils.startRotationBlock(
                                    RotationUtils.ROTATION_MODE_DEFAULT,
                                    RotationUtils.ROTATION_DIRECTION_TO_BACK,
                                    RotationUtils.ROTATION_ANGLE_TOTLA_SLOW,
                                    RotationUtils.ROTATION_SPEED_SPEED_4,
                                    RotationUtils.ROTATION_ENABLE);
                            handle = true;
                            break;

                        case FLING_DOWN:
                            RotationUtils.startRotationBlock(
                                    RotationUtils.ROTATION_MODE_DEFAULT,
                                    RotationUtils.ROTATION_DIRECTION_TO_FRONT,
                                    RotationUtils.ROTATION_ANGLE_TOTLA_SLOW,
                                    RotationUtils.ROTATION_SPEED_SPEED_4,
                                    RotationUtils.ROTATION_ENABLE);
                            handle = true;
                            break;
                        default:
                            break;
                    }
                }
                break;
            // Cancel undoes a started drag rotation the same way a two-finger release does.
            case MotionEvent.ACTION_CANCEL:
                if (startFlingRotate) {
                    RotationUtils.stopRotate();
                }
                mDrect = FLING_ERROR;
                startFlingRotate = false;
                break;
            // Any second pointer disables both flick and drag for the rest of this gesture; the
            // next ACTION_DOWN enables them again.
            case MotionEvent.ACTION_POINTER_2_DOWN: //fall through
            case MotionEvent.ACTION_POINTER_2_UP:
                mPermitFlingRotate = false;
                break;
        }
        return handle;
    }

    // 判断旋转方向
    private boolean judgeFlingChangeDerect(float eventY) {
        boolean changeDerect = false;

        if (mDrect != FLING_ERROR) {
            switch (mDrect) {
                case FLING_UP:
                    if (eventY - mPreEventY > 0 && Math.abs(eventY - mPreEventY) > FLING_MIN_AREA) {// 超过范围,方向改变
                        mDrect = FLING_DOWN;
                        changeDerect = true;
                    } else if ((eventY - mPreEventY) < 0) {// 记录当前值
                        mPreEventY = eventY;
                    }
                    break;

                case FLING_DOWN:
                    if (eventY - mPreEventY < 0 && Math.abs(eventY - mPreEventY) > FLING_MIN_AREA) {// 超过范围，方向改变
                        mDrect = FLING_UP;
                        changeDerect = true;
                    } else if ((eventY - mPreEventY) > 0) {// 记录当前值

                        mPreEventY = eventY;
                    }
                    break;
                default:
                    break;
            }

        } else// 判断方向
        {
            if (eventY - mPreEventY < 0) {
                mDrect = FLING_UP;
            } else {
                mDrect = FLING_DOWN;
            }
            changeDerect = true;
        }

        return changeDerect;
    }

    /**
     * Stops tracking, then lets resetCameraStatus re-issue the turn that matches the side the
     * motor reports.
     */
    public void onRotateCameraIdClicked(){
        Log.v(RotateCameraManager.TAG, "onRotateCameraIdClicked()");
        if (mTrackedManager != null) {
            mTrackedManager.stopObjectTracker();
        }
        RotationUtils.resetCameraStatus();
    }
}
