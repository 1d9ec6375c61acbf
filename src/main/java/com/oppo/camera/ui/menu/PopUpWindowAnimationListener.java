package com.oppo.camera.ui.menu;

/**
 * Told by PopUpWindowManager when a popup, named by its option key, begins and ends showing or
 * hiding.
 */
public interface PopUpWindowAnimationListener {
    void showPopUpWindowBegin(String key);

    void showPopUpWindowEnd(String key);

    void hidePopUpWindowBegin(String key);

    void hidePopUpWindowEnd(String key);
}
