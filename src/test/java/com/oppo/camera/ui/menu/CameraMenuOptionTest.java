package com.oppo.camera.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.oppo.camera.CameraProcessManager;
import com.oppo.camera.ui.CameraConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraMenuOptionTest {
    private static final String KEY = "pref_camera_flashmode_key";
    private final Context mContext = RuntimeEnvironment.getApplication();
    private SharedPreferences mPreferences;
    private CameraMenuOptionEntity.CameraMenuOptionEntityListener mListener;

    @Before
    public void setUp() {
        mPreferences = mContext.getSharedPreferences("menu_test", Context.MODE_PRIVATE);
        final CameraConfig config = new CameraConfig(mContext);
        mListener = new CameraMenuOptionEntity.CameraMenuOptionEntityListener() {
            public void getGaussianBlurBitmap(CameraProcessManager.GaussianBlurAvailableListener listener) {
            }

            public void onRotateCameraIdClicked() {
            }

            public int getOrientation() {
                return 0;
            }

            public int getCameraId() {
                return 0;
            }

            public boolean onMenuButtonClick(String keyValue) {
                return true;
            }

            public CameraConfig getCameraConfig() {
                return config;
            }

            public boolean getMenuPanelEnable() {
                return true;
            }

            public SharedPreferences getSharedPreferences() {
                return mPreferences;
            }
        };
    }

    private CameraMenuOptionInfo flashInfo() {
        CameraMenuOptionInfo info = new CameraMenuOptionInfo();
        info.setOptionKey(KEY);
        info.setOptionTitle("Flash");
        info.setOptionDefaultValue("auto");
        ArrayList<OptionItemInfo> items = new ArrayList<OptionItemInfo>();
        for (String value : new String[] {"off", "on", "auto"}) {
            OptionItemInfo item = new OptionItemInfo();
            item.setItemValue(value);
            item.setItemValueName(value);
            item.setItemIcon(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
            items.add(item);
        }
        info.setOptionItems(items);
        return info;
    }

    /** Values map to indexes of the shown items; removed and re-added values keep the template order. */
    @Test
    public void valuesAndIndexesFollowTheShownItems() {
        CameraMenuOptionEntity entity = new CameraMenuOptionEntity(flashInfo(), mListener);
        assertEquals("auto", entity.getOptionValue());
        assertEquals(2, entity.getOptionIndex());

        entity.setOptionValue("on");
        entity.setOptionValue("torch");
        assertEquals(1, entity.getOptionIndex());
        assertEquals("on", mPreferences.getString(KEY, null));

        // Removing the chosen value falls back to the first item and stores it.
        assertEquals(1, entity.removeOptionItem("on"));
        assertEquals("off", entity.getOptionValue());
        assertEquals("off", mPreferences.getString(KEY, null));
        assertEquals(-1, entity.removeOptionItem("on"));
        assertEquals(1, entity.addOptionItem("on"));
        assertEquals("on", entity.getOptionValueOfIndex(1));

        // Only supported values stay; a stored value no longer shown falls back to the first one.
        assertTrue(entity.updateSupportedItems(Arrays.asList("auto", "on")));
        assertEquals(2, entity.getOptionItemSize());
        assertEquals("on", entity.getOptionValue());
        assertEquals(0, entity.getIndexOfValue("on"));
        assertFalse(entity.updateSupportedItems(Arrays.asList("on", "auto")));
    }

    /** An overridden option shows the forced value without storing it and cannot be enabled until released. */
    @Test
    public void overriddenOptionKeepsItsForcedValueUntilEnabled() {
        mPreferences.edit().putString(KEY, "off").commit();
        CameraMenuOption option = new CameraMenuOption(mContext, flashInfo(), mListener);
        option.initCameraMenuOptionView(MenuOptionItem.ITEM_TYPE_ROTATION_ICON_TEXT);
        assertTrue(option.mOptionItemView.isEnabled());

        assertFalse(option.disableMenuOption("pref_camera_scenemode_key", "on"));
        assertTrue(option.disableMenuOption(KEY, "on"));
        assertFalse(option.mOptionItemView.isEnabled());
        assertEquals("on", option.mCameraMenuOptionEntity.getOptionValue());
        assertEquals("off", mPreferences.getString(KEY, null));

        option.setViewEnabled(true, false);
        option.reloadPreference();
        assertFalse(option.mOptionItemView.isEnabled());
        assertEquals("on", option.mCameraMenuOptionEntity.getOptionValue());

        assertTrue(option.enableMenuOption(KEY, null));
        assertTrue(option.mOptionItemView.isEnabled());
        assertEquals("off", option.mCameraMenuOptionEntity.getOptionValue());

        // With one supported value there is nothing to choose: the option stays disabled.
        option.updateSupportedOptionItems(KEY, Arrays.asList("off"));
        option.setViewEnabled(true, false);
        assertFalse(option.mOptionItemView.isEnabled());
    }
}
