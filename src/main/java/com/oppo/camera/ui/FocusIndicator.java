/*
 * Declares four callbacks for a focus display: start, success, failure and clear.
 */
package com.oppo.camera.ui;

public interface FocusIndicator {
    public void showStart();

    public void showSuccess(boolean canSkipHide);

    public void showFail(boolean canSkipHide);

    public void clear();
}
