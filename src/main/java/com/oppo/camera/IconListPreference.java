package com.oppo.camera;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/** A ListPreference with an icon (and a large icon) per entry, or one icon for the whole list. */
public class IconListPreference extends ListPreference {
    private final int mSingleIconId;
    private final int[] mIconIds;
    private final int[] mLargeIconIds;

    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconListPreference, 0, 0);
        Resources res = context.getResources();
        mSingleIconId = a.getResourceId(R.styleable.IconListPreference_singleIcon, 0);
        mIconIds = getIds(res, a.getResourceId(R.styleable.IconListPreference_icons, 0));
        mLargeIconIds = getIds(res, a.getResourceId(R.styleable.IconListPreference_largeIcons, 0));
        a.recycle();
    }

    public int getSingleIcon() {
        return mSingleIconId;
    }

    public int[] getIconIds() {
        return mIconIds;
    }

    public int[] getLargeIconIds() {
        return mLargeIconIds;
    }

    /** The resource ids of a typed array; null for no array (0). */
    public static int[] getIds(Resources res, int iconsRes) {
        if (iconsRes == 0) {
            return null;
        }
        TypedArray array = res.obtainTypedArray(iconsRes);
        int n = array.length();
        int[] ids = new int[n];
        for (int i = 0; i < n; ++i) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }
}
