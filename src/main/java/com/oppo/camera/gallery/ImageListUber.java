package com.oppo.camera.gallery;

import com.oppo.camera.ImageManager;

/**
 * Several image lists as one, merged by date taken in the given order (each sublist is already in
 * that order).
 */
public class ImageListUber implements IImageList {
    private final IImageList[] mSubList;
    private final int mSort;
    /** For each merged position, the sublist and the index in it; built on first use. */
    private int[] mListOf;
    private int[] mIndexOf;

    public ImageListUber(IImageList[] sublist, int sort) {
        mSubList = sublist.clone();
        mSort = sort;
    }

    public int getCount() {
        int count = 0;
        for (IImageList list : mSubList) {
            count += list.getCount();
        }
        return count;
    }

    private void merge() {
        int count = getCount();
        mListOf = new int[count];
        mIndexOf = new int[count];
        int[] next = new int[mSubList.length];
        for (int n = 0; n < count; n++) {
            int best = -1;
            long bestDate = 0;
            for (int l = 0; l < mSubList.length; l++) {
                if (next[l] >= mSubList[l].getCount()) {
                    continue;
                }
                long date = mSubList[l] instanceof BaseImageList
                        ? ((BaseImageList) mSubList[l]).getDateTakenAt(next[l]) : 0;
                boolean earlier = mSort == ImageManager.SORT_ASCENDING ? date < bestDate : date > bestDate;
                if (best == -1 || earlier) {
                    best = l;
                    bestDate = date;
                }
            }
            mListOf[n] = best;
            mIndexOf[n] = next[best]++;
        }
    }

    public IImage getImageAt(int i) {
        if (mListOf == null) {
            merge();
        }
        if (i < 0 || i >= mListOf.length) {
            return null;
        }
        return mSubList[mListOf[i]].getImageAt(mIndexOf[i]);
    }

    public void close() {
        for (IImageList list : mSubList) {
            list.close();
        }
    }
}
