package com.oppo.camera.ui.preview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.camera.R;
import com.oppo.camera.ui.CameraUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewFrameLayoutManagerTest {

    private final List<Integer> mZoomChanges = new ArrayList<Integer>();

    private CameraPreviewFrameLayoutManager.CameraZoomListener zoom(final int maxZoom, final List<Integer> ratios) {
        return new CameraPreviewFrameLayoutManager.CameraZoomListener() {
            public void onZoomChange(int zoomValue) { mZoomChanges.add(zoomValue); }
            public int getMaxZoom() { return maxZoom; }
            public int getZoomValue() { return 0; }
            public List<Integer> getZoomRatios() { return ratios; }
            public boolean getSupportZoomChange() { return true; }
            public void keepScreenOnAwhile() { }
            public void keepScreenOn() { }
        };
    }

    /** The camera screen's preview manager, its views found in the camera layout. */
    private static CameraPreviewFrameLayoutManager manager(Activity activity) {
        CameraUIManager.CameraUIListener ui = (CameraUIManager.CameraUIListener) Proxy.newProxyInstance(
                CameraUIManager.CameraUIListener.class.getClassLoader(),
                new Class<?>[] {CameraUIManager.CameraUIListener.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType() == int.class ? Integer.valueOf(0) : null);
        CameraPreviewFrameLayoutManager manager = new CameraPreviewFrameLayoutManager(activity, null, ui);
        manager.onPreviewOK();
        return manager;
    }

    private static String zoomText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.zoom_text)).getText().toString();
    }

    /**
     * A zoom index shows the camera's ratio (reported x100); an index past the range or past the
     * 4x limit falls back to the last index within 4x, and the camera is told the index it got.
     */
    @Test
    public void zoomIndexShowsItsRatio() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.camera);
        CameraPreviewFrameLayoutManager manager = manager(activity);
        manager.setCameraZoomListener(zoom(6, Arrays.asList(100, 150, 200, 300, 400, 600, 800)));

        manager.setZoomValue(2);
        assertEquals("2.0X", zoomText(activity));
        manager.setZoomValue(6);
        assertEquals("4.0X", zoomText(activity));
        manager.setZoomValue(-1);
        assertEquals("1.0X", zoomText(activity));
        assertEquals(Arrays.asList(2, 4, 0), mZoomChanges);

        // without reported ratios, each index is another 0.2x
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        other.setContentView(R.layout.camera);
        CameraPreviewFrameLayoutManager second = manager(other);
        second.setCameraZoomListener(zoom(10, null));
        second.setZoomValue(5);
        assertEquals("2.0X", zoomText(other));
    }

    private static Camera.Size size(int width, int height) throws Exception {
        Constructor<Camera.Size> c = Camera.Size.class.getDeclaredConstructor(Camera.class, int.class, int.class);
        c.setAccessible(true);
        return c.newInstance(null, width, height);
    }

    private static int[] frameRules(Activity camera) {
        return ((RelativeLayout.LayoutParams) camera.findViewById(R.id.frame_layout).getLayoutParams()).getRules();
    }

    /**
     * The preview frame follows the preview's shape: wider than 4:3 (by more than 0.02) fills the
     * screen, centred; 4:3 sits between the setting bar and the mode strip.
     */
    @Test
    public void previewFrameFollowsThePreviewAspectRatio() throws Exception {
        Activity camera = com.oppo.camera.StartCamera.launch().get();
        CameraUIManager ui = org.robolectric.util.ReflectionHelpers.getField(camera, "mCameraUIManager");

        ui.updateSurfaceTexture(size(1280, 720));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RelativeLayout.TRUE, frameRules(camera)[RelativeLayout.CENTER_IN_PARENT]);

        ui.updateSurfaceTexture(size(1000, 740));
        shadowOf(Looper.getMainLooper()).idle();
        int[] rules = frameRules(camera);
        assertEquals(0, rules[RelativeLayout.CENTER_IN_PARENT]);
        assertEquals(R.id.oppo_setting_bar, rules[RelativeLayout.BELOW]);
        assertEquals(R.id.gesture_panel_layout, rules[RelativeLayout.ABOVE]);
    }
}
