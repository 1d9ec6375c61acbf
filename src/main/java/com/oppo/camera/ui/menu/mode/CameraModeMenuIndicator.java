/*
 * Indicator item of the camera mode menu. It overrides nothing and passes the context, option
 * description and listener straight to CameraMenuOption, so all of its behaviour comes from that
 * base class.
 */
package com.oppo.camera.ui.menu.mode;

import android.content.Context;

import com.oppo.camera.ui.menu.CameraMenuOption;
import com.oppo.camera.ui.menu.CameraMenuOptionEntity;
import com.oppo.camera.ui.menu.CameraMenuOptionInfo;

public class CameraModeMenuIndicator extends CameraMenuOption {
    private static final String TAG = CameraModeMenuIndicator.class.getSimpleName();

    public CameraModeMenuIndicator(Context context, CameraMenuOptionInfo cameraMenuOptionInfo,
                                   CameraMenuOptionEntity.CameraMenuOptionEntityListener cameraMenuOptionEntityListener) {
        super(context, cameraMenuOptionInfo, cameraMenuOptionEntityListener);
    }
}
