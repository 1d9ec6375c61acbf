/*
 * A button that shows the current mode's icon from an IconListPreference and owns a
 * ModeIndicatorControl popup added to the view with id camera_app_root. The popup is inflated on
 * first need by initializePopup, overrideSettings or enableItems. It is sized by the fullscreen
 * flag and pinned bottom-centre, raised by the control panel height. The popup reports back
 * through IndicatorControl.Listener; this class then refreshes its icon, schedules dismissal and
 * passes events on to its own Listener. That Listener must be set before showPopup, dismiss or the
 * fade-out end run, since those calls do not check it for null.
 */
package com.oppo.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oppo.camera.IconListPreference;
import com.oppo.camera.R;

public class ModeIndicator extends AbstractIndicatorButton implements IndicatorControl.Listener{
    private static final String TAG = "ModeIndicator";
    /**
     * The receiver of this button's own events. It is set through the overload of
     * setSettingChangedListener that takes a ModeIndicator.Listener.
     */
    public interface Listener {
        void onSettingChanged();
        void hideModeSettingPanel();
        void showModeSettingPanel();
        void modeFadeOutAnmationEnd();
    }

    private IconListPreference mPreference;
    private Listener mListener;
    private String mOverrideValue;
    private Context mContext;
    private static final int BOUNDARY_VALUE = 4;
    private boolean mIsFullscreen;

    /**
     * Reloads at once so the icon matches the stored value. The AttributeSet constructor sets no
     * preference, so getKey returns null for such instances.
     */
    public ModeIndicator(Context context, IconListPreference pref) {
        super(context);
        mContext = context;
        mPreference = pref;
        reloadPreference();
    }

    public ModeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showPopup() {
        // The listener is told before the base class shows the popup.
        mListener.showModeSettingPanel();
        super.showPopup();
    }

    public void setSettingChangedListener(ModeIndicator.Listener listener) {
        this.mListener = listener;
    }

    /**
     * The icon index comes from the override value when one is held, otherwise from the stored
     * value. For example, with values [a, b, c] and a stored value of b, the index is 1 and
     * iconIds[1] is shown. A preference with no large icons falls back to its single icon and
     * leaves the background unchanged.
     */
    public void reloadPreference() {
        Log.v(TAG, "reloadPreference");
        int index = 0;
        int[] iconIds = mPreference.getLargeIconIds();
        if ((iconIds != null)) {
            if (mOverrideValue == null) {
                index = mPreference.findIndexOfValue(mPreference.getValue());
            } else {
                index = mPreference.findIndexOfValue(mOverrideValue);
                Log.v(TAG, "reloadPreference, index = " + index);
            }

            // If the value is not found, the method logs, prints the preference and returns. This
            // also skips super.reloadPreference.
            if (-1 == index) {
                Log.e(TAG, "Fail to find override value=" + mOverrideValue);
                mPreference.print();
                return;
            }
            setImageResource(iconIds[index]);
            setBackgroundResource(R.drawable.cameramode_indicator_bg);
        } else {
            setImageResource(mPreference.getSingleIcon());
        }
        super.reloadPreference();
    }

    public String getKey() {
        return (mPreference == null) ? null : mPreference.getKey();
    }

    public boolean isOverridden() {
        return (mOverrideValue != null);
    }

    /**
     * The key/value arguments go straight to the popup, which is built first if needed. This does
     * not change mOverrideValue.
     */
    public void overrideSettings(final String ... keyvalues) {
        Log.v(TAG, "overrideSettings");
        if (mPopup == null) {
            initializePopup();
        }
        mPopup.overrideSettings(keyvalues);
    }
    
    @Override
    public void enableItems(String... keyvalues) {
        if (mPopup == null) {
            initializePopup();
        }
        mPopup.enableItems(keyvalues);
    }
    
    /**
     * The layout is inflated against appRoot only to get matching layout params, without
     * attaching. It is then added explicitly with the computed params. The popup starts GONE until
     * it is shown. This needs the button to sit in a hierarchy that contains camera_app_root.
     */
    @Override
    public void initializePopup() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup appRoot = (ViewGroup) getRootView().findViewById(R.id.camera_app_root);
        ModeIndicatorControl popup = (ModeIndicatorControl) inflater.inflate(R.layout.mode_setting_popup, appRoot, false);
        popup.initialize(mPreference);
        popup.setSettingChangedListener(this);
        int width;
        if (mIsFullscreen){
          width = (int) getResources().getDimension(R.dimen.mode_setting_width_full);
        } else {
          width = (int) getResources().getDimension(R.dimen.mode_setting_width);
        }
        int height = (int) getResources().getDimension(R.dimen.mode_setting_height);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // The bottom margin keeps the popup above the control panel.
        lp.bottomMargin = (int) getResources().getDimension(R.dimen.control_panel_layout_height_or_width);
        
        mPopup = popup;
        mPopup.setVisibility(View.GONE);
        appRoot.addView(mPopup, lp);
    }

    /**
     * The flag is stored for popups built later. An existing popup gets the flag and freshly built
     * layout params. These params repeat the rules in initializePopup, so the two must change
     * together.
     */
    public void isFullscreen(boolean flag){
        mIsFullscreen = flag;
        
        if (mPopup != null) {
            if (mPopup instanceof ModeIndicatorControl) {
                ((ModeIndicatorControl) mPopup).isFullscreen(flag);
            }
            int width;
            if (mIsFullscreen){
                width = (int) getResources().getDimension(R.dimen.mode_setting_width_full);
            } else {
                width = (int) getResources().getDimension(R.dimen.mode_setting_width);
            }
            int height = (int) getResources().getDimension(R.dimen.mode_setting_height);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lp.bottomMargin = (int) getResources().getDimension(R.dimen.control_panel_layout_height_or_width);
            
            mPopup.setLayoutParams(lp);
        }
    }
    
    /**
     * Removes the popup from the app root and drops the reference. The next override, enable or
     * initialize call then inflates a new one.
     */
    protected void clearPopup() {
        if (mPopup != null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup appRoot = (ViewGroup) getRootView().findViewById(R.id.camera_app_root);
            appRoot.removeView(mPopup);
            mPopup = null;
        }
    }

    /**
     * The order matters: the icon is refreshed first, then the popup's dismissal is scheduled,
     * then the listener is told. The listener is optional here.
     */
    @Override
    public void onSettingChanged() {
        reloadPreference();
        dismissPopupDelayed();
        if (mListener != null) {
            mListener.onSettingChanged();
        }
    }

    /**
     * Called by the popup. It schedules the popup's dismissal and asks the listener to hide the
     * mode panel.
     */
    @Override
    public void dismiss() {
        dismissPopupDelayed();
        mListener.hideModeSettingPanel();
    }
    
    @Override
    protected void modeFadeOutAnmationEnd(){
        mListener.modeFadeOutAnmationEnd();
    }
}
