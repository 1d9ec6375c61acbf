package com.oppo.camera.ui.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.oppo.camera.R;
import com.oppo.camera.ui.RotateImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimerSnapShotManagerTest {
    private final List<String> events = new ArrayList<String>();
    private final List<Integer> icons = new ArrayList<Integer>();
    private TimerSnapShotManager timer;
    private RotateImageView number;

    @Before
    public void setUp() {
        // the number's fade ends at once, so running animations cannot carry the clock past a tick
        ValueAnimator.setDurationScale(0f);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        ShutterButton shutter = new ShutterButton(activity);
        shutter.setId(R.id.shutter_button);
        number = new RotateImageView(activity) {
            @Override
            public void setImageResource(int resId) {
                icons.add(resId);
                super.setImageResource(resId);
            }
        };
        number.setId(R.id.timer_number);
        root.addView(shutter);
        root.addView(number);
        activity.setContentView(root);

        timer = new TimerSnapShotManager();
        timer.initializeTimerSnapShotManager(activity);
        timer.setTimerOutListener(new TimerSnapShotManager.TimerOutListener() {
            public void onTimeOut() { events.add("timeout"); }
            public void onTimeChanged() { events.add("tick"); }
            public void onResetButton() { events.add("reset"); }
        });
    }

    @Test
    public void countsDownFiveSecondsThenTimesOut() {
        timer.setTime(5);
        timer.startTakePicDelay();
        assertTrue(timer.isRunning());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, number.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        // five ticks, one a second, showing 5 down to 1; no shot yet
        assertEquals(5, count("tick"));
        assertEquals(0, count("timeout"));
        assertEquals(R.drawable.timer_5, (int) icons.get(0));
        assertEquals(R.drawable.timer_1, (int) icons.get(4));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, count("timeout"));
        assertFalse(timer.isRunning());
        assertEquals(View.GONE, number.getVisibility());
        // the button is reset before the shot is taken
        assertTrue(events.indexOf("reset") < events.indexOf("timeout"));
    }

    @Test
    public void resetCancelsTheShot() {
        timer.startTakePicDelay(); // no time set: five seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(2, count("tick"));

        timer.reset();
        assertFalse(timer.isRunning());
        assertEquals(View.GONE, number.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, count("tick"));
        assertEquals(0, count("timeout"));
        assertEquals(1, count("reset"));
    }

    private int count(String event) {
        int n = 0;
        for (String e : events) {
            if (e.equals(event)) n++;
        }
        return n;
    }
}
