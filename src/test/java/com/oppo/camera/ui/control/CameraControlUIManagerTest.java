package com.oppo.camera.ui.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.oppo.camera.ComboPreferences;
import com.oppo.camera.R;
import com.oppo.camera.ui.CameraUIManager;
import com.oppo.camera.ui.RotateImageView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraControlUIManagerTest {
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;
    private ComboPreferences prefs;
    private CameraControlUIManager manager;
    private ShutterButton shutter;

    @Before
    public void setUp() throws Exception {
        ValueAnimator.setDurationScale(0f); // the timer's number fade ends at once
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ControlPanelLayout panel = new ControlPanelLayout(activity, null);
        panel.setId(R.id.control_panel_layout);
        shutter = new ShutterButton(activity);
        shutter.setId(R.id.shutter_button);
        ShutterButton video = new ShutterButton(activity);
        video.setId(R.id.video_shutter_button);
        ThumbImageView thumbnail = new ThumbImageView(activity);
        thumbnail.setId(R.id.thumbnail);
        RotateImageView timer = new RotateImageView(activity);
        timer.setId(R.id.timer_number);
        RotateImageView bg = new RotateImageView(activity);
        bg.setId(R.id.rotate3d_animatebg);
        panel.addView(shutter, new RelativeLayout.LayoutParams(100, 100));
        panel.addView(video, new RelativeLayout.LayoutParams(64, 64));
        panel.addView(thumbnail, new RelativeLayout.LayoutParams(64, 64));
        panel.addView(timer);
        panel.addView(bg);
        activity.setContentView(panel);

        prefs = new ComboPreferences(activity);
        prefs.setLocalId(activity, 0);
        prefs.edit().putString("pref_camera_time_lapse_key", "on").commit();

        CameraUIManager.CameraUIListener ui = (CameraUIManager.CameraUIListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {CameraUIManager.CameraUIListener.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        String name = m.getName();
                        if (name.equals("getSharedPreferences")) return prefs;
                        if (name.equals("playSound")) events.add("sound");
                        if (m.getReturnType() == boolean.class) {
                            return name.equals("getSupportTimerShot") || name.equals("getIsFirstTimeInitialized");
                        }
                        if (m.getReturnType() == int.class) return 0;
                        return null;
                    }
                });
        manager = new CameraControlUIManager(activity, ui);
        manager.setCameraShutterButtonListener(new CameraControlUIManager.CameraShutterButtonListener() {
            public void onCameraShutterButtonClick() { events.add("shot"); }
            public void onCameraShutterButtonFocus(boolean pressed) { }
            public void onCameraShutterButtonLongClick() { events.add("burst"); }
            public void onCameraShutterButtonLongClickReleased() { events.add("burst end"); }
            public void onVideoShutterButtonClick() { events.add("video"); }
        });
        manager.setThumbNailClickListener(new CameraControlUIManager.ThumbNailClickListener() {
            public void onThumbNailClick(Thumbnail thumbnail) { events.add("gallery"); }
            public boolean needGetLastThumbNail() { return false; }
        });
        manager.setCurrentCapModeBitmapListener(new CameraControlUIManager.CurrentCapModeBitmapListener() {
            public Bitmap getCurrentCapModeBitmap() { return null; }
            public boolean getDeleteAnimateState() { return false; }
        });
        manager.cameraOnCreate();
        manager.cameraOnResume();
        manager.onPreviewOK();
        // the controls show once the init thread's message comes back
        for (int i = 0; i < 200 && shutter.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, shutter.getVisibility());
        events.clear();
    }

    @Test
    public void selfTimerHoldsTheShotAndBackCancelsIt() {
        assertTrue(manager.beforeCameraShutterButtonClick());
        assertTrue(manager.beforeCameraShutterButtonClick()); // still counting: no second countdown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(3, count("sound"));
        assertTrue(manager.onBackPressed());
        assertFalse(manager.onBackPressed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, count("shot"));

        // a new countdown runs to the end and takes one shot
        assertTrue(manager.beforeCameraShutterButtonClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, count("shot"));
        assertEquals(8, count("sound"));
        assertTrue(manager.getTimerSnapShotOuted());

        // with the timer off the press is not held
        prefs.edit().putString("pref_camera_time_lapse_key", "off").commit();
        assertTrue(manager.onSharedPreferenceChanged(prefs, "pref_camera_time_lapse_key"));
        assertFalse(manager.beforeCameraShutterButtonClick());
    }

    @Test
    public void longPressBurstsExceptDuringTheCountdownAndReleaseAlwaysPasses() {
        longPress();
        assertEquals(asList("burst", "burst end"), events);

        events.clear();
        manager.beforeCameraShutterButtonClick();
        longPress();
        assertEquals(asList("burst end"), filter("burst", "burst end"));
    }

    @Test
    public void tapOnTheShutterTakesAPicture() {
        shutter.performClick();
        assertEquals(asList("shot"), events);
    }

    @Test
    public void thumbnailShowsTheLastShotAndAClickOpensIt() {
        ThumbImageView view = (ThumbImageView) activity.findViewById(R.id.thumbnail);
        Thumbnail image = thumbnail(96, 128, "content://media/external/images/media/6");
        manager.updateThumbnailView(image, false);
        assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap() == image.getBitmap());
        assertEquals(View.VISIBLE, view.getVisibility());

        view.performClick();
        assertEquals(asList("gallery"), events);
        assertTrue(manager.getThumbnail() == image);

        // no last shot: the view empties and hides
        manager.updateThumbnailView(null, false);
        assertEquals(null, view.getDrawable());
        assertEquals(View.INVISIBLE, view.getVisibility());
    }

    private static Thumbnail thumbnail(int w, int h, String uri) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return Thumbnail.createThumbnail(jpeg.toByteArray(), 0, 1, Uri.parse(uri));
    }

    private void longPress() {
        long now = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        now = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> filter(String... names) {
        List<String> out = new ArrayList<String>();
        for (String e : events) {
            for (String n : names) {
                if (e.equals(n)) out.add(e);
            }
        }
        return out;
    }

    private static List<String> asList(String... s) {
        return java.util.Arrays.asList(s);
    }

    private int count(String event) {
        return filter(event).size();
    }
}
