/*
 * Lays out a horizontal strip of camera setting buttons built from a PreferenceGroup. initialize
 * clears all children, then adds an other-settings button, one BasicIndicator for each indicator
 * key found in the group, and finally a camera button. The other-settings and basic buttons are
 * kept in mIndicators, which drives popup queries, overrides, reloads and the even spacing in
 * onLayout. The camera button is held apart in mCameraIndicator and placed after them. Button
 * callbacks arrive at onSettingChanged and startShowPopup and are relayed to the two listeners.
 * Nothing is positioned until initialize has run.
 */
package com.oppo.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.oppo.camera.CameraHolder;
import com.oppo.camera.CameraPreference;
import com.oppo.camera.IconListPreference;
import com.oppo.camera.ListPreference;
import com.oppo.camera.PreferenceGroup;
import com.oppo.camera.R;

import java.util.ArrayList;

public class SettingPanelLayout extends LinearLayout implements Rotatable, BasicIndicator.Listener,
        OtherSettingIndicator.Listener, ModeIndicator.Listener {
    private static final String TAG = "SettingPanelLayout";
    
    // The group of preferences for the indicators.
    private PreferenceGroup mPreferenceGroup;
    /**
     * Receives startShowPopup relays from the buttons; it stays null until
     * setSettingPanelLayoutListener is called, and then relays are dropped.
     */
    private SettingPanelLayoutListener mSettingPanelLayoutListener = null;
    private CameraIndicator mCameraIndicator;
    /**
     * Holds the other-settings button and the basic buttons in the order they were added, without
     * the camera button. onLayout uses this order for left-to-right placement, and the popup,
     * override and reload methods iterate it.
     */
    ArrayList<AbstractIndicatorButton> mIndicators = new ArrayList<AbstractIndicatorButton>();
    /**
     * Set by initialize; until then onLayout leaves the children unpositioned.
     */
    private boolean mInitialized = false;
    private CameraPreference.OnPreferenceChangedListener mListener;
    /**
     * Passed to every button on the next setEnabled call, not right away.
     */
    private boolean mEnableSetAlpha = true;
    private Context mContext;

    public SettingPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Reads the panel's fixed cross size, the square button size and the outer edge margin in
        // pixels. Their field initializers to 0 run before this body, so these values are kept.
        measuredSize = getContext().getResources().getDimensionPixelSize(R.dimen.settings_panel_layout_height_or_width);
        indicatorSize = getContext().getResources().getDimensionPixelSize(R.dimen.settings_panel_indicator_size);
        maginEdge = getContext().getResources().getDimensionPixelSize(R.dimen.setting_indicator_magin_edge);
    }

    /**
     * Only the camera button that exists at call time receives the listener directly. The other
     * buttons report through onSettingChanged, which reads mListener when it fires.
     */
    public void setListener(CameraPreference.OnPreferenceChangedListener listener) {
        mListener = listener;
        if (mCameraIndicator != null) {
            mCameraIndicator.setListener(listener);
        }
    }

    public void setSettingPanelLayoutListener(SettingPanelLayoutListener listener) {
        mSettingPanelLayoutListener = listener;
    }

    public void initialize(
            Context context, PreferenceGroup preferenceGroup, String[] indicatorKeys, String[] otherKeys) {
        mPreferenceGroup = preferenceGroup;
        // Clears every child before rebuilding, so calling initialize again does not duplicate
        // buttons. removeControls also closes any open popups and nulls mCameraIndicator.
        removeControls(0, getChildCount());
        addControls(indicatorKeys, otherKeys);
        mInitialized = true;
        requestLayout();
    }

    private void addControls(String[] indicatorKeys, String[] otherKeys) {
        IconListPreference pref = null;
        ListPreference listPref = null;
        // The other-settings button is added first, so it takes the leftmost slot in onLayout.
        if (otherKeys != null && mPreferenceGroup != null) {
            addOtherSettingIndicator(getContext(), mPreferenceGroup, otherKeys);
        }
        if (indicatorKeys != null) {
            for (int i = 0; i < indicatorKeys.length; i++) {
                // Keys with no matching preference in the group are skipped rather than producing
                // an empty button.
                pref = (IconListPreference) mPreferenceGroup.findPreference(indicatorKeys[i]);
                if (pref != null) {
                    addIndicator(getContext(), pref);
                }
            }
        }

        // removeControls has just nulled mCameraIndicator, so a camera button is built whenever
        // the group holds the camera id preference. It is added as a child but not to mIndicators.
        if (mCameraIndicator == null) {
            listPref = mPreferenceGroup.findPreference("pref_camera_id_key");
            if (listPref != null) {
                mCameraIndicator = new CameraIndicator(getContext());
                mCameraIndicator.initialize(listPref);
                addView(mCameraIndicator);
            }
        }
    }

    private void addIndicator(Context context, IconListPreference pref) {
        BasicIndicator basicIndicator = new BasicIndicator(context, pref);
        basicIndicator.setSettingChangedListener(this);
        basicIndicator.setContentDescription(pref.getTitle());
        addView(basicIndicator);
        mIndicators.add(basicIndicator);
    }

    /**
     * Each indicator child closes its popup before its view is removed, so no popup window is left
     * pointing at a detached button.
     */
    private void removeControls(int start, int count) {
        for (int i = start; i < start + count; i++) {
            if (getChildAt(i) instanceof AbstractIndicatorButton) {
                AbstractIndicatorButton childrAbstractIndicatorButton = (AbstractIndicatorButton) getChildAt(i);
                childrAbstractIndicatorButton.removePopupWindow();
                mIndicators.remove(childrAbstractIndicatorButton);
            }
        }
        // After the views are removed, the camera reference and the indicator list are reset so
        // later calls see an empty panel.
        removeViews(start, count);
        mCameraIndicator = null;
        mIndicators.clear();
    }

    /**
     * Besides adding the button, this routes its changes to onSettingChanged and gives it a fixed
     * view id and a content description.
     */
    public void addOtherSettingIndicator(
            Context context, PreferenceGroup preferenceGroup, String[] keys) {
        OtherSettingIndicator otherIndicator = new OtherSettingIndicator(context, preferenceGroup, keys);
        otherIndicator.setSettingChangedListener(this);
        otherIndicator.setContentDescription(getResources().getString(R.string.pref_camera_settings_category));
        otherIndicator.setId(R.id.other_setting_indicator);
        addView(otherIndicator);
        mIndicators.add(otherIndicator);
    }

    /**
     * Stops at the first button that reports it closed a popup and redraws the panel. It returns
     * false when no popup was open.
     */
    public boolean dismissSettingPopup() {
        for (AbstractIndicatorButton indicators : mIndicators) {
            if (indicators.dismissPopup()) {
                invalidate();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the popup of the first button in mIndicators order that has one, or null.
     */
    public View getActiveSettingPopup() {
        for (AbstractIndicatorButton indicators : mIndicators) {
            IndicatorControl controls = indicators.getPopupWindow();
            if (controls != null) {
                return controls;
            }
        }
        return null;
    }

    /**
     * Arguments are key/value pairs, so an odd count throws IllegalArgumentException before any
     * button is changed. The whole array is passed to every button.
     */
    public void overrideSettings(final String... keyvalues) {
        if (keyvalues.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        for (AbstractIndicatorButton indicators : mIndicators) {
            indicators.overrideSettings(keyvalues);
        }
    }

    /**
     * Takes the same even-length pairing rule as overrideSettings and applies it before touching
     * any button.
     */
    public void enableItems(String... values) {
        if (values.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        for (AbstractIndicatorButton indicators : mIndicators) {
            indicators.enableItems(values);
        }
    }

    /**
     * The shared group reloads its stored values first, so each button then re-reads its
     * preference from the refreshed data.
     */
    public void reloadPreferences() {

        if (mPreferenceGroup == null || mIndicators == null) {
            return;
        }
        mPreferenceGroup.reloadValue();
        for (AbstractIndicatorButton indicators : mIndicators) {
            indicators.reloadPreference();
        }
    }

    /**
     * The panel's own enabled flag is set first; the children are then enabled or disabled one by
     * one, with the exceptions below.
     */
    public void setEnabled(boolean enabled, int cameraId, String captureMode, String sceneMode) {
        super.setEnabled(enabled);
        Log.v(TAG, "setEnabled, (enabled, cameraId, captureMode, sceneMode) = ( " + enabled + ", " +
                        cameraId + ", " + captureMode + ", " + sceneMode + " )");
        if (mCameraIndicator != null) {
            mCameraIndicator.enableSetAlpha(mEnableSetAlpha);
            // When the device has fewer than two cameras the camera button stays disabled,
            // whatever enabled is.
            if (CameraHolder.instance().getNumberOfCameras() < 2) {
                mCameraIndicator.setEnabled(false);
            } else {
                mCameraIndicator.setEnabled(enabled);
            }
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof AbstractIndicatorButton) {
                ((AbstractIndicatorButton) child).enableSetAlpha(mEnableSetAlpha);
                // Order of checks: the other-settings button is disabled in panorama capture, and
                // the two flash buttons are disabled whenever isFlashOverridden holds. Every other
                // indicator follows enabled.
                if (child instanceof OtherSettingIndicator && "panorama".equals(captureMode)) {
                    child.setEnabled(false);
                } else if (child instanceof BasicIndicator
                        && ("pref_camera_flashmode_key".equals(((BasicIndicator) child).getKey()) || "pref_camera_videoflashmode_key"
                                    .equals(((BasicIndicator) child).getKey()))
                        && isFlashOverridden(cameraId, captureMode, sceneMode)) {
                    child.setEnabled(false);
                } else {
                    child.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Returns true for camera id 1, for the panorama, hdr, slowshtr, superzoom and
     * superzoom_one_plus capture modes, and for the night scene mode.
     */
    private boolean isFlashOverridden(int cameraId, String captureMode, String sceneMode) {
        return cameraId == 1
                || "panorama".equals(captureMode)
                || "hdr".equals(captureMode)
                || "slowshtr".equals(captureMode)
                || "superzoom".equals(captureMode)
                || "superzoom_one_plus".equals(captureMode)
                || "night".equals(sceneMode);
    }

    public boolean isPopupShowing() {
        Log.v(TAG, "isPopupShowing");
        for (AbstractIndicatorButton indicators : mIndicators) {
            if (indicators.isPopupShowing()) {
                Log.v(TAG, "return true");
                return true;
            }
        }
        Log.v(TAG, "return false");
        return false;
    }

    /**
     * Turns only the button icons; the panel itself keeps its layout.
     */
    public void setOrientation(int orientation, boolean animation) {
        View v;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            v = getChildAt(i);
            if (v instanceof AbstractIndicatorButton) {
                ((AbstractIndicatorButton) v).setOrientation(orientation, animation);
            } else if (v instanceof CameraIndicator) {
                ((CameraIndicator) v).setOrientation(orientation, animation);
            }
        }
    }

    /**
     * Child pressed states show at once instead of after the tap delay the framework uses for
     * scrolling containers.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (mInitialized && count != 0) {
            int right;

            int delta = 0;
            int Length = r - l;
            int height = b - t;

            // Example: width 720, edge 20, button 80 and three indicators give Length 680 and
            // delta (680 - 4*80)/3 = 120. The buttons start at 20, 220 and 420, and the camera
            // button at 620 ends at 700, which leaves 20 on the right.
            Length -= 2 * maginEdge;
            int widthone = indicatorSize;
            int num = mIndicators.size();
            // Reserving num + 1 button widths leaves room for the camera button after the
            // indicators. With no indicators the gap is 0 and the camera button sits at the left
            // edge.
            delta = num > 0 ? (Length - (num + 1) * widthone) / num : 0;

            // Centres each square button vertically; its bottom mirrors this top margin.
            int magin_top = (height - widthone) / 2;

            // Child positions are relative to this layout.
            right = maginEdge;
            for (int i = 0; i < mIndicators.size(); i++) {
                // indexOfChild followed by getChildAt returns the same indicator view, so
                // placement follows mIndicators order, not child order.
                View child = getChildAt(indexOfChild(mIndicators.get(i)));
                child.layout(right, magin_top, right + widthone, b - t - magin_top);
                right += (widthone + delta);
            }
            // Uses the x position left after the last indicator's gap.
            if (mCameraIndicator != null) {
                mCameraIndicator.layout(right, magin_top, right + widthone, b - t - magin_top);
            }
        }
    }

    /**
     * Pixel sizes filled in by the constructor from dimension resources.
     */
    private int measuredSize = 0;
    private int indicatorSize = 0;
    private int maginEdge = 0;

    /**
     * Forces the height to exactly measuredSize; the width keeps the parent's spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredSize, MeasureSpec.EXACTLY));
    }

    /**
     * Children still get the event, but the panel reports every touch as handled so it never falls
     * through to views behind it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {
        super.dispatchTouchEvent(m);
        return true;
    }

    /**
     * Called by the buttons this panel registered itself with, and forwarded as a
     * shared-preference change.
     */
    @Override
    public void onSettingChanged() {
        if (mListener != null) {
            mListener.onSharedPreferenceChanged();
        }
    }

    public interface SettingPanelLayoutListener {
        public void startShowPopup();
    }

    @Override
    public void hideModeSettingPanel() {
    }

    @Override
    public void showModeSettingPanel() {
    }

    @Override
    public void modeFadeOutAnmationEnd() {
    }

    /**
     * Relays a button's popup start; it is ignored when no SettingPanelLayoutListener is set.
     */
    @Override
    public void startShowPopup() {
        if (mSettingPanelLayoutListener != null) {
            mSettingPanelLayoutListener.startShowPopup();
        }
    }

    /**
     * Stored only; it takes effect on the next setEnabled call.
     */
    public void enableSetAlpha(boolean enable) {
        mEnableSetAlpha = enable;
    }
    
    /**
     * The first value applies to the camera button, the second to the other-settings button and
     * the third to the flash buttons. Basic buttons with other keys keep their current visibility.
     */
    public void setVisibilityForSubView(int cameraIndicatorVis, int OtherSettingIndicatorVis, int flashIndicatorVis) {
        if (mCameraIndicator != null) {
            mCameraIndicator.setVisibility(cameraIndicatorVis);
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof AbstractIndicatorButton) {
                if (child instanceof OtherSettingIndicator) {
                    child.setVisibility(OtherSettingIndicatorVis);
                } else if (child instanceof BasicIndicator) {
                    String prefKey = ((BasicIndicator) child).getKey();
                    if ("pref_camera_flashmode_key".equals(prefKey)
                            || "pref_camera_videoflashmode_key".equals(prefKey)) {
                        child.setVisibility(flashIndicatorVis);
                    }
                }
            }
        }
    }
}
