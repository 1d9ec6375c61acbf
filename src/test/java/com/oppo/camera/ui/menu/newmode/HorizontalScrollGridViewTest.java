package com.oppo.camera.ui.menu.newmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HorizontalScrollGridViewTest {

    /** The drawer turns one page per fling, stays inside its pages and marks the page shown. */
    @Test
    public void flingsTurnOnePageWithinTheDrawer() {
        Context context = RuntimeEnvironment.getApplication();
        HorizontalScrollGridView drawer = new HorizontalScrollGridView(context);
        final List<String> bounds = new ArrayList<String>();
        drawer.setHorzontalScrollListener(new HorizontalScrollGridView.HorzontalScrollListener() {
            public void touchEventProcess(MotionEvent ev) {
            }

            public void updateBounds(int totalPages, int currentPage) {
                bounds.add(totalPages + "/" + currentPage);
            }
        });
        RelativeLayout indicators = new RelativeLayout(context);
        drawer.setIndicatorLayout(indicators, null);
        View pages = new View(context);
        drawer.addView(pages);
        drawer.layout(0, 0, 300, 100);
        pages.layout(0, 0, 900, 100);

        drawer.setParameters(3, 0, 300);
        drawer.fling(-500);
        assertEquals(0, drawer.getCurrentPageIndex());
        drawer.fling(500);
        drawer.fling(500);
        assertEquals(2, drawer.getCurrentPageIndex());
        assertEquals(3, indicators.getChildCount());
        drawer.fling(500);
        assertEquals(2, drawer.getCurrentPageIndex());
        // From the last page the "next page" gesture goes back one.
        drawer.updateNextPage(100);
        assertEquals(1, drawer.getCurrentPageIndex());
        assertEquals("[3/0, 3/1, 3/2, 3/1]", bounds.toString());

        // Off the page start it springs back; on it there is nothing to do.
        drawer.scrollTo(350, 0);
        assertTrue(drawer.spingback());
        drawer.scrollTo(300, 0);
        assertFalse(drawer.spingback());
    }
}
