package com.oppo.camera.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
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
        insetDivider();
        
    }

    public DownLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DIVIDER_PADDING_LEFT_RIGHT = context.getResources().getDimensionPixelSize(R.dimen.down_list_item_padding_left_right);
        insetDivider();
    }

    public DownLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DIVIDER_PADDING_LEFT_RIGHT = context.getResources().getDimensionPixelSize(R.dimen.down_list_item_padding_left_right);
        insetDivider();
    }

    /**
     * Insets the divider on both sides by the row padding, e.g. bounds 0..720 with 24 px padding
     * become 24..696. ListView draws dividers in a package-private method that a subclass cannot
     * override, so the inset goes into the divider drawable itself.
     */
    private void insetDivider() {
        Drawable divider = getDivider();
        if (divider != null) {
            int height = getDividerHeight();
            setDivider(new InsetDrawable(divider, DIVIDER_PADDING_LEFT_RIGHT, 0, DIVIDER_PADDING_LEFT_RIGHT, 0));
            setDividerHeight(height);
        }
    }

}
