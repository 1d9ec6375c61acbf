/*
 * Builds a two-button alert dialog, optionally with a "remember" checkbox, and passes each button
 * press and the checkbox state to a listener. Both buttons share one click handler, so the
 * listener tells them apart by the `which` argument. The listener can be set or replaced after
 * construction, because the handler reads the field when a button is clicked.
 */
package com.oppo.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.oppo.camera.R;

/**
 * A permission question: title, message, allow and reject buttons and, when enabled, a "remember"
 * checkbox. The pressed button and the checkbox go to the OnSelectedListener.
 */
public class OppoSecurityAlertDialog {

    /**
     * Receives the dialog, the checkbox state and the button constant, which is
     * DialogInterface.BUTTON_POSITIVE for allow or BUTTON_NEGATIVE for reject.
     */
    public interface OnSelectedListener {
        void onSelected(DialogInterface dialog, boolean checked, int which);
        void setPrefs(SharedPreferences prefs);
    }

    private final AlertDialog mDialog;
    /**
     * Created in every case, even when it is not shown. A hidden checkbox stays unchecked, so the
     * listener then always gets false.
     */
    private final CheckBox mCheckBox;
    private OnSelectedListener mListener = null;

    public OppoSecurityAlertDialog(Context context, int titleId, int messageId, boolean 
            checkboxEnable, boolean showPermission) {
        mCheckBox = new CheckBox(context);
        mCheckBox.setText(R.string.security_dialog_remember);
        // One handler serves both buttons. With no listener set, a press only dismisses the
        // dialog, which AlertDialog does on its own.
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onSelected(dialog, mCheckBox.isChecked(), which);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId)
                .setPositiveButton(android.R.string.ok, click).setNegativeButton(android.R.string.cancel, click);
        // The checkbox becomes the dialog's content view only when enabled.
        if (checkboxEnable) {
            builder.setView(mCheckBox);
        }
        mDialog = builder.create();
        }

    public void show() {
        mDialog.show();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

}
