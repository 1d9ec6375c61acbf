/*
 * A ViewGroup that wraps a CameraMenuBasicView and puts a delete icon at its top right. The
 * constructor creates both children and a pressed-item background. The text, icon and size calls
 * forward to the wrapped view, and onLayout places the two children by hand. Clicking the icon
 * only logs.
 */
package com.oppo.camera.ui.menu.newmode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oppo.camera.R;
import com.oppo.camera.ui.menu.CameraMenuBasicView;

public class CameraPanelBasicView extends ViewGroup {
    private static final String TAG = "CameraPanelBasicView";

    /**
     * Pixel gaps used by onLayout. The Y gap of 30 shifts the wrapped view down, and it also pads
     * the delete icon's box on the right and bottom.
     */
    private int BASICVIEW_OFFSETX_GAP = 0;
    private int BASICVIEW_OFFSETY_GAP = 30;
    private Context mContext;
    private CameraMenuBasicView mCameraMenuBasicView = null;
    private ImageView mDeleteBtn = null;
    private Drawable mDeleteBtnDrawable = null;
    private ItemClickListener mItemClickListener = new ItemClickListener();

    /**
     * Click handler attached to the delete icon. It only writes a log line.
     */
    private class ItemClickListener implements OnClickListener {
        public void onClick(View view) {
            Log.i(TAG, "ItemClickListener, " + "onClick()");
        }
    }

    public CameraPanelBasicView(Context context) {
        super(context);
        mContext=context;
        // Children are added in this order, so where they overlap the delete icon is drawn over
        // the wrapped view.
        mCameraMenuBasicView = new CameraMenuBasicView(context);
        this.addView(mCameraMenuBasicView);
        mDeleteBtn = new ImageView(context);
        mDeleteBtnDrawable = context.getResources().getDrawable(R.drawable.draggrid_delete_normal);
        mDeleteBtn.setBackground(mDeleteBtnDrawable);
        mDeleteBtn.setVisibility(View.VISIBLE);
        this.addView(mDeleteBtn);
        mDeleteBtn.setOnClickListener(mItemClickListener);
        this.setBackgroundResource(R.drawable.item_pressed);
        Log.i(TAG, "CameraPanelBasicView construct");
    }

    public void setViewLayoutListener(CameraMenuBasicView.ViewLayoutListener listener) {
        mCameraMenuBasicView.setViewLayoutListener(listener);
    }

    public String getTitleText() {
        return mCameraMenuBasicView.getTitleText();
    }

    public void setImageIcon(Bitmap icon) {
        mCameraMenuBasicView.setImageIcon(icon);
    }

    public void setImageIcon(int iconId) {
        mCameraMenuBasicView.setImageIcon(iconId);
    }

    public void setTitleText(String titlestr) {
        mCameraMenuBasicView.setTitleText(titlestr);
    }

    public void setTitleText(int str_id) {
        mCameraMenuBasicView.setTitleText(str_id);
    }

    /**
     * Empty, so orientation changes have no effect on this view.
     */
    public void setOrientation(int degree, boolean gif) {
    }

    public void releaseView() {
        mCameraMenuBasicView.releaseView();
    }

    public int getViewWidth() {
        return mCameraMenuBasicView.getViewWidth();
    }

    public int getViewHeight() {
        return mCameraMenuBasicView.getViewHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int offsetX = 0;
        int offsetY = 0;
        Log.i(TAG, "onLayout:width:" + width + ",height:" + height + ",left:" + l + ",top:" + t);

        int basicViewWidth = mCameraMenuBasicView.getMeasuredWidth();
        int basicViewHeight = mCameraMenuBasicView.getMeasuredHeight();
        // The wrapped view spans the full width and runs from 30 below the top to the bottom edge.
        // For a 200x150 view its box is (0,30)-(200,150).
        mCameraMenuBasicView.layout(offsetX + BASICVIEW_OFFSETX_GAP,
                offsetY + BASICVIEW_OFFSETY_GAP, offsetX
                        + BASICVIEW_OFFSETX_GAP + width, offsetY
                        + BASICVIEW_OFFSETY_GAP + (height - BASICVIEW_OFFSETY_GAP));

        mCameraMenuBasicView.setVisibility(View.VISIBLE);

        int deleteBtnWidth = mDeleteBtnDrawable.getIntrinsicWidth();
        int deleteBtnHeight = mDeleteBtnDrawable.getIntrinsicHeight();

        // The Y gap is applied on both axes. With a 40x40 drawable in a 200-wide view, the left
        // edge is 200-40-30=130 and the box is (130,0)-(200,70), so the icon touches the right
        // edge.
        offsetX = (width - deleteBtnWidth) - BASICVIEW_OFFSETY_GAP;
        offsetY = 0;
        mDeleteBtn.layout(offsetX, offsetY, offsetX + deleteBtnWidth+ BASICVIEW_OFFSETY_GAP, offsetY + deleteBtnHeight+ BASICVIEW_OFFSETY_GAP);

        mDeleteBtn.setVisibility(View.VISIBLE);
    }
}
