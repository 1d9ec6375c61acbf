package com.oppo.camera.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.oppo.camera.R;

/**
 * ListView whose dividers are inset from both sides by the row padding.
 */
public class DownLoadListView extends ListView {
    
    private static final String TAG = "DownLoadListView";
    private int DIVIDER_PADDING_LEFT_RIGHT = 0;

    public DownLoadListView(Context context) {
        super(context);
        DIVIDER_PADDING_LEFT_RIGHT = context.getResources().getDimensionPixelSize(R.dimen.down_list_item_padding_left_right);
        
    }

    public DownLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DIVIDER_PADDING_LEFT_RIGHT = context.getResources().getDimensionPixelSize(R.dimen.down_list_item_padding_left_right);
    }

    public DownLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DIVIDER_PADDING_LEFT_RIGHT = context.getResources().getDimensionPixelSize(R.dimen.down_list_item_padding_left_right);
    }

    /**
     * Draws the divider inset on both sides, e.g. bounds 0..720 with 24 px padding become 24..696.
     * getDivider must not be null.
     */
    public void drawDivider(Canvas cas, Rect r, int i) {
        Rect rect = new Rect(r);
        
        rect.left = r.left + DIVIDER_PADDING_LEFT_RIGHT;
        rect.right = r.right - DIVIDER_PADDING_LEFT_RIGHT;

        Drawable divider = getDivider();
        divider.setBounds(rect);
        divider.draw(cas);
    }

}
