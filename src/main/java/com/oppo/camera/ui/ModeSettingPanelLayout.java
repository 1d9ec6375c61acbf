/*
 * Hosts one mode-picker indicator built from the "pref_camera_mode_key" preference and forwards
 * settings, enable, orientation and popup calls to it. initialize must run first: every forwarding
 * method does nothing while no indicator exists. The indicator reports back through this class,
 * which relays setting changes to the OnPreferenceChangedListener and show, hide and fade-out
 * events to the ModeSettingPanelListener. The panel's height is forced to a fixed dimension, and
 * the indicator is pinned as a fixed-size square in the bottom-right corner.
 */
package com.oppo.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.oppo.camera.CameraPreference;
import com.oppo.camera.IconListPreference;
import com.oppo.camera.PreferenceGroup;
import com.oppo.camera.R;

public class ModeSettingPanelLayout extends LinearLayout implements
        Rotatable,
        ModeIndicator.Listener {

    private static final String TAG = "ModeSettingPanelLayout";

    private PreferenceGroup mPreferenceGroup;
    private ModeIndicator mModeIndicator;
    private CameraPreference.OnPreferenceChangedListener mListener;
    /**
     * Set true only when an indicator was added; onLayout positions nothing until then.
     */
    private boolean mInitialized = false;
    private Context mContext;
    private ModeSettingPanelListener mModeSettingPanelListener;
    /**
     * Read only by setEnabled, which passes it to the indicator; enableSetAlpha changes it.
     */
    private boolean mEnableSetAlpha = true;

    /**
     * Exact panel height used by onMeasure, in pixels.
     */
    private int measuredSize = 0;
    /**
     * Side length of the square the indicator is laid out in, in pixels.
     */
    private int indicatorSize = 0;

    public ModeSettingPanelLayout(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        measuredSize = getContext().getResources().getDimensionPixelSize(R.dimen.mode_setting_bar_height);
        indicatorSize = getContext().getResources().getDimensionPixelSize(R.dimen.mode_setting_indicator_size);
    }

    public void setModeSettingPanelListener(ModeSettingPanelListener listener) {
        mModeSettingPanelListener = listener;
    }

    public void setListener(CameraPreference.OnPreferenceChangedListener listener) {
        mListener = listener;
    }

    /**
     * Calling this again tears down the previous indicator (its popup, then all child views)
     * before building a new one. If the group has no mode preference, the panel stays empty and
     * mInitialized keeps its earlier value; onLayout's child-count check then stops layout.
     */
    public void initialize(Context context, PreferenceGroup group) {
        mPreferenceGroup = group;
        if (mModeIndicator != null) {
            mModeIndicator.removePopupWindow();
            removeAllViews();
            mModeIndicator = null;
        }

        IconListPreference pref;
        // The cast requires the mode preference to be an IconListPreference; any other
        // ListPreference type throws ClassCastException.
        pref = (IconListPreference) mPreferenceGroup
                .findPreference("pref_camera_mode_key");
        if (pref != null) {
            mModeIndicator = new ModeIndicator(context, pref);
            mModeIndicator.setSettingChangedListener(this);
            mModeIndicator.setContentDescription(context.getString(R.string.accessibility_mode_picker));
            addView(mModeIndicator);
            mInitialized = true;
            requestLayout();
        }
    }

    /**
     * Returns true only when the indicator actually dismissed a popup, and redraws in that case.
     */
    public boolean dismissSettingPopup() {
        if (mModeIndicator != null && mModeIndicator.dismissPopup()) {
            invalidate();
            return true;
        } else {
            return false;
        }
    }

    public View getActiveSettingPopup() {
        if (mModeIndicator == null) {
            return null;
        } else {
            return mModeIndicator.getPopupWindow();
        }
    }

    public boolean isPopupShowing() {
        return (mModeIndicator != null) && mModeIndicator.isPopupShowing();
    }

    /**
     * Arguments alternate key and value, so ("a","b") passes and ("a") throws
     * IllegalArgumentException, even when there is no indicator yet.
     */
    public void overrideSettings(final String... keyvalues) {
        if (keyvalues.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        if (mModeIndicator != null) {
            mModeIndicator.overrideSettings(keyvalues);
        }
    }

    /**
     * The same even-length check as overrideSettings applies here.
     */
    public void enableItems(final String... values) {
        if (values.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        if (mModeIndicator != null) {
            mModeIndicator.enableItems(values);
        }
    }

    public void reloadPreferences() {
        if (mPreferenceGroup != null && mModeIndicator != null) {
            // The group reloads its stored values first, so the indicator reads the fresh ones.
            mPreferenceGroup.reloadValue();
            mModeIndicator.reloadPreference();
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        if (mModeIndicator != null) {
            // The alpha flag is pushed before the enabled state, so the indicator already has the
            // current flag when it handles the change.
            mModeIndicator.enableSetAlpha(mEnableSetAlpha);
            mModeIndicator.setEnabled(enable);
        }
    }

    public void isFullscreen(boolean fullscreen) {
        if (mModeIndicator != null) {
            mModeIndicator.isFullscreen(fullscreen);
        }
    }

    @Override
    public void onSettingChanged() {
        // Notify the listener.
        if (mListener != null) {
            mListener.onSharedPreferenceChanged();
        }
    }

    @Override
    public void showModeSettingPanel() {
        if (mModeSettingPanelListener != null) {
            mModeSettingPanelListener.showModeSettingPanel();
        }
    }

    @Override
    public void hideModeSettingPanel() {
        if (mModeSettingPanelListener != null) {
            mModeSettingPanelListener.hideModeSettingPanel();
        }
    }

    @Override
    public void modeFadeOutAnmationEnd() {
        if (mModeSettingPanelListener != null) {
            mModeSettingPanelListener.modeFadeOutAnmationEnd();
        }
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        if (mModeIndicator != null) {
            mModeIndicator.setOrientation(orientation, animation);
        }
    }

    /**
     * Replaces LinearLayout placement: only the indicator is positioned. For example, bounds
     * 1080x200 with indicatorSize 120 give (960, 80, 1080, 200).
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!mInitialized) {
            return;
        }
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int width = r - l;
        int height = b - t;
        // Place the indicator in the bottom-right corner.
        mModeIndicator.layout(width - indicatorSize, height - indicatorSize, width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored and replaced by an EXACTLY spec of measuredSize. The
        // width spec passes through unchanged.
        int scaleHeight = MeasureSpec.makeMeasureSpec(measuredSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, scaleHeight);
    }

    /**
     * Callbacks relayed from the indicator to the panel's owner.
     */
    public interface ModeSettingPanelListener {
        public void showModeSettingPanel();
        public void hideModeSettingPanel();
        public void modeFadeOutAnmationEnd();
    }

    /**
     * Takes effect on the next setEnabled call, not immediately.
     */
    public void enableSetAlpha(boolean enable) {
        mEnableSetAlpha = enable;
    }

}
