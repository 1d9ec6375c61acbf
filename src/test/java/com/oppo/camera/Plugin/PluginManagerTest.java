package com.oppo.camera.Plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.oppo.camera.Camera;
import com.oppo.camera.StartCamera;
import com.oppo.camera.ui.menu.OptionItemInfo;

import hoststubs.PluginServer;
import hoststubs.ShadowPackageInstaller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
    private static ActivityController<Camera> sCamera;

    @After
    public void tearDown() {
        sCamera.pause().stop().destroy();
    }

    /** The host has the stand-in plug-in package installed; then the launcher starts the camera. */
    private static Camera startWithMonoInstalled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = PluginServer.get().buildPackage("com.oppo.camera.mono", 3, "1.3",
                new File(context.getCacheDir(), "mono.apk"));
        ShadowPackageInstaller.install(context.getPackageManager(), apk);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        sCamera = Robolectric.buildActivity(Camera.class, launch).setup();
        final Camera camera = sCamera.get();
        StartCamera.idleUntil(() -> camera.getPluginManager().getPlugins() != null);
        return camera;
    }

    private static List<String> values(List<OptionItemInfo> items) {
        List<String> values = new ArrayList<String>();
        for (OptionItemInfo item : items) {
            values.add(item.getItemValue());
        }
        return values;
    }

    @Test
    public void installedPluginModeIsLoadedAtStartAndCanBeChosen() throws Exception {
        Camera camera = startWithMonoInstalled();
        PluginManager plugins = camera.getPluginManager();

        assertTrue(values(plugins.getOptionItemList(0)).contains("mono"));
        assertTrue(camera.setCurrentMode("mono"));
        // its plugin.xml has no front-camera support, so the front camera's mode list leaves it out
        assertTrue(values(plugins.getOptionItemList(0)).contains("common"));
        assertFalse(values(plugins.getOptionItemList(1)).contains("mono"));
    }

    @Test
    public void pluginThatExcludesTheProjectIsLeftOut() throws Exception {
        // the stand-in plug-in lists "OLDPHONE" under project-unsupported (XMLParse keeps it lower-cased)
        ShadowSystemProperties.override("ro.prj_version", "OLDPHONE");
        Camera camera = startWithMonoInstalled();

        assertFalse(values(camera.getPluginManager().getOptionItemList(0)).contains("mono"));
        assertFalse(camera.setCurrentMode("mono"));
    }
}
