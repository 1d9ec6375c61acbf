package com.oppo.camera.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.oppo.camera.IconListPreference;
import com.oppo.camera.R;

/**
 * The mode picker popup: one icon and name per mode, in as many columns as its width holds. The
 * current mode is highlighted; a tap chooses a mode.
 */
public class ModeIndicatorControl extends IndicatorControl implements View.OnClickListener {
    private static final String TAG = "ModeIndicatorControl";
    private IconListPreference mPreference;
    private CharSequence[] mEntryValues;
    private String mOverrideValue = null;
    private int mItemSize = 0;

    public ModeIndicatorControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemSize = getContext().getResources().getDimensionPixelSize(R.dimen.setting_item_height_or_width);
    }

    public void initialize(IconListPreference preference) {
        mPreference = preference;
        CharSequence[] entries = mPreference.getEntries();
        mEntryValues = mPreference.getEntryValues();
        int[] iconIds = mPreference.getIconIds();
        if (iconIds == null) {
            iconIds = mPreference.getLargeIconIds();
        }
        for (int i = 0; i < entries.length; i++) {
            RotateIconTextView item = new RotateIconTextView(getContext());
            item.setOrientation(mOrientation, false);
            if (iconIds != null) {
                item.setImage(iconIds[i]);
            }
            item.setText(entries[i].toString());
            item.setGravity(Gravity.CENTER);
            // The id is the index into the entry values.
            item.setId(i);
            item.setOnClickListener(this);
            mItemViews.add(item);
            addView(item);
        }
        reloadPreference();
    }

    public void isFullscreen(boolean fullscreen) {
        requestLayout();
    }

    @Override
    public void reloadPreference() {
        String value = (mOverrideValue != null) ? mOverrideValue : mPreference.getValue();
        for (int i = 0; i < mItemViews.size(); i++) {
            mItemViews.get(i).setBackgroundColor(
                    value != null && value.equals(mEntryValues[i]) ? 0x800080FF : Color.TRANSPARENT);
        }
    }

    /**
     * Key/value pairs; a value for this preference's key is shown as the mode and locks the
     * other choices, null lifts that.
     */
    @Override
    public void overrideSettings(String... keyvalues) {
        for (int i = 0; i + 1 < keyvalues.length; i += 2) {
            if (keyvalues[i].equals(mPreference.getKey())) {
                mOverrideValue = keyvalues[i + 1];
                setItemsEnabled(mOverrideValue == null);
                reloadPreference();
                break;
            }
        }
    }

    @Override
    public void enableItems(String... keyvalues) {
        for (int i = 0; i + 1 < keyvalues.length; i += 2) {
            if (keyvalues[i].equals(mPreference.getKey())) {
                setItemsEnabled(keyvalues[i + 1] == null);
                break;
            }
        }
    }

    private void setItemsEnabled(boolean enabled) {
        for (RotateIconTextView item : mItemViews) {
            item.setEnabled(enabled);
            item.setAlpha(enabled ? 1.0f : 0.4f);
        }
    }

    @Override
    public void onClick(View v) {
        String value = mEntryValues[v.getId()].toString();
        if (value.equals(mPreference.getValue())) {
            if (mListener != null) {
                mListener.dismiss();
            }
            return;
        }
        mPreference.setValue(value);
        reloadPreference();
        if (mListener != null) {
            mListener.onSettingChanged();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mItemSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mItemSize, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = Math.max(1, (r - l - 2 * leftMagin + edgeMagin) / (mItemSize + edgeMagin));
        for (int i = 0; i < mItemViews.size(); i++) {
            int x = leftMagin + (i % columns) * (mItemSize + edgeMagin);
            int y = topMagin + (i / columns) * (mItemSize + edgeMagin);
            mItemViews.get(i).layout(x, y, x + mItemSize, y + mItemSize);
        }
    }
}
