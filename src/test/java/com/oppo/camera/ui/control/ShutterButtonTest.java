package com.oppo.camera.ui.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShutterButtonTest {
    private final List<String> events = new ArrayList<String>();
    private ShutterButton button;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        button = new ShutterButton(activity);
        root.addView(button, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        button.setOnShutterButtonListener(new ShutterButton.OnShutterButtonListener() {
            public void onShutterButtonFocus(ShutterButton b, boolean pressed) { events.add("focus " + pressed); }
            public void onShutterButtonClick(ShutterButton b) { events.add("click"); }
            public void onShutterButtonLongClick(ShutterButton b) { events.add("long"); }
            public void onShutterButtonLongClickReleased(ShutterButton b) { events.add("released"); }
            public void startRecordingAnimationEnd() { events.add("start end"); }
            public void stopRecordingAnimationEnd() { events.add("stop end"); }
            public Bitmap getShutterCameraSrc() { return null; }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapIsAClick() {
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("focus true", "click", "focus false"), events);
    }

    @Test
    public void longPressThenReleaseIsNoClick() {
        touch(MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertEquals(Arrays.asList("focus true", "long"), events);
        touch(MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("focus true", "long", "released", "focus false"), events);
    }

    @Test
    public void recordingAnimationsReportTheirEndUnlessBroken() {
        button.startRecordingAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.stopRecordingAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("start end", "stop end"), events);

        button.startRecordingAnimation();
        button.breakRecordingAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, events.size());
        assertEquals(1f, button.getScaleX(), 0f);
    }

    private void touch(int action) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, 50, 0));
    }
}
