package com.oppo.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * An indicator icon whose popup is built on the first click, shown on click and hidden with a
 * fade. It dims when disabled while mEnableSetAlpha is set.
 */
public abstract class AbstractIndicatorButton extends RotateImageView implements View.OnClickListener {
    private static final int FADE_TIME = 200;
    private static final int DISMISS_DELAY = 150;

    protected IndicatorControl mPopup;
    protected boolean mEnableSetAlpha = true;

    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissPopup();
        }
    };

    public AbstractIndicatorButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public AbstractIndicatorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    // True while an override value stands in for the preference value.
    public boolean isOverridden() {
        return false;
    }

    public abstract void overrideSettings(final String... keyvalues);

    public abstract void enableItems(final String... keyvalues);

    protected abstract void initializePopup();

    // Hook told before the popup shows.
    protected void startShowPopup() {
    }

    // Hook told when the popup's fade-out has ended.
    protected void modeFadeOutAnmationEnd() {
    }

    public void reloadPreference() {
        if (mPopup != null) {
            mPopup.reloadPreference();
        }
    }

    @Override
    public void onClick(View v) {
        if (isPopupShowing()) {
            dismissPopup();
        } else {
            showPopup();
        }
    }

    public void showPopup() {
        if (mPopup == null) {
            initializePopup();
        }
        startShowPopup();
        removeCallbacks(mDismissRunnable);
        mPopup.animate().cancel();
        mPopup.setAlpha(0f);
        mPopup.setVisibility(View.VISIBLE);
        mPopup.animate().alpha(1f).setDuration(FADE_TIME);
    }

    public boolean isPopupShowing() {
        return mPopup != null && mPopup.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides a showing popup with a fade; false when none was showing.
     */
    public boolean dismissPopup() {
        removeCallbacks(mDismissRunnable);
        if (!isPopupShowing()) {
            return false;
        }
        final IndicatorControl popup = mPopup;
        popup.animate().cancel();
        popup.animate().alpha(0f).setDuration(FADE_TIME).withEndAction(new Runnable() {
            @Override
            public void run() {
                popup.setVisibility(View.GONE);
                popup.setAlpha(1f);
                modeFadeOutAnmationEnd();
            }
        });
        return true;
    }

    public void dismissPopupDelayed() {
        removeCallbacks(mDismissRunnable);
        postDelayed(mDismissRunnable, DISMISS_DELAY);
    }

    /**
     * The showing popup, or null.
     */
    public IndicatorControl getPopupWindow() {
        return isPopupShowing() ? mPopup : null;
    }

    public void removePopupWindow() {
        removeCallbacks(mDismissRunnable);
        if (mPopup != null) {
            mPopup.animate().cancel();
            mPopup.setVisibility(View.GONE);
            clearPopup();
        }
    }

    protected void clearPopup() {
        if (mPopup != null && mPopup.getParent() instanceof ViewGroup) {
            ((ViewGroup) mPopup.getParent()).removeView(mPopup);
        }
        mPopup = null;
    }

    public void enableSetAlpha(boolean enable) {
        mEnableSetAlpha = enable;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mEnableSetAlpha) {
            setAlpha(enabled ? 1.0f : 0.4f);
        }
    }

    @Override
    public void setOrientation(int degree, boolean animation) {
        super.setOrientation(degree, animation);
        if (mPopup != null) {
            mPopup.setOrientation(degree, animation);
        }
    }
}
