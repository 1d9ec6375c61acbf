package com.oppo.camera.ui.menu.newmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.oppo.camera.ui.menu.CameraMenuOptionEntity;
import com.oppo.camera.ui.menu.CameraMenuOptionInfo;
import com.oppo.camera.ui.menu.OptionItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraPanelViewGroupTest {
    private Activity mActivity;
    private CameraPanelViewGroup mPanel;
    private final int[] mOrigin = new int[2];
    private long mDownTime;

    /** Twelve modes (two pages) in a 300 x 200 panel placed at (20, 50) in the window. */
    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        final Context context = mActivity;
        ArrayList<OptionItemInfo> items = new ArrayList<OptionItemInfo>();
        for (int i = 0; i < 12; i++) {
            OptionItemInfo item = new OptionItemInfo();
            item.setItemValue("mode" + i);
            item.setItemValueName("Mode " + i);
            items.add(item);
        }
        CameraMenuOptionInfo info = new CameraMenuOptionInfo();
        info.setOptionKey("pref_camera_mode_key");
        info.setOptionTitle("Mode");
        info.setOptionItems(items);
        info.setOptionDefaultValue("mode0");
        CameraMenuOptionEntity.CameraMenuOptionEntityListener listener =
                (CameraMenuOptionEntity.CameraMenuOptionEntityListener) Proxy.newProxyInstance(
                        getClass().getClassLoader(),
                        new Class<?>[] {CameraMenuOptionEntity.CameraMenuOptionEntityListener.class},
                        (proxy, method, args) -> {
                            if (method.getName().equals("getSharedPreferences")) {
                                return PreferenceManager.getDefaultSharedPreferences(context);
                            }
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? false : type == int.class ? 0 : null;
                        });
        mPanel = new CameraPanelViewGroup(context);
        mPanel.initializePopUpContent(info, listener);
        FrameLayout root = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(300, 200);
        params.leftMargin = 20;
        params.topMargin = 50;
        root.addView(mPanel, params);
        mActivity.setContentView(root);
        idle(0);
        mPanel.getLocationInWindow(mOrigin);
    }

    /**
     * In edit mode a long press floats the pressed item at the finger, the copy follows the
     * finger, moving onto the next item or over empty space and on keeps reordering, and lifting
     * the finger takes the copy away.
     */
    @Test
    public void dragInEditModeMovesThePressedItemAndEndsWithTheFinger() {
        longPress(10, 40);
        touch(MotionEvent.ACTION_UP, 10, 40);

        // Item 4 sits in the middle of the first page; its delete button covers its right part.
        longPress(90, 120);
        assertEquals(View.INVISIBLE, mPanel.getView(4).getVisibility());
        for (int i = 0; i < 12; i++) {
            if (i != 4) {
                assertEquals("item " + i, View.VISIBLE, mPanel.getView(i).getVisibility());
            }
        }
        WindowManager.LayoutParams overlay = overlayParams();
        assertEquals(mOrigin[0] + 90, overlay.x);
        assertEquals(mOrigin[1] + 120, overlay.y);

        // The first move past the slop hands the gesture to the panel; the next lands on item 5.
        touch(MotionEvent.ACTION_MOVE, 90, 140);
        touch(MotionEvent.ACTION_MOVE, 200, 120);
        assertEquals(mOrigin[0] + 200, overlayParams().x);
        assertNotNull(mPanel.getView(5).getAnimation());
        assertNull(mPanel.getView(6).getAnimation());
        idle(1000);

        // Past the last column there is no item; item 6 below is still a target afterwards.
        touch(MotionEvent.ACTION_MOVE, 270, 120);
        idle(1000);
        touch(MotionEvent.ACTION_MOVE, 40, 190);
        assertNotNull(mPanel.getView(6).getAnimation());

        touch(MotionEvent.ACTION_UP, 40, 190);
        assertTrue(overlays().isEmpty());
    }

    /** On the second page the finger over an item there makes that item the target. */
    @Test
    public void dragOnTheSecondPageTargetsItsItems() {
        touch(MotionEvent.ACTION_DOWN, 10, 190);
        touch(MotionEvent.ACTION_MOVE, 10, 170);
        touch(MotionEvent.ACTION_MOVE, 10, -10);
        idle(1000);
        touch(MotionEvent.ACTION_UP, 10, -10);
        idle(1000);
        // The window redraws, which lets the page scroll finish.
        draw();
        assertEquals(200, mPanel.getScrollY());

        longPress(10, 40);
        touch(MotionEvent.ACTION_UP, 10, 40);
        longPress(10, 40);
        assertEquals(View.INVISIBLE, mPanel.getView(9).getVisibility());
        touch(MotionEvent.ACTION_MOVE, 10, 70);
        touch(MotionEvent.ACTION_MOVE, 120, 40);
        assertNotNull(mPanel.getView(10).getAnimation());
        assertNull(mPanel.getView(8).getAnimation());
        touch(MotionEvent.ACTION_UP, 120, 40);
    }

    /**
     * A long press lifted without moving takes its copy away, and so does releasing the panel
     * mid-drag; the released panel is still drawn when its window redraws.
     */
    @Test
    public void overlayGoesWhenTheFingerLiftsOrThePanelIsReleased() {
        longPress(10, 40);
        touch(MotionEvent.ACTION_UP, 10, 40);

        longPress(90, 40);
        assertEquals(1, overlays().size());
        touch(MotionEvent.ACTION_UP, 90, 40);
        assertTrue(overlays().isEmpty());

        longPress(170, 40);
        assertEquals(1, overlays().size());
        mPanel.release();
        assertTrue(overlays().isEmpty());
        draw();
    }

    private void draw() {
        View decor = mActivity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888)));
    }

    private void longPress(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        idle(1000);
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        MotionEvent ev = MotionEvent.obtain(mDownTime, now, action, mOrigin[0] + x,
                mOrigin[1] + y, 0);
        mActivity.dispatchTouchEvent(ev);
        ev.recycle();
        idle(0);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<View> overlays() {
        ShadowWindowManagerImpl wm = Shadow.extract(
                mActivity.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = new ArrayList<View>(wm.getViews());
        views.remove(mActivity.getWindow().getDecorView());
        return views;
    }

    private WindowManager.LayoutParams overlayParams() {
        List<View> views = overlays();
        assertEquals(1, views.size());
        return (WindowManager.LayoutParams) views.get(0).getLayoutParams();
    }
}
