package com.oppo.camera.ui.menu;

import android.graphics.Bitmap;

/**
 * One choice of a menu option (a flash value, a picture size, a capture mode): its value, its
 * shown name and its icons.
 */
public class OptionItemInfo {
    private String mItemValue = null;
    private String mItemValueName = null;
    private Bitmap mItemIcon = null;
    private Bitmap mItemLightIcon = null;
    private Bitmap mShutterNormalIcon = null;
    private Bitmap mShutterPressIcon = null;
    private boolean mNetLocationPermission = false;
    private boolean mLocalSetted = false;
    private boolean mSupported = false;

    public OptionItemInfo() {
    }

    public String getItemValue() {
        return mItemValue;
    }

    public void setItemValue(String value) {
        mItemValue = value;
    }

    public String getItemValueName() {
        return mItemValueName;
    }

    public void setItemValueName(String valueName) {
        mItemValueName = valueName;
    }

    public Bitmap getItemIcon() {
        return mItemIcon;
    }

    public void setItemIcon(Bitmap icon) {
        mItemIcon = icon;
    }

    public Bitmap getItemLightIcon() {
        return mItemLightIcon;
    }

    public void setItemLightIcon(Bitmap icon) {
        mItemLightIcon = icon;
    }

    public Bitmap getShutterNormalIcon() {
        return mShutterNormalIcon;
    }

    public void setShutterNormalIcon(Bitmap icon) {
        mShutterNormalIcon = icon;
    }

    public void setShutterPressIcon(Bitmap icon) {
        mShutterPressIcon = icon;
    }

    public boolean getNetLocationPermission() {
        return mNetLocationPermission;
    }

    public void setNetLocationPermission(boolean permission) {
        mNetLocationPermission = permission;
    }

    public boolean getIsLocalSetted() {
        return mLocalSetted;
    }

    public void setLocalSetted(boolean localSetted) {
        mLocalSetted = localSetted;
    }

    public boolean getSupported() {
        return mSupported;
    }

    public void setSupported(boolean supported) {
        mSupported = supported;
    }

    /** Drops the icons; they may be shared with other items, so they are not recycled. */
    public void release() {
        mItemIcon = null;
        mItemLightIcon = null;
        mShutterNormalIcon = null;
        mShutterPressIcon = null;
    }
}
