package com.oppo.camera.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oppo.camera.IconListPreference;
import com.oppo.camera.ListPreference;
import com.oppo.camera.R;

/**
 * One cell of the "more settings" grid: the setting's current icon and its title. A tap opens a
 * popup of its values; a setting without icons steps to its next value instead.
 */
public class RotateIconTextViewPopup extends RotateIconTextView implements IndicatorControl.Listener {
    private static final String TAG = "RotateIconTextViewPopup";

    public interface Listener {
        void onSettingChanged();
    }

    private final ListPreference mPreference;
    private Listener mListener;
    private IndicatorControl mPopup;
    private String mOverrideValue = null;
    private boolean mEnabledExt = true;

    public RotateIconTextViewPopup(Context context, ListPreference preference) {
        super(context);
        mPreference = preference;
        reloadPreference();
    }

    public void setSettingChangedListener(Listener listener) {
        mListener = listener;
    }

    public void reloadPreference() {
        if (mPreference == null) {
            return;
        }
        if (mPreference.getTitle() != null) {
            setText(mPreference.getTitle());
        }
        if (mPreference instanceof IconListPreference) {
            IconListPreference pref = (IconListPreference) mPreference;
            int[] iconIds = pref.getLargeIconIds();
            int index = pref.findIndexOfValue(mOverrideValue != null ? mOverrideValue : pref.getValue());
            if (iconIds != null && index >= 0 && index < iconIds.length) {
                setImage(iconIds[index]);
            } else if (iconIds == null && pref.getSingleIcon() != 0) {
                setImage(pref.getSingleIcon());
            }
        }
        if (mPopup != null) {
            mPopup.reloadPreference();
        }
    }

    /**
     * The lasting enable state that overrides set; setEnabled cannot enable past it.
     */
    public void setEnabledExt(boolean enabled) {
        mEnabledExt = enabled;
        applyEnabled(enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        applyEnabled(enabled && mEnabledExt);
    }

    private void applyEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setClickable(enabled);
        setAlpha(enabled ? 1.0f : 0.4f);
    }

    public void overrideSettings(final String... keyvalues) {
        for (int i = 0; i + 1 < keyvalues.length; i += 2) {
            if (keyvalues[i].equals(mPreference.getKey())) {
                mOverrideValue = keyvalues[i + 1];
                if (mOverrideValue != null) {
                    setEnabledExt(false);
                }
                reloadPreference();
                break;
            }
        }
    }

    public void enableItems(final String... keyvalues) {
        for (int i = 0; i + 1 < keyvalues.length; i += 2) {
            if (keyvalues[i].equals(mPreference.getKey())) {
                setEnabledExt(keyvalues[i + 1] == null);
                break;
            }
        }
    }

    /**
     * The showing popup, or null.
     */
    public IndicatorControl getPopupWindow() {
        return (mPopup != null && mPopup.getVisibility() == View.VISIBLE) ? mPopup : null;
    }

    public boolean dismissPopup() {
        if (mPopup == null) {
            return false;
        }
        if (mPopup.getParent() instanceof ViewGroup) {
            ((ViewGroup) mPopup.getParent()).removeView(mPopup);
        }
        mPopup = null;
        return true;
    }

    public void respondClick(int entryCount) {
        if (dismissPopup()) {
            return;
        }
        if (!(mPreference instanceof IconListPreference)) {
            CharSequence[] values = mPreference.getEntryValues();
            int index = mPreference.findIndexOfValue(mPreference.getValue());
            mPreference.setValue(values[(index + 1) % values.length].toString());
            reloadPreference();
            if (mListener != null) {
                mListener.onSettingChanged();
            }
            return;
        }
        ViewGroup root = (ViewGroup) getRootView().findViewById(R.id.camera_app_root);
        BasicIndicatorControl popup = (BasicIndicatorControl) LayoutInflater.from(getContext())
                .inflate(R.layout.basic_setting_popup, root, false);
        popup.initialize((IconListPreference) mPreference);
        popup.setSettingChangedListener(this);
        popup.setBackgroundResource(R.drawable.setting_bg);
        int width, height;
        if (entryCount < 3) {
            width = getResources().getDimensionPixelSize(R.dimen.popup_1x2_width);
            height = getResources().getDimensionPixelSize(R.dimen.popup_1x2_height);
        } else if (entryCount < 5) {
            width = getResources().getDimensionPixelSize(R.dimen.popup_2x2_width);
            height = getResources().getDimensionPixelSize(R.dimen.popup_2x2_height);
        } else {
            width = getResources().getDimensionPixelSize(R.dimen.popup_3x2_width);
            height = getResources().getDimensionPixelSize(R.dimen.popup_3x2_height);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mPopup = popup;
        root.addView(mPopup, params);
    }

    @Override
    public void onSettingChanged() {
        reloadPreference();
        dismissPopup();
        if (mListener != null) {
            mListener.onSettingChanged();
        }
    }

    @Override
    public void dismiss() {
        dismissPopup();
    }
}
