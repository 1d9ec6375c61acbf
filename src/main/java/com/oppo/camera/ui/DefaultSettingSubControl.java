/*
 * Lays out one popup-capable item per preference key in a three-column grid and routes taps to
 * them. A tap on an on/off preference flips its value directly. Turning location recording on also
 * requires an enabled GPS or network provider, and a dialog offers the location settings if
 * neither is on. Any other preference hands the tap to its item through respondClick.
 * overrideSettings enables or disables items from the camera mode, scene mode, storage state and
 * entry count, then forwards the key/value pairs to each item. Changes reported by items are
 * passed on to this control's own listener.
 */
package com.oppo.camera.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.oppo.camera.ListPreference;
import com.oppo.camera.PreferenceGroup;
import com.oppo.camera.R;
import com.oppo.camera.Storage;

public class DefaultSettingSubControl extends IndicatorControl implements
		View.OnClickListener, RotateIconTextViewPopup.Listener {
	private static final String TAG = "DefaultSettingSubControl";

	protected PreferenceGroup mPreferenceGroup;
	/**
	 * Fixed at three cells per row; unlike the single-preference control it does not depend on the
	 * item count.
	 */
	private int BOUNDARY = 3;
	private int itemSize = 0;
	private static final String CMCC_TEST_FEATURE = "oppo.cmcc.test";
	private boolean mbCmccVersion = false;
	public DefaultSettingSubControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mbCmccVersion = context.getPackageManager().hasSystemFeature(CMCC_TEST_FEATURE);
		itemSize = getContext().getResources().getDimensionPixelSize(
				R.dimen.setting_item_height_or_width);
	}

	public void initialize(PreferenceGroup group, String[] keys) {
		mPreferenceGroup = group;
		mKeys = keys;
		for (int i = 0; i < keys.length; i++) {

			RotateIconTextViewPopup item = new RotateIconTextViewPopup(
					getContext(), mPreferenceGroup.findPreference(keys[i]));
			item.setSettingChangedListener((RotateIconTextViewPopup.Listener) this);
			// The id is the index into mKeys, which onClick and overrideSettings use to find each
			// item's preference.
			item.setId(i);
			item.setOrientation(mOrientation,false);
			item.setOnClickListener(this);
			item.setGravity(Gravity.CENTER);
			mItemViews.add(item);
			item.setGravity(Gravity.CENTER);
			addView(item);
		}
		requestLayout();
	}

	@Override
	public void reloadPreference() {
		// The group is reloaded first so each item reads the fresh values when it reloads.
		mPreferenceGroup.reloadValue();
		for (RotateIconTextView item : mItemViews) {
			((RotateIconTextViewPopup)item).reloadPreference();
		}
	}

	@Override
	public void overrideSettings(String... keyvalues) {
		android.util.Log.v(TAG, "overrideSettings");
		// Arguments are key/value pairs, so an odd count is rejected.
		if (keyvalues.length % 2 != 0)
			throw new IllegalArgumentException();

		String mCameraMode = "common";
		ListPreference modePreference = mPreferenceGroup.findPreference("pref_camera_mode_key");
		if (modePreference != null)
			mCameraMode = modePreference.getValue();
		boolean CAMERA_ENTRY_FROM_OTHER_APP = false;
		// The value of the first pair is read as the entry mode, so callers must pass at least one
		// pair; "2" marks a launch from another app.
		if ("2".equals(keyvalues[1]))
			CAMERA_ENTRY_FROM_OTHER_APP = true;
		Log.e(TAG, "CAMERA_ENTRY_FROM_OTHER_APP = "
				+ CAMERA_ENTRY_FROM_OTHER_APP);
		for (RotateIconTextView item : mItemViews) {
			String subkey = mKeys[((RotateIconTextViewPopup)item).getId()];
			// An item with fewer than two entries has nothing to choose, so it is disabled and
			// skips the forwarding below.
			if (mPreferenceGroup.findPreference(subkey).getEntries().length < 2) {
				((RotateIconTextViewPopup)item).setEnabledExt(false);
				continue;
			} else if ("pref_camera_scenemode_key".equals(subkey)) {
				// Scene mode is locked in the hdr and slowshtr camera modes.
				if ("hdr".equals(mCameraMode)
						|| "slowshtr".equals(mCameraMode)) {
					((RotateIconTextViewPopup)item).setEnabledExt(false);
				} else {
					((RotateIconTextViewPopup)item).setEnabledExt(true);
				}
			} else if ("pref_camera_whitebalance_key".equals(subkey)) {
				// always check again to prevent someother setting changed
				ListPreference sceneMode = mPreferenceGroup
						.findPreference("pref_camera_scenemode_key");
				// Without a scene-mode preference, continue also skips forwarding the pairs to
				// this item.
				if (sceneMode == null)
					continue;
				String scenemode = sceneMode.getValue();
				// White balance is enabled only when the scene is auto and the camera mode is
				// neither hdr nor slowshtr.
				if ("auto".equals(scenemode)
						&& !"hdr".equals(mCameraMode)
						&& !"slowshtr".equals(mCameraMode)) {
					((RotateIconTextViewPopup)item).setEnabledExt(true);
				} else {
					((RotateIconTextViewPopup)item).setEnabledExt(false);
				}
			} else if ("pref_camera_sound_key".equals(subkey)) {
				// The sound setting is left as it is.
			} else if ("pref_rec_mode_key".equals(subkey)) {
				// This branch only disables; the item keeps its current enabled state otherwise.
				if (CAMERA_ENTRY_FROM_OTHER_APP) {
					((RotateIconTextViewPopup)item).setEnabledExt(false);
				}
			} else if ("pref_camera_storage_key".equals(subkey)) {
				// Likewise, storage is disabled only when external storage is reported removed.
				if (Storage.isExternalRemoved()){
					((RotateIconTextViewPopup)item).setEnabledExt(false);
				}
			}
			((RotateIconTextViewPopup)item).overrideSettings(keyvalues);
		}
	}

	@Override
	public void enableItems(String... keyvalues) {
		android.util.Log.d(TAG, "enableItems");
		if (keyvalues.length % 2 != 0)
			throw new IllegalArgumentException();
		for (RotateIconTextView item : mItemViews) {

			((RotateIconTextViewPopup)item).enableItems(keyvalues);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		android.util.Log.v(TAG, "setEnabled");
		super.setEnabled(enabled);
		for (RotateIconTextView item : mItemViews) {
			((RotateIconTextViewPopup)item).setEnabled(enabled);
		}
	}

	/**
	 * Returns the popup of the first item that has one, or null when none is open.
	 */
	public View getActiveSettingPopup() {
		for (RotateIconTextView item : mItemViews) {
			View view = ((RotateIconTextViewPopup)item).getPopupWindow();
			if (view != null)
				return view;
		}
		return null;
	}

	public boolean dismissSubSettingPopup() {
		for (RotateIconTextView item : mItemViews) {
			// Stops at the first item that reports a dismissed popup, so at most one popup is
			// closed per call.
			if (((RotateIconTextViewPopup)item).dismissPopup()){
				invalidate();
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int index = 0; index < getChildCount(); index++) {
			final View child = getChildAt(index);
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

		int j = 0;
		for (int i = 0; i < count; i++) {
			getChildAt(indexOfChild(mItemViews.get(i))).layout(Xoffset,
					Yoffset, Xoffset + increment, Yoffset + itemSize);

			Xoffset += increment + edgeMagin;
			j++;
			if (j % BOUNDARY == 0) {
				Xoffset = leftMagin;
				Yoffset += itemSize + edgeMagin;
			}
		}

	}

	/**
	 * Set in onClick and read later by the location dialog's button listener.
	 */
	protected ListPreference mCurrentPreference;
	protected String[] mKeys;

	@Override
	public void onClick(View v) {
		int i = v.getId();
		Log.d(TAG, "onClick, id = " + i);
		// When the group is null, the preference from the previous tap is used.
		if (mPreferenceGroup != null) {
			mCurrentPreference = mPreferenceGroup
					.findPreference(mKeys[i]);
		}
		boolean isOnOff = mCurrentPreference.getOnOffState();
		if (isOnOff) {

			String value = mCurrentPreference.getValue();
			Log.e(TAG, "value = " + value);

			// Only the switch from off to on is checked; if no location provider is on, the dialog
			// is shown and the value is not changed.
			if ("pref_camera_recordlocation_key".equals(mKeys[i])) {
				if ("off".equals(value)) {
					if (!getLocationAvaliable()) {
						showLocationDialog();
						return;
					}
				}
			}
			// Any value other than "on" becomes "on"; a null value does nothing.
			if (value != null) {
				if (value.equals("on")) {
					mCurrentPreference.setValue("off");
				} else {
					mCurrentPreference.setValue("on");
				}
				reloadPreference();
				if (mListener != null)
					mListener.onSettingChanged();
			}
		} else {
			// The item receives the number of entry values to pick the next one or open its popup.
			int entriesLen = mCurrentPreference.getEntryValues().length;
			((RotateIconTextViewPopup)mItemViews.get(i)).respondClick(entriesLen);
		}
	}


	private void showLocationDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext(),R.style.DialogAlert);
		mBuilder.setTitle(R.string.location_title);

		mBuilder.setMessage(R.string.location_content);

		mBuilder.setPositiveButton(R.string.location_setting,
				mLocationDialogSettingListener);
		mBuilder.setNegativeButton(R.string.location_cancle, null);
		mBuilder.create().show();
	}

	private boolean getLocationAvaliable() {
		boolean mIsLocationAvaliable = Settings.Secure.isLocationProviderEnabled(getContext().getContentResolver(), LocationManager.GPS_PROVIDER);
		boolean mIsNetAvaliable = Settings.Secure.isLocationProviderEnabled(getContext().getContentResolver(), LocationManager.NETWORK_PROVIDER);
		// True when either the GPS or the network provider is enabled.
		return (mIsLocationAvaliable || mIsNetAvaliable) ? true : false;
	}

	/**
	 * The value is set to "on" before the settings screen opens, with no reload and no listener
	 * call; any exception is ignored, so a failed launch still leaves the value "on".
	 */
	private final android.content.DialogInterface.OnClickListener mLocationDialogSettingListener = new android.content.DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int arg1) {
			try{
				mCurrentPreference.setValue("on");
				 getContext().startActivity(new Intent(
						 android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}catch(Exception e){

			}
		}
	};

	@Override
	public void onSettingChanged() {
		// Forwards a change reported by an item to whoever listens to this control.
		if (mListener != null)
			mListener.onSettingChanged();
	}
}
