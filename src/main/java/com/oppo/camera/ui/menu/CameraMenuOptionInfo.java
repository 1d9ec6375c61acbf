package com.oppo.camera.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.oppo.camera.IconListPreference;
import com.oppo.camera.R;

import java.util.ArrayList;

/**
 * Template of one menu option: its key, title, choices, default value, whether it is an on/off
 * switch, and the settings group it belongs to. Each tag of R.xml.camera_preferences becomes one
 * through the (Context, AttributeSet) constructor.
 */
public class CameraMenuOptionInfo {
    private String mOptionKey = null;
    private String mOptionTitle = null;
    private String mOptionDefaultValue = null;
    private boolean mOptionOnOff = false;
    private int mOptionGroupType = MenuOptionItem.OPTION_ITEM_GROUP_TYPE_NOMAL;
    private ArrayList<OptionItemInfo> mOptionItems = null;

    public CameraMenuOptionInfo() {
        mOptionItems = new ArrayList<OptionItemInfo>();
    }

    public CameraMenuOptionInfo(Context context, AttributeSet attrs) {
        this();
        Resources res = context.getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CameraMenuOptionInfo, 0, 0);
        mOptionKey = a.getString(R.styleable.CameraMenuOptionInfo_android_key);
        mOptionTitle = a.getString(R.styleable.CameraMenuOptionInfo_android_title);
        mOptionDefaultValue = a.getString(R.styleable.CameraMenuOptionInfo_android_defaultValue);
        mOptionOnOff = a.getBoolean(R.styleable.CameraMenuOptionInfo_onOff, false);
        mOptionGroupType = a.getInt(R.styleable.CameraMenuOptionInfo_groupType, mOptionGroupType);
        CharSequence[] names = a.getTextArray(R.styleable.CameraMenuOptionInfo_android_entries);
        CharSequence[] values = a.getTextArray(R.styleable.CameraMenuOptionInfo_android_entryValues);
        int[] icons = IconListPreference.getIds(res, a.getResourceId(R.styleable.CameraMenuOptionInfo_icons, 0));
        int[] lightIcons = IconListPreference.getIds(res, a.getResourceId(R.styleable.CameraMenuOptionInfo_lightIcons, 0));
        a.recycle();

        for (int i = 0; values != null && i < values.length; i++) {
            OptionItemInfo item = new OptionItemInfo();
            item.setItemValue(values[i].toString());
            item.setItemValueName(names != null && i < names.length ? names[i].toString() : null);
            if (icons != null && i < icons.length) {
                item.setItemIcon(BitmapFactory.decodeResource(res, icons[i]));
            }
            if (lightIcons != null && i < lightIcons.length) {
                item.setItemLightIcon(BitmapFactory.decodeResource(res, lightIcons[i]));
            }
            mOptionItems.add(item);
        }
    }

    public String getOptionKey() {
        return mOptionKey;
    }

    public void setOptionKey(String key) {
        mOptionKey = key;
    }

    public String getOptionTitle() {
        return mOptionTitle;
    }

    public void setOptionTitle(String title) {
        mOptionTitle = title;
    }

    public ArrayList<OptionItemInfo> getOptionItems() {
        return mOptionItems;
    }

    public void setOptionItems(ArrayList<OptionItemInfo> items) {
        mOptionItems = items;
    }

    public boolean getOptionOnOff() {
        return mOptionOnOff;
    }

    public void setOptionOnOff(boolean onOff) {
        mOptionOnOff = onOff;
    }

    public int getOptionGroupType() {
        return mOptionGroupType;
    }

    public String getOptionDefaultValue() {
        return mOptionDefaultValue;
    }

    public void setOptionDefaultValue(String value) {
        mOptionDefaultValue = value;
    }

    public void release() {
        mOptionItems = null;
    }
}
