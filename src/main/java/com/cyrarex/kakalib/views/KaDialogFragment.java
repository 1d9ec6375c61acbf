package com.cyrarex.kakalib.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.taobao.imagebinder.ImageBinder;
import android.view.View;

/**
 * Base of the library's dialogs. isShow() is true from show() until the dialog goes away, and the
 * callback hears of the dismiss or cancel. A tap on the dialog's body closes it and is handed to
 * the click listener.
 */
public class KaDialogFragment extends DialogFragment implements View.OnClickListener {
    private IKaDialogCallback kaCallback;
    private View.OnClickListener onClickListener;
    private boolean show;

    public void setKaCallback(IKaDialogCallback kaCallback) {
        this.kaCallback = kaCallback;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /** Dialogs that show pictures from the network take the binder that loads them. */
    public void setImageBinder(ImageBinder imageBinder) {
    }

    public boolean isShow() {
        return show;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        show = true;
        super.show(manager, tag);
    }

    /** Closes the dialog even after the activity's state was saved (support-v4 r7 lacks it). */
    public void dismissAllowingStateLoss() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        } else if (getFragmentManager() != null) {
            show = false;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (show && kaCallback != null) {
            kaCallback.onCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (show) {
            show = false;
            if (kaCallback != null) {
                kaCallback.onDismiss();
            }
        }
    }
}
