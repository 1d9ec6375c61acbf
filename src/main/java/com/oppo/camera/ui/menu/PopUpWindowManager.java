package com.oppo.camera.ui.menu;

import android.util.Log;
import android.view.ViewParent;

import java.util.ArrayList;

/**
 * Process-wide popup coordinator: keeps one popup shown at a time and broadcasts the begin and end
 * of each show and hide to the registered listeners.
 */
public class PopUpWindowManager {
    private static final String TAG = "PopUpWindowManager";

    private static BasicOptionItemList sPopUpWindow = null;
    private static boolean sNoCallback = false;
    private static final ArrayList<PopUpWindowAnimationListener> sListeners =
            new ArrayList<PopUpWindowAnimationListener>();

    /**
     * Shows the popup and hides the one shown before, unless the new popup lies inside it (a
     * chooser opened in the settings popup): the outer popup then stays.
     */
    public static void showPopUpWindow(BasicOptionItemList popUpWindow) {
        Log.v(TAG, "showPopUpWindow(), popUpWindow: " + popUpWindow);
        if (popUpWindow == null) {
            return;
        }
        if (sPopUpWindow != null && sPopUpWindow != popUpWindow) {
            if (isInside(popUpWindow, sPopUpWindow)) {
                popUpWindow.showPopUpWindow();
                return;
            }
            if (sPopUpWindow.getPopUpWindowState()) {
                sPopUpWindow.hidePopUpWindow();
            }
        }
        sPopUpWindow = popUpWindow;
        popUpWindow.showPopUpWindow();
    }

    private static boolean isInside(BasicOptionItemList popUpWindow, BasicOptionItemList outer) {
        for (ViewParent parent = popUpWindow.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == outer) {
                return true;
            }
        }
        return false;
    }

    public static boolean getPopUpWindowState() {
        return sPopUpWindow != null && sPopUpWindow.getPopUpWindowState();
    }

    public static void hidePopUpWindow() {
        if (getPopUpWindowState()) {
            sPopUpWindow.hidePopUpWindow();
        }
    }

    public static void hidePopUpWindowWithNoAnimation() {
        if (getPopUpWindowState()) {
            sPopUpWindow.hidePopUpWindowWithNoAnimation();
        }
    }

    /** Hides the popup at once without telling the listeners. */
    public static void hidePopUpWindowWithNoAnimationNoCb() {
        sNoCallback = true;
        try {
            hidePopUpWindowWithNoAnimation();
        } finally {
            sNoCallback = false;
        }
    }

    public static void resetPopUpWindow() {
        sPopUpWindow = null;
    }

    public static void registerPopUpAnimationListener(PopUpWindowAnimationListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void unRegisterPopUpAnimationListener(PopUpWindowAnimationListener listener) {
        sListeners.remove(listener);
    }

    public static void clearListener() {
        sListeners.clear();
    }

    public static void showPopUpWindowBegin(String key) {
        for (PopUpWindowAnimationListener listener : listeners()) {
            listener.showPopUpWindowBegin(key);
        }
    }

    public static void showPopUpWindowEnd(String key) {
        for (PopUpWindowAnimationListener listener : listeners()) {
            listener.showPopUpWindowEnd(key);
        }
    }

    public static void hidePopUpWindowBegin(String key) {
        for (PopUpWindowAnimationListener listener : listeners()) {
            listener.hidePopUpWindowBegin(key);
        }
    }

    public static void hidePopUpWindowEnd(String key) {
        for (PopUpWindowAnimationListener listener : listeners()) {
            listener.hidePopUpWindowEnd(key);
        }
    }

    /** A copy, so a listener may register or unregister while it is told; none while muted. */
    private static ArrayList<PopUpWindowAnimationListener> listeners() {
        return sNoCallback ? new ArrayList<PopUpWindowAnimationListener>()
                : new ArrayList<PopUpWindowAnimationListener>(sListeners);
    }
}
