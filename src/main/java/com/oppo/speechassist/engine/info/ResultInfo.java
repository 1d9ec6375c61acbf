package com.oppo.speechassist.engine.info;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extras of a recognition result, kept by key like a Bundle.
 */
public class ResultInfo implements Parcelable {
    private final Bundle mValues;

    public ResultInfo() {
        mValues = new Bundle();
    }

    private ResultInfo(Bundle values) {
        mValues = values;
    }

    public void putString(String key, String value) {
        mValues.putString(key, value);
    }

    public String getString(String key) {
        return mValues.getString(key);
    }

    public void putStringArray(String key, String[] value) {
        mValues.putStringArray(key, value);
    }

    public void putInt(String key, int value) {
        mValues.putInt(key, value);
    }

    public void putIntArray(String key, int[] value) {
        mValues.putIntArray(key, value);
    }

    public void putResultInfo(String key, ResultInfo value) {
        mValues.putParcelable(key, value);
    }

    public void putResultInfoArray(String key, ResultInfo[] value) {
        mValues.putParcelableArray(key, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mValues);
    }

    public static final Creator<ResultInfo> CREATOR = new Creator<ResultInfo>() {
        @Override
        public ResultInfo createFromParcel(Parcel source) {
            return new ResultInfo(source.readBundle(ResultInfo.class.getClassLoader()));
        }

        @Override
        public ResultInfo[] newArray(int size) {
            return new ResultInfo[size];
        }
    };
}
