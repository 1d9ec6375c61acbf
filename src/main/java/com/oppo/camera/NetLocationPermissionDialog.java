/*
 * Asks the user, through two pairs of alert dialogs, for consent to network use and to location
 * use, and remembers each answer as an int in SharedPreferences under "pref_net_checkbox_key" and
 * "pref_location_checkbox_key". showDialog reads both values and shows a network dialog, a
 * location dialog or nothing. The answered dialog's listener then writes the new value and either
 * chains from the network dialog to a location dialog or reports to the caller through
 * executeAllow or executeReject. The dialog callbacks later read the type, caller listeners and
 * preferences that showDialog stores, so showDialog must run before any dialog is answered.
 */
package com.oppo.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.oppo.app.OppoSecurityAlertDialog;

public class NetLocationPermissionDialog {
    private OppoSecurityAlertDialog mNetDialog = null;
    private OppoSecurityAlertDialog mNetDialog2 = null;
    private OppoSecurityAlertDialog mLocationDialog = null;
    private OppoSecurityAlertDialog mLocationDialog2 = null;
    public static final String TAG = "NetLocationPermissionDialog";
    private NetSelectedListener mNetSelectedListener = null;
    private LocationSelectedListener mLocationSelectedListener = null;
    private NetPermissionDialogListener mNetListener = null;
    private LocationPermissionDialogListener mLocationListener = null;
    /**
     * Values for mShowDialogType: SHOW_NET_DIALOG skips the location check, SHOW_LOCATION_DIALOG
     * skips the network check, and SHOW_ALL_DIALOG lets a network allow chain on to a location
     * dialog.
     */
    public static final int SHOW_NET_DIALOG = 0;
    public static final int SHOW_LOCATION_DIALOG = 1;
    public static final int SHOW_ALL_DIALOG = 2;
    /**
     * Kept from the last showDialog call because the network listener reads it when a dialog is
     * answered, to decide whether to chain to a location dialog.
     */
    private int mShowDialogType = SHOW_ALL_DIALOG;

    public interface NetPermissionDialogListener {
        public void executeAllow();
        public void executeReject();
    }

    public interface LocationPermissionDialogListener {
        public void executeAllow();
        public void executeReject();
    }

    /**
     * Builds all four dialogs up front and gives each permission one listener shared by its two
     * dialogs, so a listener tells them apart only by the stored preference value, not by which
     * dialog fired.
     */
    public NetLocationPermissionDialog(Context context) {
        mNetSelectedListener = new NetSelectedListener();
        mNetDialog = new OppoSecurityAlertDialog(context, R.string.cta_test_dialog_title,
            R.string.cta_test_dialog_content, true, true);
        mNetDialog.setOnSelectedListener(mNetSelectedListener);
        mNetDialog2 = new OppoSecurityAlertDialog(context, R.string.cta_test_dialog_title2,
            R.string.cta_test_dialog_content2, false, false);
        mNetDialog2.setOnSelectedListener(mNetSelectedListener);
        mLocationSelectedListener = new LocationSelectedListener();
        mLocationDialog = new OppoSecurityAlertDialog(context, R.string.cta_test_location_dialog_title,
            R.string.cta_test_location_dialog_content, true, true);
        mLocationDialog.setOnSelectedListener(mLocationSelectedListener);
        mLocationDialog2 = new OppoSecurityAlertDialog(context, R.string.cta_test_location_dialog_title2,
            R.string.cta_test_location_dialog_content2, false, false);
        mLocationDialog2.setOnSelectedListener(mLocationSelectedListener);
    }

    /**
     * Detaches the listeners and drops every reference without dismissing the dialogs; showDialog
     * calls the selected listeners, so the object cannot be shown again after release.
     */
    public void release() {
        if (mLocationDialog2 != null) {
            mLocationDialog2.setOnSelectedListener(null);
            mLocationDialog2 = null;
        }
        if (mLocationDialog != null) {
            mLocationDialog.setOnSelectedListener(null);
            mLocationDialog = null;
        }
        if (mNetDialog2 != null) {
            mNetDialog2.setOnSelectedListener(null);
            mNetDialog2 = null;
        }
        if (mNetDialog != null) {
            mNetDialog.setOnSelectedListener(null);
            mNetDialog = null;
        }
        if (mLocationSelectedListener != null) {
            mLocationSelectedListener = null;
        }
        if (mNetSelectedListener != null) {
            mNetSelectedListener = null;
        }
        if (mNetListener != null) {
            mNetListener = null;
        }
        if (mLocationListener != null) {
            mLocationListener = null;
        }
    }

    /**
     * Shows the dialog the stored answers call for (network first, then location, as the type
     * allows): the first one in state 1, the second in state 2. Returns false when both answers
     * are already "allow" (0), so the caller goes on at once.
     */
    public boolean showDialog(SharedPreferences preferences, int type, NetPermissionDialogListener netlistener, LocationPermissionDialogListener locationlistener) {
        // The type, caller listeners and preferences are stored before any check because the
        // dialog callbacks use them later.
        mShowDialogType = type;
        mNetListener = netlistener;
        mLocationListener = locationlistener;
        mNetSelectedListener.setPrefs(preferences);
        mLocationSelectedListener.setPrefs(preferences);
        // A missing key reads as 1, so on first use both questions are asked.
        int showNetDialog = preferences.getInt("pref_net_checkbox_key", 1);
        int showLocationDialog = preferences.getInt("pref_location_checkbox_key", 1);
        // Example with SHOW_ALL_DIALOG, net 0 and location 2: this branch is skipped and
        // mLocationDialog2 is shown; with net 1 the network dialog is shown and location waits for
        // its answer.
        if (type != SHOW_LOCATION_DIALOG && showNetDialog != 0) {
            (showNetDialog == 2 ? mNetDialog2 : mNetDialog).show();
            return true;
        }
        if (type != SHOW_NET_DIALOG && showLocationDialog != 0) {
            (showLocationDialog == 2 ? mLocationDialog2 : mLocationDialog).show();
            return true;
        }
        return false;
    }

    /**
     * Handles both network dialogs; on an allow with SHOW_ALL_DIALOG and location not yet 0 it
     * hands control to a location dialog instead of the caller.
     */
    private class NetSelectedListener implements OppoSecurityAlertDialog.OnSelectedListener {
        SharedPreferences preferences;
        @Override
        public void setPrefs(SharedPreferences pref) {
            preferences = pref;
        }
        @Override
        public void onSelected(DialogInterface dialog, boolean checkBox, int button) {
            // Both values are read before any write, so the branches below use the state the
            // dialog was shown for; apply writes asynchronously and does not change these locals.
            int showNetDialog = preferences.getInt("pref_net_checkbox_key", 1);
            int showLocationDialog = preferences.getInt("pref_location_checkbox_key", 1);
            if (button == DialogInterface.BUTTON_POSITIVE) {
                if (showNetDialog == 1) {
                    // Without the checkbox the value stays 1, so the question comes back next
                    // time, but this action is still allowed.
                    if (checkBox) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("pref_net_checkbox_key", 0);
                        editor.apply();
                    }
                    // When a location dialog is chained, mNetListener.executeAllow is not called;
                    // the caller hears the outcome only through its location listener.
                    if (mShowDialogType == SHOW_ALL_DIALOG && showLocationDialog == 1) {
                        mLocationSelectedListener.setPrefs(preferences);
                        mLocationDialog.show();
                    } else if (mShowDialogType == SHOW_ALL_DIALOG && showLocationDialog == 2) {
                        mLocationSelectedListener.setPrefs(preferences);
                        mLocationDialog2.show();
                    } else {
                        // Reached for SHOW_NET_DIALOG, SHOW_LOCATION_DIALOG, or SHOW_ALL_DIALOG
                        // with location already 0.
                        mNetListener.executeAllow();
                    }
                } else if (showNetDialog == 2) {
                    // Allowing from state 2 always stores 0, whatever the checkbox says.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("pref_net_checkbox_key", 0);
                    editor.apply();
                    if (mShowDialogType == SHOW_ALL_DIALOG && showLocationDialog == 1) {
                        mLocationSelectedListener.setPrefs(preferences);
                        mLocationDialog.show();
                    } else if (mShowDialogType == SHOW_ALL_DIALOG && showLocationDialog == 2) {
                        mLocationSelectedListener.setPrefs(preferences);
                        mLocationDialog2.show();
                    } else {
                        mNetListener.executeAllow();
                    }
                }

            } else if (button == DialogInterface.BUTTON_NEGATIVE) {
                // Rejecting from state 1 with the checkbox stores 2, so the next showDialog uses
                // the second dialog; rejecting from state 2 leaves the value at 2.
                if (showNetDialog == 1 && checkBox) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("pref_net_checkbox_key", 2);
                    editor.apply();
                }
                // A reject never chains to a location dialog, even with SHOW_ALL_DIALOG.
                mNetListener.executeReject();
            }
        }
    }

    /**
     * Keeps the same state rules for the location key, but an allow always ends at
     * mLocationListener.executeAllow because nothing follows location.
     */
    private class LocationSelectedListener implements OppoSecurityAlertDialog.OnSelectedListener {
        SharedPreferences preferences;
        @Override
        public void setPrefs(SharedPreferences pref) {
            preferences = pref;
        }
        @Override
        public void onSelected(DialogInterface dialog, boolean checkBox, int button) {
            int showNetDialog = preferences.getInt("pref_net_checkbox_key", 1);
            int showLocationDialog = preferences.getInt("pref_location_checkbox_key", 1);
            if (button == DialogInterface.BUTTON_POSITIVE) {
                if (showLocationDialog == 1) {
                    if (checkBox) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("pref_location_checkbox_key", 0);
                        editor.apply();
                    }
                    mLocationListener.executeAllow();
                } else if (showLocationDialog == 2) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("pref_location_checkbox_key", 0);
                    editor.apply();
                    mLocationListener.executeAllow();
                }
            } else if (button == DialogInterface.BUTTON_NEGATIVE) {
                if (showLocationDialog == 1 && checkBox) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("pref_location_checkbox_key", 2);
                    editor.apply();
                }
                mLocationListener.executeReject();
            }
        }
    }
}
