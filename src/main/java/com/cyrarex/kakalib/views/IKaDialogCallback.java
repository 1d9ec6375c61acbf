package com.cyrarex.kakalib.views;

/** Told when a library dialog goes away: dismissed (by the code or a tap) or cancelled (back key, outside tap). */
public interface IKaDialogCallback {
    void onDismiss();

    void onCancel();
}
