package com.oppo.camera.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RotateIconTextViewTest {

    /** As IndicatorControl.removeItems expects, the call takes the inflated icon and text out of the item. */
    @Test
    public void removeInflateViewTakesOutTheIconAndText() {
        RotateIconTextView item = new RotateIconTextView(RuntimeEnvironment.getApplication());
        item.setText("Auto");
        assertEquals(1, item.getChildCount());

        item.removeInflateView();
        assertEquals(0, item.getChildCount());
    }
}
