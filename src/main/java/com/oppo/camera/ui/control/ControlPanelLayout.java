/*
 * Routes touches on the camera control panel between its shutter, video shutter and thumbnail
 * children and the mode menu panel, and shows a delayed pressed look on the shutter button.
 * onInterceptTouchEvent and onTouchEvent both consume every event until the listener reports
 * first-time initialisation and a mode menu panel exists. After that, isHitFrame decides whether a
 * touch lands on one of those children. A hit goes through dispatchInterceptTouchEvent, which
 * turns a vertical drag past the touch slop into scrolling. A miss goes to the mode menu panel.
 * The handler switches the shutter background 50 ms after down and restores it 50 ms after up, and
 * onMeasure fixes the panel's short side to a dimension resource.
 */
package com.oppo.camera.ui.control;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.oppo.camera.R;
import com.oppo.camera.ui.CameraUIManager;
import com.oppo.camera.ui.menu.newmode.CameraNewModeMenuManager;

public class ControlPanelLayout extends RelativeLayout {
    private static final String TAG = "ControlPanelLayout";
    private static final int INVALID_POINTER = -1;
    /**
     * Set by isHitFrame to the shutter button only when the touch lies in its hit rect, otherwise
     * null. ACTION_DOWN starts the pressed highlight only when this is non-null.
     */
    private ShutterButton mPressBtn;
    private final Rect mFrame = new Rect();
    private Context mContext;
    private CameraUIManager.CameraUIListener mCameraUIListener = null;
    /**
     * Pointer id taken at ACTION_DOWN and cleared on up or cancel. ACTION_MOVE does nothing when
     * findPointerIndex cannot find it.
     */
    private int mActivePointerId = INVALID_POINTER;
    /**
     * REST or SCROLLING. SCROLLING is entered only by a vertical move past the slop. While in that
     * state, dispatchInterceptTouchEvent returns true and onTouchEvent hands hits to the mode menu
     * panel.
     */
    private int mTouchState = TOUCH_STATE_REST;
    private int mTouchSlop;
    private static final int MESEAGE_HANDLE_ON_CLICK = 1;
    private static final int MESEAGE_HANDLE_UP_CLICK = 2;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private CameraNewModeMenuManager mCameraNewModeMenuManager;
    /**
     * Raw screen coordinates of the last ACTION_DOWN. Y is moved to the current position when
     * scrolling starts.
     */
    private float mLastMotionX, mLastMotionY;
    /**
     * The shutter highlight and its reset run only while this equals 1.
     */
    private int mCameraEntryType = 1;

    /**
     * Runs on the thread that created the view and holds the shutter press state in isBgChanged.
     * ON_CLICK shows the pressed drawable and sets the flag. UP_CLICK restores the normal drawable
     * only if the flag is set, so an up that arrives before any pressed state leaves the
     * background alone.
     */
    private Handler mHandler = new Handler() {
        private boolean isBgChanged = false;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESEAGE_HANDLE_ON_CLICK:
                Log.i(TAG, "MESEAGE_HANDLE_ON_CLICK cameraBn set Press:" + ViewConfiguration.getTapTimeout());
                final ShutterButton cameraBtn = (ShutterButton) findViewById(R.id.shutter_button);
                cameraBtn.setBackgroundResource(R.drawable.btn_shutter_camera_pressed);
                isBgChanged = true;
                break;

            case MESEAGE_HANDLE_UP_CLICK:
                Log.i(TAG, "MESEAGE_HANDLE_UP_CLICK cameraBn set Press: isBgChanged=" + isBgChanged);
                if (isBgChanged) {
                    isBgChanged = false;
                    final ShutterButton cameraBtn1 = (ShutterButton) findViewById(R.id.shutter_button);
                    cameraBtn1.setBackgroundResource(R.drawable.btn_shutter_camera);
                }
                break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * The scaled touch slop is read once here, and ACTION_MOVE compares drag distances against it.
     */
    public ControlPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        ViewConfiguration configuration = ViewConfiguration.get(mContext);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    public void setUIListener(CameraUIManager.CameraUIListener cameraUIListener) {
        mCameraUIListener = cameraUIListener;
    }

    public void setCameraEntryType(int cameraEntryType) {
        mCameraEntryType = cameraEntryType;
        Log.i(TAG, "setCameraEntryType mCameraEntryType:" + mCameraEntryType);
    }

    public void setModeMgr(CameraNewModeMenuManager cameraNewModeMenuManager) {
        mCameraNewModeMenuManager = cameraNewModeMenuManager;
    }

    /**
     * Compares view-local getX/getY against the children's hit rects, which are in this layout's
     * coordinates. It returns false when the shutter button is absent. As a side effect it sets
     * mPressBtn for the next ACTION_DOWN.
     */
    private boolean isHitFrame(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int rawy = (int) event.getRawY();
        boolean isHit = false;
        final Rect frame = mFrame;
        final ShutterButton videoBtn = (ShutterButton) findViewById(R.id.video_shutter_button);
        final ShutterButton cameraBtn = (ShutterButton) findViewById(R.id.shutter_button);
        final ThumbImageView thumbnail = (ThumbImageView) findViewById(R.id.thumbnail);
        final Rect cameraFrame = new Rect();
        Rect videoFrame = null;
        Rect thumbnailFrame = null;
        int offsety;
        int hightlightWidth;

        if (cameraBtn == null) {
            return false;
        } else {
            if (videoBtn != null) {
                videoFrame = new Rect();
                videoBtn.getHitRect(videoFrame);
            }
            cameraBtn.getHitRect(cameraFrame);
            if (thumbnail != null) {
                thumbnailFrame = new Rect();
                thumbnail.getHitRect(thumbnailFrame);
            }
            // offsety stays 0, so the hit tests use the touch y as it is.
            offsety = 0;
            hightlightWidth = mContext.getResources().getDimensionPixelSize(R.dimen.newmenu_gridview_indicator_height);

            // Shrink the thumbnail hit area by the indicator height on every side
            if (thumbnailFrame != null) {
                thumbnailFrame.set(thumbnailFrame.left + hightlightWidth, thumbnailFrame.top + hightlightWidth,
                        thumbnailFrame.right - hightlightWidth, thumbnailFrame.bottom - hightlightWidth);
            }
            Log.i(TAG, "isHitFrame:thumbnailBnFrame 1:" + thumbnailFrame);
            if (cameraFrame.contains((int) x, (int) (y - offsety)) || ((videoFrame != null) && videoFrame.contains((int) x, (int) (y - offsety)))
                    || ((thumbnailFrame != null) && thumbnailFrame.contains((int) x, (int) (y - offsety)))) {
                isHit = true;
            }

            // Only the camera shutter counts as the pressed button; a hit on the video button or
            // the thumbnail leaves mPressBtn null.
            if (cameraFrame.contains((int) x, (int) (y - offsety))) {
                mPressBtn = cameraBtn;
            } else {
                mPressBtn = null;
            }
            Log.i(TAG, "isHitFrame:rawY:" + rawy + ",x:" + x + ",y:" + y + ",isHit:" + isHit);
            if (isHit) {
                Log.i(TAG, "isHitFrame is hit so return:");
                return true;
            }
        }
        return false;
    }

    /**
     * Returning true steals the gesture from the children. Until initialisation and the menu panel
     * exist, every event is stolen. For a hit, dispatchInterceptTouchEvent returns true only after
     * a vertical drag starts scrolling, so taps still reach the buttons. When the touch misses and
     * the menu is collapsed, the panel decides whether to intercept.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = true;
        // setUIListener must have been called before any touch arrives, since the listener is
        // dereferenced here without a check.
        if (!mCameraUIListener.getIsFirstTimeInitialized()) {
            Log.i(TAG, "onInterceptTouchEvent is not initial,so return");
            return ret;
        }

        if (mCameraNewModeMenuManager == null || mCameraNewModeMenuManager.getCameraModeMenuPanel() == null) {
            Log.i(TAG, "onInterceptTouchEvent mCameraNewModeMenuManager is null,so return");
            return ret;
        }
        boolean isHitFrame = isHitFrame(ev);
        if (isHitFrame || mCameraNewModeMenuManager.getCameraModeMenuPanel().isExpanded()) {
            if (isHitFrame) {
                final boolean isBurstShot = mCameraUIListener.isBurstShot();
                Log.i(TAG, "onInterceptTouchEvent isBurstShot:" + isBurstShot);
                // The panel receives the current burst-shot state on every hit event, and it is
                // forced to false when the touch misses.
                mCameraNewModeMenuManager.getCameraModeMenuPanel().setBurstShot(isBurstShot);
                ret = dispatchInterceptTouchEvent(ev);
                Log.i(TAG, "onInterceptTouchEvent is hitframe,ret:" + ret);
            } else {
                if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    resetShtterButton();
                }
                ret = super.onInterceptTouchEvent(ev);
            }
        } else {
            if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                resetShtterButton();
            }
            mCameraNewModeMenuManager.getCameraModeMenuPanel().setBurstShot(false);
            ret = mCameraNewModeMenuManager.getCameraModeMenuPanel().onInterceptTouchEvent(ev);
        }

        return ret;
    }

    /**
     * Does nothing when the entry type is not 1 or while video is recording. Otherwise it replaces
     * any pending UP_CLICK with a new one 50 ms out, so the restore happens once after the last
     * call.
     */
    public void resetShtterButton() {
        Log.i(TAG, "resetShtterButton");
        if (mCameraEntryType == 1) {
            if (!mCameraUIListener.IsVideoRecording()) {
                final ShutterButton shutterButton = (ShutterButton) findViewById(R.id.shutter_button);
                mHandler.removeMessages(MESEAGE_HANDLE_UP_CLICK);
                mHandler.sendEmptyMessageDelayed(MESEAGE_HANDLE_UP_CLICK, 50);
            }
        }
    }

    /**
     * Tracks the gesture on a hit child and returns true once it has become a vertical scroll.
     * Down, move, up and cancel share mTouchState and mActivePointerId, so events must arrive in
     * gesture order.
     */
    public boolean dispatchInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final ShutterButton cameraBn = (ShutterButton) findViewById(R.id.shutter_button);
        // Once scrolling, later MOVE events return false here without redoing the slop checks.
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
            return false;
        }

        switch (action & MotionEvent.ACTION_MASK) {
        // Resets to REST and cancels a pending ON_CLICK from an earlier gesture. The normal
        // drawable is set first, and the pressed one follows 50 ms later, so the press shows only
        // if no vertical drag cancels it in time.
        case MotionEvent.ACTION_DOWN:
            final float x = ev.getRawX();
            final float y = ev.getRawY();
            mLastMotionX = x;
            mLastMotionY = y;
            mActivePointerId = ev.getPointerId(0);
            mTouchState = TOUCH_STATE_REST;
            mHandler.removeMessages(MESEAGE_HANDLE_ON_CLICK);
            if (mPressBtn != null && mCameraEntryType == 1) {
                if (!mCameraUIListener.IsVideoRecording()) {
                    cameraBn.setBackgroundResource(R.drawable.btn_shutter_camera);
                    mHandler.sendEmptyMessageDelayed(MESEAGE_HANDLE_ON_CLICK, 50);
                }
            }
            break;

        // The pointer index is used only to check that the pointer still exists. The distances
        // come from raw coordinates, matching what ACTION_DOWN stored.
        case MotionEvent.ACTION_MOVE:
            final int pointerIndex = ev.findPointerIndex(mActivePointerId);
            if (pointerIndex == INVALID_POINTER) {
                break;
            }
            final float rawY = ev.getRawY();
            final float rawX = ev.getRawX();
            // With down at (100,500), a move to (104,530) and slop 16, yMoved is true and xMoved
            // is false.
            final int xDiff = (int) Math.abs(rawX - mLastMotionX);
            final int yDiff = (int) Math.abs(rawY - mLastMotionY);
            final int touchSlop = mTouchSlop;
            final boolean yMoved = (yDiff > touchSlop) ? true : false;
            final boolean xMoved = (xDiff > touchSlop) ? true : false;

            if (mCameraEntryType == 1) {
                if (!mCameraUIListener.IsVideoRecording()) {
                    // A vertical drag enters SCROLLING and cancels the pending pressed look. A
                    // horizontal-only drag just restores the normal drawable and keeps the state
                    // at REST.
                    if (yMoved) {
                        mTouchState = TOUCH_STATE_SCROLLING;
                        mLastMotionY = rawY;
                        cameraBn.setBackgroundResource(R.drawable.btn_shutter_camera);
                        mHandler.removeMessages(MESEAGE_HANDLE_ON_CLICK);
                        Log.i(TAG, "dispatchInterceptTouchEvent ACTION_MOVE bounce");
                    } else if (xMoved) {
                        cameraBn.setBackgroundResource(R.drawable.btn_shutter_camera);
                    }
                }
            }
            break;

        case MotionEvent.ACTION_CANCEL:
        // Cancel is treated like up: tracking is cleared and the normal drawable is restored 50 ms
        // later, unless video is recording or the entry type is not 1.
        case MotionEvent.ACTION_UP:
            mTouchState = TOUCH_STATE_REST;
            mActivePointerId = INVALID_POINTER;
            Log.i(TAG, "dispatchInter ACTION_UP");
            mHandler.removeMessages(MESEAGE_HANDLE_UP_CLICK);
            if (mCameraEntryType == 1) {
                if (!mCameraUIListener.IsVideoRecording()) {
                    mHandler.sendEmptyMessageDelayed(MESEAGE_HANDLE_UP_CLICK, 50);
                }
            }
            break;

        // Lifting a secondary finger is ignored, so tracking stays on the pointer from
        // ACTION_DOWN.
        case MotionEvent.ACTION_POINTER_UP:
            break;
        }
        return mTouchState != TOUCH_STATE_REST;
    }

    /**
     * Uses the same guards as onInterceptTouchEvent and consumes the event when they fail. A hit
     * with the menu collapsed goes to the panel while scrolling and to RelativeLayout otherwise.
     * With the menu expanded, RelativeLayout handles the event whether or not it hits. Otherwise
     * the panel gets it. In each case an ACTION_UP off a hit first schedules the shutter reset.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        if (!mCameraUIListener.getIsFirstTimeInitialized()) {
            Log.i(TAG, "onTouchEvent is not initial,so return");
            return ret;
        }

        if (mCameraNewModeMenuManager == null || mCameraNewModeMenuManager.getCameraModeMenuPanel() == null) {
            Log.i(TAG, "onTouchEvent mCameraNewModeMenuManager is null,so return");
            return ret;
        }
        boolean isHitFrame = isHitFrame(event);

        if (isHitFrame || mCameraNewModeMenuManager.getCameraModeMenuPanel().isExpanded()) {
            if (isHitFrame && !mCameraNewModeMenuManager.getCameraModeMenuPanel().isExpanded()) {
                final boolean isBurstShot = mCameraUIListener.isBurstShot();
                Log.i(TAG, "onTouchEvent is hitframe,and not expand isBurstShot:" + isBurstShot);
                mCameraNewModeMenuManager.getCameraModeMenuPanel().setBurstShot(isBurstShot);

                if (mTouchState != TOUCH_STATE_REST) {
                    ret = mCameraNewModeMenuManager.getCameraModeMenuPanel().onTouchEvent(event);
                } else {
                    ret = super.onTouchEvent(event);
                }
            } else {
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    resetShtterButton();
                }
                ret = super.onTouchEvent(event);
            }
        } else {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                resetShtterButton();
            }
            ret = mCameraNewModeMenuManager.getCameraModeMenuPanel().onTouchEvent(event);
        }
        return ret;
    }

    /**
     * In landscape the width is forced, and in portrait the height is forced, to
     * control_panel_layout_height_or_width with EXACTLY. The other dimension keeps the parent's
     * spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean mIsNowLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        Resources res = getContext().getResources();
        int size = res.getDimensionPixelSize(R.dimen.control_panel_layout_height_or_width);

        if (mIsNowLandscape) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Discards the result of super and always returns true, so this layout claims every gesture
     * from its ACTION_DOWN and keeps receiving the later events even when no child or handler
     * consumed them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        return true;
    }
}
