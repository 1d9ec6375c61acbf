/*
 * A per-Context registry that broadcasts popup events among the views sharing that Context.
 * getInstance lazily creates one manager per Context in a static map, and removeInstance clears
 * its listeners and drops it. Three independent listener lists cover first-level popups,
 * second-level popups and setting-sub clicks. Each notify method calls every listener in its list
 * except the one that is the source view itself.
 */
package com.oppo.camera.ui;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class PopupManager {

    private ArrayList<OnOtherPopupShowedListener> mListeners = new ArrayList<OnOtherPopupShowedListener>();

    private ArrayList<OnOtherSecondPopupShowedListener> mSecondListeners =
            new ArrayList<OnOtherSecondPopupShowedListener>();

    private ArrayList<OnSettingSubClickedListener> mSettingSubClickedListeners =
            new ArrayList<OnSettingSubClickedListener>();

    /**
     * Holds each Context's manager until removeInstance is called for that Context.
     */
    private static HashMap<Context, PopupManager> sMap = new HashMap<Context, PopupManager>();

    private PopupManager() {
    }

    /**
     * source is the view whose popup is showing. It is skipped by reference identity so it isn't
     * told about its own popup.
     */
    public void notifyShowPopup(View source) {
        for (OnOtherPopupShowedListener l : mListeners) {
            if (l != source) {
                l.onOtherPopupShowed();
            }
        }
    }

    /**
     * Uses the same source-skipping rule, applied to second-level popup listeners.
     */
    public void notifyShowSecondPopup(View source) {
        for (OnOtherSecondPopupShowedListener l : mSecondListeners) {
            if (l != source) {
                l.onOtherSecondPopupShowed();
            }
        }
    }

    /**
     * Uses the same source-skipping rule, applied to setting-sub click listeners.
     */
    public void notifySettingSubClicked(View source) {
        for (OnSettingSubClickedListener l : mSettingSubClickedListeners) {
            if (l != source) {
                l.onSettingSubClicked();
            }
        }
    }

    /**
     * Adding appends without checking for duplicates, so a listener added twice is notified twice.
     */
    public void setOnOtherPopupShowedListener(OnOtherPopupShowedListener listener) {
        mListeners.add(listener);
    }

    public void setOnOtherSecondPopupShowedListener(OnOtherSecondPopupShowedListener listener) {
        mSecondListeners.add(listener);
    }

    public void setOnSettingSubClickedListener(OnSettingSubClickedListener listener) {
        mSettingSubClickedListeners.add(listener);
    }

    /**
     * ArrayList.remove(Object) removes only the first matching entry; the null check covers lists
     * already dropped by clearListener.
     */
    public void removeOtherPopupShowedListener(OnOtherPopupShowedListener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    public void removeOtherSecondPopupShowedListener(OnOtherSecondPopupShowedListener listener) {
        if (mSecondListeners != null) {
            mSecondListeners.remove(listener);
        }
    }

    public void removeSettingSubClickedListener(OnSettingSubClickedListener listener) {
        if (mSettingSubClickedListeners != null) {
            mSettingSubClickedListeners.remove(listener);
        }
    }

    /**
     * Empties and nulls all three lists; afterwards the remove methods do nothing because of their
     * null checks.
     */
    public void clearListener() {
        if (mListeners != null) {
            mListeners.clear();
            mListeners = null;
        }
        if (mSecondListeners != null) {
            mSecondListeners.clear();
            mSecondListeners = null;
        }
        if (mSettingSubClickedListeners != null) {
            mSettingSubClickedListeners.clear();
            mSettingSubClickedListeners = null;
        }
    }

    /**
     * The first call for a Context creates and stores a manager; later calls with the same Context
     * return that same one.
     */
    public static PopupManager getInstance(Context context) {
        PopupManager pm = sMap.get(context);
        if (pm == null) {
            pm = new PopupManager();
            sMap.put(context, pm);
        }
        return pm;
    }

    /**
     * After this call, getInstance with the same Context creates a fresh manager with empty lists.
     */
    public static void removeInstance(Context context) {
        PopupManager pm = sMap.get(context);
        if (pm != null) {
            pm.clearListener();
            sMap.remove(context);
        }
    }

    public static interface OnOtherPopupShowedListener {
        public void onOtherPopupShowed();
    }

    public static interface OnOtherSecondPopupShowedListener {
        public void onOtherSecondPopupShowed();
    }

    public static interface OnSettingSubClickedListener {
        public void onSettingSubClicked();
    }
}
