package com.oppo.camera.ui.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.oppo.camera.ui.RotateImageView;

/**
 * Shutter button. Press and release, click, long click and the release after a long click are
 * reported to its listener. While recording it shrinks into the recording look and grows back
 * when recording stops; the listener is told when each of those animations ends.
 */
public class ShutterButton extends RotateImageView {
    private static final String TAG = "ShutterButton";
    private static final int RECORDING_ANIMATION_TIME = 200;
    private static final float RECORDING_SCALE = 0.6f;

    public interface OnShutterButtonListener {
        void onShutterButtonFocus(ShutterButton b, boolean pressed);
        void onShutterButtonClick(ShutterButton b);
        void onShutterButtonLongClick(ShutterButton b);
        void onShutterButtonLongClickReleased(ShutterButton b);
        void startRecordingAnimationEnd();
        void stopRecordingAnimationEnd();
        Bitmap getShutterCameraSrc();
    }

    private OnShutterButtonListener mListener = null;
    private boolean mOldPressed = false;
    // Set when a long click was reported, so the end of that touch is reported as its release.
    private boolean mLongClicked = false;

    public ShutterButton(Context context) {
        this(context, null);
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener == null) {
                    return false;
                }
                mLongClicked = true;
                mListener.onShutterButtonLongClick(ShutterButton.this);
                // Consumed, so the release of this touch is not also a click.
                return true;
            }
        });
    }

    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        mListener = listener;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
        if (pressed != mOldPressed) {
            mOldPressed = pressed;
            if (mListener != null) {
                mListener.onShutterButtonFocus(this, pressed);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mLongClicked) {
            mLongClicked = false;
            if (mListener != null) {
                mListener.onShutterButtonLongClickReleased(this);
            }
        }
        return handled;
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        if (mListener != null) {
            mListener.onShutterButtonClick(this);
        }
        return result;
    }

    /**
     * Shrinks the button; at the end the listener switches it to the recording look.
     */
    public void startRecordingAnimation() {
        Log.v(TAG, "startRecordingAnimation");
        animate().cancel();
        animate().scaleX(RECORDING_SCALE).scaleY(RECORDING_SCALE).setDuration(RECORDING_ANIMATION_TIME)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setScaleX(1f);
                        setScaleY(1f);
                        if (mListener != null) {
                            mListener.startRecordingAnimationEnd();
                        }
                    }
                });
    }

    /**
     * Shows the capture mode's shutter image and grows it back; at the end the listener restores
     * the normal look.
     */
    public void stopRecordingAnimation() {
        Log.v(TAG, "stopRecordingAnimation");
        animate().cancel();
        Bitmap src = (mListener != null) ? mListener.getShutterCameraSrc() : null;
        if (src != null) {
            setImageBitmap(src);
        }
        setScaleX(RECORDING_SCALE);
        setScaleY(RECORDING_SCALE);
        animate().scaleX(1f).scaleY(1f).setDuration(RECORDING_ANIMATION_TIME)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.stopRecordingAnimationEnd();
                        }
                    }
                });
    }

    /**
     * Stops a running recording animation at once, without its end callback.
     */
    public void breakRecordingAnimation() {
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
    }
}
