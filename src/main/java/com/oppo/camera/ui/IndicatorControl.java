/*
 * Base view group for panels of setting items. It holds the item views, a listener, the current
 * orientation and three margins read from dimension resources. Orientation changes go to every
 * direct child that implements Rotatable. Subclasses must supply reloading, overriding and
 * enabling of items. removeItems releases the item views at teardown.
 */
package com.oppo.camera.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.camera.R;

import java.util.ArrayList;

abstract public class IndicatorControl extends ViewGroup implements Rotatable {
    @SuppressWarnings("unused")
    private static final String TAG = "IndicatorControl";
    public interface Listener {
        public void onSettingChanged();
        public void dismiss();
    }

    protected int  mOrientation;
    protected Listener mListener;
    protected ArrayList<RotateIconTextView> mItemViews = new ArrayList<RotateIconTextView>();
    protected Drawable HIGHLIGHT_BACKGROUND;
    protected int leftMagin ;
    protected int topMagin;
    protected int edgeMagin;

    public IndicatorControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The margins are read once, as whole pixels, when the view is built.
        leftMagin = this.getContext().getResources().getDimensionPixelSize(R.dimen.setting_item_left_magin);
        topMagin = this.getContext().getResources().getDimensionPixelSize(R.dimen.setting_item_top_magin);
        edgeMagin = this.getContext().getResources().getDimensionPixelSize(R.dimen.setting_item_edge_magin);
    }

    public void setSettingChangedListener(Listener listener) {
        mListener = listener;
    }

    /**
     * The orientation is stored even if no child is Rotatable. Children that are not Rotatable are
     * skipped rather than rejected.
     */
    public void setOrientation(int orientation, boolean animation) {
        mOrientation = orientation;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof Rotatable) {
                ((Rotatable) child).setOrientation(orientation, animation);
            }
        }
    }

    abstract public void reloadPreference();
    abstract public void overrideSettings(final String ... keyvalues);
    abstract public void enableItems(final String ... enableStrings);

    /**
     * Each item first drops its inflated view. The list is then cleared and set to null, so this
     * must run only once and after every other use of mItemViews.
     */
    public void removeItems() {
        RotateIconTextView item;
        int count = mItemViews.size();
        for (int i = 0; i < count; i++) {
            item = mItemViews.get(i);
            item.removeInflateView();
        }
        mItemViews.clear();
        mItemViews = null;
    }
}
