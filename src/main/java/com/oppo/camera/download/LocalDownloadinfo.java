/*
 * Holds the metadata and runtime state of one downloadable plugin entry: names, package and
 * version, download URL and local path, checksum, size, icon location, description, update time, a
 * state code and a sort key. Values go in and out through plain setters and getters. The name and
 * description may hold several locale variants separated by "|", which the ByLanguage getters
 * split once and cache. The icon bitmap is loaded lazily from disk on first request and freed by
 * release(). Parcel support writes and reads a fixed sequence of fields, and the new flag,
 * auto-update flag, download progress and cached splits and icon are not carried through a parcel.
 */
package com.oppo.camera.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.oppo.camera.Storage;

import java.io.File;
import java.util.Locale;

public class LocalDownloadinfo implements Parcelable {
    private static final String TAG = "LocalDownloadinfo";

    /**
     * State codes kept in mPluginState; setPluginState reacts only to PLUGIN_STATE_DOWNLOADING, by
     * resetting the download progress.
     */
    public static final int PLUGIN_STATE_UPGRADE = 0;
    public static final int PLUGIN_STATE_NEW = 1;
    public static final int PLUGIN_STATE_DOWNLOADING = 2;
    public static final int PLUGIN_STATE_INSTALLING = 3;
    public static final int PLUGIN_STATE_INSTALLED = 4;
    public static final int PLUGIN_STATE_UNINSTALLED = 5;
    /**
     * Reads fields in exactly the order writeToParcel writes them, so a field added to one must be
     * added at the same position in the other or every later field is read into the wrong member.
     */
    public static final Parcelable.Creator<LocalDownloadinfo> CREATOR =
            new Parcelable.Creator<LocalDownloadinfo>() {
                public LocalDownloadinfo createFromParcel(Parcel in) {
                    LocalDownloadinfo downloadInfo = new LocalDownloadinfo();

                    downloadInfo.mPluginName = in.readString();
                    downloadInfo.mPluginValue = in.readString();
                    downloadInfo.mPluginPackName = in.readString();
                    downloadInfo.mPluginVersName = in.readString();
                    downloadInfo.mPluginVers = in.readInt();
                    downloadInfo.mPluginUrl = in.readString();
                    downloadInfo.mPluginPath = in.readString();
                    downloadInfo.mPluginMd5 = in.readString();
                    downloadInfo.mPluginSize = in.readInt();
                    downloadInfo.mPluginIconUrl = in.readString();
                    downloadInfo.mPluginIconPath = in.readString();
                    downloadInfo.mPluginDesc = in.readString();
                    downloadInfo.mPluginUpdateTime = in.readString();
                    downloadInfo.mPluginState = in.readInt();
                    downloadInfo.mSortId = in.readInt();
                    // The flag travels as an int, and any value other than 1 reads back as false.
                    downloadInfo.mPluginSupportFront = in.readInt() == 1;

                    return downloadInfo;
                }

                public LocalDownloadinfo[] newArray(int size) {
                    return new LocalDownloadinfo[size];
                }
            };

    private String mPluginName = null;
    /**
     * Split of mPluginName on "|", filled on the first getPluginNameByLanguage call and cleared
     * only by release().
     */
    private String[] mPluginNameSplit = null;
    private String mPluginValue = null;
    private String mPluginPackName = null;
    private String mPluginVersName = null;
    private int mPluginVers = 0;
    private String mPluginUrl = null;
    private String mPluginPath = null;
    private String mPluginMd5 = null;
    private int mPluginSize = 0;
    private String mPluginIconUrl = null;
    private String mPluginIconPath = null;
    private String mPluginDesc = null;
    private String[] mPluginDescSplit = null;
    private String mPluginUpdateTime = null;
    private boolean mPluginSupportFront = false;
    private boolean mPluginNew = false;
    private boolean mAutoUpdate = false;
    /**
     * A new entry starts out uninstalled until a state is set.
     */
    private int mPluginState = PLUGIN_STATE_UNINSTALLED;
    private int mDownLoadProgress = 0;
    /**
     * Boxed sort key with a default of 100; writeToParcel unboxes it, so it must not be null when
     * the entry is parcelled.
     */
    private Integer mSortId = 100;
    private Bitmap mPluginIcon = null;

    public void setPluginName(String pluginName) {
        mPluginName = pluginName;
    }

    public String getPluginName() {
        return mPluginName;
    }

    /**
     * Picks a segment by the default locale's country code: CN gives the first segment, TW the
     * second and US the third, each falling back to the first if too few segments exist. Any other
     * country returns the whole unsplit string, and a null or empty name returns null. Example:
     * "A|B|C" under TW gives "B", and "A|B" under US gives "A".
     */
    public String getPluginNameByLanguage() {
        String pluginName = null;

        if (!TextUtils.isEmpty(mPluginName)) {
            if (mPluginNameSplit == null) {
                mPluginNameSplit = mPluginName.split("\\|");
                Log.v(TAG, "getPluginName(), mPluginName: " + mPluginName + ", length: " + mPluginNameSplit.length);
            }
            
            String language = Locale.getDefault().getCountry();
            int length = mPluginNameSplit.length;
            // A string made only of separators splits to an empty array, because split drops
            // trailing empty strings, so this check sends it to the whole-string return instead of
            // indexing past the end.
            if (length > 0) {
                if ("CN".equals(language)) {
                    return mPluginNameSplit[0];
                } else if ("TW".equals(language)) {
                    return (length >= 2) ? mPluginNameSplit[1] : mPluginNameSplit[0];
                } else if ("US".equals(language)) {
                    return (length >= 3) ? mPluginNameSplit[2] : mPluginNameSplit[0];
                }
            }
            
            pluginName = mPluginName;
        }
        return pluginName;
    }

    public void setPluginValue(String pluginValue) {
        mPluginValue = pluginValue;
    }

    public String getPluginValue() {
        return mPluginValue;
    }

    public void setPluginPackName(String pluginPackName) {
        mPluginPackName = pluginPackName;
    }

    public String getPluginPackName() {
        return mPluginPackName;
    }

    public void setPluginVersName(String pluginVersName) {
        mPluginVersName = pluginVersName;
    }

    public String getPluginVersName() {
        return mPluginVersName;
    }

    public void setPluginVersCode(int pluginVersCode) {
        mPluginVers = pluginVersCode;
    }

    public int getPluginVersCode() {
        return mPluginVers;
    }
    
    public Integer getSortId() {
        return mSortId;
    }

    public void setSortId(Integer sortId) {
        mSortId = sortId;
    }

    public void setPluginUrl(String url) {
        mPluginUrl = url;
    }

    public String getPluginUrl() {
        return mPluginUrl;
    }

    public void setPluginPath(String pluginPath) {
        mPluginPath = pluginPath;
    }

    public String getPluginPath() {
        return mPluginPath;
    }

    public void setPluginMd5(String pluginMd5) {
        mPluginMd5 = pluginMd5;
    }

    public String getPluginMd5() {
        return mPluginMd5;
    }

    public void setPluginSize(int pluginSize) {
        mPluginSize = pluginSize;
    }

    public int getPluginSize() {
        return mPluginSize;
    }

    public void setPluginIconUrl(String iconUrl) {
        mPluginIconUrl = iconUrl;
    }

    public String getPluginIconUrl() {
        return mPluginIconUrl;
    }

    public void setPluginIconPath(String iconPath) {
        mPluginIconPath = iconPath;
    }

    public String getPluginIconPath() {
        return mPluginIconPath;
    }

    public void setPluginDesc(String pluginDesc) {
        mPluginDesc = pluginDesc;
    }

    public String getPluginDesc() {
        return mPluginDesc;
    }

    /**
     * Same segment choice and fallbacks as getPluginNameByLanguage, applied to the description
     * with its own cache in mPluginDescSplit.
     */
    public String getPluginDescByLanguage() {
        String desc = null;

        if (!TextUtils.isEmpty(mPluginDesc)) {
            if (mPluginDescSplit == null) {
                mPluginDescSplit = mPluginDesc.split("\\|");
                Log.v(TAG, "getPluginDescByLanguage(), mPluginDesc: " + mPluginDesc + ", length: " + mPluginDescSplit.length);
            }
            
            String language = Locale.getDefault().getCountry();
            int length = mPluginDescSplit.length;
            if (length > 0) {
                if ("CN".equals(language)) {
                    return mPluginDescSplit[0];
                } else if ("TW".equals(language)) {
                    return (length >= 2) ? mPluginDescSplit[1] : mPluginDescSplit[0];
                } else if ("US".equals(language)) {
                    return (length >= 3) ? mPluginDescSplit[2] : mPluginDescSplit[0];
                }
            }
            
            desc = mPluginDesc;
        }
        return desc;
    }

    public void setPluginUpdateTime(String updateTime) {
        mPluginUpdateTime = updateTime;
    }

    public String getPluginUpdateTime() {
        return mPluginUpdateTime;
    }

    /**
     * Entering the downloading state resets progress to 0 so a new download starts from empty;
     * every other state keeps the last progress value.
     */
    public void setPluginState(int pluginState) {
        mPluginState = pluginState;
        if (mPluginState == PLUGIN_STATE_DOWNLOADING) {
            mDownLoadProgress = 0;
        }
    }

    public int getPluginState() {
        return mPluginState;
    }

    public boolean getSupportFront() {
        return mPluginSupportFront;
    }

    public void setSupportFront(boolean supportFront) {
        mPluginSupportFront = supportFront;
    }

    public boolean getIsPluginNew() {
        return mPluginNew;
    }

    public void setPluginNew(boolean pluginNew) {
        mPluginNew = pluginNew;
    }

    public boolean getAutoUpdate() {
        return mAutoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        mAutoUpdate = autoUpdate;
    }

    public void setDownLoadProgress(int downLoadProgress) {
        mDownLoadProgress = downLoadProgress;
    }

    public int getDownLoadProgress() {
        return mDownLoadProgress;
    }

    /**
     * Uses mPluginIconPath when set; otherwise builds a path in Storage.ICON_DIRECTORY from the
     * last dot-separated part of the package name, for example "com.example.foo" gives
     * ICON_DIRECTORY/foo_icon.png. The decoded bitmap is cached, and while the file is missing the
     * method returns null and tries again on the next call.
     */
    public Bitmap getPluginIcon() {
        if (mPluginIcon == null) {
            String iconPath = null;
            if (!TextUtils.isEmpty(mPluginIconPath)) {
                iconPath = mPluginIconPath;
            } else {
                // With no dot, lastIndexOf returns -1, so the index becomes 0 and the whole
                // package name is used. An empty icon path requires a non-null package name here.
                int index = mPluginPackName.lastIndexOf(".") + 1;
                iconPath = Storage.ICON_DIRECTORY + "/" + mPluginPackName.substring(index) + "_icon.png";
            }

            File file = new File(iconPath);
            if (file.exists()) {
                mPluginIcon = BitmapFactory.decodeFile(iconPath);
            }
        }
        return mPluginIcon;
    }

    /**
     * Drops the text fields and caches and frees the icon. Afterwards getPluginIcon needs an icon
     * path or package name set again before it can rebuild the icon.
     */
    public void release() {
        mPluginDesc = null;
        mPluginIconPath = null;
        mPluginIconUrl = null;
        mPluginPackName = null;
        mPluginVersName = null;
        mPluginDescSplit = null;
        mPluginNameSplit = null;
        if (mPluginIcon != null) {
            // Frees the bitmap's pixel memory, so a Bitmap previously returned by getPluginIcon
            // must not be drawn after release.
            mPluginIcon.recycle();
            mPluginIcon = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {

        dest.writeString(mPluginName);
        dest.writeString(mPluginValue);
        dest.writeString(mPluginPackName);
        dest.writeString(mPluginVersName);
        dest.writeInt(mPluginVers);
        dest.writeString(mPluginUrl);
        dest.writeString(mPluginPath);
        dest.writeString(mPluginMd5);
        dest.writeInt(mPluginSize);
        dest.writeString(mPluginIconUrl);
        dest.writeString(mPluginIconPath);
        dest.writeString(mPluginDesc);
        dest.writeString(mPluginUpdateTime);
        dest.writeInt(mPluginState);
        // Auto-unboxes the Integer, which throws NullPointerException if setSortId was given null.
        dest.writeInt(mSortId);
        dest.writeInt(mPluginSupportFront ? 1 : 0);
    }
}
