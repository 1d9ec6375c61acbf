package com.oppo.camera.ui.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;
import android.widget.RelativeLayout;

import com.oppo.camera.ParameterManagerInterface;
import com.oppo.camera.R;
import com.oppo.camera.ui.CameraUIManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FocusManagerTest {
    private static final int PREVIEW_WIDTH = 1000;
    private static final int PREVIEW_HEIGHT = 2000;

    private FocusManager mFocusManager;
    private final List<List<Camera.Area>> mSent = new ArrayList<List<Camera.Area>>();
    private int mAutoFocusCalls;

    // Answers the listener calls the focus manager makes; every other call gets a default value.
    @SuppressWarnings("unchecked")
    private static <T> T answer(Class<T> type, final Object... namesAndValues) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    for (int i = 0; i < namesAndValues.length; i += 2) {
                        if (method.getName().equals(namesAndValues[i])) return namesAndValues[i + 1];
                    }
                    Class<?> r = method.getReturnType();
                    if (r == boolean.class) return false;
                    if (r == int.class) return 0;
                    return null;
                });
    }

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the focus ring as the camera screen holds it: a RotateLayout with one child, in a RelativeLayout
        RelativeLayout frame = new RelativeLayout(activity);
        FocusIndicatorRotateLayout indicator = new FocusIndicatorRotateLayout(activity, null);
        indicator.setId(R.id.focus_indicator_rotate_layout);
        indicator.addView(new View(activity), new RelativeLayout.LayoutParams(100, 100));
        Method finishInflate = View.class.getDeclaredMethod("onFinishInflate");
        finishInflate.setAccessible(true);
        finishInflate.invoke(indicator);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        frame.addView(indicator, p);
        activity.setContentView(frame);
        frame.measure(View.MeasureSpec.makeMeasureSpec(PREVIEW_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(PREVIEW_HEIGHT, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, PREVIEW_WIDTH, PREVIEW_HEIGHT);

        ParameterManagerInterface parameters = answer(ParameterManagerInterface.class,
                "getFocusAreaSupported", true);
        CameraUIManager.CameraUIListener ui = answer(CameraUIManager.CameraUIListener.class,
                "getParameterManager", parameters);
        mFocusManager = new FocusManager(activity, ui);
        mFocusManager.cameraOnCreate();
        mFocusManager.setCameraFocusListener(new FocusManager.CameraFocusListener() {
            public void autoFocus() { mAutoFocusCalls++; }
            public void cancelAutoFocus() { }
            public void setFocusParameters(List<Camera.Area> focus, List<Camera.Area> metering) {
                mSent.clear();
                mSent.add(focus);
                mSent.add(metering);
            }
            public void setTrackingParameters(Rect rect) { }
            public void startFaceDetection() { }
            public void stopFaceDetection() { }
            public boolean isMtkPlatForm() { return false; }
        });
        mFocusManager.setDisplayOrientation(90);
        mFocusManager.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
    }

    private Rect tap(int x, int y, boolean fromUser) {
        mFocusManager.onSingleTapUp(x, y, fromUser);
        return mSent.get(0).get(0).rect;
    }

    /** A tap becomes driver areas (-1000..1000, turned by the display orientation), then autofocus. */
    @Test
    public void tapBecomesFocusAndMeteringAreas() {
        assertEquals(new Rect(-50, -100, 50, 100), tap(500, 1000, true));
        assertEquals(new Rect(-75, -150, 75, 150), mSent.get(1).get(0).rect);
        assertEquals(1, mAutoFocusCalls);
        assertEquals(FocusManager.FOCUS_STATE_FOCUSING, mFocusManager.getCurrentFocusState());

        mFocusManager.onAutoFocus(true);
        assertTrue(mFocusManager.isFocusCompleted());

        // a tap the program makes (centre focus) sets no metering area
        mFocusManager.sceenCenterTouchFocus(false);
        assertNull(mSent.get(1));
    }

    /** A tap at the corner keeps the whole area inside the preview, so inside the driver range. */
    @Test
    public void tapAtTheEdgeIsClampedIntoThePreview() {
        assertEquals(new Rect(-1000, 800, -900, 1000), tap(0, 0, true));
        assertEquals(new Rect(900, -1000, 1000, -800), tap(PREVIEW_WIDTH + 50, PREVIEW_HEIGHT + 50, true));
    }

    /** The front camera's mirrored preview maps the tap to the other side of the sensor. */
    @Test
    public void mirroredFrontCameraFlipsTheArea() {
        mFocusManager.setMirror(true);
        assertEquals(new Rect(900, 800, 1000, 1000), tap(0, 0, true));
    }
}
