/*
 * A button that opens a popup for a set of extra preference keys. The popup is created lazily, on
 * the first overrideSettings call or through the superclass's initializePopup hook. It is attached
 * to the camera_app_root view group, with a compact or an expanded layout chosen by the number of
 * keys. overrideSettings also enables or dims the button according to the current camera mode
 * before forwarding the key/value pairs. The popup reports setting changes back here, and they are
 * relayed to the registered Listener; mPopup and mEnableSetAlpha come from the superclass.
 */
package com.oppo.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oppo.camera.ListPreference;
import com.oppo.camera.PreferenceGroup;
import com.oppo.camera.R;

public class OtherSettingIndicator extends AbstractIndicatorButton implements
        IndicatorControl.Listener {

    private static final String TAG = "OtherSettingIndicator";

    private PreferenceGroup mPreferenceGroup;
    /**
     * mKeys are the preference keys shown in the popup; their count picks the popup layout.
     */
    private String[] mKeys, mCurrentValue;

    public interface Listener {
        public void onSettingChanged();
        public void startShowPopup();
    }

    private Listener mListener;

    public void setSettingChangedListener(Listener listener) {
        mListener = listener;
    }

    public OtherSettingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtherSettingIndicator(Context context,
            PreferenceGroup prefGroup, String[] otherKeys) {
        super(context);
        setImageResource(R.drawable.setting_more);
        mPreferenceGroup = prefGroup;
        mKeys = otherKeys;
    }

    @Override
    public void dismiss() {
    }

    /**
     * The button is disabled and made unclickable in the panorama, qrcode and poster modes, and
     * dimmed to 0.4 alpha only when mEnableSetAlpha is set. In any other mode, or with no mode
     * preference, it is re-enabled at full alpha whatever the flag says.
     */
    @Override
    public void overrideSettings(final String... keyvalues) {
        Log.d(TAG, "overrideSettings");
        String currentMode = null;
        ListPreference pref = mPreferenceGroup
                .findPreference("pref_camera_mode_key");
        if (pref != null) {
            currentMode = pref.getValue();
        }
        // Other settings are unavailable in these modes.
        if (currentMode != null
                && (currentMode.equals("panorama")
                || currentMode.equals("qrcode") ||
                 currentMode.equals("poster"))) {
            this.setEnabled(false);
            this.setClickable(false);
            if (mEnableSetAlpha) {
                this.setAlpha(0.4F);
            }
        } else {
            this.setEnabled(true);
            this.setClickable(true);
            this.setAlpha(1.0F);
        }
        // The popup is built here so that the forwarded pairs always reach a popup.
        if (mPopup == null) {
            initializePopup();
        }
        mPopup.overrideSettings(keyvalues);
    }

    @Override
    public void enableItems(final String... keyvalues) {
        Log.d(TAG, "enableItems");
        // Before the popup exists, enableItems calls are dropped rather than queued.
        if (mPopup != null) {
            mPopup.enableItems(keyvalues);
        }
    }

    @Override
    protected void initializePopup() {
        Log.w(TAG, "initializePopup");
        // Fewer than 10 keys use the default square popup; for example, 9 keys take initDefault
        // and 10 take initExpand.
        if (mKeys.length < 10) {
            initDefault();
        } else {
            initExpand();
        }
    }

    private void initDefault() {
        Log.v(TAG, "initDefault");
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with root and attachToRoot false gives the popup root-compatible layout
        // params; it is added explicitly below with its own params.
        ViewGroup root = (ViewGroup) getRootView().findViewById(R.id.camera_app_root);
        DefaultSettingSubControl basic = (DefaultSettingSubControl) inflater
                .inflate(R.layout.default_setting_sub_popup, root, false);
        basic.initialize(mPreferenceGroup, mKeys);
        basic.setSettingChangedListener(this);
        // A single dimension serves as both width and height; the popup is centered horizontally
        // at the top, below a top margin.
        int size = (int) getResources().getDimension(R.dimen.basic_setting_width_or_height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                size, size);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.topMargin = (int) getResources().getDimension(R.dimen.popup_3row_top_magin);
        mPopup = basic;
        // The popup is added hidden, so attaching it does not display it.
        mPopup.setVisibility(View.GONE);
        root.addView(mPopup, params);
    }

    private void initExpand(){
        Log.v(TAG, "initExpand");
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup) getRootView().findViewById(R.id.camera_app_root);
        ExpandSettingSubControl basic = (ExpandSettingSubControl) inflater
                .inflate(R.layout.expand_setting_sub_popup, root, false);
        basic.initialize(mPreferenceGroup, mKeys);
        basic.setSettingChangedListener(this);
        // Unlike initDefault, this layout takes separate width and height dimensions.
        int widthSize = (int) getResources().getDimension(R.dimen.other_setting_width);
        int heightSize = (int) getResources().getDimension(R.dimen.other_setting_height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                widthSize, heightSize);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.topMargin = (int) getResources().getDimension(
                R.dimen.popup_3row_top_magin);
        mPopup = basic;
        mPopup.setVisibility(View.GONE);
        root.addView(mPopup, params);
    }

    @Override
    public void onSettingChanged() {
        if (mListener != null) {
            mListener.onSettingChanged();
        }
    }

    @Override
    protected void startShowPopup() {
        if(mListener != null) {
            mListener.startShowPopup();
        }
    }

}
