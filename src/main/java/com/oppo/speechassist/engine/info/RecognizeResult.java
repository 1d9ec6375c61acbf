package com.oppo.speechassist.engine.info;

import android.os.Parcelable;

import java.util.List;

/**
 * A parsed recognition result handed to clients. The action is a list whose entry 1 is the
 * operation.
 */
public class RecognizeResult {
    private String mStatus;
    private String mDesc;
    private String mRawText;
    private ModuleType mType = ModuleType.NULL;
    private String mTip;
    private List<String> mAction;
    private Location mLocation;
    private Parcelable[] mExtras;
    private int mSourceType;
    private int mEngineType;

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public String getRawText() {
        return mRawText;
    }

    public void setRawText(String rawText) {
        mRawText = rawText;
    }

    public ModuleType getType() {
        return mType;
    }

    public void setType(ModuleType type) {
        mType = type;
    }

    public void setTip(String tip) {
        mTip = tip;
    }

    public List<String> getAction() {
        return mAction;
    }

    public void setAction(List<String> action) {
        mAction = action;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public Parcelable[] getExtras() {
        return mExtras;
    }

    public void setExtras(Parcelable[] extras) {
        mExtras = extras;
    }

    public void setSourceType(int sourceType) {
        mSourceType = sourceType;
    }

    public int getEngineType() {
        return mEngineType;
    }

    public void setEngineType(int engineType) {
        mEngineType = engineType;
    }
}
