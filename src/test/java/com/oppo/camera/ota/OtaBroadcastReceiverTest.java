package com.oppo.camera.ota;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import hoststubs.PluginServer;
import hoststubs.ShadowPackageInstaller;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtaBroadcastReceiverTest {
    private final List<File> mCreated = new ArrayList<File>();

    /** The device's folders that the receiver uses at fixed paths; the host makes those that are missing. */
    private File deviceFolder(String path) {
        File folder = new File(path);
        File top = folder;
        while (top.getParentFile() != null && !top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        if (!top.exists()) {
            mCreated.add(top);
        }
        folder.mkdirs();
        return folder;
    }

    @After
    public void tearDown() {
        for (File top : mCreated) {
            delete(top);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    @Test
    public void newerPluginPackageInTheOtaFolderIsInstalled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File reserve = deviceFolder("/system/reserve");
        File cameraFolder = deviceFolder(OtaBroadcastReceiver.FILE_DIR);
        try (FileWriter known = new FileWriter(new File(cameraFolder, "internal_plugin.txt"))) {
            known.write("com.oppo.camera.mono;");
        }
        ShadowPackageInstaller.install(context.getPackageManager(), PluginServer.get().buildPackage(
                "com.oppo.camera.mono", 2, "1.2", new File(context.getCacheDir(), "mono.apk")));
        PluginServer.get().buildPackage("com.oppo.camera.mono", 3, "1.3", new File(reserve, "mono.apk"));
        // beside it, entries that are no package (folders, text files) do not stop the update
        new File(reserve, "lib").mkdirs();
        new File(reserve, "app").mkdirs();
        new File(reserve, "etc").mkdirs();
        try (FileWriter notes = new FileWriter(new File(reserve, "readme.txt"))) {
            notes.write("plug-ins of this build");
        }
        try (FileWriter notes = new FileWriter(new File(reserve, "version.prop"))) {
            notes.write("ro.build=1");
        }

        context.sendBroadcast(new Intent(OtaBroadcastReceiver.OTA_UPDATE_END_BROADCAST)
                .setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, context.getPackageManager().getPackageInfo("com.oppo.camera.mono", 0).versionCode);
    }
}
