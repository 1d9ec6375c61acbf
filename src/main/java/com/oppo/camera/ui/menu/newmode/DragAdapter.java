/*
 * Keeps the ordered list of mode items for a draggable grid, builds one view per item, and sends
 * moves, deletes and refreshes to a DataChangedListner. A trailing entry named "add" can be
 * appended or stripped as the add tile. In edit mode, tapping an item's delete button plays a
 * shared rotate-scale animation. When it ends, the index captured from mDownPosition goes to
 * onDelete, and the UpdateGridListner gets the new titles. isDeleteAnimating and mDownPosition
 * lock and unlock these steps.
 */
package com.oppo.camera.ui.menu.newmode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.camera.R;
import com.oppo.camera.ui.menu.OptionItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Drag Grid Base Adapter
 */
public class DragAdapter {
	private static final String TAG = "DragAdapter";
	private ArrayList<OptionItemInfo> mList;
	private Context context;
	/**
	 * Last touched item index, or -1 for none; a delete tap captures it, and it returns to -1
	 * after each delete animation ends.
	 */
	private int mDownPosition = -1;
	private boolean isEidtMode = false;
	/**
	 * Turns true when the delete animation starts. While it is true, setDownPosition is ignored
	 * and no further delete animation starts.
	 */
	private boolean isDeleteAnimating = false;

	private static final int MESEAGE_HANDLE_ON_CLICK = 100;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int id = msg.what;
			super.handleMessage(msg);
		}
	};

	private DataChangedListner mDataChangedListner;
	private DeleteButtonListener mDeleteButtonListener;
	private UpdateGridListner mUpdateGridListner;
	public interface UpdateGridListner {
		void updateGestureTitle(String currentTitle, String firstTitle, Bitmap firstIconBmp);
	};
	/**
	 * setDownPosition, exchange, notifyDataSetChanged and the delete click handler call this
	 * listener without a null check, so it must be set first.
	 */
	protected interface DataChangedListner {
		public void onExchange(int startPosition, int endPosition, boolean isDelete);

		public boolean onDelete(int position);

		public boolean isMoving();

		public void setWaitExitEditMode();

		public void onUpdate();

		public boolean isDeleting();
	};

	public interface DeleteButtonListener {
		void EnableCompleteBtnState();
		void DisableCompleteBtnState();
	}

	/**
	 * The list is kept by reference and cast to ArrayList, so a List of another class throws
	 * ClassCastException here.
	 */
	public DragAdapter(Context mContext, List<OptionItemInfo> list) {
		this.context = mContext;
		this.mList = (ArrayList<OptionItemInfo>) list;
		mRotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.drag_delete_rotate_scale);
		mRotateAnimation.setAnimationListener(new RotateAnimationListener());
	}

	/**
	 * Leaves mList null until setList or addAddPosition runs.
	 */
	public DragAdapter(Context context){
		this.context = context;
		mRotateAnimation = AnimationUtils.loadAnimation(context, R.anim.drag_delete_rotate_scale);
		mRotateAnimation.setAnimationListener(new RotateAnimationListener());
	}

	public boolean isEidtMode() {
		return isEidtMode;
	}

	public void setEidtMode(boolean isEidtMode) {
		this.isEidtMode = isEidtMode;
		resetAnimateState();
	}

	public void resetAnimateState(){
		isDeleteAnimating = false;
	}

	public boolean getDeleteAnimateState(){
		return isDeleteAnimating;
	}

	public void setDeleteButtonListener(DeleteButtonListener listner) {
		mDeleteButtonListener = listner;
	}

	public void setList(List<OptionItemInfo> list) {
		this.mList = (ArrayList<OptionItemInfo>) list;
	}
	
	public ArrayList<OptionItemInfo> getList(){
		return mList;
	}

	/**
	 * Keeps one add entry at the end: the first existing "add" item is removed, then a fresh one
	 * is appended. The break right after remove leaves the for-each before its iterator sees the
	 * changed list.
	 */
	public void addAddPosition() {
		if (null == mList) {
			mList = new ArrayList<OptionItemInfo>();
		}

		for (OptionItemInfo info : mList) {
			if ("add".equals(info.getItemValueName())) {
				mList.remove(info);
				break;
			}
		}
		OptionItemInfo info = new OptionItemInfo();
		info.setItemValueName("add");
		mList.add(info);
		Log.i(TAG, "addPosition: size:" + mList.size());
	}

	/**
	 * Only the last item is checked, so an "add" entry elsewhere would stay.
	 */
	public void removeAddPosition() {
		if (mList.size() > 0) {
			int index = mList.size() - 1;
			String name = mList.get(index).getItemValueName();
			if ("add".equals(name)) {
				mList.remove(index);
			}
			Log.i(TAG, "removeAddPosition: size:" + mList.size());
		}
	}

	public void setOnDataChangedListener(DataChangedListner listener) {
		this.mDataChangedListner = listener;
	}

	public void setUpdateDragGridColumns(UpdateGridListner listener) {
		this.mUpdateGridListner = listener;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Ignored while the grid reports a move or a delete animation runs, so the index a pending
	 * delete uses cannot change under it.
	 */
	public void setDownPosition(int downPosition) {
		if (!(mDataChangedListner.isMoving()) && !isDeleteAnimating) {
			this.mDownPosition = downPosition;
			Log.i(TAG, "setDownPosition:downPosition:" + downPosition);
		} else {
			Log.e(TAG, "setDownPosition is set failed:isDeleteAnimating:" + isDeleteAnimating + ",mDownPositon:"
					+ mDownPosition + ",mDataChangedListner.isMoving():" + mDataChangedListner.isMoving());
		}
	}

	/**
	 * Inserts a second reference, then removes the old one, shifting the removal index when the
	 * insert lands before it. Example on [A,B,C,D]: 0 to 2 adds at 3 giving [A,B,C,A,D], then
	 * removes index 0 giving [B,C,A,D]. 2 to 0 adds at 0 giving [C,A,B,C,D], then removes index 3
	 * giving [C,A,B,D]. With isDelete the item now at startPosition is also removed, and edit mode
	 * ends once two items remain.
	 */
	public void exchange(int startPosition, int endPosition, boolean isDelete) {
		Log.v(TAG, "exchange startPosition:" + startPosition + " endPosition:" + endPosition);
		Object startObject = getItem(startPosition);
		if (startPosition < endPosition) {
			mList.add(endPosition + 1, (OptionItemInfo) startObject);
			mList.remove(startPosition);
		} else {
			mList.add(endPosition, (OptionItemInfo) startObject);
			mList.remove(startPosition + 1);
		}
		if (isDelete) {
			mList.remove(startPosition);
		}
		if (isEidtMode() && mList.size() == 2) {
			setEidtMode(false);
		}
		mDataChangedListner.onExchange(startPosition, endPosition, isDelete);
	}

	public void notifyDataSetChanged() {
		mDataChangedListner.onUpdate();
	}

	/**
	 * Detaching the animation listener stops a running animation from reaching onDelete after the
	 * list is gone.
	 */
	public void release(){
		Log.v(TAG, "release()");
		if (mList != null) {
			mList.clear();
			mList = null;
		}
		if (mRotateAnimation != null) {
			mRotateAnimation.setAnimationListener(null);
		}
		mRotateAnimation = null;
		isDeleteAnimating = false;
	}

	/**
	 * Inflates a new view on each call. The add entry shows the add background and plugin_add text
	 * and keeps its plugin flag; every other item hides the flag.
	 */
	public View getItemView(final int position,final int textviewWidth,final int textViewHeight,ViewGroup parent){
			View localView = LayoutInflater.from(context).inflate(R.layout.drag_gridview_item, null);
			TextView modeNameText = (TextView) localView.findViewById(R.id.tv_newmode_name);

			ImageView modeIcon = (ImageView) localView.findViewById(R.id.iv_newmodeicon_icon);
			ImageView plguinFlag = (ImageView) localView.findViewById(R.id.image_new_plugin_plag);
			modeNameText.setText(mList.get(position).getItemValueName());
			modeIcon.setImageBitmap(mList.get(position).getItemIcon());
			if ("add".equals(mList.get(position).getItemValueName())) {
				localView.setContentDescription("add");
				modeIcon.setImageResource(R.drawable.draggrid_item_add_background);
				modeNameText.setText(R.string.plugin_add);
				Log.i(TAG, "getView: add Mode adding");
			}else{
				plguinFlag.setVisibility(View.GONE);
			}
			Button deleteBtn = (Button) localView.findViewById(R.id.btn_delete);
			// INVISIBLE keeps the button's space in the layout; items marked as locally set never
			// show it.
			if (isEidtMode() && !mList.get(position).getIsLocalSetted()) {
            	deleteBtn.setVisibility(View.VISIBLE);
            } else {
            	deleteBtn.setVisibility(View.INVISIBLE);
            }
			deleteBtn.setOnClickListener(new View.OnClickListener() {

    			@Override
            	public void onClick(View v) {
					if(mDataChangedListner.isDeleting()){
						Log.i(TAG, "OnClickListener isdeleteing,so do nothing");
						return;
					}
					// Called even when the animation below does not start; the animation needs no
					// move, no delete, no running delete animation and a recorded position.
					mDataChangedListner.setWaitExitEditMode();
            		mAnimateRotatePositoin = mDownPosition;
            		if (v != null && mRotateAnimation != null 
            				&& !(mDataChangedListner.isMoving()) 
            				&& !(mDataChangedListner.isDeleting()) 
            				&& !isDeleteAnimating
            				&& mAnimateRotatePositoin != -1) {
            			v.startAnimation(mRotateAnimation);
            		}
            	}
            });
			return localView;
	}

	private Animation mRotateAnimation = null;
	private int mAnimateRotatePositoin = -1;

    private final class RotateAnimationListener implements Animation.AnimationListener {
    	
		@Override
		public void onAnimationStart(Animation animation) {
			isDeleteAnimating = true;
		}
		@Override
		public void onAnimationRepeat(Animation animation) {

		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// The flag check skips the delete if setEidtMode or resetAnimateState cleared it
			// during the animation.
			if (null != mDataChangedListner) {
				if(isDeleteAnimating){
					Log.i(TAG,"onAnimationEnd mAnimateRotatePositoin:" +mAnimateRotatePositoin+
							",isDeleteAnimating:" + isDeleteAnimating +
							",mDownPosition:" + mDownPosition );
					boolean ret = mDataChangedListner.onDelete(mAnimateRotatePositoin);
					// The title update reads the item now at the deleted index plus the first
					// item's name and shutter icon; mUpdateGridListner is used without a null
					// check.
					if(ret){
						mUpdateGridListner.updateGestureTitle(((OptionItemInfo) getItem(mAnimateRotatePositoin)).getItemValueName(),
								((OptionItemInfo) getItem(0)).getItemValueName(), ((OptionItemInfo) getItem(0)).getShutterNormalIcon())
						;
					}
					mDownPosition = -1;
					isDeleteAnimating = false;
				}
			}
		}
    }
}
