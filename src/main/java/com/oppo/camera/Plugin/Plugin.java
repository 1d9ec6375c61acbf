/*
 * Holds the description of one camera mode plugin: its package and class names, version, display
 * names, icons, per-project support lists and a set of feature flags. Most members are plain
 * getters and setters. The main icon is also kept as a file: setIcon and updateIconPatch save it
 * through Storage and record the returned path, and getIcon decodes that file again when no bitmap
 * is held. Plugins sort by their mode index, and release frees the bitmaps and clears the lists
 * when the plugin is no longer needed.
 */
package com.oppo.camera.Plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.oppo.camera.Storage;

import java.util.ArrayList;

public class Plugin implements Comparable<Plugin>{
    private static final String TAG = "Plugin";
    private static final String ICON_NAME = "_icon";
    private static final String LIGHT_ICON_NAME = "_light_icon";

    private String mCameraVersionName = null;
    private int mCameraVersionCode = 0;
    private String mCameraIconPath = null;
    private String mCameraPackageName = null;
    private String mClassPackageName = null;
    private String mCameraModeClassName = null;
    private String mCameraModeName = null;
    private String mModeNameForDownLoad = null;
    private String mCameraModeDesc = null;
    private Bitmap mIcon = null;
    private Bitmap mIndicatorIcon = null;
    private String mCameraMode = null;
    private Bitmap mShutterNormalIcon = null;
    private Bitmap mShutterPressIcon = null;
    /**
     * The index starts at -1 until setModeIndex is called, so a plugin that never got an index
     * sorts before any plugin with an index of zero or more.
     */
    private Integer mIndex = -1;
    private ArrayList<String> mProjectSupported = new ArrayList<String>();
    private ArrayList<String> mProjectUnsupported = new ArrayList<String>();
    private boolean mNetLocationPermission = false;
    private boolean mIsSupportedFrontCamera = true;
    /**
     * Front camera support and the local setting start as true, while every other flag starts as
     * false, so a caller only needs to change the values that differ.
     */
    private boolean mIsLocalSetted = true;
    private boolean mIsFrontEnabled = false;
    private boolean mIsRearEnabled = false;
    private boolean mIsNeedLoadSoFile = false;

    public void setClassPackageName(String pkgName) {
        mClassPackageName = pkgName;
    }

    public String getClassPackageName() {
        return mClassPackageName;
    }

    public void setCameraPackName(String packName) {
        mCameraPackageName = packName;
    }

    public String getCameraPackName() {
        return mCameraPackageName;
    }

    public void setCameraVersionName(String versionName) {
        mCameraVersionName = versionName;
    }

    public int getCameraVersionCode() {
        return mCameraVersionCode;
    }

    public void setCameraVersionCode(int versionCode) {
        mCameraVersionCode = versionCode;
    }

    public String getCameraVersionName() {
        return mCameraVersionName;
    }

    public void setCameraModeClassName(String name) {
        mCameraModeClassName = name;
    }

    public String getCameraModeClassName() {
        return mCameraModeClassName;
    }

    public void setCameraModeName(String name) {
        mCameraModeName = name;
    }

    public String getCameraModeName() {
        return mCameraModeName;
    }

    public void setModeNameForDownLoad(String name) {
        mModeNameForDownLoad = name;
    }

    public String getModeNameForDownLoad() {
        return mModeNameForDownLoad;
    }

    public void setCameraMode(String name) {
        mCameraMode = name;
    }

    public String getCameraMode() {
        return mCameraMode;
    }

    public String getCameraIconPath() {
        return mCameraIconPath;
    }

    public void setCameraModeDesc(String desc) {
        mCameraModeDesc = desc;
    }

    public String getCameraModeDesc() {
        return mCameraModeDesc;
    }

    /**
     * The icon file name is built from mCameraMode, so setCameraMode must be called first. Without
     * it, string concatenation names the file "null_icon".
     */
    public void setIcon(Bitmap icon) {
        mIcon = icon;
        // The returned path replaces any earlier one, and getIcon later reads the bitmap back from
        // that path.
        mCameraIconPath = Storage.storeCameraModeIconToFile(mIcon, mCameraMode + ICON_NAME, false);
    }

    public Bitmap getIcon() {
        // This decodes the icon from its saved file only when no bitmap is held but a path is.
        // After release both are null, so this returns null and does not touch the disk.
        if (mIcon == null && mCameraIconPath != null) {
            mIcon = BitmapFactory.decodeFile(mCameraIconPath);
        }
        return mIcon;
    }

    public void setShutterNormalIcon(Bitmap icon) {
        mShutterNormalIcon = icon;
    }

    public Bitmap getShutterNormalIcon() {
        return mShutterNormalIcon;
    }

    public void setShutterPressIcon(Bitmap icon) {
        mShutterPressIcon = icon;
    }

    public Bitmap getShutterPressIcon() {
        return mShutterPressIcon;
    }

    public void updateIconPatch() {
        // This saves the current mIcon again under the same mode-based name, passing true where
        // setIcon passes false, and keeps the new path.
        mCameraIconPath = Storage.storeCameraModeIconToFile(mIcon, mCameraMode + ICON_NAME, true);
    }

    public void setLightIcon(Bitmap lightIcon) {
        mIndicatorIcon = lightIcon;
    }

    public Bitmap getLightIcon() {
        return mIndicatorIcon;
    }

    public void setModeIndex(int Index) {
        mIndex = Index;
    }

    public Integer getModeIndex() {
        return mIndex;
    }

    public void setNetLocationPermission(boolean permission) {
        mNetLocationPermission = permission;
    }

    public boolean getNetLocationPermission() {
        return mNetLocationPermission;
    }

    public void setSupportedFrontCamera(boolean value) {
        mIsSupportedFrontCamera = value;
    }

    public boolean getSupportedFrontCamera() {
        return mIsSupportedFrontCamera;
    }

    public void setLocalSetted(boolean Setted) {
        mIsLocalSetted = Setted;
    }

    public boolean getIsLocalSetted() {
        return mIsLocalSetted;
    }

    public void setFrontEnable(boolean isEnable) {
        mIsFrontEnabled = isEnable;
    }

    public boolean getFrontEnable() {
        return mIsFrontEnabled;
    }

    public void setRearEnable(boolean isEnable) {
        mIsRearEnabled = isEnable;
    }

    public boolean getRearEnable() {
        return mIsRearEnabled;
    }

    public void setNeedLoadSoFile(boolean isNeed) {
        mIsNeedLoadSoFile = isNeed;
    }

    public boolean getNeedLoadSoFile() {
        return mIsNeedLoadSoFile;
    }

    /**
     * The null check allows for a null list assigned through setUnsupportedProjected. In that case
     * the name is simply dropped.
     */
    public void addUnsupportedProjected(String unSupportedProjected) {
        if (mProjectUnsupported != null) {
            mProjectUnsupported.add(unSupportedProjected);
        }
    }

    public void addSupportedProjected(String supportedProjected) {
        if (mProjectSupported != null) {
            mProjectSupported.add(supportedProjected);
        }
    }

    /**
     * This reports 0 when the supported list has been set to null, so callers can use a size of
     * zero to mean that no support list was given.
     */
    public int getSupportedProjectedSize() {
        return (mProjectSupported != null ? mProjectSupported.size() : 0);
    }

    public boolean supportedProjected(String projected) {
        // the lists hold lower-case names (XMLParse), so the project name is compared lower-cased
        return projected != null && mProjectSupported.contains(projected.toLowerCase());
    }

    public boolean unSupportedProjected(String unSupportedProjected) {
        return unSupportedProjected != null && mProjectUnsupported.contains(unSupportedProjected.toLowerCase());
    }

    /**
     * The caller's list is stored as it is, so later adds change that same list and release clears
     * it.
     */
    public void setUnsupportedProjected(ArrayList<String> unSupportedProjected) {
        mProjectUnsupported = unSupportedProjected;
    }

    public ArrayList<String> getUnsupportedProjected() {
        return mProjectUnsupported;
    }

    /**
     * The same sharing applies here. Adds and release act on the list the caller passed in.
     */
    public void setSupportedProjected(ArrayList<String> supportedProjected) {
        mProjectSupported = supportedProjected;
    }

    public ArrayList<String> getSupportedProjected() {
        return mProjectSupported;
    }

    @Override
    public int compareTo(Plugin anotherPlugin) {
        // Orders by mode index, lowest first. For example, indexes 2 and 5 give -1, and 5 and 5
        // give 0. The equality test compares intValue results, because == on two Integer objects
        // compares identity.
        return (getModeIndex() < anotherPlugin.getModeIndex()) ? -1 : ((getModeIndex().intValue() == anotherPlugin.getModeIndex().intValue()) ? 0: 1);
    }

    /**
     * This recycles each bitmap that is not already recycled and drops the references, so no
     * recycled bitmap stays reachable through the getters. Flags, versions, the description and
     * the index keep their values.
     */
    public void release(){
        mCameraMode = null;
        mCameraModeClassName = null;
        mCameraPackageName = null;
        mCameraIconPath = null;
        if (mIcon != null) {
            if (!mIcon.isRecycled()){
                mIcon.recycle();
            }
            mIcon = null;
        }
        if (mShutterNormalIcon != null) {
            if (!mShutterNormalIcon.isRecycled()){
                mShutterNormalIcon.recycle();
            }
            mShutterNormalIcon = null;
        }
        if (mShutterPressIcon != null) {
            if (!mShutterPressIcon.isRecycled()){
                mShutterPressIcon.recycle();
            }
            mShutterPressIcon = null;
        }
        if (mIndicatorIcon != null) {
            if (!mIndicatorIcon.isRecycled()){
                mIndicatorIcon.recycle();
            }
            mIndicatorIcon = null;
        }
        // The lists are cleared rather than set to null, so the add methods still work on a
        // released plugin.
        if (mProjectSupported != null) {
            mProjectSupported.clear();
        }
        if (mProjectUnsupported != null) {
           mProjectUnsupported.clear();
        }
        mCameraModeName = null;
        mModeNameForDownLoad = null;
    }
}
