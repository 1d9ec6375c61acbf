package com.prirevik.caps.autorama;

import com.prirevik.base.Image;
import com.prirevik.base.Size;

/**
 * Stand-in for the imaging SDK's viewfinder tracker. It follows the camera's movement from frame to frame
 * by matching the brightness profiles (column and row means) of successive preview frames, and adds the
 * shifts up since the last reset.
 */
public class ViewfinderTracker {
    public enum Type {
        VFTRACKERTYPE_DEFAULT, VFTRACKERTYPE_MULTIREGION
    }

    private final Size mSize;
    private int[] mLastColumns;
    private int[] mLastRows;
    private int mX;
    private int mY;

    public ViewfinderTracker(Size size) {
        this(size, Type.VFTRACKERTYPE_DEFAULT);
    }

    public ViewfinderTracker(Size size, Type type) {
        mSize = size;
    }

    public Transform track(Image image) {
        int w = image.getDimensions().getWidth();
        int h = image.getDimensions().getHeight();
        int[] argb = image.toArgb();
        int[] columns = new int[w];
        int[] rows = new int[h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int l = ((c >> 16) & 0xff) + ((c >> 8) & 0xff) + (c & 0xff);
                columns[x] += l;
                rows[y] += l;
            }
        }
        if (mLastColumns != null && mLastColumns.length == w && mLastRows.length == h) {
            mX += shift(mLastColumns, columns);
            mY += shift(mLastRows, rows);
        }
        mLastColumns = columns;
        mLastRows = rows;
        return new Transform(mX, mY, mSize.getWidth(), mSize.getHeight());
    }

    public void reset() {
        mLastColumns = null;
        mLastRows = null;
        mX = 0;
        mY = 0;
    }

    /**
     * The s (up to a quarter of the length) for which cur[i] best matches last[i + s]; of equal matches
     * the smallest, so a still camera (or a uniform view) shows no movement.
     */
    private static int shift(int[] last, int[] cur) {
        int n = cur.length;
        int best = 0;
        double bestError = Double.MAX_VALUE;
        for (int s = -n / 4; s <= n / 4; s++) {
            long error = 0;
            int count = 0;
            for (int i = Math.max(0, -s); i < n && i + s < n; i++) {
                error += Math.abs(cur[i] - last[i + s]);
                count++;
            }
            double mean = (double) error / count;
            if (mean < bestError || mean == bestError && Math.abs(s) < Math.abs(best)) {
                bestError = mean;
                best = s;
            }
        }
        return best;
    }
}
