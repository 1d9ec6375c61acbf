package com.oppo.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Constructor, show and setOnSelectedListener have empty bodies here, so creating or showing this
 * dialog has no visible effect.
 */
public class OppoSecurityAlertDialog {

    public interface OnSelectedListener {
        void onSelected(DialogInterface dialog, boolean checked, int which);
        void setPrefs(SharedPreferences prefs);
    }

    public OppoSecurityAlertDialog(Context context, int iconId, int titleId, boolean 
            checkboxEnable, boolean showPermission) {
        }

    public void show() {
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
    }

}
