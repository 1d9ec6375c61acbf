package hostplugin;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;

import com.oppo.camera.capmode.CameraInterface;
import com.oppo.camera.capmode.CapModeBase;
import com.oppo.camera.ui.CameraUIInterface;

/**
 * Stands in for the mode class of a capture-mode plug-in package (stubs/host-resources/plugin-server/mono):
 * a black-and-white mode that sets the mono colour effect while it is the camera's mode. The plug-in
 * server stand-in puts this class into the package's MonoCapMode.jar; under the host, PluginManager's
 * class loader finds it through its parent, the test class path.
 */
public class MonoCapMode extends CapModeBase {
    private static final String TAG = "MonoCapMode";

    public MonoCapMode(Activity activity, CameraInterface cameraInterface, CameraUIInterface cameraUIInterface) {
        super("mono", activity, cameraInterface, cameraUIInterface);
    }

    @Override
    protected void onInitCameraMode() {
        Log.v(TAG, "onInitCameraMode()");
        if (mParameterManager != null) {
            mParameterManager.set("effect", Camera.Parameters.EFFECT_MONO);
        }
    }

    @Override
    protected void onDeInitCameraMode() {
        if (mParameterManager != null) {
            mParameterManager.set("effect", Camera.Parameters.EFFECT_NONE);
        }
    }

    @Override
    protected void onBeforePreview() {
    }

    @Override
    protected void onAfterStartPreview() {
    }

    @Override
    protected boolean onBeforeSnapping() {
        return true;
    }

    @Override
    protected boolean onAfterSnapping() {
        return true;
    }

    @Override
    protected void onBeforeRecording() {
    }

    @Override
    protected void onAfterRecording() {
    }

    @Override
    protected void onResume() {
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected void onDestory() {
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    @Override
    protected boolean onStopTakePicture() {
        return false;
    }

    @Override
    protected Camera.ShutterCallback getShutterCallback() {
        return null;
    }

    @Override
    protected Camera.PictureCallback getRawCallback() {
        return null;
    }

    @Override
    protected Camera.PictureCallback getPostViewCallback() {
        return null;
    }

    @Override
    protected Camera.PictureCallback getJpegCallback() {
        return null;
    }

    @Override
    protected void onAfterPictureCallbackProcess(byte[] data, Camera camera) {
    }

    @Override
    protected boolean onNeedCaptureAnimation() {
        return true;
    }
}
