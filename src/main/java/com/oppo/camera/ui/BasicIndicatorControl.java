/*
 * Shows one IconListPreference as a grid of icon-and-text cells and writes the tapped cell's entry
 * value back into that preference. initialize builds one cell per entry, with its view id set to
 * the entry index, and adds a pressed-state background view first. reloadPreference finds which
 * entry matches the stored value. onLayout then places that background under the matching cell. A
 * tap stores the new value and re-reads the highlight. It then tells the listener to dismiss if
 * the value did not change, or to report a change if it did. In both cases PopupManager is
 * notified.
 */
package com.oppo.camera.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.oppo.camera.IconListPreference;
import com.oppo.camera.R;

public class BasicIndicatorControl extends IndicatorControl implements
		View.OnClickListener {
	private static final String TAG = "BasicIndicatorControl";
	/**
	 * Index of the entry whose value matches the preference, or -1 for none; onLayout draws mBg
	 * behind this cell.
	 */
	private int mCurHightLightItem = -1;
	private IconListPreference mPreference;
	private ImageView mBg;
	private CharSequence[] mEntryValues;
	/**
	 * Number of cells per row; initialize picks 2 for up to four entries and 3 for more.
	 */
	private int BOUNDARY = 2;
	private static final int BOUNDARY_2 = 2;
	private static final int BOUNDARY_3 = 3;
	private static final int BOUNDARY_VALUE = 4;
	private int itemSize = 0;

	public BasicIndicatorControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemSize = getContext().getResources().getDimensionPixelSize(
				R.dimen.setting_item_height_or_width);
	}

	public void initialize(IconListPreference preference) {
		mPreference = preference;
		CharSequence[] entries = mPreference.getEntries();
		int[] iconIds = mPreference.getIconIds();
		// Falls back to the large icon set; whichever array is used must hold at least as many ids
		// as there are entries.
		if (iconIds == null) {
			iconIds = mPreference.getLargeIconIds();
		}
		mEntryValues = mPreference.getEntryValues();
		// Added before the item views, so it is drawn beneath them and shows as the highlight
		// behind the selected cell.
		mBg = new ImageView(getContext());
		mBg.setBackground(getResources().getDrawable(R.drawable.item_pressed));
		mBg.setVisibility(View.VISIBLE);
		addView(mBg);
		for (int i = 0; i < entries.length; i++) {
			RotateIconTextView item = new RotateIconTextView(getContext());
			item.setOrientation(mOrientation,false);

			item.setImage(iconIds[i]);
			item.setText(entries[i].toString());

			item.setOnClickListener(this);
			// The id is the entry index, which onClick uses to index mEntryValues and mItemViews.
			item.setId(i);
			item.setGravity(Gravity.CENTER);
			mItemViews.add(item);
			addView(item);
		}
		// For example, five entries give 3 columns (rows of 3 and 2), while four entries give a 2
		// x 2 grid.
		if (mItemViews.size() > BOUNDARY_VALUE) {
			BOUNDARY = BOUNDARY_3;
		} else {
			BOUNDARY = BOUNDARY_2;
		}
		reloadPreference();
	}

	@Override
	public void reloadPreference() {
		String value = mPreference.getValue();
		// A null value leaves the current highlight unchanged; a non-null value with no matching
		// entry clears it to -1.
		if (value != null) {
			for (int i = 0; i < mEntryValues.length; i++) {
				if (value.equals(mEntryValues[i])) {
					mCurHightLightItem = i;
					return;
				}
			}
			mCurHightLightItem = -1;
		}
	}

	@Override
	public void overrideSettings(String... keyvalues) {
		;
	}

	@Override
	public void enableItems(String... keyvalues) {
		;
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onclick view.id = " + v.getId());
		int i = v.getId();
		// The assignment below is provisional; reloadPreference recomputes the highlight from the
		// stored value.
		if (mCurHightLightItem != -1 && mCurHightLightItem != i) {
			mItemViews.get(mCurHightLightItem)
					.setBackgroundColor(Color.TRANSPARENT);
			mCurHightLightItem = -1;
		}
		mCurHightLightItem = i;

		// Comparing the value before and after the write decides between dismissing and reporting
		// a change; two null values count as a change.
		String valueBackUp = mPreference.getValue();
		mPreference.setValue((String) mEntryValues[i]);
		reloadPreference();
		String value = mPreference.getValue();

		if (mListener != null) {
			if ((valueBackUp != null) && (value != null)
					&& (valueBackUp.equals(value))) {
				mListener.dismiss();
				PopupManager.getInstance(getContext()).notifySettingSubClicked(
						BasicIndicatorControl.this);
			} else {
				mListener.onSettingChanged();
				PopupManager.getInstance(getContext()).notifySettingSubClicked(
						BasicIndicatorControl.this);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int index = 0; index < getChildCount(); index++) {
			final View child = getChildAt(index);
			// Child sizes are measured but not used, since onLayout gives every cell a square of
			// itemSize.
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = mItemViews.size();
		if (count == 0)
			return;

		int increment = itemSize;
		int Xoffset = leftMagin;
		int Yoffset = topMagin;

		// For example, with 3 columns the cells go at leftMagin, then shifted by itemSize +
		// edgeMagin each step; after the third cell X returns to leftMagin and Y moves down one
		// row.
		int j = 0;
		for (int i = 0; i < count; i++) {
			getChildAt(indexOfChild(mItemViews.get(i))).layout(Xoffset,
					Yoffset, Xoffset + increment, Yoffset + itemSize);

			// With no highlighted entry mBg is not laid out in this pass.
			if (i == mCurHightLightItem)
				mBg.layout(Xoffset, Yoffset, Xoffset + increment, Yoffset
						+ itemSize);

			Xoffset += increment + edgeMagin;
			j++;
			if (j % BOUNDARY == 0) {
				Xoffset = leftMagin;
				Yoffset += itemSize + edgeMagin;
			}
		}

	}

}
