package com.oppo.camera.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopUpWindowManagerTest {
    private Activity mActivity;
    private FrameLayout mRoot;

    /** Records each broadcast as "event:key". */
    private static class Recorder implements PopUpWindowAnimationListener {
        final List<String> events = new ArrayList<String>();

        public void showPopUpWindowBegin(String key) {
            events.add("showBegin:" + key);
        }

        public void showPopUpWindowEnd(String key) {
            events.add("showEnd:" + key);
        }

        public void hidePopUpWindowBegin(String key) {
            events.add("hideBegin:" + key);
        }

        public void hidePopUpWindowEnd(String key) {
            events.add("hideEnd:" + key);
        }
    }

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mRoot = new FrameLayout(mActivity);
        mActivity.setContentView(mRoot);
    }

    private OptionItemList newPopUp(ViewGroup parent, final String key) {
        OptionItemList list = new OptionItemList(mActivity);
        list.setOptionItemListListener(new BasicOptionItemList.OptionItemListListener() {
            public void onItemSelected(MenuOptionItem item, int index) {
            }

            public String getOptionKey() {
                return key;
            }
        });
        list.setVisibility(View.GONE);
        parent.addView(list);
        return list;
    }

    @Test
    public void listenersAreToldOnceEachAndMayUnregisterWhileTold() {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        Recorder leaving = new Recorder() {
            @Override
            public void showPopUpWindowBegin(String key) {
                super.showPopUpWindowBegin(key);
                PopUpWindowManager.unRegisterPopUpAnimationListener(this);
            }
        };
        PopUpWindowManager.registerPopUpAnimationListener(leaving);
        PopUpWindowManager.registerPopUpAnimationListener(first);
        PopUpWindowManager.registerPopUpAnimationListener(first);
        PopUpWindowManager.registerPopUpAnimationListener(null);
        PopUpWindowManager.registerPopUpAnimationListener(second);

        PopUpWindowManager.showPopUpWindowBegin("pref_camera_mode_key");
        PopUpWindowManager.showPopUpWindowBegin("pref_camera_mode_key");
        PopUpWindowManager.unRegisterPopUpAnimationListener(second);
        PopUpWindowManager.hidePopUpWindowEnd("pref_camera_mode_key");

        assertEquals(1, leaving.events.size());
        assertEquals(3, first.events.size());
        assertEquals("hideEnd:pref_camera_mode_key", first.events.get(2));
        assertEquals(2, second.events.size());

        PopUpWindowManager.clearListener();
        PopUpWindowManager.showPopUpWindowEnd("pref_camera_setting_key");
        assertEquals(3, first.events.size());
    }

    @Test
    public void onePopUpAtATimeUnlessOpenedInsideIt() {
        Recorder recorder = new Recorder();
        PopUpWindowManager.registerPopUpAnimationListener(recorder);
        PopUpWindowManager.showPopUpWindow(null);
        assertFalse(PopUpWindowManager.getPopUpWindowState());

        OptionItemList settings = newPopUp(mRoot, "pref_camera_setting_key");
        PopUpWindowManager.showPopUpWindow(settings);
        assertTrue(PopUpWindowManager.getPopUpWindowState());
        assertEquals(View.VISIBLE, settings.getVisibility());

        // A chooser opened inside the settings popup leaves it open.
        OptionItemList chooser = newPopUp(settings, "pref_camera_picturesize_key");
        PopUpWindowManager.showPopUpWindow(chooser);
        assertTrue(chooser.isShown());
        assertSame(settings.mPopUpFadeInAnimation, settings.getAnimation());

        // Another popup fades the shown one out and takes its place.
        OptionItemList flash = newPopUp(mRoot, "pref_camera_flashmode_key");
        PopUpWindowManager.showPopUpWindow(flash);
        assertSame(settings.mPopUpFadeOutAnimation, settings.getAnimation());
        settings.hidePopUpWindowWithNoAnimation();
        assertTrue(PopUpWindowManager.getPopUpWindowState());

        // Hidden without callbacks: nobody is told.
        recorder.events.clear();
        PopUpWindowManager.hidePopUpWindowWithNoAnimationNoCb();
        assertEquals(View.GONE, flash.getVisibility());
        assertFalse(PopUpWindowManager.getPopUpWindowState());
        assertTrue(recorder.events.isEmpty());

        PopUpWindowManager.showPopUpWindow(flash);
        PopUpWindowManager.hidePopUpWindowWithNoAnimation();
        assertEquals(View.GONE, flash.getVisibility());
        assertEquals("hideEnd:pref_camera_flashmode_key", recorder.events.get(recorder.events.size() - 1));
    }

    /** Shown again while its fade-out still runs, the popup stays on screen. */
    @Test
    public void popUpShownAgainDuringItsFadeOutStays() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        OptionItemList flash = newPopUp(mRoot, "pref_camera_flashmode_key");
        PopUpWindowManager.showPopUpWindow(flash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        PopUpWindowManager.hidePopUpWindow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertSame(flash.mPopUpFadeOutAnimation, flash.getAnimation());
        PopUpWindowManager.showPopUpWindow(flash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(flash.isShown());
        assertTrue(PopUpWindowManager.getPopUpWindowState());
    }
}
