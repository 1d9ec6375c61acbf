package com.oppo.camera.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.oppo.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BasicOptionItemListTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private MenuOptionItem newItem(int groupType) {
        MenuOptionItem item = new MenuOptionItem(mContext);
        item.setItemType(MenuOptionItem.ITEM_TYPE_SINGLE_TEXT);
        item.setOptionItemGroupType(groupType);
        return item;
    }

    /** Items keep their place, lookups outside the list give null / -1, and a click names the index. */
    @Test
    public void itemsAreFoundByIndexAndClicksReportTheirIndex() {
        PuckerOptionItemList list = new PuckerOptionItemList(mContext);
        final List<Integer> selected = new ArrayList<Integer>();
        list.setOptionItemListListener(new BasicOptionItemList.OptionItemListListener() {
            public void onItemSelected(MenuOptionItem item, int index) {
                selected.add(index);
            }

            public String getOptionKey() {
                return "pref_camera_scenemode_key";
            }
        });
        MenuOptionItem a = newItem(MenuOptionItem.OPTION_ITEM_GROUP_TYPE_NOMAL);
        MenuOptionItem b = newItem(MenuOptionItem.OPTION_ITEM_GROUP_TYPE_NOMAL);
        MenuOptionItem c = newItem(MenuOptionItem.OPTION_ITEM_GROUP_TYPE_NOMAL);
        assertTrue(list.addOptionItem(a));
        assertTrue(list.addOptionItem(b, 0));
        assertFalse(list.addOptionItem(a));
        assertFalse(list.addOptionItem(null));
        assertTrue(list.addOptionItem(c, 9));

        assertEquals(3, list.getItemSize());
        assertSame(b, list.getOptionItem(0));
        assertSame(c, list.getOptionItem(2));
        assertNull(list.getOptionItem(-1));
        assertNull(list.getOptionItem(3));
        assertEquals(1, list.getOptionItemIndex(a));
        assertEquals(-1, list.getOptionItemIndex(newItem(MenuOptionItem.OPTION_ITEM_GROUP_TYPE_NOMAL)));

        c.mOptionItemView.performClick();
        assertEquals(2, (int) selected.get(0));

        list.removeOptionItem(0);
        assertSame(a, list.getOptionItem(0));
        assertNull(b.mOptionItemView);
    }

    /** The settings popup keeps its flat item order in step with the groups, an empty group too. */
    @Test
    public void settingsPanelPlacesItemsByGroup() {
        OptionItemListPanel panel = new OptionItemListPanel(mContext);
        MenuOptionItem main = newItem(MenuOptionItem.OPTION_ITEM_GROUP_TYPE_MAIN);
        MenuOptionItem extend = newItem(MenuOptionItem.OPTION_ITEM_GROUP_TYPE_EXTEND);
        assertTrue(panel.addOptionItem(main));
        assertTrue(panel.addOptionItem(extend));
        assertFalse(panel.addOptionItem(newItem(MenuOptionItem.OPTION_ITEM_GROUP_TYPE_NOMAL)));

        // The first item of the empty shutter group goes where it is asked, after the main group.
        MenuOptionItem shutter = newItem(MenuOptionItem.OPTION_ITEM_GROUP_TYPE_SHUTTER);
        assertTrue(panel.addOptionItem(shutter, 1));
        assertEquals(1, panel.getOptionItemIndex(shutter));

        // A main item asked for past the main group is kept at its end.
        MenuOptionItem main2 = newItem(MenuOptionItem.OPTION_ITEM_GROUP_TYPE_MAIN);
        assertTrue(panel.addOptionItem(main2, 3));
        assertEquals(1, panel.getOptionItemIndex(main2));
        assertEquals(3, panel.getOptionItemIndex(extend));

        panel.removeOptionItem(main);
        assertSame(main2, panel.getOptionItem(0));
        assertEquals(3, panel.getItemSize());
    }

    /** An item the panel refuses is never in a parent; once released it has no view and ignores its setters. */
    @Test
    public void refusedItemReleasedDropsItsView() {
        OptionItemListPanel panel = new OptionItemListPanel(mContext);
        MenuOptionItem item = newItem(MenuOptionItem.OPTION_ITEM_GROUP_TYPE_NOMAL);
        assertFalse(panel.addOptionItem(item));

        item.release();
        item.setOptionItemText(R.string.app_name);
        assertNull(item.getOptionItemValueName());
        assertNull(item.mOptionItemView);
    }
}
